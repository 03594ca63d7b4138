/*
 * Holds up to three process-wide game adapters (service, archive, account) in static fields and
 * starts them together. Archive and account adapters must be registered through their regist
 * methods before init. init itself loads the service adapter by class name when none is set yet.
 * It then calls each present adapter's own init and relays every result to one caller callback, so
 * that callback can fire up to three times, once per adapter, in whatever order the adapters
 * answer. The getters return whatever is registered, or null.
 */
package com.velvabex.sdkmanager.gs;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameServiceManager {
    private static final String TAG = "GameServiceManager";
    private static GameArchiveAdapter mGameArchive = null;
    private static GameAccountAdapter mGameAccount = null;
    private static GameServiceAdapter mGameService = null;

    public interface InitCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Initializes each adapter that is present; absent ones are skipped silently. The caller's
     * callback gets each adapter's result, or one failure when no adapter is present.
     */
    public static void init(Activity activity, InitCallback callback) {
        checkGameService();
        // With no adapter present the failure is reported, and since all three fields are null the
        // following blocks do nothing, so the callback gets only this one call.
        if (mGameService == null && mGameArchive == null && mGameAccount == null) {
            callback.onResult(false, "No game service");
        }

        if (mGameService != null) {
            mGameService.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    KLog.d(TAG, "Init GameService %s %s", success ? "success" : "fail", message);
                    callback.onResult(success, message);
                }
            });
        }
        if (mGameArchive != null) {
            mGameArchive.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    KLog.d(TAG, "Init GameArchive service %s, %s", success ? "success" : "fail", message);
                    callback.onResult(success, message);
                }
            });
        }
        if (mGameAccount != null) {
            mGameAccount.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    KLog.d(TAG, "Init GameAccount service %s, %s", success ? "success" : "fail", message);
                    callback.onResult(success, message);
                }
            });
        }
    }

    /**
     * Loads only the service adapter, and only when none is registered, so one set earlier through
     * registGameServiceAdapter is kept; a missing class is logged and the next name tried, and the
     * loop stops at the first class that is found.
     */
    private static void checkGameService() {
        if (mGameService == null) {
            // Register the first game service class that is present in the build
            Set<String> serviceSet = new HashSet<>();
            serviceSet.add("com.velvabex.huawei.hmshelper.HMSGameService");

            Iterator<String> iter = serviceSet.iterator();
            while (iter.hasNext()) {
                try {
                    Class cls = Class.forName(iter.next());
                    registGameServiceAdapter(cls);
                    break;
                } catch (ClassNotFoundException e) {
                    KLog.i(TAG, e.toString());
                }
            }
        }
    }

    public static void registGameArchiveAdapter(Class<? extends GameArchiveAdapter> cls) {
        try {
            // newInstance needs an accessible no-argument constructor; if construction fails the
            // exception is printed and the previous adapter, if any, stays in place.
            mGameArchive = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static void registGameAccountAdapter(Class<? extends GameAccountAdapter> cls) {
        try {
            mGameAccount = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static void registGameServiceAdapter(Class<?> cls) {
        try {
            // The parameter is an unbounded Class so names found by reflection can be passed in;
            // the cast comes after construction, so a class that is not a GameServiceAdapter
            // throws ClassCastException to the caller rather than being caught here.
            mGameService = (GameServiceAdapter) cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static GameArchiveAdapter getGameArchiveManager() {
        return mGameArchive;
    }

    public static GameAccountAdapter getGameAccountManager() {
        return mGameAccount;
    }
}
