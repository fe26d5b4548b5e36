/*
 * Links incoming calls to BackgroundMusic: the base receiver's call-start hook blocks it, and both
 * the call-ended and missed-call hooks unblock it, so every start is paired with a release.
 */
package unit;

import android.content.Context;
import android.util.Log;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver { 
	
	@Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start){
      
		Log.d("TAG", "CallReceiver: onIncomingCall");
		BackgroundMusic.block();
		
	}

	@Override
	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){
		
		Log.d("TAG", "CallReceiver: onIncomingCallEnded");
		BackgroundMusic.unblock();
	
    }

	@Override
	protected void onMissedCall(Context ctx, String number, Date start){
		
		Log.d("TAG", "CallReceiver: onMissedCall");
		BackgroundMusic.unblock();
	}
}
