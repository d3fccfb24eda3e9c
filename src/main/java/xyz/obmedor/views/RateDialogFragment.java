/*
 * Shows a rating prompt with a five-star bar, a rate button and "no" and "later" choices, and
 * records the user's answer through TimerManager as a dated rate-history entry. The rate button
 * opens the app's store listing, falling back to the web listing, then records "yes"; the other
 * two choices record "no" or "later". Each choice records its entry before calling dismiss().
 * Backing out or tapping outside the dialog goes through onCancel, which records "later".
 */
package xyz.obmedor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import java.util.Date;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;

public class RateDialogFragment extends DialogFragment {

    /**
     * Builds the fragment with an empty arguments bundle; the dialog needs no input.
     */
    public static RateDialogFragment newInstance() {
        RateDialogFragment fragment = new RateDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        // Five whole-star steps, preset to the full five stars.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);

        Button rateButton = (Button) view.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "xyz.obmedor"));
                try {
                    // startActivity throws when no installed app handles the market scheme, which
                    // sends control to the web fallback below.
                    startActivity(intent);
                } catch (Exception e) {
                    // No store app available, fall back to the web page.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + "xyz.obmedor"));
                    startActivity(webIntent);
                }

                // The entry is written after the store launch, so "yes" is recorded whichever of
                // the two intents opened.
                TimerManager timerManager = TimerManager.getInstance(getContext());
                timerManager.addRateHistory(new Date(), "yes");

                RateDialogFragment.this.dismiss();
            }
        });

        View noView = view.findViewById(R.id.noTextView);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimerManager timerManager = TimerManager.getInstance(getContext());
                timerManager.addRateHistory(new Date(), "no");

                RateDialogFragment.this.dismiss();
            }
        });

        View laterView = view.findViewById(R.id.laterTextView);
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimerManager timerManager = TimerManager.getInstance(getContext());
                timerManager.addRateHistory(new Date(), "later");

                RateDialogFragment.this.dismiss();
            }
        });

        // Cancelable, so the back key cancels the dialog and reaches onCancel.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setView(view)
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Records "later" whenever this listener runs on dismissal.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        TimerManager timerManager = TimerManager.getInstance(getContext());
                        timerManager.addRateHistory(new Date(), "later");
                    }
                });

        AlertDialog result = dialogBuilder.create();
        // A tap outside the dialog cancels it like the back key, which also ends in onCancel.
        result.setCanceledOnTouchOutside(true);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling counts as postponing, so "later" is recorded rather than "no".
        TimerManager timerManager = TimerManager.getInstance(getContext());
        timerManager.addRateHistory(new Date(), "later");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
