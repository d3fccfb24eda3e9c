package xyz.obmedor.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import xyz.obmedor.R;

/**
 * Asks for a whole number with its unit. OK hands "type" and "value" to the target fragment's
 * result callback with the target request code; Cancel hands nothing.
 */
public class CountDialog extends DialogFragment {

    public static CountDialog newInstance(String type, String title, int value, String unit) {
        CountDialog dialog = new CountDialog();

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putInt("value", value);
        args.putString("unit", unit);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_count, null);

        final EditText valueEditText = (EditText) view.findViewById(R.id.valueEditText);
        valueEditText.setText(Integer.toString(args.getInt("value")));
        ((TextView) view.findViewById(R.id.unitTextView)).setText(args.getString("unit"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(view)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or unreadable number hands nothing back.
                        try {
                            Intent data = new Intent();
                            data.putExtra("type", args.getString("type"));
                            data.putExtra("value", Integer.parseInt(valueEditText.getText().toString().trim()));
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
