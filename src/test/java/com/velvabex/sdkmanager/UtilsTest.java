/*
 * Robolectric tests that check the Utils helpers against the example game activity, and each test
 * calls launch() before using Utils. Toasts and modals are found as the latest dialog and searched
 * by their visible text, and time is moved forward on the main looper rather than waited out.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.velvabex.example.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UtilsTest extends GameTest {
    @Test
    public void toastShowsAQmuiTipForOneAndAHalfSeconds() {
        launch();
        Utils.showToast("已保存");
        Dialog tip = latestDialog();
        assertTrue(tip.isShowing());
        assertNotNull(findText(tip.getWindow().getDecorView(), "已保存"));
        // Idling the main looper for 1500 ms moves Robolectric's clock forward, so the tip's
        // delayed dismissal runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(tip.isShowing());
    }

    @Test
    public void modalAnswersThroughItsButtonsAndCloses() {
        launch();
        List<Boolean> answers = new ArrayList<>();
        Utils.showModal("提示", "确定购买？", "购买", "取消", answers::add);
        Dialog modal = latestDialog();
        findText(modal.getWindow().getDecorView(), "取消").performClick();
        assertFalse(modal.isShowing());

        // An empty cancel label should give a dialog with one button, which the assertNull on the
        // next lookup checks.
        Utils.showModal("提示", "已购买", "好的", "", answers::add);
        Dialog single = latestDialog();
        assertNull(findText(single.getWindow().getDecorView(), "取消"));
        findText(single.getWindow().getDecorView(), "好的").performClick();
        assertFalse(single.isShowing());
        // Each click reports once: the cancel click gave false and the confirm click gave true, in
        // that order.
        assertEquals(List.of(false, true), answers);
    }

    /**
     * The qualifiers fix the screen at 440dpi and 393dp wide, and the conversions asserted below
     * depend on them.
     */
    @Test
    @Config(qualifiers = "w393dp-h851dp-440dpi")
    public void appFactsComeFromTheManifestAndSizesRound() {
        ExampleGameActivity activity = launch();
        Utils.openBrowser(activity, "https://game.example/news");
        // Robolectric records the started intent instead of opening a browser, so its action and
        // URL can be read back here.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/news", browser.getDataString());

        assertEquals("示例游戏", Utils.getAppName(activity.getApplication()));
        assertEquals("1.2.0(3)", Utils.getAppVersion(activity));
        assertNotNull(Utils.getAppIcon());
        // Density 2.75: 27.5 rounds up to 28, 392.7 to 393.
        assertEquals(28, Utils.dip2px(activity, 10));
        assertEquals(393, Utils.px2dip(activity, 1080));
        assertEquals(393, Utils.getScreenWidthWithDP(activity));
    }
}
