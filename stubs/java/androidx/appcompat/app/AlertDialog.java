// Stand-in for androidx.appcompat's AlertDialog. The platform AlertDialog shows the dialog;
// Builder.P holds the parameters, AlertDialog.mAlertController the buttons.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class AlertDialog extends android.app.AlertDialog {
    /** The dialog's controls once shown (mAlert is the platform dialog's own field). */
    public final AlertController mAlertController = new AlertController();

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Only the negative button is copied in; the library's AlertController also holds the
        // positive and neutral buttons.
        mAlertController.mButtonNegative = getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    public static final class AlertController {
        public Button mButtonNegative;
    }

    public static final class AlertParams {
        public CharSequence mTitle;
        public CharSequence mMessage;
        public int mIconId;
        public boolean mCancelable = true;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
    }

    public static class Builder {
        public final AlertParams P = new AlertParams();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = context.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = context.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setIcon(int iconId) {
            P.mIconId = iconId;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (P.mTitle != null) dialog.setTitle(P.mTitle);
            if (P.mMessage != null) dialog.setMessage(P.mMessage);
            if (P.mIconId != 0) dialog.setIcon(P.mIconId);
            if (P.mPositiveButtonText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, P.mPositiveButtonText, P.mPositiveButtonListener);
            if (P.mNegativeButtonText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, P.mNegativeButtonText, P.mNegativeButtonListener);
            dialog.setCancelable(P.mCancelable);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
