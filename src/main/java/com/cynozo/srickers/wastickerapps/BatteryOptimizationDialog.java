/*
 * Shows a titleless dialog that guides the user to the battery-optimisation settings. onCreate
 * inflates the layout, sizes the window from the display metrics, fills the text view with
 * step-by-step instructions that embed an inline launcher-icon tag, and makes this dialog the
 * click listener for both buttons. onClick either just dismisses or first opens the system battery
 * settings, then dismisses.
 */
package com.cynozo.srickers.wastickerapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cynozo.goodnight.R;

public class BatteryOptimizationDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public Button btnYes, btnNo;


    public BatteryOptimizationDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        //Define displaysize.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        //Full screen width and 55 percent of the screen height.
        getWindow().setLayout(width , (height*55)/100);


        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
        TextViewWithImages txtDiag = (TextViewWithImages) findViewById(R.id.txt_dia3);
        // Embedded as-is in the message text for TextViewWithImages to handle.
        String logoImg = "[img src=ic_launcher/]";
        String message="* Goto Setings -> Battery \n -> Battery Optimisation \n-> Find our app ( "+logoImg+" "+context.getResources().getString(R.string.app_name)+") \n-> TURN OFF Battery Optimisation (Select Don't Optimise) and try again now sticker will never disapper";
        txtDiag.setText(message);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
    }
    private void openBatteryOptimizationSettings(){
        // The settings action exists only from API 23 (M) on, so on older devices the button just
        // closes the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                dismiss();
                break;
            case R.id.btn_no:
                openBatteryOptimizationSettings();
                break;
            default:
                break;
        }
        // Runs after every branch, so the dialog closes whichever view was clicked.
        dismiss();
    }
}
