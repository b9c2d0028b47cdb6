/*
 * Shows a custom dialog with three buttons. The dialog has a transparent background and is as wide
 * as the screen and two thirds as tall. The no button closes it. The help button opens
 * BatteryOptimizationDialog and is hidden when isBatteryUnrestricted reports an exemption. The ok
 * button launches the app package named in the code, or sends the user to that package's store
 * page.
 */
package com.cynozo.srickers.wastickerapps;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.cynozo.goodnight.R;

public class WhatsAppDialogHelper {

    public void showWhatsAppDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Integer math multiplies before dividing: a 1920 px tall screen gives 1920 * 2 / 3 = 1280
        // px.
        dialog.getWindow().setLayout(width, height * 2 / 3);

        FrameLayout no = dialog.findViewById(R.id.frmNo);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        FrameLayout help = dialog.findViewById(R.id.help);
        if (isBatteryUnrestricted(context))
            help.setVisibility(View.GONE);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BatteryOptimizationDialog(context).show();
            }
        });

        FrameLayout ok = dialog.findViewById(R.id.frmOk);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    PackageManager pm = context.getPackageManager();
                    // This is null when the package is not installed; startActivity then throws,
                    // and the catch falls back to the store links.
                    Intent intent = pm.getLaunchIntentForPackage("com.whatsapp");
                    context.startActivity(intent);

                } catch (Exception e) {
                    try {
                        // The market scheme link needs a store app; without one,
                        // ActivityNotFoundException leads to the web link.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                    }
                }
                // Runs after whichever launch attempt succeeds.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isBatteryUnrestricted(Context context) {
        // Battery optimization exemptions exist from API 23. Older versions count as unrestricted,
        // so the help button stays hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }

}
