/*
 * Follows the phone's call state across broadcasts and turns its changes into five hooks for
 * subclasses: incoming or outgoing call started, incoming or outgoing call ended, and missed call.
 * onReceive compares each new state with the previous one in mLastState. That state lives in
 * instance fields, so calls are followed only while one instance receives every broadcast, as with
 * a receiver registered at run time.
 */
package com.zego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/*
@brief turns PHONE_STATE and NEW_OUTGOING_CALL broadcasts into call events by following the call state
*/
public abstract class PhonecallReceiver extends BroadcastReceiver {
	private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;
	private boolean mbIncoming = false;
	private Date mCallStart = null;
	private String mNumber = null;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The outgoing-call broadcast only records the number and leaves mLastState alone; the
		// off-hook state that follows reports the call with that number.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			mNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A missing state or a repeat of the last one gives no event, so a state delivered twice
		// is reported once.
		if (state == null || state.equals(mLastState))
			return;

		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			mbIncoming = true;
			mCallStart = new Date();
			mNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			onIncomingCallStarted(ctx, mNumber, mCallStart);
		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// Off-hook after ringing answers the incoming call; otherwise a call goes out.
			if (!mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				mbIncoming = false;
				mCallStart = new Date();
				onOutgoingCallStarted(ctx, mNumber, mCallStart);
			}
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// Example: RINGING, OFFHOOK, IDLE gives incoming started at the ring, then incoming
			// ended with that ring time as start; RINGING straight to IDLE gives a missed call.
			if (mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING))
				onMissedCall(ctx, mNumber, mCallStart);
			else if (mbIncoming)
				onIncomingCallEnded(ctx, mNumber, mCallStart, new Date());
			else
				onOutgoingCallEnded(ctx, mNumber, mCallStart, new Date());
		}
		mLastState = state;
	}

	protected void onIncomingCallStarted(Context ctx, String number, Date start) {}

	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {}

	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {}

	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {}

	protected void onMissedCall(Context ctx, String number, Date start) {}
}
