// Stand-in for the support library's DialogFragment (android.support.v4.b.p): a q that owns the
// Dialog made by c(Bundle), shows it while started and removes itself when the dialog goes.
package android.support.v4.b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class p extends q implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean removed;

    public Dialog c(Bundle state) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        dialog = c(state);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Going with the fragment: the dialog's dismiss must not remove it again.
        removed = true;
        dialog.dismiss();
    }

    public void a() {
        dialog.dismiss();
        remove();
    }

    public void a(v manager, String tag) {
        removed = false;
        manager.m.beginTransaction().add(this, tag).commit();
    }

    /** Hook for subclasses: the dialog was cancelled (its dismiss follows). */
    public void onCancel(DialogInterface dialog) {
    }

    public void onDismiss(DialogInterface dialog) {
        remove();
    }

    private void remove() {
        if (!removed) {
            removed = true;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
