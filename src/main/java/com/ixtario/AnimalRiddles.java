/*
 * Application subclass that starts ACRA crash reporting when the process starts; the annotation
 * sets dialog-mode reports, with texts and icons taken from resources.
 */
package com.ixtario;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes (
  resToastText = R.string.crash_toast_text,
  formKey = "",
  mode = ReportingInteractionMode.DIALOG,
  resNotifIcon = android.R.drawable.stat_notify_error,
  resNotifText = R.string.crash_notif_text,
  resNotifTitle = R.string.crash_notif_title,
  resDialogIcon = android.R.drawable.ic_dialog_info,
  resDialogTitle = R.string.crash_dialog_title,
  resDialogText = R.string.crash_dialog_text,
  resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
  mailTo = "crash-reports@studio.example")
public class AnimalRiddles extends Application {
  @Override
  public void onCreate(){
    // Init comes first in onCreate, so crashes later in startup can still be reported.
    ACRA.init(this);
    super.onCreate();
  }
}
