package com.velvabex.sdkmanager;

/**
 * Runs JavaScript in the game through the runner the game hands in.
 */
public class JavaScriptProxy {
    private static final String TAG = "JavaScriptProxy";
    private static SDKManager.JSCodeRunner JS_CODE_RUNNER;

    public static void setJSCodeRunner(SDKManager.JSCodeRunner runner) {
        JS_CODE_RUNNER = runner;
    }

    /**
     * Code sent before a runner is set is not queued. It is only logged, and only when logging is
     * on.
     */
    public static void runJSCode(String code) {
        if (JS_CODE_RUNNER != null) {
            JS_CODE_RUNNER.run(code);
        } else {
            KLog.w(TAG, "No JSCodeRunner handed in, dropped: %s", code);
        }
    }

    /**
     * Tells the game that the splash is over and it can start.
     */
    public static void afterSplashAd() {
        runJSCode("AppProxy.afterSplashAd()");
    }
}
