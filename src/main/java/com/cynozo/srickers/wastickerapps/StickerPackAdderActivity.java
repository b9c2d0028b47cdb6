/*
 * Asks WhatsApp to enable a sticker pack and reacts to its reply. addStickerPack sends the enable
 * intent with request code 200, and onActivityResult handles only that code. Among OK replies with
 * extras, a newly added pack shows the WhatsApp dialog after 3500 ms, and an already added pack
 * shows it at once.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cynozo.goodnight.R;

public abstract class StickerPackAdderActivity extends UpNavigationActivity {
    /**
     * Holds this activity so the delayed Runnable can pass it to the dialog helper.
     */
    Context context = this;

    public void addStickerPack(String stickerPackIdentifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPackIdentifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.CONTENT_AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            // The request code 200 must match the check in onActivityResult, or the reply is never
            // handled.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the action.
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_CANCELED && data != null) {
            data.getStringExtra("validation_error");
        }
        // If both keys are present, whichever comes later in key iteration wins.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            // 1 = pack was just added, 2 = pack was already added
            int addStatus = 0;
            // Key order in a Bundle is not fixed, so the final status depends on iteration order
            // when both keys appear.
            for (String key : extras.keySet()) {
                extras.get(key);
                if (key.equals("add_successful")) {
                    addStatus = 1;
                } else if (key.equals("already_added")) {
                    addStatus = 2;
                }
            }
            if (addStatus == 1) {
              // The Handler is created on the thread running onActivityResult, so the Runnable
              // runs on that thread's looper, and any exception from showing the dialog is caught
              // and dropped.
              new Handler().postDelayed(new Runnable() {
                    @Override  public void run() {
                    try {
                      showWhatsAppDialog(context);
                    }catch (Exception e){ }
                  }
                }, 3500);
            }
            if (addStatus == 2) {
              showWhatsAppDialog(this.context);

            }
        }
    }

    /**
     * Builds a new helper on each call and passes the context to it.
     */
    public static void showWhatsAppDialog(Context context) {

      WhatsAppDialogHelper whatsAppDialogHelper = new WhatsAppDialogHelper();
      whatsAppDialogHelper.showWhatsAppDialog(context);


    }
}
