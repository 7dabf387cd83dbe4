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

import f.a0;
import f.c0;
import f.e0;
import f.e_2;
import f.i0.f.f_2;
import f.r;
import f.t;
import f.u;
import f.v;
import f.w;
import f.z;

import free.vpn.siavpn.R;

import g.g_2;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Builds one request and sends it asynchronously. The result reaches the listener only through
 * handleSuccess or handleError. Local failures use codes 880000 to 880011, and non-2xx replies use
 * the HTTP status.
 */
public class ApiRequest {

    /**
     * Decides only whether a toast appears. The logout in showError still runs when this returns
     * false.
     */
    public static interface ErrorFilter {
        boolean shouldShow(int errCode, @Nullable String errMsg);
    }

    /** url. */
    public final u.a_2 url;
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
    public ApiRequest(u.a_2 urlBuilder) {
        this.url = urlBuilder;
        // The sign timestamp is taken here, at construction, not at send time. The x-t header and
        // "t" param of a reused object carry this old time.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 指定 absolute url 构造请求对象.
     */
    public ApiRequest(String url) {
        // If the string does not parse, url stays null and timestamp stays 0. doRequest then
        // reports 880000.
        u httpUrl = u.c(url);
        if (httpUrl == null) {
            this.url = null;
        } else {
            this.url = httpUrl.f();
            this.timestamp = System.currentTimeMillis();
        }
    }

    @MainThread
    public static void showError(int errCode, @Nullable String errMsg, ErrorFilter filter) {
        // These two local codes show the raw message. They are checked before the server range
        // below.
        if (errCode == 880015 || errCode == 880002) {
            if (filter == null || filter.shouldShow(errCode, errMsg)) {
                AppUtils.showToastText(errMsg);
            }
            return;
        }

        // Only server codes from 10000 to 39999 show their own message. Other codes, such as HTTP
        // 404 or local 880008, get the generic toast.
        if (errCode >= 10000 && errCode < 40000) {
            // These four codes mean the session is invalid only while logged in. Logout happens
            // whatever the filter returns.
            if (JsonUtils.isLoggedIn() && (errCode == 30000 || errCode == 30001 || errCode == 30004 || errCode == 30005)) {
                if (filter == null || filter.shouldShow(errCode, errMsg)) {
                    AppUtils.showToast(R.string.identity_invalid);
                }
                JsonUtils.logout();
            } else {
                if (filter == null || filter.shouldShow(errCode, errMsg)) {
                    AppUtils.showToastText(errMsg);
                }
            }
        } else {
            if (filter == null || filter.shouldShow(errCode, errMsg)) {
                AppUtils.showToast(R.string.try_again_later);
            }
        }
    }

    public static void postError(int errCode, @Nullable String errMsg, ErrorFilter filter) {
        // showError is main-thread only, so calls from other threads are posted through
        // DelayedHandler.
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
        a0.a_2 requestBuilder = new a0.a_2();
        doRequest(requestBuilder);
    }

    /**
     * POST 请求.
     */
    public void send(r.a_2 params) {
        // A null form still sends a POST, with an empty body.
        if (params == null) {
            params = new r.a_2();
        }
        a0.a_2 requestBuilder = new a0.a_2();
        requestBuilder.a("POST", new r(params.a, params.b));
        doRequest(requestBuilder);
    }

    /**
     * 执行网络请求.
     */
    public final void doRequest(a0.a_2 requestBuilder) {
        boolean error = false;
        // This happens only when the String constructor could not parse its url.
        if (url == null) {
            handleError(880000, "url null");
            error = true;
        }
        if (error) {
            return;
        }

        if (withAuth) {
            u.a_2 abs = url;
            // param: device_id
            String deviceId = null;
            boolean noPermission = false;
            // If the check throws, noPermission stays false and the telephony lookup is still
            // tried.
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
            // Fallback order: telephony id, then the stored DEVICE_UUID, then a new random UUID.
            // The new UUID is saved so later requests send the same id.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = CommonPrefs.getInstance().getString("DEVICE_UUID", null);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                CommonPrefs.getInstance().putString("DEVICE_UUID", deviceId);
            }
            abs.a("device_id", deviceId);

            // param: device_brand
            abs.a("device_brand", Build.BRAND);
            // param: device_model
            abs.a("device_model", Build.MODEL);
            // param: pkg_name
            abs.a("pkg_name", "free.vpn.siavpn");
            // param: device_type
            abs.a("device_type", "0");
            // param: app_ver
            abs.a("app_ver", "23");
            // param: app_ver_code
            abs.a("app_ver_code", String.valueOf(23));
            // param: lang
            Locale locale = AppUtils.getFirstLocale();
            String lang;
            // Traditional Chinese (Hant script) becomes "zh-TW". Other Chinese, with Hans or no
            // script, becomes "zh-CN". Other languages send just the code, such as "en".
            if ("zh".equalsIgnoreCase(locale.getLanguage())) {
                if (locale.getScript().equalsIgnoreCase("Hant")) {
                    lang = locale.getLanguage() + "-TW";
                } else {
                    lang = locale.getLanguage() + "-CN";
                }
            } else {
                lang = locale.getLanguage();
            }
            abs.a("lang", lang);
        }

        new StringBuilder("finalUrl=").append(url).toString();
        if (requestBuilder == null) {
            handleError(880007, "request null");
            return;
        }

        // The URL is copied into the request here, after the auth params were appended above.
        requestBuilder.a(url.a());

        if (withAuth) {
            //  请求头accept
            t.a_2 headers = requestBuilder.c;
            headers.b("Accept", "application/json");
            headers.a.add("Accept");
            headers.a.add("application/json".trim());

            // 请求头 authorization
            String authString = CommonPrefs.getInstance().getString("g", null);
            if (!TextUtils.isEmpty(authString)) {
                t.a_2 authHeaders = requestBuilder.c;
                authHeaders.b("Authorization", authString);
                authHeaders.a.add("Authorization");
                authHeaders.a.add(authString.trim());
            }
        }

        if (signed) {
            long t = timestamp;
            //  header: x-pkg
            t.a_2 headers = requestBuilder.c;
            headers.b("x-pkg", "free.vpn.siavpn");
            headers.a.add("x-pkg");
            headers.a.add("free.vpn.siavpn".trim());
            //  header: x-app-ver
            headers.b("x-app-ver", "23");
            headers.a.add("x-app-ver");
            headers.a.add("23".trim());
            //  header: x-t
            String time = String.valueOf(t);
            headers.b("x-t", time);
            headers.a.add("x-t");
            headers.a.add(time.trim());
            //  header: x-sign
            String sign = null;
            try {
                // The signature is the MD5 hex of the salt followed by the decimal timestamp. For
                // t = 1700000000000 the hashed text ends in those 13 digits.
                String str = "SIGN_SALT_PLACEHOLDER" + t;
                if (str != null) {
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    m.update(str.getBytes());
                    // byte型数据转换为16进制的32位数据
                    byte[] digest = m.digest();
                    // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so
                    // a digest starting 0x0f yields 31 chars, and one zero is inserted below.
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
            // If hashing throws, the request still goes out with x-t but without x-sign.
            if (!TextUtils.isEmpty(sign)) {
                headers.b("x-sign", sign);
                headers.a.add("x-sign");
                headers.a.add(sign.trim());
            }
            url.a("t", String.valueOf(timestamp));
        }

        // new OkhttpClient
        final v interceptor = chain -> {
            // Passes the request on unchanged. An IOException is rethrown as a new IOException
            // that keeps only the message.
            f_2 realChain = (f_2) chain;
            try {
                a0 request = realChain.f;
                return realChain.a(request);
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            }
        };
        f.x.b_2 httpBuilder = new f.x.b_2();
        // All three timeouts are 20 seconds.
        httpBuilder.x_2 = f.i0.c_2.a("timeout", 20L, TimeUnit.SECONDS);
        httpBuilder.z = f.i0.c_2.a("timeout", 20L, TimeUnit.SECONDS);
        httpBuilder.y = f.i0.c_2.a("timeout", 20L, TimeUnit.SECONDS);
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        httpBuilder.f_3.add(interceptor);

        // fetch
        // [0] make call
        e_2 call;
        try {
            // A new client is built for each request. Failures while building the client or the
            // call are reported as 880011.
            f.x client = new f.x(httpBuilder);
            call = client.a(requestBuilder.a());
        } catch (Throwable t) {
            t.printStackTrace();
            handleError(880011, t.getMessage());
            return;
        }
        // [1] call back
        final f.f_2 callback = new f.f_2() {
            @Override
            public void a(@NonNull e_2 call, @NonNull IOException e) {
                e.printStackTrace();
                // Transport failures such as timeouts or refused connections arrive here as
                // 880008.
                handleError(880008, e.getMessage());
            }

            @Override
            public void a(@NonNull e_2 call, @NonNull c0 response) {
                // throw by: response.body().string()
                try {
                    e0 body = response.g;
                    if (body == null) {
                        handleError(880009, "response.body() Null");
                        return;
                    }
                    // read the body with the charset of its content type
                    g_2 source = body.l();
                    String str;
                    try {
                        w contentType = body.k();
                        // Falls back to this default when there is no content type or its charset
                        // name is missing or unknown. Unsupported names throw
                        // IllegalArgumentException subclasses.
                        Charset charset = f.i0.c_2.i;
                        if (contentType != null) {
                            try {
                                String charsetName = contentType.b;
                                if (charsetName != null) {
                                    charset = Charset.forName(charsetName);
                                }
                            } catch (IllegalArgumentException e) {
                                // keep the default charset
                            }
                        }
                        str = source.a(f.i0.c_2.a(source, charset));
                    } finally {
                        // The source is closed even when reading throws.
                        f.i0.c_2.a(source);
                    }
                    // An empty body is checked before the status, so an empty error reply reports
                    // 880009, not its HTTP code.
                    if (TextUtils.isEmpty(str)) {
                        handleError(880009, "response.body().string() null");
                        return;
                    }
                    // A non-2xx reply passes its HTTP status as errCode, with the body in the
                    // message.
                    if (!(response.c >= 200 && response.c < 300)) {
                        handleError(response.c, "Response not successful,body=" + str);
                        return;
                    }

                    handleSuccess(call, response, str);
                } catch (IOException e) {
                    handleError(880010, e.getMessage());
                }
            }
        };

        // [2] enqueue
        z realCall = (z) call;
        try {
            // Enqueue failures share 880011 with the build failures above.
            realCall.a(callback);
        } catch (Throwable t) {
            t.printStackTrace();
            handleError(880011, t.getMessage());
        }
    }

    public final void handleSuccess(
            @NonNull e_2 call,
            @NonNull c0 response,
            @NonNull String responseBody) {
        new StringBuilder("url=").append(url).append("" +
                " ,responseBody=").append(responseBody.length() < 50 ? responseBody : responseBody.substring(0, 50)).toString();
        if (listener != null) {
            // With no listener set, the result is dropped.
            listener.onSuccess(call, response, responseBody);
        }
    }

    public final void handleError(int errCode, @Nullable String errMsg) {
        new StringBuilder("url=").append(url).append(" " +
                ",code=").append(errCode).append(" ,msg=").append(errMsg).toString();
        if (listener != null) {
            // With no listener set, the error is dropped and no toast is shown.
            listener.onFailure(errCode, errMsg);
        }
    }
}
