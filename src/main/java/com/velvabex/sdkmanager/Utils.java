/*
 * Static helpers for the host app: package metadata lookups (icon, name, version), dp/px
 * conversion by display density, opening a URL, and QMUI toast and modal dialogs posted to the
 * game activity's UI thread. Helpers that use SDKManager.GAME_ACTIVITY need SDKManager.init to
 * have run.
 */
package com.velvabex.sdkmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.Locale;

public class Utils {

    /**
     * Receives true for the confirm button and false for the cancel button.
     */
    public interface ModalCallback {
        void onResult(boolean success);
    }

    /**
     * Returns null if anything in the lookup throws.
     */
    public static Drawable getAppIcon() {
        try {
            PackageManager packageManager = SDKManager.GAME_ACTIVITY.getPackageManager();
            return packageManager.getApplicationInfo(SDKManager.GAME_ACTIVITY.getApplicationContext().getPackageName(), 0).loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the label's resource id; when the label is a literal string, labelRes is 0,
     * getString throws, and null is returned.
     */
    public static String getAppName(Application application) {
        int labelRes = 0;
        String applicationName = null;
        try {
            PackageManager pm = application.getPackageManager();
            labelRes = pm.getPackageInfo(application.getPackageName(), 0).applicationInfo.labelRes;
            applicationName = application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            applicationName = null;
        }
        return applicationName;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 2.75 gives about 392.7 + 0.5, which truncates to 393 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidthWithDP(Context context) {
        return Utils.px2dip(context, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeightWithDP(Context context) {
        return Utils.px2dip(context, context.getResources().getDisplayMetrics().heightPixels);
    }

    // 用系统浏览器打开网页
    public static void openBrowser(Context context, String url) {
        KLog.d("Utils", "open browser with url %s", url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // No new-task flag is set, so pass an Activity context; if no app handles the URI,
        // ActivityNotFoundException propagates.
        context.startActivity(intent);
    }

    // 显示 toast
    public static void showToast(String message) {
        SDKManager.GAME_ACTIVITY.runOnUiThread(() -> {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(SDKManager.GAME_ACTIVITY)
                    .setTipWord(message)
                    .create();
            tipDialog.show();
            // Dismissed after 1500 ms through the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(tipDialog::dismiss, 1500);
        });
    }

    // 显示对话框
    public static void showModal(String title, String content, String confirmText, String cancelText, ModalCallback callback) {
        KLog.d("Proxy", "showModal " + content);
        SDKManager.GAME_ACTIVITY.runOnUiThread(() -> {
            QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog
                    .MessageDialogBuilder(SDKManager.GAME_ACTIVITY)
                    .setTitle(title)
                    .setMessage(content);
            // The dialog cannot be cancelled, so the callback fires only through a button.
            messageDialogBuilder.setCanceledOnTouchOutside(false);
            messageDialogBuilder.setCancelable(false);
            // The cancel button is added only for non-empty text; without it the callback can only
            // receive true.
            if (cancelText != null && cancelText.length() > 0) {
                messageDialogBuilder.addAction(0, cancelText, QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    callback.onResult(false);
                    dialog.dismiss();
                });
            }
            messageDialogBuilder.addAction(0, confirmText, QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {
                callback.onResult(true);
                dialog.dismiss();
            })
                    .create()
                    .show();
        });
    }

    public static String getAppVersion(Context context) {
        // Produces "name(code)", e.g. "1.2.0(12)"; if a lookup fails, 0 or an empty name appears
        // in its place.
        return String.format(Locale.CHINA, "%s(%d)", getAppVersionName(context), getAppVersionCode(context));
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Stays 0 if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Stays "" if the lookup fails, but can be null when the manifest declares no version
            // name.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
