// Stand-in for the support library's DialogFragment: a platform Fragment that owns the Dialog made
// by onCreateDialog, shows it while started and removes itself when the dialog goes.
package android.support.v4.app;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean removed;

    public Dialog onCreateDialog(Bundle state) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        dialog = onCreateDialog(state);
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

    public void dismiss() {
        dialog.dismiss();
        remove();
    }

    public void show(FragmentManager manager, String tag) {
        removed = false;
        manager.beginTransaction().add(this, tag).commit();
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
