// Stand-in for androidx.appcompat's AlertDialog, under the short member names the app calls.
// The platform AlertDialog shows the dialog; Builder.a holds the parameters, AlertDialog.a the buttons.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class AlertDialog extends android.app.AlertDialog {
    /** The dialog's controls once shown: s is the negative button. */
    public final Controller a = new Controller();

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        a.s = getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    public static final class Controller {
        public Button s;
    }

    /** Dialog parameters: i/k the positive button's text and listener, l/n the negative one's. */
    public static final class Params {
        public CharSequence title;
        public CharSequence message;
        public int iconId;
        public boolean cancelable = true;
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        public CharSequence l;
        public DialogInterface.OnClickListener n;
    }

    public static class Builder {
        public final Params a = new Params();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder a(CharSequence title) {
            a.title = title;
            return this;
        }

        /** Message. */
        public Builder b(CharSequence message) {
            a.message = message;
            return this;
        }

        /** Positive button with the platform's OK text. */
        public Builder a(DialogInterface.OnClickListener listener) {
            a.i = context.getText(android.R.string.ok);
            a.k = listener;
            return this;
        }

        /** Negative button. */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            a.l = context.getText(textId);
            a.n = listener;
            return this;
        }

        /** Not cancelable. */
        public Builder a() {
            a.cancelable = false;
            return this;
        }

        /** Icon. */
        public Builder a(int iconId) {
            a.iconId = iconId;
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog b() {
            AlertDialog dialog = new AlertDialog(context);
            if (a.title != null) dialog.setTitle(a.title);
            if (a.message != null) dialog.setMessage(a.message);
            if (a.iconId != 0) dialog.setIcon(a.iconId);
            if (a.i != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.i, a.k);
            if (a.l != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a.l, a.n);
            dialog.setCancelable(a.cancelable);
            return dialog;
        }

        /** Creates and shows the dialog. */
        public AlertDialog c() {
            AlertDialog dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
