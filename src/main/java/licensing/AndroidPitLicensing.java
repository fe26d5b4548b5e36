/*
 * Runs a license check through the AndroidPit license checker and reports the outcome to the
 * splash screen that started it. checkLicense posts a task that builds the checker and calls
 * checkAccess. The inner callback records the outcome in BaseLicensing's two static flags, then
 * calls back into the activity. The constructor's context must be a SplashActivity, because every
 * callback casts it to one.
 */
package licensing;

import android.content.Context;
import android.os.Handler;

import com.ixtario.SplashActivity;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

public class AndroidPitLicensing {

	private Context mContext;
	private AndroidPitLicenseChecker mChecker;
	private IAndroidPitLicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Created in the constructor, so it is tied to the looper of the thread that builds this
	 * object; the check starts only when that looper runs the posted task.
	 */
	private final Handler mHandler;
	private final String ANDROIDPIT_PUBLIC_KEY = "rO0ABXNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgAAeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACAkVh/Q6gwcaJvGOsiKQ4dtAnsDE6yYkMRKviw0fcmDNrCOvtd/VIj7gp7EhzljZz3HdpDJKinTDIlZtnbgd8XWB2FOhX1D8jLXJK1Xy/vGr0GqM0K1IckLbT72tYj3+U7aL3oIn2UU6/BAJILZB8EbkNRX4hn6wAvSiQ+IQKBWzN4c3EAfgAA///////////////+/////gAAAAF1cQB+AAQAAAADAQABeA==";

	public AndroidPitLicensing(Context context) {
		mHandler = new Handler();
		mContext = context;
	}

    public void checkLicense(){
    	mHandler.post(new Runnable(){
			public void run() {
				mLicenseCheckerCallback = new MyLicenseCheckerCallback();
				mChecker = new AndroidPitLicenseChecker(
						mContext, mContext.getPackageName(), ANDROIDPIT_PUBLIC_KEY);
				mChecker.checkAccess(mLicenseCheckerCallback);
			}
    	});
    }

	/**
	 * Implement the callback methods
	 */
    class MyLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback {

        public void allow() {
        	BaseLicensing.BASE_LICENSING_CHEKED = true;
        	BaseLicensing.BASE_LICENSING_RESULT = true;
        	SplashActivity a=(SplashActivity) mContext;
			a.onLicenseAllow();			
        }

        public void dontAllow() {
        	BaseLicensing.BASE_LICENSING_CHEKED = true;
        	BaseLicensing.BASE_LICENSING_RESULT = false;
        	SplashActivity a=(SplashActivity) mContext;
        	a.onLicenseDontAllow();
        }

        public void applicationError(AndroidPitLicenseCheckCode errorCode) {
        	// An error leaves the checked flag false, so the check counts as not done; dontAllow
        	// instead records a finished check with a negative result.
        	BaseLicensing.BASE_LICENSING_CHEKED = false;
        	BaseLicensing.BASE_LICENSING_RESULT = false;
        	SplashActivity a=(SplashActivity) mContext;
        	a.onLicenseFailed();
        }

    }

}
