/*
 * Covers the start of the example game. The agreement dialog carries two policy links, and one
 * opens a browser intent. Agreeing stores consent, runs the after-agreement hook, starts tracking
 * and the Xiaomi ad adapter, and tells the game the splash ended. Later launches skip the dialog
 * and keep the first-launch time, and a store written before that key existed counts as not a
 * first launch. The tests also cover a recreated activity, exit on disagree, and a foreign signing
 * certificate, which leaves the SDK idle.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.velvabex.ad.xiaomiadadapter.XiaomiAdAdapter;
import com.velvabex.example.ExampleGameActivity;
import com.velvabex.example.ExampleGameRun;
import com.velvabex.sdkmanager.ad.AdManager;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends GameTest {
    @Test
    public void firstLaunchAgreesStartsTheSdkAndTheGame() {
        boolean[] hookRan = {false};
        // The hook is registered before launch and only runs once the user agrees.
        SDKManager.afterUserAgreement(() -> hookRan[0] = true);
        ExampleGameActivity activity = launch();

        TextView content = latestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // The links come in text order: the user agreement first, then the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(content);
        // Robolectric starts no browser, so the VIEW intent is read from the activity's
        // started-activity queue.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/EXTRAFILE/privacy.html", browser.getDataString());
        // Before agreement, the game is not told that the splash ended.
        assertFalse(printed().contains("AppProxy.afterSplashAd()"));

        click(latestDialog(), R.id.agree);
        assertTrue(SDKManager.getMMKV().getBoolean(Constants.USER_AGREEMENT, false));
        assertTrue(hookRan[0]);
        assertTrue(printed().contains("AdTracking init success."));
        assertTrue(AdManager.getAdAdapter() instanceof XiaomiAdAdapter);
        assertTrue(AdManager.getAdAdapter().isRewardVideoAdReady());
        assertTrue(printed().contains("[game JavaScript] AppProxy.afterSplashAd()"));
    }

    @Test
    public void laterLaunchKeepsFirstLaunchAndGoesThroughTheSplash() throws Exception {
        launchAndAgree();
        long firstLaunch = SDKManager.getMMKV().getLong(Constants.FirstLaunch, 0L);
        assertTrue(firstLaunch > 0);
        assertTrue((boolean) getStatic(SDKManager.class, "isFirstLaunch"));

        // Destroying the activity and resetting the statics while MMKV keeps its data acts as a
        // restart of the app.
        game.pause().stop().destroy();
        freshProcess();
        launch();
        // The one dialog is from the first launch; the second launch shows none.
        assertEquals("agreement stored, no dialog", 1, ShadowDialog.getShownDialogs().size());
        assertFalse((boolean) getStatic(SDKManager.class, "isFirstLaunch"));
        assertEquals(firstLaunch, SDKManager.getMMKV().getLong(Constants.FirstLaunch, 0L));
        assertEquals(2, printed().split("\\[game JavaScript] AppProxy.afterSplashAd\\(\\)").length - 1);
    }

    @Test
    public void storeFromBeforeTheFirstLaunchKeyIsNoFirstLaunch() throws Exception {
        // A store that has a user ID but no first-launch key stands for data written before that
        // key was used. The launch then writes 0 instead of a time, so the -1 default is not
        // returned.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        MMKV.defaultMMKV().putString(Constants.USER_ID, "player-from-an-old-version");
        launchAndAgree();
        assertEquals(0L, SDKManager.getMMKV().getLong(Constants.FirstLaunch, -1L));
        assertFalse((boolean) getStatic(SDKManager.class, "isFirstLaunch"));
        assertTrue(printed().contains("[game JavaScript] AppProxy.afterSplashAd()"));
    }

    @Test
    public void recreatedActivityTakesTheOldOnesPlace() {
        launchAndAgree();
        game.recreate();
        idle();
        ExampleGameActivity recreated = game.get();
        AdManager.showBannerAd(recreated, 0, 0, 0, 0);
        // The banner is found in the new activity's views, so the SDK uses the recreated activity
        // in place of the old one.
        assertNotNull(findText(recreated.getWindow().getDecorView(), "Banner ad"));
    }

    @Test
    public void disagreeExitsTheApplication() {
        ExampleGameActivity activity = launch();
        try {
            // Disagreeing ends the process, which the security manager turns into ExitException.
            // The activity is already finishing when the exception is caught.
            click(latestDialog(), R.id.disagree);
        } catch (ExitException expected) {
            assertTrue(activity.isFinishing());
            return;
        }
        throw new AssertionError("the app did not exit");
    }

    @Test
    public void foreignCertificateLeavesTheSdkIdle() {
        // The activity is built directly because launch() would skip the signature check. With the
        // game signed by another key, the SDK never opens MMKV, shows no dialog and makes no
        // AppProxy call.
        ExampleGameRun.signWithOwnKey();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        idle();
        assertNull(SDKManager.getMMKV());
        assertNull(latestDialog());
        assertFalse(printed().contains("AppProxy"));
    }
}
