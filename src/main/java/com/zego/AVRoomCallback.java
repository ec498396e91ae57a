/*
 * Callbacks an app implements to hear AVRoom's results and room events: entering, text messages,
 * users coming and going, talking, disconnection and kick-out, plus aux audio pulled from the app
 * and recorded frames pushed to it.
 */
package com.zego;

/*
@brief the app's receiver of AVRoom events
*/
public interface AVRoomCallback {
	void OnGetInResult(int nResult, int uRoomKey);
	void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq);
	void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers);
	void OnRoomUserUpdateAll(RoomUser[] arrUsers);
	void OnReceiveBroadcastTextMsg(TextMsg textMsg);
	void OnDisconnected(int nErrorCode);
	void OnSelfBeginTalking();
	void OnSelfKeepTalking();
	void OnSelfEndTalking();
	void OnOthersBeginTalking(RoomUser roomUser);
	void OnOthersKeepTalking(RoomUser roomUser);
	void OnOthersEndTalking(RoomUser roomUser);
	void OnKickOut(int nReason, String strMsg);
	AuxData OnAuxCallback(int nLenData);
	void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth);
}
