/*
 * Makes the toolbar up arrow run the back press and mark it handled.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.app.AppCompatActivity;

public abstract class UpNavigationActivity extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
