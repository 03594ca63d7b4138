package com.velvabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.servers.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * The README's start: runs the example game under Robolectric, the host here, with the servers'
 * stand-in up, and prints what the SDK logs. Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    /**
     * Robolectric installs the app without a signing certificate; like a device, the host gives it
     * the one it was signed with: the example game's own, not the maker's.
     */
    public static void signWithOwnKey() {
        Context app = RuntimeEnvironment.getApplication();
        // This replaces the package's signature list. The SDK sees the key through the package
        // manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("example game signing key".getBytes(StandardCharsets.UTF_8))};
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StandInServers.start();
        signWithOwnKey();
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Runs the work the SDK posted to the main thread during setup, before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A null store means the SDK never started. That is the expected outcome with the example
        // game's own key.
        System.out.println("Example game running; the SDK "
                + (SDKManager.getMMKV() != null ? "started." : "stayed idle: the app is not signed with the maker's key."));
        game.pause().stop().destroy();
        StandInServers.stop();
    }
}
