/*
 * Sends the user straight back to the app's launcher activity and closes itself.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.ztk.R;

/**
 * Runs in a process of its own (see the manifest) while the game's process is killed, and starts
 * the app again through its launch intent.
 */
public class RestartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK together with CLEAR_TASK drops the activities the task still holds, so the
        // launcher activity starts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
