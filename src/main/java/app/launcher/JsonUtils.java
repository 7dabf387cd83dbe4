/*
 * Static helpers with shared static state, mostly built on ApiUrls.appContext, which must be set
 * before any method that reads it. They cover a chunked URL-safe Base64 text codec, Gson JSON
 * helpers limited to @Expose fields, file and asset I/O, intents and package-scoped broadcasts,
 * and form checks that shake a view and show a toast. They also manage one shared loading dialog
 * and store account and subscription values in preferences, announcing changes as EventBus events.
 * To build a proxy core config, a JSON template is read from the assets and its first outbound is
 * filled by applyOutboundConfig, which calls buildStreamSettings, which in turn edits the cached
 * loadRequestObject template.
 */
package app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.config.data.SubItem;
import app.config.data.VpnPrefs;
import app.config.model.ServerGroup;
import app.config.model.ServerProfile;
import app.api.model.SubscriptionPrefs;
import app.api.model.Subscription;
import app.country.CountryItem;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.DownloadCallback;
import app.core.FileDownloadTarget;
import app.core.LogoutAction;
import app.core.PrefsLock;
import app.core.prefs.CommonPrefs;
import app.event.ConnectEvent;
import app.event.DisconnectEvent;
import app.event.StartEvent;
import app.ads.interstitial.mopub.ApiHelper;
import org.greenrobot.eventbus.EventBus;

import com.facebook.appevents.AppEventsLogger;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OSUtils;
import com.valtavo.core.bean.core_config.CoreConfig;
import com.valtavo.core.bean.core_config.outbound.OutboundBean;
import com.valtavo.core.bean.core_config.outbound.out_settings.OutSettingsBean;
import com.valtavo.core.bean.core_config.outbound.out_settings.ServersBean;
import com.valtavo.core.bean.core_config.outbound.out_settings.vnext.UsersBean;
import com.valtavo.core.bean.core_config.outbound.out_settings.vnext.VnextBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.HttpsettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.StreamSettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.TlssettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings.KcpsettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting.QuicsettingBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.tcpsettings.HeaderBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.tcpsettings.TcpsettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.wssettings.HeadersBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.wssettings.WssettingsBean;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import free.vpn.siavpn.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static ServerGroup config;

    public static Class serviceClass;

    /**
     * Opened lazily by getProxyPrefs. Read it through that getter, since the field stays null
     * until then.
     */
    public static SharedPreferences proxyPrefs;
    public static SharedPreferences freePrefs;

    /**
     * The one dialog that showLoadingDialog creates and reuses and that dismissDialog closes. It
     * keeps a reference to its Activity until it is dismissed.
     */
    public static Dialog loadingDialog;

    /**
     * Cache for loadRequestObject. buildStreamSettings sets it to null before each http header so
     * that the template is read again.
     */
    public static JsonObject requestObject;

    /**
     * Closes the shared loading dialog if there is one. Any failure is logged and reported, and
     * the field is still cleared, so the next showLoadingDialog call inflates a new dialog.
     */
    public static void dismissDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                ApiHelper.reportException(e);
            }
            loadingDialog = null;
        }
    }

    /**
     * Encodes in 384-byte chunks. 384 is a multiple of 3, so each full chunk gives exactly 512
     * characters with no padding in the middle. Capacity example: 10 bytes reserve
     * (10 / 3 + 1) * 4 = 16. Null or empty input returns null. Bytes come from the platform
     * default charset.
     */
    public static String encodeBase64(String content) {
        if (TextUtils.isEmpty(content)) return null;
        int chunkSize = 384;
        byte[] bytes = content.getBytes();
        StringBuilder builder = new StringBuilder((bytes.length / 3 + 1) * 4);
        for (int i = 0; i < bytes.length; i += chunkSize) {
            int end = i + chunkSize;
            if (end > bytes.length) end = bytes.length;
            // Stays empty if encoding throws, so a failed chunk adds no characters and the loop
            // goes on.
            byte[] encode = new byte[0];
            try {
                // NO_WRAP leaves out line breaks, so the encoded chunks can be joined as they are.
                // decodeBase64 uses the same flags and must keep doing so.
                encode = Base64.encode(Arrays.copyOfRange(bytes, i, end), Base64.NO_WRAP | Base64.URL_SAFE);
            } catch (Exception t) {
                t.printStackTrace();
            }
            builder.append(new String(encode));
        }
        // A block size of 4 matches Base64 output, where every 3 input bytes give 4 characters.
        return toStringSafe(builder, 4);
    }

    /**
     * Decodes in 512-character chunks. 512 is a multiple of 4, so each full chunk maps to exactly
     * 384 bytes. Input must use the URL-safe alphabet. An invalid chunk is caught and adds no
     * bytes. The bytes of all chunks are joined before they become text, so a character split
     * between two chunks stays whole.
     */
    public static String decodeBase64(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) return null;
        int chunkSize = 512;
        StringBuilder builder = new StringBuilder(cipherText.length() / 4 * 3);
        // The size estimate is 3 bytes per 4 characters. For example, 512 characters reserve 384
        // bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(cipherText.length() / 4 * 3);
        for (int i = 0; i < cipherText.length(); i += chunkSize) {
            int end = i + chunkSize;
            if (end > cipherText.length()) end = cipherText.length();
            byte[] decode = new byte[0];
            try {
                decode = Base64.decode(cipherText.substring(i, end), Base64.NO_WRAP | Base64.URL_SAFE);
            } catch (Exception t) {
                t.printStackTrace();
            }
            bytes.write(decode, 0, decode.length);
        }
        // Uses the platform default charset, the same one encodeBase64 uses with getBytes, so text
        // survives a round trip.
        builder.append(new String(bytes.toByteArray()));
        // A block size of 3 goes with decoded text, which is about 3 units for every 4 input
        // characters.
        return toStringSafe(builder, 3);
    }

    // Falls back to a shortened copy, retrying until it can be built.
    public static String toStringSafe(StringBuilder builder, int blockSize) {
        // Stays null only if toString fails and no substring succeeds.
        String result = null;
        try {
            result = builder.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            ApiHelper.reportException(t);
            while (true) {
                try {
                    // The integer division happens before the float multiply. For example, length
                    // 1001 with block size 4 gives 1001 / 4 = 250, then 250 * 0.8 * 4 = 800, so
                    // the first 800 characters are kept.
                    result = builder.substring(0, Math.round(builder.length() / blockSize * 0.8f * blockSize));
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Opens the file on the first call and caches it. getFreePrefs uses the same PrefsLock
     * monitor, so the two lazy inits never run at the same time.
     */
    public static SharedPreferences getProxyPrefs() {
        synchronized (PrefsLock.class) {
            if (proxyPrefs == null) {
                proxyPrefs = ApiUrls.appContext.getSharedPreferences("pro_bypass_pkg_name", Context.MODE_PRIVATE);
            }
            return proxyPrefs;
        }
    }

    public static SharedPreferences getFreePrefs() {
        synchronized (PrefsLock.class) {
            if (freePrefs == null) {
                freePrefs = ApiUrls.appContext.getSharedPreferences("free_pass_pkg_name", Context.MODE_PRIVATE);
            }
            return freePrefs;
        }
    }

    /**
     * Sets the status bar font and color through ImmersionBar and then applies them with init. On
     * a system where OSUtils.isFlymeOS is true, the dark font is always turned off and a
     * translucent dark color is painted when darkBar is set. Otherwise the font is dark when
     * darkBar is set. A non-null view is used as the status bar placeholder. A failure in init is
     * logged and reported, not thrown.
     */
    public static void setStatusBar(ImmersionBar immersionBar, View view, boolean darkBar) {
        if (OSUtils.isFlymeOS()) {
            immersionBar.statusBarDarkFont(false, 0.2f);
            if (darkBar) {
                immersionBar.statusBarColor("#77000000");
            } else {
                immersionBar.statusBarColor(android.R.color.transparent);
            }
        } else {
            immersionBar.statusBarDarkFont(darkBar, 0.2f);
        }
        if (view != null) {
            immersionBar.statusBarView(view);
        }
        try {
            immersionBar.init();
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
    }

    /**
     * Returns true for an IPv4 or IPv6 literal. It accepts an optional "/prefix" suffix, the
     * "::ffff:" mapped form, square brackets, and an IPv4 ":port" suffix. A hostname such as
     * "example.com" splits into 2 dot parts, fails the IPv6 pattern and returns false. Any
     * exception, such as a non-numeric prefix, gives false.
     */
    public static boolean isIpAddress(String value) {
        try {
            if (TextUtils.isEmpty(value)) return false;
            if (value.indexOf("/") > 0) {
                String[] parts = value.split("/");
                if (parts.length == 2) {
                    int range = Integer.parseInt(parts[1]);
                    if (range > 0) value = parts[0];
                }
            }
            if (value.startsWith("::ffff:") && value.contains(".")) {
                value = value.substring(7);
            } else if (value.startsWith("[::ffff:") && value.contains(".")) {
                value = value.substring(8).replace("]", "");
            }
            String[] parts = value.split("\\.");
            if (parts.length == 4) {
                if (parts[3].indexOf(":") > 0) {
                    value = value.substring(0, value.indexOf(":"));
                }
                return value.matches("^([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\." +
                    "([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\." +
                    "([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\." +
                    "([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])$");
            }
            // "[2001:db8::1]" is stripped to "2001:db8::1" before the IPv6 pattern runs.
            if (value.indexOf("[") == 0 && value.lastIndexOf("]") > 0) {
                value = value.substring(1);
                int index = value.lastIndexOf("]");
                value = value.substring(0, index);
            }
            return value.matches("^((?:[0-9A-Fa-f]{1,4}))?((?::[0-9A-Fa-f]{1,4}))*::((?:[0-9A-Fa-f]{1,4}))?((?::[0-9A-Fa-f]{1,4}))*|((?:[0-9A-Fa-f]{1,4}))((?::[0-9A-Fa-f]{1,4})){7}$");
        } catch (Exception t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
     * application context. A failed start is reported, not thrown.
     */
    public static void launchActivity(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ApiHelper.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same as launchActivity, except that a non-null bundle is copied into the intent extras
     * first.
     */
    public static void startActivityWithExtras(Context context, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ApiHelper.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Failures to start the service, such as the IllegalStateException that newer Android versions
     * throw for background starts, are caught and reported.
     */
    public static void startServiceClass(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ApiHelper.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends an activity-side action with an int key and an optional string. sendServiceAction
     * sends only a key, with null content.
     */
    public static void sendActivityAction(Context context, int key, String value) {
        sendBroadcastAction(context, "free.vpn.siavpn.action.activity", key, value);
    }

    public static void sendServiceAction(Context context, int key) {
        sendBroadcastAction(context, "free.vpn.siavpn.action.service", key, null);
    }

    /**
     * Same extras layout as sendBroadcastAction, "key" and "content", except that the content is a
     * Serializable, so receivers must read it with the matching getter.
     */
    public static void sendSerializableBroadcast(Context context, String action, int key, Serializable serializable) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            // The explicit package limits delivery to receivers inside this app.
            intent.setPackage("free.vpn.siavpn");
            intent.putExtra("key", key);
            intent.putExtra("content", serializable);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
    }

    public static void sendBroadcastAction(Context context, String action, int key, String content) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage("free.vpn.siavpn");
            intent.putExtra("key", key);
            intent.putExtra("content", content);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
    }

    /**
     * Looks through at most 100 running tasks and matches the full class name against each task's
     * top and base activity.
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        if (runningTaskInfos.size() <= 0) return false;
        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if (taskInfo.topActivity.getClassName().equals(className) || taskInfo.baseActivity.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static <T> T parseJson(String json, Class<T> type) {
        T result = null;
        try {
            result = createGson().fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
        return result;
    }

    /**
     * For generic targets such as lists, the Type usually comes from a Gson TypeToken. The result
     * is cast to T without a check and is null on failure.
     */
    public static <T> T parseJsonType(String json, Type type) {
        T result = null;
        try {
            result = createGson().fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
        return result;
    }

    @Nullable
    public static String toJson(Object object) {
        String json = null;
        try {
            json = createGson().toJson(object);
        } catch (Throwable e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
        return json;
    }

    /**
     * Only fields marked with @Expose are read and written. Each call builds a new Gson.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    /**
     * Decodes as UTF-8 and always closes the stream, even on failure. An IOException gives an
     * empty string, not null.
     */
    public static String readStream(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            builder.append(new String(bytes, "utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return builder.toString();
    }

    /**
     * Creates missing parent directories first and returns without writing if that fails. A file
     * without a parent throws inside the try and is reported. The writer is flushed before
     * closing, and any error is logged and reported.
     */
    public static void writeFile(String str, File file) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) if (!parent.mkdirs()) return;
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(str);
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        } finally {
            // Closes the buffered writer first, which also closes the FileWriter under it, and
            // then the FileWriter itself.
            closeQuietly(bw, fw);
        }
    }

    /**
     * Glide fetches the URL on its own threads. FileDownloadTarget receives the result and saves
     * it to the file, and the outcome reaches the caller through the callback, not through the
     * return value.
     */
    public static void downloadFile(String url, File file, DownloadCallback callback) {
        RequestManager requestManager = Glide.with(ApiUrls.appContext);
        RequestBuilder request = requestManager.load(url);
        request.into(new FileDownloadTarget(requestManager, url, callback, file));
    }

    /**
     * Returns null when the path is not a readable regular file or when reading fails. Otherwise
     * the bytes are decoded as UTF-8.
     */
    public static String readFileText(File file) {
        if (!file.isFile() || !file.canRead()) return null;
        FileInputStream is = null;
        String result = null;
        try {
            is = new FileInputStream(file);
            byte[] buff = new byte[is.available()];
            is.read(buff);
            result = new String(buff, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        } finally {
            closeQuietly(is);
        }
        return result;
    }

    /**
     * Returns null when the asset cannot be opened. readStream closes the asset stream.
     */
    public static String readAsset(String filename) {
        String result = null;
        try {
            InputStream inputStream = ApiUrls.appContext.getAssets().open(filename);
            result = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any context that is not an Activity counts as valid. An Activity counts as valid until it is
     * destroyed, even while it is finishing.
     */
    public static boolean isContextValid(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }

    /**
     * isActivityGone returns exactly the opposite result for every input, null included.
     */
    public static boolean isActivityActive(Activity activity) {
        if (activity == null) return false;
        return !activity.isDestroyed() && !activity.isFinishing();
    }

    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Runs only on API 26 and later, where notification channels exist. Creating a channel whose
     * id already exists only updates it, so this can run at every start. The four other channel
     * ids are removed.
     */
    public static void createNotificationChannels(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("service-vpn", context.getText(R.string.service_vpn), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notificationManager.deleteNotificationChannel("service-nat");
                notificationManager.deleteNotificationChannel("RAY_NG_M_CH_ID");
                notificationManager.deleteNotificationChannel("service-proxy");
                notificationManager.deleteNotificationChannel("service-transproxy");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the email is WRONG: empty, or longer than the max_length_email resource,
     * which falls back to 32 when the resource is missing. For example, a 33-character address
     * fails under the fallback. On failure the view shakes and a toast is shown. The format itself
     * is not checked.
     */
    public static boolean validateEmail(String email, View view) {
        boolean wrong;
        if (TextUtils.isEmpty(email)) {
            wrong = true;
        } else {
            int emailMaxLength = 32;
            try {
                emailMaxLength = ApiUrls.appContext.getResources().getInteger(R.integer.max_length_email);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            wrong = email.length() > emailMaxLength;
        }
        if (wrong) {
            if (view != null) {
                ApiHelper.createShakeAnimator(view).start();
            }
            AppUtils.showToast(R.string.please_enter_vaild_email);
        }
        return wrong;
    }

    /**
     * Uses errorId 0, so the failure toast gives the allowed length range.
     */
    public static boolean checkPasswordDefault(String password, View view) {
        return validatePassword(password, view, 0);
    }

    /**
     * Returns true when the password is WRONG. A length from min_length_password to
     * max_length_password, both included, passes, with fallbacks of 6 and 20. For example, a
     * 5-character password fails and a 20-character one passes.
     */
    public static boolean validatePassword(String password, View view, int errorId) {
        boolean wrong;
        if (TextUtils.isEmpty(password)) {
            wrong = true;
        } else {
            int minLength;
            try {
                minLength = ApiUrls.appContext.getResources().getInteger(R.integer.min_length_password);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                minLength = 6;
            }
            int maxLength;
            try {
                maxLength = ApiUrls.appContext.getResources().getInteger(R.integer.max_length_password);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                maxLength = 20;
            }
            wrong = !(password.length() >= minLength && password.length() <= maxLength);
        }
        if (wrong) {
            Context context = ApiUrls.appContext;
            if (view != null) {
                ApiHelper.createShakeAnimator(view).start();
            }
            // A non-zero errorId is shown as it is. With 0, the bounds are read again and
            // formatted into tip_illegal_password.
            if (errorId != 0) {
                AppUtils.showToast(errorId);
            } else {
                int passwordMinLength = 6;
                int passwordMaxLength = 20;
                try {
                    passwordMinLength = context.getResources().getInteger(R.integer.min_length_password);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    passwordMaxLength = context.getResources().getInteger(R.integer.max_length_password);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                AppUtils.showToastText(context.getString(R.string.tip_illegal_password, passwordMinLength, passwordMaxLength));
            }
        }
        return wrong;
    }

    public static boolean validateVerificationCode(String code, View view) {
        // Returns true when the code is WRONG. Codes of 1 to 10 characters pass, while "" and 11
        // characters fail.
        boolean wrong = TextUtils.isEmpty(code) || TextUtils.isEmpty(code) == false && code.length() > 10;
        if (wrong) {
            if (view != null) {
                ApiHelper.createShakeAnimator(view).start();
            }
            AppUtils.showToast(R.string.please_entere_the_correct_verification_code_format);
        }
        return wrong;
    }

    /**
     * Returns true only when an activity took the VIEW intent. If the start fails, such as when no
     * browser is installed, the exception is caught, a toast is shown and false is returned.
     */
    public static boolean openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(R.string.does_not_have_a_web_browser);
        }
        return false;
    }

    public static Dialog showWaitingDialog(Activity activity) {
        return JsonUtils.showLoadingDialog(activity, R.string.waiting, false);
    }

    /**
     * Only one loading dialog exists at a time. If it is already showing it is returned as it is,
     * and its text is not changed to stringId. The dialog is stored even when the activity is no
     * longer active, and callers must close it with dismissDialog.
     */
    public static Dialog showLoadingDialog(Activity activity, int stringId, boolean cancelable) {
        String text = activity.getResources().getString(stringId);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null);
        TextView textView = view.findViewById(R.id.id_tv_loading_dialog_text);
        textView.setText(text);
        loadingDialog = new Dialog(activity);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The dialog is shown only while the activity is neither finishing nor destroyed.
        if (JsonUtils.isActivityActive(activity)) loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Null arguments and null elements are skipped. An IOException from one element is logged, and
     * the rest are still closed.
     */
    public static void closeQuietly(Closeable... closeable) {
        if (closeable == null) return;
        for (Closeable c : closeable) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads one of two keys depending on whether the subscription is active, so subscribed and
     * free users keep separate choices. The default "op" is the first key of getRegionMap.
     */
    public static String getSelectedRegion() {
        if (SubscriptionPrefs.isSubscriptionActive()) {
            return CommonPrefs.getInstance().getString("q", "op");
        } else {
            return CommonPrefs.getInstance().getString("o", "op");
        }
    }

    /**
     * The preference key is a prefix chosen by subscription state plus the region code. For
     * example, region "us" reads "r_us" or "p_us". It defaults to "Auto".
     */
    public static String getServerRegion(String region) {
        if (SubscriptionPrefs.isSubscriptionActive()) {
            return CommonPrefs.getInstance().getString("r_" + region, "Auto");
        } else {
            return CommonPrefs.getInstance().getString("p_" + region, "Auto");
        }
    }

    /**
     * Filled on the first getRegionMap call and reused after that.
     */
    public static Map<String, CountryItem> regionMap;

    /**
     * Resource id 0 never names a resource, so it maps to null without a lookup.
     */
    public static Drawable getDrawableById(int id) {
        return id == 0 ? null : ContextCompat.getDrawable(ApiUrls.appContext, id);
    }

    /**
     * A LinkedHashMap keeps insertion order, so iteration lists "op" first and then the countries
     * in this order. Each key is also the code passed to its CountryItem.
     */
    public static Map<String, CountryItem> getRegionMap() {
        if (regionMap != null) return regionMap;
        regionMap = new LinkedHashMap<>();
        regionMap.put("op", new CountryItem(R.drawable.ic_region_icon_optimal_location, R.string.optimal_location, "op"));
        regionMap.put("us", new CountryItem(R.drawable.ic_region_icon_united_states, R.string.united_states, "us"));
        regionMap.put("gb", new CountryItem(R.drawable.ic_region_icon_united_kingdom, R.string.united_kingdom, "gb"));
        regionMap.put("ca", new CountryItem(R.drawable.ic_region_icon_canada, R.string.canada, "ca"));
        regionMap.put("jp", new CountryItem(R.drawable.ic_region_icon_japan, R.string.japan, "jp"));
        regionMap.put("au", new CountryItem(R.drawable.ic_region_icon_australia, R.string.australia, "au"));
        regionMap.put("fr", new CountryItem(R.drawable.ic_region_icon_french, R.string.french, "fr"));
        regionMap.put("de", new CountryItem(R.drawable.ic_region_icon_germany, R.string.germany, "de"));
        regionMap.put("sg", new CountryItem(R.drawable.ic_region_icon_singapore, R.string.singapore, "sg"));
        regionMap.put("hk", new CountryItem(R.drawable.ic_region_icon_hongkong, R.string.hongkong, "hk"));
        regionMap.put("nl", new CountryItem(R.drawable.ic_region_icon_netherlands, R.string.netherlands, "nl"));
        regionMap.put("kr", new CountryItem(R.drawable.ic_region_icon_korea, R.string.korea, "kr"));
        regionMap.put("in", new CountryItem(R.drawable.ic_region_icon_india, R.string.india, "in"));
        return regionMap;
    }

    /**
     * Clears the pending code and stores the key and gateway before any notification, so listeners
     * read the new values. EventBus only reaches subscribers in the same process, so other
     * processes send the activity broadcast with key 58.
     */
    public static void updateCredentials(String licenseKey, String gateway) {
        SubscriptionPrefs.setPendingCode(null);
        saveKey(licenseKey);
        saveGateway(gateway);
        if (AppUtils.isMainProcess(ApiUrls.appContext)) {
            EventBus.getDefault().post(new ConnectEvent());
        } else {
            sendActivityAction(ApiUrls.appContext, 58, null);
        }
    }

    /**
     * Shows the confirmation only when the activity is a FragmentActivity, since it needs a
     * support fragment manager. LogoutAction is called if the user confirms.
     */
    public static void showLogoutDialog(Activity activity) {
        SelectionFragment fragment = new SelectionFragment();
        fragment.setMessageRes(R.string.tip_log_out);
        fragment.setListener(new LogoutAction(activity));
        if (activity instanceof FragmentActivity) {
            fragment.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * The item is enabled even when nothing is stored under "a" + id, in which case content is "".
     * Only a null profile leaves it disabled.
     */
    public static SubItem loadSavedConfig(ServerProfile profile) {
        SubItem item = new SubItem(false, "", null);
        try {
            String id = profile.id;
            // The stored config is kept under "a" followed by the profile id, in VpnPrefs.
            String config = VpnPrefs.instance.getString("a" + id, "");
            item.enabled = true;
            item.content = config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The item is enabled only when the asset loads, parses and the outbound is applied. Otherwise
     * it stays disabled with empty content. A successful call may also update "c" through
     * applyOutboundConfig.
     */
    public static SubItem buildV2rayConfig(ServerProfile profile) {
        SubItem item = new SubItem(false, "", null);
        try {
            String content = readAsset("v2ray_config.json");
            if (TextUtils.isEmpty(content)) return item;
            // Plain Gson with no @Expose filter, so every field of the template is kept.
            CoreConfig coreConfig = new Gson().fromJson(content, CoreConfig.class);
            if (coreConfig == null) return item;
            // Fills the first outbound from the profile in place. If that fails, the disabled
            // empty item is returned.
            if (!applyOutboundConfig(profile, coreConfig)) return item;
            GsonBuilder builder = new GsonBuilder();
            // The filled config is written back out as indented JSON.
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            content = gson.toJson(coreConfig);
            item.enabled = true;
            item.content = content;
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Works like buildV2rayConfig but starts from the "ss_config.json" template. The item is
     * enabled only when the asset loads, parses and the outbound is applied.
     */
    public static SubItem buildSsConfig(ServerProfile profile) {
        SubItem item = new SubItem(false, "", null);
        try {
            String content = readAsset("ss_config.json");
            if (TextUtils.isEmpty(content)) return item;
            CoreConfig coreConfig = new Gson().fromJson(content, CoreConfig.class);
            if (coreConfig == null) return item;
            if (!applyOutboundConfig(profile, coreConfig)) return item;
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            Gson gson = builder.create();
            content = gson.toJson(coreConfig);
            item.enabled = true;
            item.content = content;
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    // Splits the ';'-separated value of ws and h2 profiles into two fields once and marks the profile as converted.
    public static int normalizeHostFields(ServerProfile profile) {
        try {
            // Version 2 marks a profile that was already converted, so later calls change nothing
            // and return 0.
            if (profile.configVersion == 2) return 0;
            String host = "", path = "";
            String network = profile.network;
            // A null network makes the String switch throw, which returns -1. Networks other than
            // ws and h2 only get their version set to 2.
            switch (network) {
                case "ws":
                    // For example, "a.com;/ws" splits into "a.com" and "/ws". A value without ';'
                    // gives one trimmed part and an empty second part.
                    String[] hosts = profile.requestHost.split(";");
                    if (hosts.length > 0) host = hosts[0].trim();
                    if (hosts.length > 1) {
                        host = hosts[0].trim();
                        path = hosts[1].trim();
                    }
                    profile.path = host;
                    profile.requestHost = path;
                    break;
                case "h2":
                    String[] hostsH2 = profile.requestHost.split(";");
                    if (hostsH2.length > 0) host = hostsH2[0].trim();
                    if (hostsH2.length > 1) {
                        host = hostsH2[0].trim();
                        path = hostsH2[1].trim();
                    }
                    profile.path = host;
                    profile.requestHost = path;
                    break;
            }
            profile.configVersion = 2;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Edits the first outbound of coreConfig to match profile.configType: 0 gives vmess, 1 gives
     * shadowsocks and 3 gives socks. Any other type leaves the outbound as the template had it.
     * Returns true unless an exception occurs, for example when the outbounds or the first vnext
     * or server entry is missing. Stream settings are replaced only for vmess.
     */
    public static boolean applyOutboundConfig(ServerProfile profile, CoreConfig coreConfig) {
        try {
            OutboundBean outbound = coreConfig.getOutbounds().get(0);
            OutSettingsBean settings;
            List<ServersBean> serversBeans;
            ServersBean serversBean = null;
            UsersBean user = null;
            // configType 0 clears the servers list and fills the first vnext entry and its first
            // user, with level 8. Types 1 and 3 clear vnext and fill the first server instead.
            switch (profile.configType) {
                case 0:
                    settings = outbound.getSettings();
                    if (settings != null) {
                        settings.setServers(null);
                    }
                    OutSettingsBean vnextSettings = coreConfig.getOutbounds().get(0).getSettings();
                    // A null getVnext or an empty list throws here, so the call returns false.
                    VnextBean vnext = vnextSettings != null ? vnextSettings.getVnext().get(0) : null;
                    if (vnext != null) {
                        vnext.setAddress(profile.address);
                        vnext.setPort(profile.port);
                        user = vnext.getUsers().get(0);
                    }
                    if (user != null) {
                        user.setId(profile.password);
                        user.setAlterId(profile.alterId);
                        user.setSecurity(profile.security);
                        user.setLevel(8);
                    }
                    // Replaces any stream settings from the template with ones built from the
                    // profile.
                    outbound.setStreamSettings(buildStreamSettings(profile));
                    outbound.setProtocol("vmess");
                    break;
                case 1:
                    settings = outbound.getSettings();
                    if (settings != null) {
                        settings.setVnext(null);
                        serversBeans = settings.getServers();
                    } else {
                        serversBeans = null;
                    }
                    if (serversBeans != null) {
                        serversBean = serversBeans.get(0);
                    }
                    if (serversBean != null) {
                        serversBean.setAddress(profile.address);
                        // Shadowsocks takes its cipher method from profile.security.
                        serversBean.setMethod(profile.security);
                        serversBean.setPassword(profile.password);
                        serversBean.setPort(profile.port);
                        serversBean.setLevel(8);
                    }
                    outbound.setProtocol("shadowsocks");
                    break;
                case 3:
                    settings = outbound.getSettings();
                    if (settings != null) {
                        settings.setVnext(null);
                        serversBeans = settings.getServers();
                    } else {
                        serversBeans = null;
                    }
                    if (serversBeans != null) {
                        serversBean = serversBeans.get(0);
                    }
                    if (serversBean != null) {
                        // Socks gets only the address and port. The template keeps any credentials
                        // or level it had.
                        serversBean.setAddress(profile.address);
                        serversBean.setPort(profile.port);
                    }
                    outbound.setProtocol("socks");
                    break;
            }
            // A hostname, but not an IP literal, is saved as "host:port" under "c". For example,
            // "example.com" with port 443 stores "example.com:443". An IP address leaves any
            // earlier "c" value as it was.
            if (!JsonUtils.isIpAddress(profile.address)) {
                String address = String.format("%s:%s", profile.address, profile.port);
                VpnPrefs.instance.putString("c", address);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns a bean, never null. It starts with empty network and security, and if an
     * exception occurs partway through, such as a null requestHost or path, the bean is returned
     * with only the fields set so far.
     */
    public static StreamSettingsBean buildStreamSettings(ServerProfile profile) {
        StreamSettingsBean bean = new StreamSettingsBean("", "", null, null, null, null, null, null);
        try {
            bean.setNetwork(profile.network);
            bean.setSecurity(profile.streamSecurity);
            String network = bean.getNetwork();
            // A null profile.network makes this switch throw, and the bean is then returned with
            // its network still null.
            switch (network) {
                case "kcp":
                    KcpsettingsBean kcpsettings = new KcpsettingsBean();
                    // KCP always uses these fixed values. Only the header type comes from the
                    // profile.
                    kcpsettings.setMtu(1350);
                    kcpsettings.setTti(50);
                    kcpsettings.setUplinkCapacity(12);
                    kcpsettings.setDownlinkCapacity(100);
                    kcpsettings.setCongestion(false);
                    kcpsettings.setReadBufferSize(1);
                    kcpsettings.setWriteBufferSize(1);
                    com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings.HeaderBean header =
                        new com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings.HeaderBean();
                    kcpsettings.setHeader(header);
                    header.setType(profile.headerType);
                    bean.setKcpsettings(kcpsettings);
                    break;
                case "quic":
                    QuicsettingBean quicsettings = new QuicsettingBean();
                    // For quic, requestHost holds the quic security and path holds the key, not a
                    // host and a path.
                    String security = profile.requestHost.trim();
                    String key = profile.path.trim();
                    quicsettings.setSecurity(security);
                    quicsettings.setKey(key);
                    quicsettings.setHeader(new com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting.HeaderBean());
                    quicsettings.getHeader().setType(profile.headerType);
                    bean.setQuicsettings(quicsettings);
                    break;
                case "ws":
                    WssettingsBean wssettings = new WssettingsBean();
                    wssettings.setConnectionReuse(true);
                    String host = profile.requestHost.trim();
                    String path = profile.path.trim();
                    // An empty host means no Host header and no TLS server name, and an empty path
                    // leaves the ws path unset.
                    if (!TextUtils.isEmpty(host)) {
                        wssettings.setHeaders(new HeadersBean());
                        wssettings.getHeaders().setHost(host);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        wssettings.setPath(path);
                    }
                    bean.setWssettings(wssettings);
                    // TLS settings are always attached for ws, whatever profile.streamSecurity
                    // holds.
                    TlssettingsBean settingsBean = new TlssettingsBean();
                    settingsBean.setAllowInsecure(false);
                    if (!TextUtils.isEmpty(host)) {
                        settingsBean.setServerName(host);
                    }
                    bean.setTlssettings(settingsBean);
                    break;
                case "h2":
                    HttpsettingsBean httpSettings = new HttpsettingsBean();
                    String h2Host = profile.requestHost.trim();
                    String h2Path = profile.path.trim();
                    if (!TextUtils.isEmpty(h2Host)) {
                        // Hosts are separated by commas and trimmed. For example, "a.com, b.com"
                        // becomes ["a.com", "b.com"].
                        String[] hosts = h2Host.split(",");
                        List<String> list = new ArrayList<>();
                        for (String hostItem : hosts) {
                            list.add(hostItem.trim());
                        }
                        httpSettings.setHost(list);
                    }
                    httpSettings.setPath(h2Path);
                    bean.setHttpsettings(httpSettings);
                    TlssettingsBean tls = new TlssettingsBean();
                    tls.setAllowInsecure(false);
                    bean.setTlssettings(tls);
                    break;
                default:
                    // Every other network, tcp included, gets TCP header settings only when
                    // headerType is "http". Otherwise the bean has no TCP settings.
                    if ("http".equals(profile.headerType)) {
                        // Each profile edits a fresh template, so no Host or path of an earlier
                        // profile carries over.
                        requestObject = null;
                        TcpsettingsBean tcpsettings = new TcpsettingsBean();
                        tcpsettings.setConnectionReuse(true);
                        HeaderBean tcpHeader = new HeaderBean();
                        tcpsettings.setHeader(tcpHeader);
                        tcpHeader.setType(profile.headerType);
                        if (!TextUtils.isEmpty(profile.requestHost)) {
                            List<String> hostList = new ArrayList<>();
                            String[] hostItems = profile.requestHost.split(",");
                            for (String item : hostItems) {
                                // Each item is quoted, so List.toString gives JSON array text that
                                // Gson parses. For example, "a.com,b.com" becomes ["a.com",
                                // "b.com"]. Items are not trimmed.
                                hostList.add("\"" + item + "\"");
                            }
                            // Every loadRequestObject call in this branch returns the same cached
                            // object, so the Host and path edits both reach the request that is
                            // attached below.
                            JsonObject request = JsonUtils.loadRequestObject();
                            JsonObject headersObject = (JsonObject) request.get("headers");
                            headersObject.add("Host", new Gson().fromJson(hostList.toString(), JsonArray.class));
                        }
                        if (!TextUtils.isEmpty(profile.path)) {
                            List<String> pathList = new ArrayList<>();
                            String[] pathItems = profile.path.split(",");
                            for (String item : pathItems) {
                                pathList.add("\"" + item + "\"");
                            }
                            JsonObject request = JsonUtils.loadRequestObject();
                            request.add("path", new Gson().fromJson(pathList.toString(), JsonArray.class));
                        }
                        // Attaches the cached template object itself, not a copy, with any edits
                        // made above.
                        tcpsettings.getHeader().setRequest(JsonUtils.loadRequestObject());
                        bean.setTcpSettings(tcpsettings);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    // Request template for the HTTP header of TCP stream settings, loaded from the assets and kept
    // until the next http profile.
    public static JsonObject loadRequestObject() {
        // The object is cached, so later callers share it and see each other's edits. It is null
        // if the asset is missing or unreadable.
        if (requestObject == null) {
            requestObject = new Gson().fromJson(readAsset("request_obj.json"), JsonObject.class);
        }
        return requestObject;
    }

    /**
     * Finds the first server address in a config JSON. It tries the "outbound" object, then each
     * "outbounds" entry, then each "outboundDetour" entry, and the first non-empty result wins.
     * Invalid JSON or no match gives "".
     */
    public static String extractOutboundAddress(String config) {
        String address = "";
        try {
            JSONObject root = new JSONObject(config);
            if (root.has("outbound")) {
                JSONObject outboundObject = root.optJSONObject("outbound");
                address = extractVnextAddress(outboundObject);
                if (!TextUtils.isEmpty(address)) return address;
            }
            if (root.has("outbounds")) {
                JSONArray outboundsArray = root.optJSONArray("outbounds");
                for (int i = 0; i < outboundsArray.length(); i++) {
                    JSONObject outboundObject = outboundsArray.getJSONObject(i);
                    address = extractVnextAddress(outboundObject);
                    if (!TextUtils.isEmpty(address)) return address;
                }
            }
            if (root.has("outboundDetour")) {
                JSONArray outboundsArray = root.optJSONArray("outboundDetour");
                for (int i = 0; i < outboundsArray.length(); i++) {
                    JSONObject outboundObject = outboundsArray.getJSONObject(i);
                    address = extractVnextAddress(outboundObject);
                    if (!TextUtils.isEmpty(address)) return address;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the first vnext entry under "settings" and returns "address:port", with an IPv6
     * literal put in brackets. org.json's getString turns a numeric port such as 443 into "443". A
     * missing "settings" or "vnext", an empty list, or a missing address or port gives "".
     */
    public static String extractVnextAddress(JSONObject object) {
        try {
            if (object.has("settings")) {
                JSONObject settingObject = object.optJSONObject("settings");
                if (settingObject.has("vnext")) {
                    JSONArray addressesArray = settingObject.optJSONArray("vnext");
                    if (addressesArray.length() > 0) {
                        JSONObject serverObject = addressesArray.getJSONObject(0);
                        String address = serverObject.getString("address");
                        String port = serverObject.getString("port");
                        String host = address;
                        if (host.indexOf("[") == 0 && host.lastIndexOf("]") > 0) {
                            host = host.substring(1);
                            int index = host.lastIndexOf("]");
                            host = host.substring(0, index);
                        }

                        // Brackets are stripped before this test, and the result brackets the
                        // stripped address once, e.g. "[2001:db8::1]" and 443 give "[2001:db8::1]:443".
                        boolean isIPv6Address = host.matches("^((?:[0-9A-Fa-f]{1,4}))?((?::[0-9A-Fa-f]{1,4}))*::((?:[0-9A-Fa-f]{1,4}))?((?::[0-9A-Fa-f]{1,4}))*|((?:[0-9A-Fa-f]{1,4}))((?::[0-9A-Fa-f]{1,4})){7}$");
                        if (isIPv6Address) return String.format("[%s]:%s", host, port);

                        // For an address that is not an IPv6 literal, both this branch and the
                        // next return "address:port", so "example.com" with port 80 gives
                        // "example.com:80".
                        if (!JsonUtils.isIpAddress(address)) return String.format("%s:%s", address, port);

                        return String.format("%s:%s", address, port);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null when no key is stored.
     */
    public static String getStoredKey() {
        return CommonPrefs.getInstance().getString("k", null);
    }

    /**
     * lacksCredentials returns exactly the opposite result. Both need the key and the auth token
     * to be non-empty.
     */
    public static boolean hasCredentials() {
        return !TextUtils.isEmpty(getStoredKey()) && !TextUtils.isEmpty(CommonPrefs.getAuthToken());
    }

    public static boolean lacksCredentials() {
        return TextUtils.isEmpty(getStoredKey()) || TextUtils.isEmpty(CommonPrefs.getAuthToken());
    }

    /**
     * Passing null stores null under "k", which clearAccount uses to remove the key.
     */
    public static void saveKey(String key) {
        CommonPrefs.getInstance().putString("k", key);
    }

    public static void saveGateway(String gateway) {
        CommonPrefs.getInstance().putString("g", gateway);
    }

    /**
     * Copies a file or a directory tree to dest. Null or missing inputs, or a parent directory
     * that cannot be created, return without copying. IOExceptions are logged and not rethrown.
     */
    public static void copyRecursively(File src, File dest) {
        try {
            if (null == src) {
                return;
            }
            if (!src.exists()) {
                return;
            }
            if (dest == null) {
                return;
            }
            File parent = dest.getParentFile();
            if(parent != null){
                if (parent.exists() == false) {
                    if (!parent.mkdirs()) return;
                }
            }


            // A directory is copied entry by entry only when dest.mkdirs() succeeds, that is, only
            // when it creates the directory.
            if (src.isDirectory() && dest.mkdirs()) {
                for (String name : src.list()) {
                    File srcFile = new File(src, name);
                    File destFile = new File(dest, name);

                    // recursive copy
                    copyRecursively(srcFile, destFile);
                }
            } else if (src.isFile()) {
                // try-with-resources closes both channels, and with them their streams, even when
                // the transfer throws. An existing dest file is overwritten.
                try (FileChannel inC = new FileInputStream(src).getChannel();
                     FileChannel outC = new FileOutputStream(dest).getChannel()) {
                    inC.transferTo(0, inC.size(), outC);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the subscription with the latest expiry, and on a tie the earlier one in the list. Its
     * expiry, order type and source go to "y", "z" and "aa", and its Base64 JSON goes to "av". A
     * StartEvent then says whether "av" changed.
     */
    public static void saveLatestOrder(List<Subscription> orders) {
        Subscription item = null;
        if (orders != null && !orders.isEmpty()) {
            for (Subscription it : orders) {
                if (item == null) {
                    item = it;
                } else {
                    // The comparison is strictly greater, so an order with the same expiry never
                    // replaces the earlier one.
                    if (it.getExpireTimeMillis() > item.getExpireTimeMillis()) {
                        item = it;
                    }
                }
            }
        }

        boolean equals;
        if (item != null) {
            long date = item.getExpireTimeMillis();
            SubscriptionPrefs.getInstance().putLong("y", date);
            int state = item.orderType;
            SubscriptionPrefs.getInstance().putInt("z", state);
            int code = item.source;
            SubscriptionPrefs.getInstance().putInt("aa", code);

            String json = toJson(item);
            String av = "AccountUtils: setOrders: " + json;
            String content = encodeBase64(json);
            // Compared before the write below, so the result says whether the new value differs
            // from the old one. Two empty values count as equal.
            equals = !TextUtils.isEmpty(content) ? content.equals(CommonPrefs.getAppVersion()) : TextUtils.isEmpty(CommonPrefs.getAppVersion());
            CommonPrefs.getInstance().putString("av", content);
        } else {
            // With no orders, "y" is set to 0 and "av" is cleared. "z" and "aa" keep their old
            // values.
            SubscriptionPrefs.getInstance().putLong("y", 0L);
            equals = TextUtils.isEmpty(CommonPrefs.getAppVersion());
            CommonPrefs.getInstance().putString("av", null);
        }
        // The event carries true when the stored order changed.
        EventBus.getDefault().post(new StartEvent(!equals));
    }

    /**
     * Clears the key, the gateway and the stored order before the pending code. The order step
     * posts its own StartEvent before the ConnectEvent is posted here.
     */
    public static void clearAccount() {
        saveKey(null);
        saveGateway(null);
        saveLatestOrder(null);
        SubscriptionPrefs.setPendingCode(null);
        EventBus.getDefault().post(new ConnectEvent());
    }

    /**
     * Only a new, non-empty key that differs from the stored one is saved and posts a
     * DisconnectEvent. An empty gateway leaves the stored gateway as it is.
     */
    public static void saveAccount(String key, String gateway) {
        if (!TextUtils.isEmpty(key) && !key.equals(JsonUtils.getStoredKey())) {
            saveKey(key);
            EventBus.getDefault().post(new DisconnectEvent());
        }
        if (!TextUtils.isEmpty(gateway)) {
            saveGateway(gateway);
        }
    }

    /**
     * Debug logging is left out of this build; the calls mark where it was.
     */
    public static void log() {
    }

    /**
     * Creates a new app events logger for each call, using the application context.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        AppEventsLogger analytics = AppEventsLogger.newLogger(ApiUrls.appContext);
        analytics.logEvent(eventName, bundle);
    }

    /**
     * Trial SKUs are logged as a purchase event and all other SKUs as a subscribe event, each with
     * the SKU and the payment method.
     */
    public static void logPurchase(String skuId, String paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putString("sku_id", skuId);
        bundle.putString("payment_method", paymentMethod);
        if (isTrialSku(skuId)) {
            logEvent("EVENT_NAME_PURCHASED", bundle);
        } else {
            logEvent("EVENT_NAME_SUBSCRIBE", bundle);
        }
    }

    public static void logCheckoutInitiated(String skuId, String paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putString("sku_id", skuId);
        bundle.putString("payment_method", paymentMethod);
        logEvent("EVENT_NAME_INITIATED_CHECKOUT", bundle);
    }

    /**
     * Case-sensitive match against three exact ids. Null returns false.
     */
    public static boolean isTrialSku(String sku) {
        return ("7_days".equals(sku) || "7_day".equals(sku) || "free_7_day".equals(sku));
    }

    /**
     * Writes the flag to the subscribed or the free file, depending on subscription state. In the
     * subscribed file only false is stored, and true removes the key. In the free file only true
     * is stored, and false removes it. So a missing key means true in one file and false in the
     * other.
     */
    public static void saveProxyFlag(String key, boolean value) {
        SharedPreferences.Editor editor = null;
        if (SubscriptionPrefs.isSubscriptionActive()) {
            editor = getProxyPrefs().edit();
            editor.putBoolean(key, value);
            if (value) {
                // SharedPreferences applies removals before puts when the editor commits, so the
                // remove wins over the putBoolean above and the key ends up absent.
                editor.remove(key);
            }
        } else {
            editor = getFreePrefs().edit();
            editor.putBoolean(key, value);
            if (!value) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Uses the device's default time zone. Both ends of the day are included, from 00:00:00.000 to
     * 23:59:59.999.
     */
    public static boolean isTimeToday(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        endOfToday.set(Calendar.MILLISECOND, 999);
        long start = today.getTimeInMillis();
        long end = endOfToday.getTimeInMillis();
        return start <= time && time <= end;
    }

    /**
     * The values are in base 1024, but a unit moves up once the value reaches 1000. For example,
     * 999 gives "999 B", 1000 gives "0.98 KB" and 1536 gives "1.50 KB". The decimal separator
     * follows the default locale.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        float kb = bytes / 1024.0F;
        float limit = 1000;
        if (kb < limit) {
            return String.format(Locale.getDefault(), "%.2f KB", kb);
        }
        float mb = kb / 1024.0F;
        if (mb < limit) {
            return String.format(Locale.getDefault(), "%.2f MB", mb);
        }
        float gb = mb / 1024.0F;
        if (gb < limit) {
            return String.format(Locale.getDefault(), "%.2f GB", gb);
        }
        float tb = gb / 1024.0F;
        if (tb < limit) {
            return String.format(Locale.getDefault(), "%.2f TB", tb);
        }
        float pb = tb / 1024.0F;
        if (pb < limit) {
            return String.format(Locale.getDefault(), "%.2f PB", pb);
        }
        // Returned once a value reaches 1000 PB.
        return "\u221e";
    }

}
