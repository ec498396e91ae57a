/*
 * Stand-in for the voice engine behind AVRoom's native methods (libraries ae35, zegosdk, zegoapp)
 * and the room servers they talk to, which no registry serves: a Robolectric shadow of the 21 native
 * methods. Rooms live in this process, shared by every AVRoom in it, and the engine's callbacks reach
 * the real AVRoom; leaving a room ends the engine's session until InitN runs again. No sound is
 * played or captured: aux and recorder frames are 20 ms of 16 kHz mono 16-bit PCM, made on the main
 * looper.
 */
package com.zego;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AVRoom.class)
public class ShadowAVRoom {
	private static final int FRAME_BYTES = 640;
	private static final int SAMPLE_RATE = 16000;
	private static final Map<String, List<ShadowAVRoom>> rooms = new HashMap<String, List<ShadowAVRoom>>();

	@RealObject
	private AVRoom avRoom;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frameTask = this::frame;
	private boolean inited = false;
	private String server = "";
	private String roomName = null;
	private int roomKey = 0;
	private final RoomUser self = new RoomUser();
	int netType = 0;
	private int audioState = 0;
	private boolean speaker = true, mic = true;
	boolean mute = false, bluetooth = false;
	private boolean aux = false, recorder = false;
	private int auxVolume = 100;
	private long msgSeq = 0;
	private int logLevel = AVRoom.AVROOM_LOG_LEVEL_ERROR;
	String logPath = "";

	@Implementation
	protected int InitN(int nAppId, byte[] szAppSignature, Context ctx) {
		inited = true;
		return 0;
	}

	@Implementation
	protected boolean GetInRoomN(int nRoomKey, String strID, String strName, int nNetType) {
		if (!inited)
			return false;
		self.strID = strID;
		self.strName = strName;
		netType = nNetType;
		join(nRoomKey);
		return true;
	}

	@Implementation
	protected void LeaveRoomN() {
		if (roomKey == 0)
			return;
		log("leave " + roomKey);
		List<ShadowAVRoom> members = rooms.get(roomName);
		members.remove(this);
		if (members.isEmpty())
			rooms.remove(roomName);
		for (ShadowAVRoom other : members)
			other.avRoom.OnRoomUsersUpdate(new RoomUser[0], new RoomUser[] {self});
		// Leaving ends the engine's session: the next join needs InitN again.
		inited = false;
		roomKey = 0;
		audioState = 0;
		handler.removeCallbacks(frameTask);
	}

	@Implementation
	protected void ReGetInRoomN() {
		int key = roomKey;
		if (key != 0) {
			LeaveRoomN();
			inited = true;
			join(key);
		}
	}

	@Implementation
	protected RoomUser[] GetRoomUsersN() {
		if (roomKey == 0)
			return new RoomUser[0];
		List<ShadowAVRoom> members = rooms.get(roomName);
		RoomUser[] users = new RoomUser[members.size()];
		for (int i = 0; i < users.length; i++)
			users[i] = members.get(i).self;
		return users;
	}

	@Implementation
	protected int GetRoomKeyN() {
		return roomKey;
	}

	@Implementation
	protected void EnableSpeakerN(boolean bOpenSpeaker) {
		speaker = bOpenSpeaker;
	}

	@Implementation
	protected void EnableMuteN(boolean bMute) {
		mute = bMute;
	}

	@Implementation
	protected void SetBluetoothOnN(boolean bOn) {
		bluetooth = bOn;
	}

	@Implementation
	protected boolean GetSpeakerStateN() {
		return speaker;
	}

	@Implementation
	protected void EnableMicN(boolean bEnable) {
		mic = bEnable;
	}

	@Implementation
	protected boolean GetMicStateN() {
		return mic;
	}

	@Implementation
	protected int GetAudioStateN() {
		return audioState;
	}

	@Implementation
	protected long SendBroadcastTextMsgN(String strMsg) {
		if (roomKey == 0) {
			avRoom.OnSendBroadcastTextMsgResult(1, strMsg, 0);
			return 0;
		}
		long seq = ++msgSeq;
		log("message " + seq + " from " + self.strID + ": " + strMsg);
		int now = (int) (System.currentTimeMillis() / 1000);
		for (ShadowAVRoom other : new ArrayList<ShadowAVRoom>(rooms.get(roomName))) {
			if (other != this)
				other.avRoom.OnReceiveBroadcastTextMsg(self.strID, self.strName, strMsg, now);
		}
		avRoom.OnSendBroadcastTextMsgResult(0, strMsg, seq);
		return seq;
	}

	@Implementation
	protected void PauseAudioN() {
		if (roomKey != 0)
			audioState = 2;
	}

	@Implementation
	protected void ResumeAudioN(Context ctx) {
		if (roomKey != 0) {
			audioState = 1;
			scheduleFrames();
		}
	}

	@Implementation
	protected void SetTestServerN(String strIP, int nPort, boolean bEnable) {
		server = bEnable ? strIP + ":" + nPort : "";
	}

	@Implementation
	protected void EnableAuxN(boolean bEnable) {
		aux = bEnable;
		scheduleFrames();
	}

	@Implementation
	protected void EnableRecorderN(boolean bEnable) {
		recorder = bEnable;
		scheduleFrames();
	}

	@Implementation
	protected void SetAuxVolumeN(int volume) {
		auxVolume = volume;
	}

	@Implementation
	protected void SetLogLevelN(int nLevel, String strLogFullPath) {
		logLevel = nLevel;
		logPath = strLogFullPath;
	}

	private void join(int nRoomKey) {
		roomKey = nRoomKey;
		roomName = server + "/" + nRoomKey;
		audioState = 1;
		log("join " + nRoomKey + " as " + self.strID + " net " + netType);
		List<ShadowAVRoom> members = rooms.get(roomName);
		if (members == null) {
			members = new ArrayList<ShadowAVRoom>();
			rooms.put(roomName, members);
		}
		List<ShadowAVRoom> others = new ArrayList<ShadowAVRoom>(members);
		members.add(this);
		avRoom.OnGetInRoomResult(0, nRoomKey);
		avRoom.OnRoomUserUpdateAll(GetRoomUsersN());
		for (ShadowAVRoom other : others)
			other.avRoom.OnRoomUsersUpdate(new RoomUser[] {self}, new RoomUser[0]);
		scheduleFrames();
	}

	private boolean framesRunning() {
		return roomKey != 0 && audioState == 1 && (aux || recorder);
	}

	private void scheduleFrames() {
		handler.removeCallbacks(frameTask);
		if (framesRunning())
			handler.postDelayed(frameTask, 20);
	}

	// One 20 ms frame: aux samples, resampled to 16 kHz mono and scaled by the aux volume, or
	// silence; the recorder gets the frame.
	private void frame() {
		if (!framesRunning())
			return;
		byte[] frame = new byte[FRAME_BYTES];
		AuxData data = aux ? avRoom.OnAuxCallback(FRAME_BYTES) : null;
		if (data != null && data.DataBuf != null && data.SampleRate > 0 && data.Channels > 0) {
			for (int i = 0; i < FRAME_BYTES / 2; i++) {
				int src = (int) ((long) i * data.SampleRate / SAMPLE_RATE) * data.Channels * 2;
				if (src + 1 >= Math.min(data.DataLen, data.DataBuf.length))
					break;
				int sample = (short) ((data.DataBuf[src] & 0xff) | (data.DataBuf[src + 1] << 8));
				sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * auxVolume / 100));
				frame[2 * i] = (byte) sample;
				frame[2 * i + 1] = (byte) (sample >> 8);
			}
		}
		if (recorder)
			avRoom.OnRecorderCallback(frame, FRAME_BYTES, SAMPLE_RATE, 1, 16);
		scheduleFrames();
	}

	private void log(String line) {
		if (logLevel < AVRoom.AVROOM_LOG_LEVEL_GENERIC || logPath.isEmpty())
			return;
		try (FileWriter writer = new FileWriter(logPath, true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			// the engine's log is best effort
		}
	}
}
