/*
 * Coordinates startup of an Android game: onActivityCreated first checks a digest of the APK
 * signing certificate, then init stores the activity and application, registers a lifecycle
 * listener, opens the default MMKV store and records whether this is the first launch. checkSDKs
 * probes optional helper classes by reflection to set the distribution channel and the region
 * flag. prepareForGame then works through an age prompt and a user agreement dialog, each of which
 * calls prepareForGame again when finished, before starting tracking, game services, purchases and
 * ads and handing off through switchToGame. All state lives in static fields, so methods that
 * touch KV or activityLifeListener depend on init having run. Activity lifecycle events are passed
 * on to the registered ActivityListener instances.
 */
package com.velvabex.sdkmanager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.common.ActivityLifeListener;
import com.velvabex.sdkmanager.common.ApiCallback;
import com.velvabex.sdkmanager.event.EventManager;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPManager;
import com.velvabex.sdkmanager.policy.PolicyManager;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SDKManager {
    /**
     * Called with no arguments, through afterUserAgreement, once the agreement has been accepted
     * and before the SDKs are started.
     */
    public interface Callback {
        void onResult();
    }

    public interface JSCodeRunner {
        public void run(String code);
    }

    /**
     * Every method has an empty default, so an implementer overrides only the events it needs;
     * returning true from onBackPressed consumes the back press.
     */
    public interface ActivityListener {
        default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        default void onResume(Activity activity) {

        }

        default void onPause(Activity activity) {

        }

        default boolean onBackPressed(Activity activity) {
            return false;
        }
    }

    /**
     * Replaced on every init call, including repeated ones, so it always points at the most recent
     * activity; protected so Utils in the same package can read it directly.
     */
    protected static Activity GAME_ACTIVITY;
    /**
     * Also serves as init's "already initialized" marker: once it is set, later init calls only
     * swap GAME_ACTIVITY.
     */
    protected static Application APPLICATION;
    private static ActivityLifeListener activityLifeListener;
    private static MMKV KV;
    /**
     * Starts true, and checkSDKs overwrites it probe by probe, so the last matching probe decides;
     * prepareForGame, setUserId and showUserAgreement read it.
     */
    private static boolean isChinaMainland = true;
    /**
     * True only when the store held no keys at all during init; it makes prepareForGame skip the
     * splash ad.
     */
    private static boolean isFirstLaunch = false;
    private static final String TAG = "SDKManager";
    /**
     * Set through needAskAge; it must be set before onActivityCreated to affect the first pass of
     * prepareForGame.
     */
    private static boolean NEED_ASK_AGE = false;
    private static Callback customAfterUserAgreementCallback;
    /**
     * A set, so a listener registered twice is notified once; iteration order is unspecified.
     */
    private static final Set<ActivityListener> ACTIVITY_LISTENERS = new HashSet<>();

    public static void init(Activity activity) {
        // 避免多次调用; a recreated activity only takes the old one's place.
        if (APPLICATION != null) {
            GAME_ACTIVITY = activity;
            return;
        }
        GAME_ACTIVITY = activity;
        APPLICATION = GAME_ACTIVITY.getApplication();
        activityLifeListener = new ActivityLifeListener(activity);
        APPLICATION.registerActivityLifecycleCallbacks(activityLifeListener);

        // MMKV.initialize must run before defaultMMKV; it returns the root directory, which is
        // logged here.
        KLog.d(TAG, "MMKV root dir is " + MMKV.initialize(APPLICATION));
        KV = MMKV.defaultMMKV();
        // With no FirstLaunch key but other keys present (data written before this key existed), 0
        // is stored and the launch does not count as first; with an empty store, the current time
        // is stored and isFirstLaunch is set.
        if (!KV.contains(Constants.FirstLaunch)) {
            if (KV.count() > 0) {
                KV.putLong(Constants.FirstLaunch, 0L);
            } else {
                isFirstLaunch = true;
                KV.putLong(Constants.FirstLaunch, System.currentTimeMillis());
            }
        }
        HttpUtils.init(APPLICATION);

        // 初始化 appid
        if (!KV.contains(Constants.APPID)) {
            // A placeholder is written only when no appid is stored; setVelvabexAppid overwrites
            // it.
            KV.putString(Constants.APPID, "DefaultAppId");
        }
    }


    /**
     * These four delegates dereference activityLifeListener, which stays null until init has run.
     */
    public static void registerAppHideCallback(ActivityLifeListener.Callback callback) {
        activityLifeListener.registerAppHideCallback(callback);
    }

    public static void unregisterAppHideCallback(ActivityLifeListener.Callback callback) {
        activityLifeListener.unregisterAppHideCallback(callback);
    }

    public static void registerAppResumeCallback(ActivityLifeListener.Callback callback) {
        activityLifeListener.registerAppResumeCallback(callback);
    }

    public static void unregisterAppResumeCallback(ActivityLifeListener.Callback callback) {
        activityLifeListener.unregisterAppResumeCallback(callback);
    }

    /**
     * Cleared by skipSignatureCheck, which must be called before onActivityCreated to take effect.
     */
    private static boolean EnableSignatureCheck = true;

    /**
     * Order matters: a signature mismatch returns before anything is initialized; checkSDKs needs
     * the KV store from init, and prepareForGame needs the region flag from checkSDKs. On later
     * calls init only swaps the activity, but the probes and prepareForGame run again.
     */
    synchronized public static void onActivityCreated(Activity activity) {
        if (!checkSign(activity)) {
            return;
        }
        init(activity);
        checkSDKs();
        prepareForGame();
    }

    /**
     * Silently ignored before init, because KV is still null.
     */
    public static void setVelvabexAppid(String appid) {
        if (KV != null) {
            KV.putString(Constants.APPID, appid);
        }
    }

    synchronized public static void onActivityPause(Activity activity) {
        // The screen stays on only while the activity is resumed: pause clears the flag and resume
        // adds it.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Iterates over a copy, so a listener can register or unregister during its callback
        // without a ConcurrentModificationException.
        for (ActivityListener activityListener : new HashSet<>(ACTIVITY_LISTENERS)) {
            activityListener.onPause(activity);
        }
    }

    synchronized public static void onActivityResume(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (ActivityListener activityListener : new HashSet<>(ACTIVITY_LISTENERS)) {
            activityListener.onResume(activity);
        }
    }

    synchronized public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityListener activityListener : new HashSet<>(ACTIVITY_LISTENERS)) {
            activityListener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The first listener that returns true consumes the event, and later listeners are not called;
     * with no listeners, or when none consume it, false lets the caller handle the press.
     */
    public static boolean onBackPressed(Activity activity) {
        for (ActivityListener activityListener : new HashSet<>(ACTIVITY_LISTENERS)) {
            if (activityListener.onBackPressed(activity)) {
                return true;
            }
        }

        return false;
    }

    synchronized public static void registActivityListener(ActivityListener activityListener) {
        ACTIVITY_LISTENERS.add(activityListener);
    }

    synchronized public static void unregistActivityListener(ActivityListener activityListener) {
        ACTIVITY_LISTENERS.remove(activityListener);
    }

    /**
     * Each probe has its own try, so a missing class is only logged. Later probes overwrite the
     * channel and the region, so order decides the result: if the first and second classes are
     * both present, the channel ends as the second one's value and isChinaMainland is true.
     */
    private static void checkSDKs() {
        try {
            Class<?> kclass;
            Method kmethod;

            // call 初始化 Google 服务
            kclass = Class.forName("com.velvabex.googleservice.GSSDK");
            // If the class exists but the method is missing or the call throws, the channel and
            // region stay unchanged, because they are written only after invoke returns.
            kmethod = kclass.getMethod("initWithJavaScript", Activity.class);
            kmethod.invoke(null, GAME_ACTIVITY);
            KV.putString(Constants.DISTRIBUTION_CHANNEL, "GooglePlay");
            isChinaMainland = false;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            KLog.i(TAG, e.toString());
        }
        try {
            // 检测 Xiaomi
            Class.forName("com.velvabex.xiaomi.xiaomigamecenter.XiaomiGameCenter");
            KV.putString(Constants.DISTRIBUTION_CHANNEL, "XiaoMi");
            isChinaMainland = true;
        } catch (ClassNotFoundException e) {
            KLog.i(TAG, e.toString());
        }
        try {
            // 检测 Transsion
            Class.forName("com.velvabex.sdk.transsionadapter.TranssionAdapter");
            KV.putString(Constants.DISTRIBUTION_CHANNEL, "Transsion");
            isChinaMainland = false;
        } catch (ClassNotFoundException e) {
            KLog.i(TAG, e.toString());
        }
        try {
            // 检测 IronSource
            Class.forName("com.velvabex.ironsourceadapter.IronSourceAdapter");
            // This probe changes only the region flag and leaves the channel as it was.
            isChinaMainland = false;
        } catch (ClassNotFoundException e) {
            KLog.i(TAG, e.toString());
        }
        try {
            // 华为
            Class.forName("com.velvabex.huawei.hmshelper.HMSIAPHelper");
            // This probe sets the channel but leaves the region flag untouched.
            KV.putString(Constants.DISTRIBUTION_CHANNEL, "HuaweiGlobal");
        } catch (ClassNotFoundException e) {
            KLog.i(TAG, e.toString());
        }

        try {
            Class<?> kclass;
            Method kmethod;

            // 初始化 AppsFlyer
            kclass = Class.forName("com.velvabex.appsflyerhelper.AppsFlyerHelper");
            // init receives the Application and start receives the activity as a Context; if init
            // throws, start is never called.
            kmethod = kclass.getMethod("init", Application.class);
            kmethod.invoke(null, GAME_ACTIVITY.getApplication());
            kmethod = kclass.getMethod("start", android.content.Context.class);
            kmethod.invoke(null, GAME_ACTIVITY);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            KLog.i(TAG, e.toString());
        }
    }

    /**
     * Each pass handles the first gate not yet met, and the dialog callbacks re-enter here.
     * Outside the mainland, with NEED_ASK_AGE set and no stored age, pass one shows the age
     * dialog; after submit, pass two shows the agreement; after acceptance, pass three starts the
     * SDKs.
     */
    private static void prepareForGame() {
        // 检查用户年龄
        if (!isChinaMainland && SDKManager.NEED_ASK_AGE && KV.getInt(Constants.USER_AGE, -1) < 0) {
            askAge();
        } else if (!KV.getBoolean(Constants.USER_AGREEMENT, false)) {
            KLog.d(TAG, "show User Agreement");
            showUserAgreement();
        } else {
            if (customAfterUserAgreementCallback != null) {
                try {
                    // Exceptions from the custom callback are swallowed, so they cannot block the
                    // SDK startup below.
                    customAfterUserAgreementCallback.onResult();
                } catch (Exception e) {

                }
            }

            // The analytics helper is started only when the region flag marks the mainland.
            if(isInChianMainland()){
                try {
                    Class<?> kclass;
                    Method kmethod;

                    // 初始化 umeng
                    kclass = Class.forName("com.velvabex.sdk.umenghelper.UMengHelper");
                    kmethod = kclass.getMethod("init", android.app.Application.class);
                    kmethod.invoke(null, GAME_ACTIVITY.getApplication());
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                         InvocationTargetException e) {
                    KLog.i(TAG, e.toString());
                }
            }

            AdTracking.initSDK(APPLICATION, () -> {
                KLog.d(TAG, "AdTracking init success.");
            });
            GameServiceManager.init(GAME_ACTIVITY, (success, message) -> {
                KLog.d(TAG, "Init GameServiceManager %s %s", success ? "success" : "fail", message);
            });
            IAPManager.init(GAME_ACTIVITY);
            AdManager.init(GAME_ACTIVITY);

            // A first launch goes straight to the game; otherwise switchToGame runs from the
            // splash ad's completion callback.
            if (isFirstLaunch) {
                switchToGame();
            } else {
                AdManager.showSplashAd(GAME_ACTIVITY, () -> {
                            switchToGame();
                        }
                );
            }
        }
    }

    public static void afterUserAgreement(Callback callback) {
        // Read only when prepareForGame reaches its final branch, so it must be set before then to
        // run on that pass.
        customAfterUserAgreementCallback = callback;
    }

    private static void askAge() {
        // Shows six age bands; submit stores a representative age, passes it to AdManager, closes
        // the dialog and runs prepareForGame again.
        Dialog d = new Dialog(GAME_ACTIVITY);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_neutral_age_screen);
        d.show();

        Button btn_submit = d.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener((v) -> {
            KLog.d(TAG, "Select age is %s", ((NumberPicker) d.findViewById(R.id.age_picker)).getValue());
            // Maps the band to an age, e.g. picker value 3 stores 10; the picker limits values to
            // 1..6, so each case can occur.
            switch (((NumberPicker) d.findViewById(R.id.age_picker)).getValue()) {
                case 1:
                    KV.putInt(Constants.USER_AGE, 5);
                    break;
                case 2:
                    KV.putInt(Constants.USER_AGE, 7);
                    break;
                case 3:
                    KV.putInt(Constants.USER_AGE, 10);
                    break;
                case 4:
                    KV.putInt(Constants.USER_AGE, 14);
                    break;
                case 5:
                    KV.putInt(Constants.USER_AGE, 16);
                    break;
                case 6:
                    KV.putInt(Constants.USER_AGE, 20);
                    break;
            }
            // The default 0 is used only if nothing was stored.
            AdManager.setAge(KV.getInt(Constants.USER_AGE, 0));
            d.dismiss();
            prepareForGame();
        });

        // The picker is configured after the listener is set; the listener reads its value only at
        // click time, so this order works.
        NumberPicker picker = d.findViewById(R.id.age_picker);
        String[] nums = new String[]{GAME_ACTIVITY.getString(R.string.age_picker_1), GAME_ACTIVITY.getString(R.string.age_picker_2), GAME_ACTIVITY.getString(R.string.age_picker_3), GAME_ACTIVITY.getString(R.string.age_picker_4), GAME_ACTIVITY.getString(R.string.age_picker_5), GAME_ACTIVITY.getString(R.string.age_picker_6)};
        picker.setDisplayedValues(nums);
        picker.setMinValue(1);
        picker.setMaxValue(6);
        picker.setValue(1);
        // No wrapping, so the first and last bands stay at the ends of the wheel.
        picker.setWrapSelectorWheel(false);
        // Blocks keyboard editing of the picker's text field, so only the listed bands can be
        // chosen.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private static void showUserAgreement() {
        // Accepting saves the flag, so later launches skip the dialog; declining ends the app.
        PolicyManager.showPolicy(isChinaMainland, GAME_ACTIVITY, (isSuccess) -> {
            if (isSuccess) {
                KV.putBoolean(Constants.USER_AGREEMENT, true);
                prepareForGame();
            } else {
                SDKManager.exitApplication();
            }
        });
    }

    /**
     * Tries the first store helper, whose init takes a callback, and calls afterSplashAd only when
     * that callback reports success. If the class or method is missing or the call throws, it
     * tries the second helper instead and then calls afterSplashAd.
     */
    private static void switchToGame() {
        try {
            Class<?> kclass;
            Method kmethod;

            kclass = Class.forName("com.velvabex.oppo.oppogamecenter.OppoGameCenter");
            kmethod = kclass.getMethod("init", Context.class, ApiCallback.class);
            kmethod.invoke(null, GAME_ACTIVITY, (ApiCallback) (isSuccess, errorCode, errorMessage) -> {
                if (isSuccess) {
                    JavaScriptProxy.afterSplashAd();
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            KLog.i(TAG, e.toString());
            try {
                Class<?> kclass;
                Method kmethod;

                kclass = Class.forName("com.velvabex.xiaomi.xiaomigamecenter.XiaomiGameCenter");
                kmethod = kclass.getMethod("init", Activity.class);
                kmethod.invoke(null, GAME_ACTIVITY);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                     InvocationTargetException ee) {
                KLog.i(TAG, ee.toString());
            }
            // Runs whether or not the fallback helper was found.
            JavaScriptProxy.afterSplashAd();
        }
    }

    /**
     * 启用日志，开发环境时候建议开启
     */
    public static void enableLog(boolean enable) {
        KLog.enableLog(enable);
    }

    /**
     * 是否需要询问用户年龄
     */
    public static void needAskAge(boolean b) {
        NEED_ASK_AGE = b;
    }

    /**
     * 设置用户ID
     */
    public static void setUserId(String id) {
        // Needs init to have run, because KV is dereferenced; an id check with PolicyManager
        // follows only in the mainland.
        KV.putString(Constants.USER_ID, id);
        EventManager.setUserId(id);
        if (isChinaMainland) {
            PolicyManager.verifyId();
        }
    }

    public static String getUserId() {
        // Returns an empty string when no id has been stored.
        return KV.getString(Constants.USER_ID, "");
    }

    public static MMKV getMMKV() {
        return KV;
    }


    /**
     * 退出 App
     */
    public static void exitApplication() {
        // finishAffinity closes the task's activities, and System.exit then ends the process.
        SDKManager.GAME_ACTIVITY.finishAffinity();
        System.exit(0);
    }

    public static void runOnUIThread(Runnable runnable) {
        SDKManager.GAME_ACTIVITY.runOnUiThread(runnable);
    }

    public static Activity getGameActivity() {
        return SDKManager.GAME_ACTIVITY;
    }

    public static boolean isInChianMainland() {
        return isChinaMainland;
    }

    /**
     * 跳过签名验证
     */
    public static void skipSignatureCheck() {
        EnableSignatureCheck = false;
    }

    /**
     * Takes the SHA-1 of the first signing certificate, formats it as colon-separated uppercase
     * hex pairs, hashes that string with MD5 and compares the result with two accepted values.
     * Bytes {0x0A, 0xFF} become "0A:FF". BigInteger drops leading zeros, so a digest with a zero
     * top nibble gives fewer than 32 characters.
     */
    private static boolean checkSign(Context context) {
        if (!EnableSignatureCheck) {
            return true;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // Masking with 0xFF turns the signed byte into 0..255, e.g. -1 becomes 255 and
                // then "FF".
                String appendString = Integer.toHexString(0xFF & aPublicKey).toUpperCase(Locale.US);
                if (hexString.length() > 0) {
                    hexString.append(":");
                }
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
            }
            hexString = new StringBuilder(hexString.toString());

            // 对拼接好的签名文件进行MD5加密
            md = MessageDigest.getInstance("MD5");
            // The string holds only hex digits and colons, so the platform default charset yields
            // the same ASCII bytes.
            byte[] bytes = hexString.toString().getBytes();
            md.update(bytes);
            byte[] digest = md.digest();
            return new BigInteger(1, digest).toString(16).toUpperCase(Locale.US).equals("8480C7363B1E30E02CCDA1A8F5360217") || new BigInteger(1, digest).toString(16).toUpperCase(Locale.US).equals("348E669E92A0B14B1175217E3F80C0C6");
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Performs the same computation as checkSign but returns the digest string, which is the form
     * checkSign compares; returns "" if the lookup or the hash fails.
     */
    protected static String getApkSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                String appendString = Integer.toHexString(0xFF & aPublicKey).toUpperCase(Locale.US);
                if (hexString.length() > 0) {
                    hexString.append(":");
                }
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
            }
            hexString = new StringBuilder(hexString.toString());

            // 对拼接好的签名文件进行MD5加密
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = hexString.toString().getBytes();
            md.update(bytes);
            byte[] digest = md.digest();
            return new BigInteger(1, digest).toString(16).toUpperCase(Locale.US);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
