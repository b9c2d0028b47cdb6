/*
 * Makes the toolbar's Up arrow act like the Back button for activities that extend this class.
 */
package com.cynozo.srickers.wastickerapps;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
