// Stand-in for the support library's AlertDialog and its Builder (android.support.v7.a.c, c.a),
// on the platform AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class c extends AlertDialog {

    c(Context context) {
        super(context);
    }

    public Button a(int which) {
        return getButton(which);
    }

    /** Builder: each call sets up the dialog at once; b() hands it out. */
    public static class a {
        private final c dialog;

        public a(Context context) {
            dialog = new c(context);
        }

        public a a(int title) {
            dialog.setTitle(title);
            return this;
        }

        public a a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public a b(View view) {
            dialog.setView(view);
            return this;
        }

        public a a(int text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(text), listener);
            return this;
        }

        public a b(int text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(text), listener);
            return this;
        }

        public a a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public a a(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public c b() {
            return dialog;
        }
    }
}
