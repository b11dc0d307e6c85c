/*
 * Robolectric tests drive MainActivity through helpers statically imported from MainActivityTest
 * and check how the platform layer responds: the version-check dialog and its download intent, the
 * restart hop through RestartActivity, the image preview screen, the frame-rate parameter chosen
 * from total memory, the startup permission request and the debug flag. The memory and permission
 * tests start the activity twice in one test, so state shadowed on the shared application carries
 * into the second start.
 */
package com.veltevio.game;

import static com.veltevio.game.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.PreviewImageActivity;
import com.veltevio.flplatform.view.RestartActivity;
import com.veltevio.ztk.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import util.DebugFlag;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that state left by earlier activity starts does not leak in.
        resetProcessState();
    }

    @Test
    public void goInitAboveRuntimeVersionAsksForUpdate() throws Exception {
        MainActivity activity = startAgreed().get();
        // A nativeMinSupportRuntimeVer of 2000 is meant to be above the app's runtime version, so
        // the update branch is taken.
        send(activity, "msg", "{\"method\":\"goInit\",\"data\":{\"nativeMinSupportRuntimeVer\":2000,\"downloadUrl\":\"https://res.game.example/app.apk\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        assertEquals("包版本过低，请重新下载", shadowOf(dialog).getMessage().toString());
        assertEquals("前 往", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The JS-ready flag stays false, showing that goInit stops at the dialog instead of
        // completing initialisation.
        assertEquals(false, field(activity, MainActivity.class, "_isJSReady"));
        // Cleared so that the next started activity read below can only come from the button
        // click.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effect is posted to the main looper, so the looper must be drained before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://res.game.example/app.apk", view.getDataString());
        // After the dialog, openURL still starts an ACTION_VIEW intent; no clearing is needed
        // because the previous intent was already consumed.
        send(activity, "msg", "{\"method\":\"openURL\",\"url\":\"https://res.game.example/event.html\"}");
        assertEquals("https://res.game.example/event.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void restartMessageRestartsTheAppThroughRestartActivity() throws Exception {
        MainActivity activity = startAgreed().get();
        send(activity, "msg", "{\"method\":\"restart\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), intent.getComponent().getClassName());
        // The restart message both launches RestartActivity and kills the current process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Built from the exact intent that was sent, so RestartActivity sees the same component
        // and extras.
        RestartActivity restart = Robolectric.buildActivity(RestartActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restart.isFinishing());
    }

    @Test
    public void previewImageShowsTheImageAndTapCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A 7 by 5 image has distinct width and height, so swapped dimensions would fail the
        // asserts below.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        MainActivity activity = startAgreed().get();
        // The file URI is URL-encoded because previewImage takes an encoded string.
        activity.previewImage(URLEncoder.encode(file.toURI().toString(), "UTF-8"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        ImageView image = preview.findViewById(R.id.imageView);
        // Loading completes asynchronously; up to 250 polls at 20 ms each give about five seconds,
        // idling the looper each round to deliver the result.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        image.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void lowMemoryDeviceGetsLowerFrameRate() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 512 MB of total memory the loaded URL must carry frameRate=30; with 4096 MB below,
        // no frameRate parameter appears at all.
        memory.totalMem = 512L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        assertTrue(shadowOf(webView(startAgreed().get())).getLastLoadedUrl().contains("&app=true&frameRate=30&_t="));

        // Reset between the two starts so the second URL is built fresh; the same MemoryInfo
        // object is reused and set again.
        resetProcessState();
        memory.totalMem = 4096L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        assertFalse(shadowOf(webView(startAgreed().get())).getLastLoadedUrl().contains("frameRate"));
    }

    @Test
    public void missingPermissionsAreRequestedAtStart() {
        MainActivity activity = startAgreed().get();
        // All three network permissions are requested together under this request code while none
        // are granted.
        assertEquals(99900001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // Once they are granted, a new start requests nothing.
        assertNull(shadowOf(startAgreed().get()).getLastRequestedPermission());
    }

    @Test
    public void releaseBuildStartsWithDebugOffAndLogUtilSwitchesIt() {
        // Set to true first, so the assertion proves that startup turns it off rather than it
        // defaulting to false.
        DebugFlag.setDebug(true);
        startAgreed();
        assertFalse(DebugFlag.isDebug());
        LogUtil.setDebugOpen(true);
        assertTrue(DebugFlag.isDebug());
        // Restored so later tests do not start with debug on.
        LogUtil.setDebugOpen(false);
    }
}
