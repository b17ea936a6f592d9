/*
 * Builds alert dialogs with one OK button; in the message dialog variant, pressing OK finishes the
 * given activity.
 */
package com.lge.cic.mall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogUtils {

  private DialogUtils() {
  }

  public static AlertDialog showMessageDialog(final Activity activity, String message) {
    return createMessageDialog(activity, message,
        (dialog, which) -> closeActivity(activity, dialog, which));
  }

  private static void closeActivity(Activity activity, DialogInterface dialog, int which) {
    activity.finish();
  }

  /**
   * create() does not show the dialog, so callers must call show() on the result.
   */
  public static AlertDialog createMessageDialog(Activity activity, String message,
      DialogInterface.OnClickListener listener) {
    return new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .create();
  }
}
