/*
 * Exercises AdManager once the game has launched and, in most tests, accepted the agreement. It
 * covers each format's show, close and reload cycle, the events sent to analytics adapters and the
 * event uploads queued in EventManager, the banner and native views in the activity's window, the
 * custom native layouts, the fallbacks before the ad SDK is ready or when a format has no id, and
 * the retry delay after load errors. Before each test a BaseEventAdapter is added that records
 * event names. Reward and fullscreen callbacks write their results into a list, so every test
 * compares what reached the game against a fixed expected sequence.
 */
package com.velvabex.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.example.ExampleGameActivity;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.AdModels;
import com.velvabex.sdkmanager.ad.base.BaseAdAdapter;
import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.velvabex.sdkmanager.event.EventManager;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class AdsTest extends GameTest {
    /**
     * Event names in the order the recording adapter received them; tests clear it to look at a
     * single step.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One string per reward or fullscreen callback, as "reward played eCPM" or "completed reason".
     */
    private final List<String> rewards = new ArrayList<>();

    @Before
    public void recordEvents() {
        // Records only each event's name and ignores its params and the user settings.
        EventManager.addEventAdapter(new BaseEventAdapter() {
            @Override
            public void sendEvent(String event, Bundle params) {
                events.add(event);
            }

            @Override
            public void setUserId(String userId) {
            }

            @Override
            public void setDefaultEventParameters(Bundle parameters) {
            }

            @Override
            public void setUserproperty(String key, String value) {
            }
        });
    }

    private void showReward() {
        // Formats each reward callback as reward, played and eCPM separated by spaces, so a
        // watched ad with eCPM 0 gives "true true 0".
        AdManager.showRewardVideoAd((reward, played, eCPM) -> rewards.add(reward + " " + played + " " + eCPM));
    }

    /** The event uploads waiting for an open id, as "eventId event". */
    @SuppressWarnings("unchecked")
    private static List<String> uploads() throws Exception {
        List<String> uploads = new ArrayList<>();
        // Reads EventManager's private accumulateEvents list through reflection; each entry's
        // detail is JSON whose event field names the step, such as OnShow.
        for (EventManager.EventModel event : (List<EventManager.EventModel>) getStatic(EventManager.class, "accumulateEvents")) {
            uploads.add(event.eventId + " " + new org.json.JSONObject(event.detail).getString("event"));
        }
        return uploads;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass would throw NoSuchFieldException here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void rewardVideoRewardsAndLoadsTheNext() throws Exception {
        launchAndAgree();
        showReward();
        // One show gives exactly one callback: rewarded, played, eCPM 0.
        assertEquals(List.of("true true 0"), rewards);
        assertTrue(events.containsAll(List.of("krq_ad_reward_video_on_shown", "krq_ad_reward_video_got_reward",
                "krq_ad_reward_video_on_close")));
        assertTrue(uploads().containsAll(List.of("RewardVideoAdEvent OnShow", "RewardVideoAdEvent OnComplete",
                "RewardVideoAdEvent OnClose")));

        // A second show right away finds no ad ready, because the reload begun by the close has
        // not yet run on the main looper; idling lets it finish.
        showReward();
        assertEquals("the next is still loading", "false false 0", rewards.get(1));
        idle();
        assertTrue(AdManager.getAdAdapter().isRewardVideoAdReady());
    }

    @Test
    public void interstitialReloadsAfterAClose() {
        launchAndAgree();
        AdManager.showInterstitialAd();
        assertTrue(events.containsAll(List.of("krq_ad_interstitial_on_shown", "krq_ad_interstitial_on_closed")));
        // Cleared so that the second show's list must begin with the loaded event, proving the
        // close started a new load.
        events.clear();
        idle();
        AdManager.showInterstitialAd();
        assertEquals(List.of("krq_ad_interstitial_on_loaded", "krq_ad_interstitial_on_shown",
                "krq_ad_interstitial_on_closed"), events);
    }

    @Test
    public void fullscreenVideoReloadsAfterEachClose() {
        launchAndAgree();
        AdManager.showFullscreenVideoAd();
        assertTrue(events.containsAll(List.of("krq_ad_fullscreen_video_on_shown", "krq_ad_fullscreen_video_on_closed")));
        events.clear();
        idle();
        AdManager.showFullscreenVideoAd((completed, reason) -> rewards.add(completed + " " + reason));
        assertEquals(List.of("krq_ad_fullscreen_video_on_loaded", "krq_ad_fullscreen_video_on_shown",
                "krq_ad_fullscreen_video_on_closed"), events);
        // The callback form of the fullscreen show reports completed true with reason 0.
        assertEquals(List.of("true 0"), rewards);
    }

    @Test
    public void bannerShowsHidesAndShowsAgainWithoutANewRender() {
        ExampleGameActivity activity = launchAndAgree();
        AdManager.showBannerAd(activity, 0, 0, 0, 0);
        View banner = findText(activity.getWindow().getDecorView(), "Banner ad");
        // The parent container is what show and hide switch between VISIBLE and GONE; the banner
        // view stays attached to it.
        View container = (View) banner.getParent();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(events.contains("krq_ad_banner_on_shown"));

        AdManager.hideBannerAd();
        assertEquals(View.GONE, container.getVisibility());
        events.clear();
        AdManager.showBannerAd(activity, 0, 0, 0, 0);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(banner, findText(activity.getWindow().getDecorView(), "Banner ad"));
        // The same view instance and no new events show that the second show reused the banner
        // already rendered instead of loading another.
        assertEquals(List.of(), events);
    }

    @Test
    public void nativeTemplateShowsAndHideClosesAndLoadsTheNext() {
        ExampleGameActivity activity = launchAndAgree();
        AdManager.showNativeAd(activity, 0, 0, 0, 0);
        View template = findText(activity.getWindow().getDecorView(), "Native template ad");
        assertEquals(View.VISIBLE, ((View) template.getParent()).getVisibility());
        events.clear();

        AdManager.hideNativeAd();
        idle();
        // A null parent means the hide removed the template view rather than only hiding it, and
        // the loaded event after closed shows that the next ad was requested.
        assertNull(template.getParent());
        assertEquals(List.of("krq_ad_native_on_closed", "krq_ad_native_on_loaded"), events);
    }

    @Test
    public void customNativeAdShowsEachLayoutAndClosesToJavaScript() throws Exception {
        ExampleGameActivity activity = launch();
        ((AdModels.AdConfig) getStatic(AdManager.class, "mConfig")).setEnableCustomNativeAd(true);
        // The agreement is accepted only after custom native ads are enabled in the config
        // AdManager holds, so every ad in this test runs with that setting.
        latestDialog().findViewById(R.id.agree).performClick();
        // A request from another thread before the ad SDK is ready builds no ad there.
        CompletableFuture.runAsync(() -> AdManager.showNativeAd(activity, 1, 0, 0, 0, 0)).get();
        idle();
        // Once the main looper runs, the container holds two children, one for each of the two
        // custom ad objects read below.
        assertEquals(2, ((ViewGroup) field(AdManager.getAdAdapter(), "mAdContainer")).getChildCount());
        // The adapter keeps two custom ad objects; the end of the test checks that a request goes
        // to the one not in use.
        Object first = field(AdManager.getAdAdapter(), "mCustomNativeAd");
        Object second = field(AdManager.getAdAdapter(), "mCustomNativeAd2");

        // Each of layouts 1 to 4 gets a full show and close; odd layouts close with the button and
        // even ones with hideNativeAd, so both paths run twice.
        for (int layout = 1; layout <= 4; layout++) {
            events.clear();
            AdManager.showNativeAd(activity, layout, 10, 20, 300, 200);
            View ad = activity.findViewById(R.id.ad_view);
            View close = ad.findViewById(R.id.btn_close);
            // For layout 1 the close button starts INVISIBLE and is VISIBLE once 1500 ms of looper
            // time have passed.
            if (layout == 1) {
                assertEquals(View.INVISIBLE, close.getVisibility());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                assertEquals(View.VISIBLE, close.getVisibility());
            }
            idle();
            assertEquals("Placeholder ad for position native-1", ((TextView) ad.findViewById(R.id.desc)).getText().toString());
            if (layout > 1) {
                assertEquals("Feed ad", ((TextView) ad.findViewById(R.id.title)).getText().toString());
            }
            ImageView image = ad.findViewById(R.id.image);
            // The image arrives later, so the test polls until the drawable is a BitmapDrawable,
            // its sign that the ad's own art has replaced the placeholder.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            assertTrue(events.contains("krq_ad_native_on_shown"));
            assertTrue(ad.isShown());

            if (layout % 2 == 1) {
                close.performClick();
            } else {
                AdManager.hideNativeAd();
            }
            idle();
            assertFalse(ad.isShown());
            assertTrue(events.contains("krq_ad_native_on_closed"));
            // Splitting the log on the JavaScript call gives one more piece than there are calls,
            // so minus one counts the closes sent to the game; after layout 3 there are 4 pieces,
            // so 3 closes.
            assertEquals(layout, printed().split("AppProxy.onXiaoMiCustomNativeAdClosed\\(\\)").length - 1);
        }

        // While one is on screen, the other takes the next request.
        AdManager.showNativeAd(activity, 2, 0, 0, 0, 0);
        // inUsing marks the object holding the ad on screen; with the first busy showing layout 2,
        // the request for layout 3 must go to the second.
        assertTrue((boolean) field(first, "inUsing"));
        AdManager.showNativeAd(activity, 3, 0, 0, 0, 0);
        assertTrue((boolean) field(second, "inUsing"));
    }

    @Test
    public void adLayoutsShowPlaceholderArtUntilTheAdsOwnArrives() {
        ExampleGameActivity activity = launch();
        // Each layout is inflated on its own, with no ad, to check that it brings its own
        // placeholder image, close button background, ad_view group and video_container group.
        int[] layouts = {com.velvabex.ad.xiaomiadadapter.R.layout.custom_native_ad_type_1,
                com.velvabex.ad.xiaomiadadapter.R.layout.custom_native_ad_type_2,
                com.velvabex.ad.xiaomiadadapter.R.layout.custom_native_ad_type_3,
                com.velvabex.ad.xiaomiadadapter.R.layout.custom_native_ad_type_4};
        for (int layout : layouts) {
            View ad = LayoutInflater.from(activity).inflate(layout, null);
            assertNotNull(((ImageView) ad.findViewById(R.id.image)).getDrawable());
            assertNotNull(ad.findViewById(R.id.btn_close).getBackground());
            assertTrue(ad.findViewById(R.id.ad_view) instanceof ViewGroup);
            assertTrue(ad.findViewById(R.id.video_container) instanceof ViewGroup);
        }
        // The download button is checked on the first layout, and the icon and the toucharea
        // inside ad_view on the second, where the test expects them.
        View first = LayoutInflater.from(activity).inflate(layouts[0], null);
        assertNotNull(first.findViewById(R.id.download).getBackground());
        View second = LayoutInflater.from(activity).inflate(layouts[1], null);
        assertNotNull(((ImageView) second.findViewById(R.id.icon)).getDrawable());
        assertNotNull(second.findViewById(R.id.ad_view).findViewById(R.id.toucharea));
    }

    @Test
    public void splashImpressionsAndFirstDayRevenue() {
        ExampleGameActivity activity = launchAndAgree();
        boolean[] closed = {false};
        AdManager.showSplashAd(activity, () -> closed[0] = true);
        // The close callback has already run when showSplashAd returns, so the flag is true at
        // once.
        assertTrue(closed[0]);

        List<Object> impressions = new ArrayList<>();
        AdManager.ImpressionListener listener = impressions::add;
        AdManager.addAdImpressionListener(listener);
        // The same listener added twice still receives one impression, so a repeated add is not
        // counted again.
        AdManager.addAdImpressionListener(listener);
        AdManager.onAdImpression("impression");
        assertEquals(List.of("impression"), impressions);

        AdManager.setTargetFirstDayRevenue(5.0);
        assertEquals(5.0, AdManager.getTargetFirstDayRevenue(), 0);
        // Moving the first launch back two days of 86,400,000 ms each puts it past the first day,
        // and the target then reads 99,999,999.0 instead of the 5.0 set above.
        SDKManager.getMMKV().putLong(Constants.FirstLaunch, System.currentTimeMillis() - 2 * 86_400_000L);
        assertEquals(99_999_999.0, AdManager.getTargetFirstDayRevenue(), 0);
    }

    @Test
    public void callsFallBackBeforeTheAdSdkIsReadyAndForFormatsWithoutAnId() throws Exception {
        ExampleGameActivity activity = launch();
        // No agreement has been accepted yet, and the reward callback still runs, with reward
        // false, giving "no adapter false".
        AdManager.showRewardVideoAd((reward, played, eCPM) -> rewards.add("no adapter " + reward));
        boolean[] splashClosed = {false};
        AdManager.showSplashAd(activity, () -> splashClosed[0] = true);
        assertTrue(splashClosed[0]);

        ((AdModels.AdConfig) getStatic(AdManager.class, "mConfig")).setBannerAdId("");
        // The banner id was emptied just before this, so the banner format has no id once the
        // agreement is accepted.
        latestDialog().findViewById(R.id.agree).performClick();
        // The ad SDK has not reported success yet.
        showReward();
        AdManager.showFullscreenVideoAd((completed, reason) -> rewards.add("fullscreen " + completed + " " + reason));
        AdManager.showInterstitialAd();
        idle();
        AdManager.showBannerAd(activity, 0, 0, 0, 0);
        // In order: the call made before the agreement, the reward after it while the ad SDK is
        // not yet ready, and the fullscreen call failing with reason -1.
        assertEquals(List.of("no adapter false", "false false 0", "fullscreen false -1"), rewards);
        assertFalse(events.contains("krq_ad_interstitial_on_shown"));
        // With an empty id no banner view is added to the window at all.
        assertNull(findText(activity.getWindow().getDecorView(), "Banner ad"));
    }

    @Test
    public void loadErrorsRetryWithADelayGrowingBy10Seconds() throws Exception {
        launchAndAgree();
        BaseAdAdapter adapter = AdManager.getAdAdapter();
        Object rewardAd = field(adapter, "mRewardVideoAd");
        Method onError = rewardAd.getClass().getDeclaredMethod("onError", int.class, String.class);
        onError.setAccessible(true);
        onError.invoke(rewardAd, -1, "no fill");
        onError.invoke(rewardAd, -1, "no fill");
        // Two errors in a row leave mReloadDelayTime at 30000, yet the retry below fires at
        // exactly 10000 ms, and the successful load sets the field back to 10000.
        assertEquals(30000L, field(rewardAd, "mReloadDelayTime"));
        assertTrue(events.contains("krq_ad_reward_video_on_error"));
        assertFalse(adapter.isRewardVideoAdReady());

        // 9999 ms is one short of the retry and one more millisecond crosses it, which pins the
        // wait to exactly 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertFalse(adapter.isRewardVideoAdReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(adapter.isRewardVideoAdReady());
        assertEquals(10000L, field(rewardAd, "mReloadDelayTime"));

        // Once the activity is destroyed, a failed banner is not loaded again.
        Object banner = field(adapter, "mBannerAd");
        Method bannerError = banner.getClass().getDeclaredMethod("onError", int.class, String.class);
        bannerError.setAccessible(true);
        bannerError.invoke(banner, -1, "offline");
        // The activity is destroyed before the banner's 10000 ms retry comes due, so no banner
        // loaded event may follow.
        game.pause().stop().destroy();
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertFalse(events.contains("krq_ad_banner_on_loaded"));
    }
}
