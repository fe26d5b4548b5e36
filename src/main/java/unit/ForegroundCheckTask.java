/*
 * Checks off the UI thread whether this app's own process is running at foreground importance, and
 * delivers the Boolean result through the AsyncTask callbacks.
 */
package unit;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
	  @Override
	  protected Boolean doInBackground(Context... params) {
	    // Only the first argument is read, and its application context is used for the lookup.
	    final Context context = params[0].getApplicationContext();
	    return isAppOnForeground(context);
	  }

	  private boolean isAppOnForeground(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(
	        Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();    
	    // A null process list is treated as not in the foreground.
	    if (appProcesses == null) {
	      return false;
	    }
	    final String packageName = context.getPackageName();
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	      // The process name must equal the package name exactly, so only the app's default
	      // process counts.
	      if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
	          appProcess.processName.equals(packageName)) {
	        return true;
	      }
	    }
	    return false;
	  }
	}
