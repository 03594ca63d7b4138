/*
 * Asks the user to accept the user agreement and privacy policy and reports the choice through a
 * boolean callback. With dispatch true it builds its own non-cancelable dialog whose text links
 * open the two configurable URLs. With dispatch false it loads a policy adapter class by name,
 * maps the adapter's integer result onto the callback and offers a retry dialog on negative
 * results. verifyId is a separate entry point that starts the real-name check in PolicyVerifyId
 * for the stored user id.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.R;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public class PolicyManager {
    private static final String TAG = "PolicyManager";
    /**
     * Both URLs can be replaced through the setters; the link handlers read the fields at click
     * time, so a change made while the dialog is open still takes effect.
     */
    private static String USER_AGREEMENT_URL = "https://policy.example/EXTRAFILE/yhxy.html";
    private static String PRIVACY_POLICY_URL = "https://policy.example/EXTRAFILE/privacy.html";

    public interface Callback {
        void onResult(boolean result);
    }

    public static void setUserAgreementUrl(String url) {
        USER_AGREEMENT_URL = url;
    }

    public static void setPrivacyPolicyUrl(String url) {
        PRIVACY_POLICY_URL = url;
    }

    public static void showPolicy(boolean dispatch, Activity activity, Callback callback) {
        if (dispatch) {
            // An empty URL for either document skips the dialog and counts as acceptance; in that
            // case the callback runs synchronously on the calling thread, while the dialog path
            // answers later on the UI thread.
            if (USER_AGREEMENT_URL.length() > 0 && PRIVACY_POLICY_URL.length() > 0) {
                activity.runOnUiThread(() -> {
                    Dialog dialog = new Dialog(activity, R.style.custom_dialog);
                    dialog.setContentView(R.layout.dialog_policy);
                    // Neither back nor an outside touch closes the dialog, so the callback is
                    // answered only from the agree and disagree buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    Button disagree = dialog.findViewById(R.id.disagree);
                    Button agree = dialog.findViewById(R.id.agree);

                    String content = activity.getResources().getString(R.string.user_agreement);
                    try {
                        String pName = activity.getPackageName();
                        // The package name is read back through the package manager; if that
                        // lookup throws, the default agreement text stays in use.
                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(pName, 0);
                        String currPackage = pInfo.packageName;
                        //判断当前渠道是否需要去掉联系方式
                        if (currPackage.endsWith(".mi")) {
                            content = activity.getResources().getString(R.string.user_agreement_without_contact_infomation);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    SpannableString spannableString = new SpannableString(content);

                    // Each link spans the six characters of its bracketed title, so whichever
                    // string resource was chosen must contain both titles exactly as written here;
                    // the same range also gets the background and foreground colors.
                    int startPosition = content.indexOf("《用户协议》");
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Utils.openBrowser(activity, USER_AGREEMENT_URL);
                        }
                    }, startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(Color.WHITE), startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    startPosition = content.indexOf("《隐私政策》");
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Utils.openBrowser(activity, PRIVACY_POLICY_URL);
                        }
                    }, startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(Color.WHITE), startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF1CC5F")), startPosition, startPosition + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView contentText = dialog.findViewById(R.id.content);
                    contentText.setText(spannableString);
                    contentText.setMovementMethod(LinkMovementMethod.getInstance()); //若要响应事件必须加入此语句
                    // A transparent color hides the highlight drawn while a link is pressed.
                    contentText.setHighlightColor(Color.TRANSPARENT);

                    agree.setOnClickListener((view) -> {
                        dialog.dismiss();
                        callback.onResult(true);
                    });
                    disagree.setOnClickListener((view) -> {
                        dialog.dismiss();
                        callback.onResult(false);
                    });
                });
            } else {
                callback.onResult(true);
            }
        } else {
            try {
                // The adapter class is loaded by name so a build may leave it out; if it is
                // missing or cannot be constructed the failure is only logged and the callback is
                // never called.
                Class cls = Class.forName("com.velvabex.googleservice.GooglePolicyAdapter");
                PolicyAdapter adapter = (PolicyAdapter) cls.newInstance();
                adapter.showOrRequest(activity, (result, message) -> {
                    KLog.d(TAG, "Policy result %d %s", result, message);
                    // A positive result is acceptance and a negative one opens a retry dialog; a
                    // result of zero does nothing here and leaves the callback unanswered.
                    if (result > 0) {
                        callback.onResult(true);
                    } else if (result < 0) {
                        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity)
                                .setTitle(activity.getString(R.string.tip_title))
                                .setMessage(activity.getString(R.string.policy_error));
                        builder.setCanceledOnTouchOutside(false);
                        builder.setCancelable(false);
                        builder.addAction(0, activity.getString(R.string.tryagain), QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {
                            // Retry restarts the whole flow with the same arguments and a fresh
                            // adapter, so the callback is answered by whichever later attempt ends
                            // positive.
                            PolicyManager.showPolicy(dispatch, activity, callback);
                            dialog.dismiss();
                        });

                        builder.create().show();
                    }
                });
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                KLog.i(TAG, e.toString());
            }
        }
    }

    /**
     * Reads the stored user id, an empty string when none was saved, and starts verification
     * against the current game activity.
     */
    public static void verifyId() {
        String userId = SDKManager.getMMKV().getString(Constants.USER_ID, "");
        PolicyVerifyId.checkPlayerID(SDKManager.getGameActivity(), userId);
    }
}
