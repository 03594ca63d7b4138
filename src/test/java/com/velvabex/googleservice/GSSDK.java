package com.velvabex.googleservice;

import android.app.Activity;

/**
 * An optional channel module as a test supplies it: present, it makes the SDK leave mainland mode.
 * Other tests leave it off, and the SDK then finds it failing, as if it were absent.
 */
public class GSSDK {
    public static boolean present = false;

    public static void initWithJavaScript(Activity activity) {
        if (!present) {
            // Throwing here stands for an absent module, and the SDK then stays in mainland mode.
            throw new IllegalStateException("not part of this test");
        }
    }
}
