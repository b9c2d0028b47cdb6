/*
 * The builder fills one RateDialog's fields, and each call to show() turns them into a new
 * AlertDialog around the rate_dialog layout. The rating listener chooses between the store and a
 * thank-you toast, while the two buttons handle leaving. A colour of 0 means not set and leaves
 * the theme's colour in place.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynozo.goodnight.R;

/**
 * The star-rating prompt shown when the user leaves the main screen. Stars at or above the
 * threshold open the store page (AdGate.rateApp); fewer stars just thank the user. "Exit" closes
 * the prompt and finishes the activity, "Later" only closes the prompt.
 */
public class RateDialog {

    private String title;
    private int primaryColor;
    private int positiveButtonColor;
    private int negativeButtonColor;
    private boolean cancelable;
    /**
     * Lowest rating that sends the user to the store, compared with >=, so half stars count: with
     * 4, a rating of 4.0 opens the store and 3.5 does not.
     */
    private int threshold;

    /** Nothing to set up; kept for MainActivity's call. */
    public static void init(Context context) {
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build() returns it, so calling setters
         * after build() still changes the built dialog.
         */
        private final RateDialog dialog = new RateDialog();

        public Builder() {
            dialog.cancelable = true;
            // Defaults: the prompt can be cancelled with back, and four stars or more count as a
            // good rating.
            dialog.threshold = 4;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setPrimaryColor(int color) {
            dialog.primaryColor = color;
            return this;
        }

        public Builder setPositiveButtonColor(int color) {
            dialog.positiveButtonColor = color;
            return this;
        }

        public Builder setNegativeButtonColor(int color) {
            dialog.negativeButtonColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.cancelable = cancelable;
            return this;
        }

        public Builder setThreshold(int threshold) {
            dialog.threshold = threshold;
            return this;
        }

        public RateDialog build() {
            return dialog;
        }
    }

    public void show(final Activity activity) {
        // Inflated without a parent because the AlertDialog attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.rate_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.rate_title);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rate_stars);
        titleView.setText(title);
        if (primaryColor != 0) {
            titleView.setTextColor(primaryColor);
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Exit finishes the activity as well as closing the prompt.
                        activity.finish();
                    }
                })
                .setNegativeButton("Later", null)
                .create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Only a rating the user sets counts; changes made in code are ignored.
                if (!fromUser) {
                    return;
                }
                // The prompt closes on the first star tap, before the store opens or the toast
                // shows.
                alertDialog.dismiss();
                if (rating >= threshold) {
                    AdGate.rateApp(activity);
                } else {
                    Toast.makeText(activity, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.show();
        // AlertDialog creates its buttons only when it is shown, so the colours are set after
        // show().
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (positiveButtonColor != 0) {
            positive.setTextColor(positiveButtonColor);
        }
        if (negativeButtonColor != 0) {
            negative.setTextColor(negativeButtonColor);
        }
    }
}
