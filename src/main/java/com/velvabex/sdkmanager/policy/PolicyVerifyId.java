/*
 * Enforces real-name verification and play-time limits for minors. checkPlayerID asks the server
 * whether the stored user is verified. For a verified user, the age, a server clock offset and an
 * allowance flag go into static fields; otherwise the user verifies through a registered TapTap
 * adapter or a form that uploads name and ID number. Every server-confirmed result ends in
 * onGotPlayerAge: for adults it schedules the ad-tracking activation report, and for minors it
 * starts a repeating clock check that blocks play outside the allowed hour. Network and parse
 * failures show non-cancelable retry dialogs that rerun the check.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvabex.sdkmanager.Constants;
import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.R;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyVerifyId {
    private static final String TAG = "PolicyVerifyId";
    /**
     * Adapters are keyed by channel name; only the TapTap key is looked up here, and a second
     * setAdapter for the same channel replaces the first.
     */
    private static final Map<String, PolicyAdapter> ADAPTER_MAP = new HashMap<>();
    public static void setAdapter(String channel, PolicyAdapter adapter) {
        ADAPTER_MAP.put(channel, adapter);
    }

    private interface RealNameAuthCallback {
        void onResult(int result);
    }

    private static int PLAYER_AGE = 0;
    private static boolean IS_YOUNG_DAY;
    /**
     * Server timestamp minus local time, treated as milliseconds; adding it to the local clock
     * gives server time. With a server stamp of 1,000,000 and local 999,000 the gap is 1,000, so
     * every later local reading is shifted forward one second.
     */
    private static long TIME_GAP;
    public static final String TapTap = "TapTap";

    /**
     * 检测该用户是否填写了真实身份信息，如果未填写，强制用户填写后才能进入游戏
     * 1. 查询该用户是否实名认证
     * 2. 如果该用户已经一次实名认证，获取用户年龄
     * 3. 未实名认证，弹出框ui要求用户输入真实身份信息
     */
    public static void checkPlayerID(Activity activity, String userId) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.httpPostWithAppid("https://api.example/default/user/getUserAuth", data, new HttpUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                KLog.d(TAG, jsonObject.toString());
                try {
                    if (jsonObject.getInt("code") == 0) {     //已经上传实名信息，玩家拥有年龄
                        JSONObject data = jsonObject.getJSONObject("data");
                        PLAYER_AGE = data.getInt("age");
                        TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                        IS_YOUNG_DAY = data.getBoolean("canPlay");
                        onGotPlayerAge();
                    } else {
                        // The TapTap route needs both the server's canTapTap flag and a registered
                        // adapter; the integer the adapter reports is uploaded as the age with an
                        // empty name and ID, and the upload result is only logged.
                        if (jsonObject.getJSONObject("data").getBoolean("canTapTap") && ADAPTER_MAP.containsKey(TapTap)) {
                            ADAPTER_MAP.get(TapTap).showOrRequest(activity, (age, message) -> {
                                uploadPlayerRealNameAuth("", "", age, (result) -> {
                                    KLog.d(TAG, "认证结果已上报");
                                });

                            });
                        } else {
                            showIDInput(activity); //未提交实名信息，弹出
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing key, shows the
                    // retry dialog, which reruns the whole check with the same user id.
                    e.printStackTrace();

                    activity.runOnUiThread(() -> {
                        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity)
                                .setTitle("提示")
                                .setMessage("获取用户认证信息失败，请重试");

                        builder.setCanceledOnTouchOutside(false);
                        builder.setCancelable(false);
                        builder.addAction(0, "重试", QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {
                            checkPlayerID(activity, userId);
                            dialog.dismiss();
                        });

                        builder.create().show();
                    });
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // A failed request gets the same retry loop with a connection message; the dialog
                // offers no action other than retry.
                activity.runOnUiThread(() -> {
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity)
                            .setTitle("提示")
                            .setMessage("连接用户认证服务器失败，请重试");

                    builder.setCanceledOnTouchOutside(false);
                    builder.setCancelable(false);
                    builder.addAction(0, "重试", QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {
                        checkPlayerID(activity, userId);
                        dialog.dismiss();
                    });

                    builder.create().show();
                });
            }
        });
    }

    private static void onGotPlayerAge() {
        // Minors go to the clock check and everyone else gets the activation report, so for a
        // minor this method never posts the report.
        if (PLAYER_AGE < 18) {
            checkPlayTime();
        } else {
            int delay = SDKManager.getMMKV().getInt(Constants.ADTRACKING_DELAY_TIME, 10);
            KLog.d("Proxy", "上报激活 延迟" + delay + "秒");
            Handler handler = new Handler(Looper.getMainLooper());
            // The delay comes from stored settings with 10 seconds as the default and is
            // multiplied as a long, so 10 becomes 10,000 ms on the main looper.
            handler.postDelayed(AdTracking::reportInit, delay * 1000L);
        }
    }

    private static void checkPlayTime() {
        Timer timer = new Timer();
        // Runs at once and then every 10 seconds on the Timer's own thread; each call creates a
        // new Timer, so calls neither share nor stop earlier timers.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis() + TIME_GAP));
                // Play continues only while the server-adjusted hour is 20 and the canPlay flag is
                // true. For example, 20:45 with canPlay passes, while 21:00 or a false flag
                // cancels the timer and shows the modal once. The hour is taken in the device's
                // default time zone.
                if (calendar.get(Calendar.HOUR_OF_DAY) != 20 || !IS_YOUNG_DAY) { //防沉迷弹框
                    timer.cancel();
                    Utils.showModal("提示", "根据《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，当前时间段禁止未成年人游戏。", "退出游戏", "重新认证", (exit) -> {
                        // Choosing exit closes the application; the other choice reopens the ID
                        // form on the current game activity, where a new successful upload starts
                        // a fresh timer.
                        if (exit) {
                            SDKManager.exitApplication();
                        } else {
                            showIDInput(SDKManager.getGameActivity());
                        }
                    });
                }
            }
        }, 0, 10 * 1000);
    }

    private static void showIDInput(Activity activity) {
        SDKManager.runOnUIThread(() -> {
            Dialog dialog = new Dialog(activity, R.style.custom_dialog);
            dialog.setContentView(R.layout.dialog_verify_id);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView tip = dialog.findViewById(R.id.tip);
            Button submit = dialog.findViewById(R.id.btn_summit);
            EditText name = dialog.findViewById(R.id.name_input);
            EditText idcard = dialog.findViewById(R.id.idcard_input);
            // Touching either field hides the error tip; returning false leaves the touch
            // unconsumed, so the field still gets focus and the cursor.
            name.setOnTouchListener((view, motionEvent) -> {
                tip.setVisibility(View.INVISIBLE);
                return false;
            });

            idcard.setOnTouchListener((view, motionEvent) -> {
                tip.setVisibility(View.INVISIBLE);
                return false;
            });
            name.selectAll();
            name.requestFocus();

            submit.setOnClickListener((view) -> {
                String realName = name.getText().toString();
                String idCard = idcard.getText().toString();
                if (realName.length() > 0) {
                    // Only lengths are checked before upload: the name must be non-empty and the
                    // ID exactly 18 characters; -1 goes as the age.
                    if (idCard.length() == 18) {
                        uploadPlayerRealNameAuth(realName, idCard, -1, (result) -> {
                            // Result 0 closes the form; every non-zero code shows the same failure
                            // tip and leaves the form open for another try.
                            if (result == 0) {
                                dialog.dismiss();
                            } else {
                                tip.setText("提示：认证失败。请如实填写认证信息。");
                                tip.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        tip.setText("提示：身份证格式错误");
                        tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    tip.setText("提示：请输入真实姓名");
                    tip.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    //name: 如果是taptap，name参数为空串
    private static void uploadPlayerRealNameAuth(String name, String idcard, int age, RealNameAuthCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SDKManager.getMMKV().getString(Constants.USER_ID, ""));
            data.put("name", name);
            data.put("idcard", idcard);
            data.put("age", age);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.httpPostWithAppid("https://api.example/default/user/auth", data, new HttpUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                KLog.d("PlayerCheck", jsonObject.toString());
                try {
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        PLAYER_AGE = data.getInt("age");
                        TIME_GAP = data.getLong("timestamp") - System.currentTimeMillis();
                        IS_YOUNG_DAY = data.getBoolean("canPlay");
                        // The caller's callback runs before the follow-up, so the ID form is
                        // dismissed first; minors must then confirm the play-limit notice before
                        // onGotPlayerAge runs, while adults get a toast and proceed at once.
                        callback.onResult(0);
                        if (PLAYER_AGE < 18) {
                            Utils.showModal("防止沉迷限制提示", SDKManager.getGameActivity().getString(R.string.young_agreement), "我同意防沉迷限制进入游戏", "", (result) -> {
                                onGotPlayerAge();
                            });
                        } else {
                            Utils.showToast("认证成功！");
                            onGotPlayerAge();
                        }
                    } else {
                        // Server code 1 maps to -2, code 11 maps to -3, and every other non-zero
                        // code maps to -1, as do JSON errors and failed requests.
                        if (jsonObject.getInt("code") == 1) {
                            callback.onResult(-2);
                        } else if (jsonObject.getInt("code") == 11) {
                            callback.onResult(-3);
                        } else {
                            callback.onResult(-1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-1);
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                callback.onResult(-1);
            }
        });
    }
}
