package com.velvabex.sdkmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvabex.example.ExampleGameActivity;
import com.velvabex.googleservice.GSSDK;
import com.velvabex.sdk.transsioniap.TranssionIAP;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.common.OpenIdHelper;
import com.velvabex.sdkmanager.event.EventManager;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPManager;
import com.velvabex.sdkmanager.policy.PolicyVerifyId;
import com.velvabex.servers.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric as a device would, behind the signature check. The SDK
 * keeps its state in static fields, which outlive a test in Robolectric's sandbox: each test starts
 * from the state a fresh process has.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public abstract class GameTest {
    /** What the game printed (its JavaScript runner) and what the SDK logged. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept so that restore() can put the console back.
     */
    private PrintStream systemOut;
    protected ActivityController<ExampleGameActivity> game;

    /** Thrown where the SDK ends the process. */
    protected static class ExitException extends SecurityException {
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        systemOut = System.out;
        // The Tee keeps output on the console while it is captured; the UTF-8 here matches the
        // decoding in printed().
        System.setOut(new PrintStream(new Tee(systemOut, printed), true, "UTF-8"));
        // SDK log lines such as "D/EventManager: ..." go to the same capture, so tests can search
        // them.
        ShadowLog.stream = System.out;
        // checkPermission allows everything, so installing this manager denies nothing else.
        // checkExit turns System.exit into an ExitException that a test can catch instead of the
        // JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException();
            }
        });
    }

    /** The SDK's state as a new process of the app has it; what the app stored stays. */
    protected static void freshProcess() throws Exception {
        // Each value must equal the field's initial value. A static field left out here keeps its
        // value from the previous test.
        resetStatics(SDKManager.class, "GAME_ACTIVITY", null, "APPLICATION", null, "activityLifeListener", null,
                "KV", null, "isChinaMainland", true, "isFirstLaunch", false, "NEED_ASK_AGE", false,
                "customAfterUserAgreementCallback", null, "ACTIVITY_LISTENERS", null, "EnableSignatureCheck", true);
        resetStatics(AdManager.class, "AD_ADAPTER", null, "mConfig", null, "TargetFirstDayRevenue", 0d,
                "PrivacyPolicyConsent", false, "USER_AGE", -1, "impressionListeners", null);
        resetStatics(EventManager.class, "ADAPTERS", null, "accumulateEvents", null);
        resetStatics(IAPManager.class, "mAdapter", null, "mListener", null);
        resetStatics(GameServiceManager.class, "mGameArchive", null, "mGameAccount", null, "mGameService", null);
        resetStatics(AdTracking.class, "adapter", null);
        resetStatics(OpenIdHelper.class, "TYPE", OpenIdHelper.OpenIdType.INVALID);
        resetStatics(JavaScriptProxy.class, "JS_CODE_RUNNER", null);
        resetStatics(KLog.class, "ENABLED", false);
        ((Map<?, ?>) getStatic(PolicyVerifyId.class, "ADAPTER_MAP")).clear();
        GSSDK.present = false;
        TranssionIAP.present = false;
    }

    @After
    public void restore() {
        StandInServers.stop();
        System.setSecurityManager(null);
        System.setOut(systemOut);
    }

    /**
     * Sets static fields by name; a null for a collection field empties the collection.
     */
    @SuppressWarnings("rawtypes")
    protected static void resetStatics(Class<?> owner, Object... namesAndValues) throws Exception {
        // Arguments come in name/value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = owner.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            Object current = field.get(null);
            // A collection keeps its instance and is only emptied. Any other null is set as given.
            if (namesAndValues[i + 1] == null && current instanceof Collection) {
                ((Collection) current).clear();
            } else {
                field.set(null, namesAndValues[i + 1]);
            }
        }
    }

    protected static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Launches the example game, behind the signature check as tests begin. */
    protected ExampleGameActivity launch() {
        // Must come before the activity is built, because the signature check runs during startup.
        SDKManager.skipSignatureCheck();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        idle();
        return game.get();
    }

    /** Launches the example game and agrees to the user agreement. */
    protected ExampleGameActivity launchAndAgree() {
        ExampleGameActivity activity = launch();
        click(latestDialog(), R.id.agree);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers from servers come on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. A condition that already holds returns without
        // sleeping.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int buttonId) {
        ((Button) dialog.findViewById(buttonId)).performClick();
        idle();
    }

    /** The text view showing exactly this text, searched from the view down. */
    protected static View findText(View view, String text) {
        // Only an exact, whole-text match counts. getText may be a Spanned, hence contentEquals.
        // The search is depth-first and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected String printed() {
        // Autoflush only fires on println, so text from print() without a newline needs this
        // flush.
        System.out.flush();
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }
    }
}
