/*
 * Builds and sends one asynchronous OkHttp request and reports the outcome to a ResponseCallback.
 * A caller creates it with a URL, optionally sets withAuth, signed and listener, and then calls
 * send. doRequest appends device and locale query parameters, adds the auth and signing headers,
 * builds a new client with 20-second timeouts and enqueues the call. Results go through
 * handleSuccess for a non-empty 2xx body and through handleError with a numeric code otherwise,
 * and the listener is read only when the result arrives. showError and postError turn an error
 * code into a toast.
 */
package app.net.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.core.prefs.CommonPrefs;
import app.launcher.JsonUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import free.vpn.siavpn.R;

import okio.BufferedSource;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ApiRequest {

    /**
     * Lets a caller suppress the toast for a given code and message; returning true or passing no
     * filter shows it.
     */
    public static interface ErrorFilter {
        boolean shouldShow(int errCode, @Nullable String errMsg);
    }

    /** url. */
    public final HttpUrl.Builder url;
    /** 是否需要校验. */
    public boolean withAuth = true;
    /** 是否需要 sign. */
    public boolean signed = false;
    /** sign timestamp. */
    public long timestamp;
    /** 请求结果回调 listener. */
    public ResponseCallback listener;

    /**
     * 是否含 auth 校验 params.
     */
    public void setWithAuth(boolean withAuth) {
        this.withAuth = withAuth;
    }

    /**
     * 指定 url 构造请求对象.
     */
    public ApiRequest(HttpUrl.Builder urlBuilder) {
        this.url = urlBuilder;
        // The timestamp is fixed at construction, so the signed x-t header and the t parameter
        // carry the construction time, not the send time.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 指定 absolute url 构造请求对象.
     */
    public ApiRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for a string it cannot parse; url is then left null,
        // timestamp stays 0, and doRequest reports 880000 instead of throwing.
        if (httpUrl == null) {
            this.url = null;
        } else {
            this.url = httpUrl.newBuilder();
            this.timestamp = System.currentTimeMillis();
        }
    }

    @MainThread
    public static void showError(int errCode, @Nullable String errMsg, ErrorFilter filter) {
        // These two codes show the server message as given and are checked first; otherwise they
        // would fall into the last branch and get the generic retry toast.
        if (errCode == 880015 || errCode == 880002) {
            if (filter == null || filter.shouldShow(errCode, errMsg)) {
                AppUtils.showToastText(errMsg);
            }
            return;
        }

        // Codes from 10000 to 39999 show errMsg, with one exception: 30000, 30001, 30004 or 30005
        // while credentials are stored show identity_invalid instead, so 30001 gives that string
        // and 25000 gives errMsg.
        if (errCode >= 10000 && errCode < 40000) {
            if (JsonUtils.hasCredentials() && (errCode == 30000 || errCode == 30001 || errCode == 30004 || errCode == 30005)) {
                if (filter == null || filter.shouldShow(errCode, errMsg)) {
                    AppUtils.showToast(R.string.identity_invalid);
                }
                // The account is cleared even when the filter suppresses the toast.
                JsonUtils.clearAccount();
            } else {
                if (filter == null || filter.shouldShow(errCode, errMsg)) {
                    AppUtils.showToastText(errMsg);
                }
            }
        } else {
            // Everything else lands here, including HTTP statuses such as 404 and the local 8800xx
            // codes apart from 880002 and 880015.
            if (filter == null || filter.shouldShow(errCode, errMsg)) {
                AppUtils.showToast(R.string.try_again_later);
            }
        }
    }

    public static void postError(int errCode, @Nullable String errMsg, ErrorFilter filter) {
        // OkHttp callbacks run on worker threads, so this is the entry point to use from a
        // ResponseCallback. On the main thread showError runs at once; otherwise it is queued
        // through DelayedHandler.
        boolean isInMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isInMainThread) {
            showError(errCode, errMsg, filter);
        } else {
            DelayedHandler.getInstance().post(() -> {
                showError(errCode, errMsg, filter);
            });
        }
    }

    /**
     * 发送无参数 请求.
     */
    public void send() {
        // Request.Builder defaults to GET, so this sends a GET that carries only the URL's query
        // parameters.
        Request.Builder requestBuilder = new Request.Builder();
        doRequest(requestBuilder);
    }

    /**
     * POST 请求.
     */
    public void send(FormBody.Builder params) {
        // A null form becomes an empty body, so the request is still sent as a POST.
        if (params == null) {
            params = new FormBody.Builder();
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method("POST", params.build());
        doRequest(requestBuilder);
    }

    /**
     * 执行网络请求.
     */
    public final void doRequest(Request.Builder requestBuilder) {
        // Checked first because the String constructor leaves url null for an address it cannot
        // parse.
        if (url == null) {
            handleError(880000, "url null");
            return;
        }

        // The parameters are appended to the shared url builder, so a second doRequest on the same
        // object appends them again.
        if (withAuth) {
            // param: device_id
            String deviceId = null;
            boolean noPermission = false;
            // If the permission check throws, noPermission stays false and the telephony id is
            // still tried.
            try {
                noPermission = ContextCompat.checkSelfPermission(ApiUrls.appContext,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!noPermission) {
                TelephonyManager tm = (TelephonyManager) ApiUrls.appContext.
                        getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
            // The device id falls back in order: first the telephony id, then a UUID saved under
            // DEVICE_UUID in common_prefs, then a new random UUID, which is saved so later
            // requests reuse it.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = CommonPrefs.getInstance().getString("DEVICE_UUID", null);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                CommonPrefs.getInstance().putString("DEVICE_UUID", deviceId);
            }
            url.addQueryParameter("device_id", deviceId);

            // param: device_brand
            url.addQueryParameter("device_brand", Build.BRAND);
            // param: device_model
            url.addQueryParameter("device_model", Build.MODEL);
            // param: pkg_name
            url.addQueryParameter("pkg_name", "free.vpn.siavpn");
            // param: device_type
            url.addQueryParameter("device_type", "0");
            // param: app_ver
            url.addQueryParameter("app_ver", "23");
            // param: app_ver_code
            url.addQueryParameter("app_ver_code", String.valueOf(23));
            // param: lang
            Locale locale = AppUtils.getFirstLocale();
            String lang;
            // A Hant script gives zh-TW and any other zh script, including none, gives zh-CN;
            // other languages send only the bare code, such as en.
            if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                if (locale.getScript().equalsIgnoreCase("Hant")) {
                    lang = locale.getLanguage() + "-TW";
                } else {
                    lang = locale.getLanguage() + "-CN";
                }
            } else {
                lang = locale.getLanguage();
            }
            url.addQueryParameter("lang", lang);
        }

        // Calls made through send never pass null here; the check covers direct callers of
        // doRequest.
        if (requestBuilder == null) {
            handleError(880007, "request null");
            return;
        }

        requestBuilder.url(url.build());

        if (withAuth) {
            //  请求头accept
            requestBuilder.addHeader("Accept", "application/json");

            // 请求头 authorization
            String authString = CommonPrefs.getInstance().getString("g", null);
            if (!TextUtils.isEmpty(authString)) {
                requestBuilder.addHeader("Authorization", authString);
            }
        }

        if (signed) {
            long t = timestamp;
            //  header: x-pkg
            requestBuilder.addHeader("x-pkg", "free.vpn.siavpn");
            //  header: x-app-ver
            requestBuilder.addHeader("x-app-ver", "23");
            //  header: x-t
            String time = String.valueOf(t);
            requestBuilder.addHeader("x-t", time);
            //  header: x-sign
            String sign = null;
            try {
                // The signature is the MD5 of a fixed prefix followed by the timestamp, written as
                // 32 lowercase hex digits.
                String str = "SIGN_SALT_PLACEHOLDER" + t;
                if (str != null) {
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    m.update(str.getBytes());
                    // byte型数据转换为16进制的32位数据
                    byte[] digest = m.digest();
                    // Signum 1 makes the digest positive, and its hex form drops leading zeros: a
                    // digest that starts with byte 0x0a gives 31 digits, so the loop adds one 0 in
                    // front.
                    BigInteger bigInt = new BigInteger(1, digest);
                    StringBuilder md5Code = new StringBuilder(bigInt.toString(16));
                    // 位数不够32位补0
                    for (int i = 0, len = 32 - md5Code.length(); i < len; i++) {
                        md5Code.insert(0, "0");
                    }
                    sign = md5Code.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If hashing throws, sign stays null and the request still carries x-pkg, x-app-ver
            // and x-t, but not x-sign.
            if (!TextUtils.isEmpty(sign)) {
                requestBuilder.addHeader("x-sign", sign);
            }
            // The same timestamp feeds both x-t and t, so the two always match.
            url.addQueryParameter("t", String.valueOf(timestamp));
            // The URL was copied into the request above, before t was added.
            requestBuilder.url(url.build());
        }

        // new OkhttpClient
        final Interceptor interceptor = chain -> {
            try {
                Request request = chain.request();
                return chain.proceed(request);
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            }
        };
        // Each request builds its own client, so requests share no connection pool; the connect
        // and read phases and the whole call are each capped at 20 seconds.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.callTimeout(20L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(20L, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        httpBuilder.addNetworkInterceptor(interceptor);

        // fetch
        // [0] make call
        Call call;
        // A throwable from building the client or the call is reported as 880011 instead of
        // propagating.
        try {
            OkHttpClient client = httpBuilder.build();
            call = client.newCall(requestBuilder.build());
        } catch (Throwable t) {
            t.printStackTrace();
            handleError(880011, t.getMessage());
            return;
        }
        // [1] call back
        final Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                // Connection failures, timeouts and cancellation arrive here and are reported as
                // 880008 with the exception message.
                handleError(880008, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // throw by: response.body().string()
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        handleError(880009, "response.body() Null");
                        return;
                    }
                    // read the body with the charset of its content type
                    BufferedSource source = body.source();
                    String str;
                    try {
                        MediaType contentType = body.contentType();
                        // UTF-8 is used unless Content-Type names a charset the platform supports,
                        // so text/plain without a charset is read as UTF-8.
                        Charset charset = StandardCharsets.UTF_8;
                        if (contentType != null) {
                            try {
                                String charsetName = contentType.charset() != null ? contentType.charset().name() : null;
                                if (charsetName != null) {
                                    charset = Charset.forName(charsetName);
                                }
                            } catch (IllegalArgumentException e) {
                                // keep the default charset
                            }
                        }
                        str = source.readString(charset);
                    } finally {
                        // Closing in finally releases the connection even when reading fails.
                        body.close();
                    }
                    // The empty check runs before the status check, so an empty error response
                    // reports 880009 rather than its HTTP code.
                    if (TextUtils.isEmpty(str)) {
                        handleError(880009, "response.body().string() null");
                        return;
                    }
                    if (!(response.code() >= 200 && response.code() < 300)) {
                        // The HTTP status itself becomes errCode, so showError treats a code such
                        // as 500 as the generic case because it is below 10000.
                        handleError(response.code(), "Response not successful,body=" + str);
                        return;
                    }

                    handleSuccess(call, response, str);
                } catch (IOException e) {
                    // An IOException while reading the body is reported as 880010.
                    handleError(880010, e.getMessage());
                }
            }
        };

        // [2] enqueue
        try {
            // The callback runs on an OkHttp worker thread, so listener code that shows errors
            // should go through postError.
            call.enqueue(callback);
        } catch (Throwable t) {
            t.printStackTrace();
            handleError(880011, t.getMessage());
        }
    }

    public final void handleSuccess(
            @NonNull Call call,
            @NonNull Response response,
            @NonNull String responseBody) {
        // With no listener set, success is dropped without notice; handleError below does the same
        // for failures.
        if (listener != null) {
            listener.onSuccess(call, response, responseBody);
        }
    }

    public final void handleError(int errCode, @Nullable String errMsg) {
        if (listener != null) {
            listener.onFailure(errCode, errMsg);
        }
    }
}
