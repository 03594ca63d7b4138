package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.policy.PolicyVerifyId;
import com.velvabex.servers.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class PolicyVerifyIdTest extends GameTest {
    /**
     * An 18-digit resident ID keeps the birth date in digits 7 to 14: 19900101 here, so the player
     * is 36 by the servers' clock.
     */
    private static final String ADULT_ID = "110101199001011234";
    /**
     * Birth date 20150101, so this player is 11 by the servers' clock, a minor.
     */
    private static final String CHILD_ID = "110101201501011234";
    private final AdTrackingTest.Recorder tracking = new AdTrackingTest.Recorder();

    @Before
    public void startServers() throws Exception {
        StandInServers.start();
        // A Monday morning on the servers' clock: no time minors may play.
        StandInServers.setTime(LocalDateTime.of(2026, 12, 7, 10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // Installed after setUp's freshProcess has nulled the adapter, so SDK reports reach the
        // recorder.
        resetStatics(AdTracking.class, "adapter", tracking);
    }

    /** Waits for the dialog that shows this text, and returns it. */
    private Dialog waitForDialogWith(String text) throws InterruptedException {
        Dialog[] found = {null};
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs that are no longer showing are skipped, so a dismissed dialog with the
                // same text is not returned.
                if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The agreement must come first; setting the user ID then starts the check. The ID dialog is
     * recognised by its submit text.
     */
    private Dialog askedForId(String userId) throws InterruptedException {
        launchAndAgree();
        SDKManager.setUserId(userId);
        return waitForDialogWith("提交");
    }

    /**
     * The tip view holds the check's message, which this returns.
     */
    private static String submit(Dialog dialog, String name, String id) {
        ((EditText) dialog.findViewById(R.id.name_input)).setText(name);
        ((EditText) dialog.findViewById(R.id.idcard_input)).setText(id);
        click(dialog, R.id.btn_summit);
        return ((TextView) dialog.findViewById(R.id.tip)).getText().toString();
    }

    @Test
    public void adultIsVerifiedAndReportedAfterTheDelay() throws Exception {
        Dialog dialog = askedForId("player-adult");
        // The delay is set before submitting. The looper steps below show it counts in seconds: no
        // report after 2.5 s, one after 3 s.
        SDKManager.getMMKV().putInt(Constants.ADTRACKING_DELAY_TIME, 3);
        submit(dialog, "张三", ADULT_ID);
        waitFor(() -> !dialog.isShowing());
        assertNotNull(waitForDialogWith("认证成功！"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, tracking.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, tracking.calls.size());
    }

    @Test
    public void eachWrongEntryShowsItsTipAndKeepsTheDialog() throws Exception {
        Dialog dialog = askedForId("player-typo");
        // An empty name and a 17-digit ID are each rejected at once, with their own tip.
        assertEquals("提示：请输入真实姓名", submit(dialog, "", ADULT_ID));
        assertEquals("提示：身份证格式错误", submit(dialog, "张三", ADULT_ID.substring(1)));
        // The length is right but the date part, month 13 and day 45, is not a real date. That
        // failure tip arrives later, so it is polled.
        submit(dialog, "张三", "110101199013451234");
        waitFor(() -> "提示：认证失败。请如实填写认证信息。".equals(((TextView) dialog.findViewById(R.id.tip)).getText().toString()));
        // After each failure the same dialog stays open for another try.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void minorGetsTheNoticeThenTheAntiAddictionModal() throws Exception {
        Dialog dialog = askedForId("player-child");
        submit(dialog, "小明", CHILD_ID);
        waitFor(() -> !dialog.isShowing());
        // The minor's notice is found by the game's young_agreement string. Agreeing to the limits
        // leads to the anti-addiction modal.
        Dialog notice = waitForDialogWith(SDKManager.getGameActivity().getString(R.string.young_agreement));
        findText(notice.getWindow().getDecorView(), "我同意防沉迷限制进入游戏").performClick();

        Dialog modal = waitForDialogWith("重新认证");
        findText(modal.getWindow().getDecorView(), "重新认证").performClick();
        idle();
        Dialog again = waitForDialogWith("提交");
        // Verifying again opens a new ID dialog object, not the one from the first round.
        assertTrue(again != dialog);
        submit(again, "小明", CHILD_ID);
        waitFor(() -> !again.isShowing());
        findText(waitForDialogWith("我同意防沉迷限制进入游戏").getWindow().getDecorView(), "我同意防沉迷限制进入游戏").performClick();
        try {
            // The exit button ends the process. GameTest's security manager turns that into
            // ExitException, so reaching the catch block is the pass.
            findText(waitForDialogWith("退出游戏").getWindow().getDecorView(), "退出游戏").performClick();
        } catch (ExitException expected) {
            // A minor's check sends no tracking report.
            assertEquals(0, tracking.calls.size());
            return;
        }
        throw new AssertionError("the app did not exit");
    }

    @Test
    public void tapTapAdapterGivesTheAgeInPlaceOfTheIdDialog() throws Exception {
        launchAndAgree();
        Activity[] asked = {null};
        // With a TapTap adapter, the SDK asks it for the age instead of showing the ID dialog.
        // Here it answers 15 with an empty message, and the SDK posts that age with an empty name
        // and ID number.
        PolicyVerifyId.setAdapter(PolicyVerifyId.TapTap, (activity, callback) -> {
            asked[0] = activity;
            callback.onResult(15, "");
        });
        SDKManager.setUserId("tap-1");
        assertNotNull(waitForDialogWith(SDKManager.getGameActivity().getString(R.string.young_agreement)));
        assertSame(game.get(), asked[0]);
        assertTrue(printed().contains("POST api.example/default/user/auth {\"userId\":\"tap-1\",\"name\":\"\",\"idcard\":\"\",\"age\":15}"));
        // No dialog shown at any point has a submit button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull("no ID dialog", dialog.findViewById(R.id.btn_summit));
        }
    }

    @Test
    public void knownPlayerGoesStraightToTheAgeBranch() throws Exception {
        Dialog dialog = askedForId("player-known");
        submit(dialog, "张三", ADULT_ID);
        waitFor(() -> !dialog.isShowing());
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Setting the same user ID again makes the server return the stored age, 36, straight
        // away.
        SDKManager.setUserId("player-known");
        waitFor(() -> printed().contains("D/PolicyVerifyId: {\"code\":0,\"data\":{\"age\":36"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten idle seconds, tracking has been called twice across the two checks.
        assertEquals(2, tracking.calls.size());
        // The second check shows no new dialog at all.
        assertEquals("no ID dialog", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unreachableServerOffersARetry() throws Exception {
        launchAndAgree();
        // Stopped before the user ID is set, so the auth request itself fails.
        StandInServers.stop();
        SDKManager.setUserId("player-offline");
        Dialog retry = waitForDialogWith("连接用户认证服务器失败，请重试");
        // The retry dialog is not the ID dialog; it has no submit text.
        assertNull(findText(retry.getWindow().getDecorView(), "提交"));

        StandInServers.start();
        // Servers are back up, so retrying reaches the server and the ID dialog opens.
        findText(retry.getWindow().getDecorView(), "重试").performClick();
        assertNotNull(waitForDialogWith("提交").findViewById(R.id.btn_summit));
    }
}
