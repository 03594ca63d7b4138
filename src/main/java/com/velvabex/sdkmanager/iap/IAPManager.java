/*
 * Picks one in-app purchase adapter, either found by class name in init or handed in through
 * setAdapter, and keeps it with a listener in static fields. Whichever of adapter and listener
 * arrives second is wired to the first, so the calls may come in either order.
 */
package com.velvabex.sdkmanager.iap;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IAPManager {

    private static IAPAdapter mAdapter = null;
    private static IAPAdapter.IAPListener mListener = null;
    private static final String TAG = "IAPManager";

    public static void init(Activity activity) {
        // Use the first IAP adapter class that is present in the build
        Set<String> class_set = new HashSet<>();
        class_set.add("com.velvabex.sdk.transsioniap.TranssionIAP");
        class_set.add("com.velvabex.huawei.hmshelper.HMSIAPHelper");
        class_set.add("com.velvabex.sdk.Paynicorn.Paynicorn");

        // HashSet does not keep insertion order, so when several listed classes are present, which
        // one wins depends on the set's iteration order, not on the order of the add calls.
        Iterator<String> iter = class_set.iterator();
        while (iter.hasNext()) {
            try {
                Class<?> cls = Class.forName(iter.next());
                // Any reflection failure, including a class without a public no-argument
                // constructor, is logged and the next name is tried; the loop ends after the first
                // adapter that constructs and initializes.
                mAdapter = (IAPAdapter) cls.getConstructor().newInstance();
                mAdapter.init(activity);
                if (mListener != null)
                    mAdapter.setIAPListener(mListener);
                break;
            } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                KLog.i(TAG, e.toString());
            }
        }
    }

    public static void setAdapter(IAPAdapter adapter) {
        mAdapter = adapter;
        if (mListener != null)
            mAdapter.setIAPListener(mListener);
    }

    /**
     * Stored so an adapter that init finds or setAdapter sets later receives the same listener.
     */
    public static void setIAPListener(IAPAdapter.IAPListener listener) {
        mListener = listener;
        if (mAdapter != null)
            mAdapter.setIAPListener(listener);
    }

    public static IAPAdapter getIAPAdapter() {
        return mAdapter;
    }
}
