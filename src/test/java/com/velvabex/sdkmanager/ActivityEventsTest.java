/*
 * Drives the example game's activity through pause, resume, a result and back presses, and checks
 * three things: the SDK forwards each event to a listener registered with SDKManager,
 * keep-screen-on is turned off on pause and on again on resume, and the listener's return value
 * decides whether a back press finishes the activity. The second test starts another activity and
 * checks that the hide and resume callbacks follow all started activities in the app, not the
 * game's alone.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.velvabex.example.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ActivityEventsTest extends GameTest {
    /**
     * Reads the bit straight from the window's layout flags; the result is true only while
     * FLAG_KEEP_SCREEN_ON is set.
     */
    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void lifecycleReachesRegisteredListeners() {
        ExampleGameActivity activity = launchAndAgree();
        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the test changes later: the
        // first back press is taken, and the second is not.
        boolean[] consumeBack = {true};
        SDKManager.registActivityListener(new SDKManager.ActivityListener() {
            @Override
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }

            @Override
            public void onResume(Activity a) {
                calls.add("resume");
            }

            @Override
            public void onPause(Activity a) {
                calls.add("pause");
            }

            @Override
            public boolean onBackPressed(Activity a) {
                calls.add("back");
                return consumeBack[0];
            }
        });
        assertTrue(keepsScreenOn(activity));

        game.pause();
        assertFalse(keepsScreenOn(activity));
        game.resume();
        assertTrue(keepsScreenOn(activity));
        // Request code 7 with RESULT_OK, whose value is -1, gives the "result 7 -1" entry expected
        // below.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        activity.onBackPressed();
        assertFalse("a listener took the back press", activity.isFinishing());
        assertEquals(List.of("pause", "resume", "result 7 -1", "back"), calls);

        consumeBack[0] = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appHideAndResumeRunOnlyWhenTheLastActivityStopsAndOneStartsAgain() {
        launchAndAgree();
        List<String> calls = new ArrayList<>();
        SDKManager.registerAppHideCallback(() -> calls.add("hide"));
        SDKManager.registerAppResumeCallback(() -> calls.add("resume"));

        // A second started activity keeps the count above zero, so stopping only the game must not
        // hide the app.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        game.pause().stop();
        assertEquals("another activity is still started", List.of(), calls);
        other.pause().stop();
        assertEquals(List.of("hide"), calls);
        // Restarting the game takes the count from zero back to one, the rise after a hide that
        // fires resume.
        game.restart().start().resume();
        assertEquals(List.of("hide", "resume"), calls);
    }
}
