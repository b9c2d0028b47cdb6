/*
 * Reads the StickerPack parcelled under "sticker_pack" in the starting intent and fills the info
 * screen from it: the tray icon through its asset URI, and four link rows, each given its own
 * listener object built with that row's link. The three public callback methods open a web page or
 * a mail chooser for the link they receive.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cynozo.goodnight.R;
import com.cynozo.goodnight.StickerPack;

/**
 * Shows a pack's tray icon and the links it gives: the publisher's website and email, the privacy
 * policy and the licence agreement. A link the pack leaves empty is hidden.
 */
public class StickerPackInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);
        // The intent must carry the pack under this key, since every line below reads from it.
        StickerPack stickerPack = getIntent().getParcelableExtra("sticker_pack");

        ImageView trayIcon = findViewById(R.id.tray_icon);
        trayIcon.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));

        showLink(R.id.view_webpage, stickerPack.publisherWebsite, new PackInfoActionListener(this, stickerPack.publisherWebsite));
        showLink(R.id.send_email, stickerPack.publisherEmail, new PackInfoSecondaryListener(this, stickerPack.publisherEmail));
        showLink(R.id.privacy_policy, stickerPack.privacyPolicyWebsite, new StickerPackInfoClickListener(this, stickerPack.privacyPolicyWebsite));
        showLink(R.id.license_agreement, stickerPack.licenseAgreementWebsite, new StickerPackInfoClickListener(this, stickerPack.licenseAgreementWebsite));

        // getSupportActionBar can return null, so the up arrow and title are set only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_sticker_pack_info);
        }
    }

    private void showLink(int viewId, String link, View.OnClickListener listener) {
        View view = findViewById(viewId);
        // TextUtils.isEmpty is true for both null and "", so a row is hidden whether its link is
        // missing or blank, and only rows with a link get a click listener.
        if (TextUtils.isEmpty(link)) {
            view.setVisibility(View.GONE);
        } else {
            view.setOnClickListener(listener);
        }
    }

    /** The publisher's website. */
    public void onActionClicked(String website, View view) {
        launchWebpage(website);
    }

    /** A mail to the publisher. */
    public void onSecondaryActionClicked(String email, View view) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses; the address
        // is the scheme-specific part.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    /** The privacy policy or the licence agreement. */
    public void onInfoClick(String url, View view) {
        launchWebpage(url);
    }

    private void launchWebpage(String url) {
        // The link is parsed exactly as given, so it must carry its own scheme to open as a web
        // page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
