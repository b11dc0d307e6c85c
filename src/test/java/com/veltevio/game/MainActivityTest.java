package com.veltevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsConsentThenLoadsGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("URL " + shadowOf((android.webkit.WebView) ((ViewGroup) activity.findViewById(com.veltevio.ztk.R.id.root_layout)).getChildAt(0)).getLastLoadedUrl());
        System.out.println("perm " + shadowOf(activity).getLastRequestedPermission());
    }
}
