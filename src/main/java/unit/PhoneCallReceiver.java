/*
 * Keeps the last phone state in static fields shared by every instance, so each broadcast is read
 * against the one before. A change to ringing starts an incoming call and saves its number and
 * time. A later change to idle reports that call as missed or ended, and subclasses receive these
 * events.
 */
package unit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the PHONE_STATE broadcasts into the events of an incoming call
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

	private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
	private static boolean isIncoming = false;
	private static Date callStartTime;
	private static String savedNumber;

	protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);
	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);
	protected abstract void onMissedCall(Context ctx, String number, Date start);

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A repeated state fires nothing.
		if (state.equals(lastState))
			return;
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			isIncoming = true;
			callStartTime = new Date();
			savedNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			onIncomingCallStarted(context, savedNumber, callStartTime);
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && isIncoming) {
			// Idle straight after ringing means the call was never answered. After any other state
			// it ended.
			if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING))
				onMissedCall(context, savedNumber, callStartTime);
			else
				onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
			// Cleared so that a later idle without ringing reports nothing.
			isIncoming = false;
		}
		lastState = state;
	}
}
