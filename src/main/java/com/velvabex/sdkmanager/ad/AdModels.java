/*
 * Mutable holder for the app credentials and for one placement id per ad format that an adapter
 * needs at start-up. Each setter assigns its field and returns the same instance, so calls can be
 * chained. The finished object goes to AdManager.setConfig, and init passes it unchanged to the
 * adapter.
 */
package com.velvabex.sdkmanager.ad;

public class AdModels {
    /**
     * All fields are public and start as empty strings or false, so an id that is never set
     * reaches the adapter as an empty string unless a setter is given null.
     */
    public static class AdConfig {
        public String appId = "";
        public String appKey = "";
        public String appSecret = "";
        public String rewardVideoAdId = "";
        public String fullscreenVideoAdId = "";
        public String interstitialAdId = "";
        public String splashAdId = "";
        public String bannerAdId = "";
        public String nativeAdId = "";
        public String offerWallAdId = "";
        /**
         * Only enableDebug and enableCustomNativeAd have chained setters; the remaining boolean
         * flag can only be changed by assigning its public field.
         */
        public boolean enableDebug = false;
        public boolean enableXiaomiTestAd = false;
        public boolean enableCustomNativeAd = false;
        public String testDeviceId = "";

        /**
         * Each setter stores its argument as given, with no null or empty check, and returns this.
         */
        public AdConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfig setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public AdConfig setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public AdConfig setRewardVideoAdId(String rewardVideoAdId) {
            this.rewardVideoAdId = rewardVideoAdId;
            return this;
        }

        public AdConfig setFullscreenVideoAdId(String fullscreenVideoAdId) {
            this.fullscreenVideoAdId = fullscreenVideoAdId;
            return this;
        }

        public AdConfig setInterstitialAdId(String interstitialAdId) {
            this.interstitialAdId = interstitialAdId;
            return this;
        }

        public AdConfig setSplashAdId(String splashAdId) {
            this.splashAdId = splashAdId;
            return this;
        }

        public AdConfig setBannerAdId(String bannerAdId) {
            this.bannerAdId = bannerAdId;
            return this;
        }

        public AdConfig setNativeAdId(String nativeAdId) {
            this.nativeAdId = nativeAdId;
            return this;
        }

        public AdConfig setOfferWallAdId(String offerWallAdId) {
            this.offerWallAdId = offerWallAdId;
            return this;
        }

        public AdConfig setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public AdConfig setEnableCustomNativeAd(boolean enableCustomNativeAd) {
            this.enableCustomNativeAd = enableCustomNativeAd;
            return this;
        }

        public AdConfig setTestDeviceId(String testDeviceId) {
            this.testDeviceId = testDeviceId;
            return this;
        }
    }

}
