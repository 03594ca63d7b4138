package com.velvabex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.AdModels;

/**
 * The example game: a plain Activity, as game engines' activities are, doing a game's part for the
 * SDK and no more. Its JavaScript engine is a runner that prints each piece of code it is given.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging is turned on first so that the SDK start below is printed. KLog drops everything
        // before this.
        SDKManager.enableLog(true);
        // The runner is set before the SDK starts, so JavaScript sent during start-up runs instead
        // of being dropped.
        JavaScriptProxy.setJSCodeRunner(code -> System.out.println("[game JavaScript] " + code));
        AdManager.setConfig(new AdModels.AdConfig()
                .setAppId("example-app")
                .setSplashAdId("splash-1")
                .setRewardVideoAdId("reward-1")
                .setFullscreenVideoAdId("fullscreen-1")
                .setInterstitialAdId("interstitial-1")
                .setBannerAdId("banner-1")
                .setNativeAdId("native-1"));
        SDKManager.onActivityCreated(this);
        // The store the app id goes to exists once the SDK has started.
        SDKManager.setVelvabexAppid("example-game");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK's listeners get the back press first. True means one of them consumed it, and
        // the activity stays open.
        if (!SDKManager.onBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
