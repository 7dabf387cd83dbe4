/*
 * Static helpers for the app's account network calls, analytics, purchase checks and assorted view
 * utilities. The account calls (register, forgot password, verify, e-mail check, change password,
 * feedback) each build an ApiRequest, hand it a callback that wraps the caller's listener, add
 * parameters to its URL or a form body, then send it. Register, forgot password and e-mail check
 * first compare the current time with a stored millisecond timestamp and fail fast through the
 * listener during a one-minute cooldown. Fetched remote config is activated, reloaded into
 * CommonParams and mirrored into DefaultPrefs before a LogoutEvent is posted. The remaining
 * methods are stateless helpers.
 */
package app.ads.interstitial.mopub;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentationMagician;
import androidx.viewpager.widget.ViewPager;

import app.api.model.SubscriptionPrefs;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RateManager;
import app.core.prefs.CommonPrefs;
import app.core.prefs.DefaultPrefs;
import app.data.config.AdMobIds;
import app.data.config.CommonParams;
import app.event.LogoutEvent;
import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;
import app.util.LogUtils;
import app.view.indicator.IndicatorPageListener;
import app.view.indicator.model.PositionData;
import app.vpn.request.FeedbackRequestCallback;
import app.vpn.request.FeedbackListener;
import app.vpn.request.EmailCheckRequestCallback;
import app.vpn.request.ForgetPasswordRequestCallback;
import app.vpn.request.EmailSentListener;
import app.vpn.request.RegisterCallback;
import app.vpn.request.EmailCheckListener;
import app.vpn.request.TokenSaveCallback;
import app.vpn.request.TokenVoidCallback;
import app.vpn.request.VoidResultListener;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ss.view.magicindicator.MagicIndicator;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import free.vpn.siavpn.R;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.ExecutorUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.ISupportFragment;

import net.peldatix.DiagnosisResults;
import net.grandcentrix.tray.provider.TrayContract;

public class ApiHelper {
    public static String trayAuthority;

    /**
     * Each call registers one more listener on the pager, so binding the same pair twice forwards
     * every page change twice.
     */
    public static void bindIndicator(MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new IndicatorPageListener(magicIndicator));
    }

    /**
     * 打点，只打一个名字的
     *
     * @param event 打点的名子
     */
    public static void logEvent(String event) {
        // Sends the event with an empty Bundle, so it carries no parameters.
        logAnalyticsEvent(event, new Bundle());
    }

    /**
     * Comparison is exact and case-sensitive: "post" returns false, and a null method throws a
     * NullPointerException; "GET" is false here and in requiresRequestBody.
     */
    public static boolean isExtendedMethod(String method) {
        return requiresRequestBody(method)
                || method.equals("OPTIONS")
                || method.equals("DELETE")
                || method.equals("PROPFIND")
                || method.equals("MKCOL")
                || method.equals("LOCK");
    }

    /**
     * True only for the five upper-case names listed; every such method also counts as extended in
     * isExtendedMethod.
     */
    public static boolean requiresRequestBody(String method) {
        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("PROPPATCH")
                || method.equals("REPORT");
    }

    /**
     * Eleven keyframes spaced 0.1 apart over 1000 ms give one step every 100 ms: scale drops to
     * 0.9 for the first 200 ms, holds at 1.1 from 300 to 900 ms, and returns to 1 at the end. The
     * animator is returned unstarted, so the caller must start it.
     */
    public static ObjectAnimator createShakeAnimator(View item) {
        Keyframe scaleX0 = Keyframe.ofFloat(0f, 1f);
        Keyframe scaleX1 = Keyframe.ofFloat(0.1f, 0.9f);
        Keyframe scaleX2 = Keyframe.ofFloat(0.2f, 0.9f);
        Keyframe scaleX3 = Keyframe.ofFloat(0.3f, 1.1f);
        Keyframe scaleX4 = Keyframe.ofFloat(0.4f, 1.1f);
        Keyframe scaleX5 = Keyframe.ofFloat(0.5f, 1.1f);
        Keyframe scaleX6 = Keyframe.ofFloat(0.6f, 1.1f);
        Keyframe scaleX7 = Keyframe.ofFloat(0.7f, 1.1f);
        Keyframe scaleX8 = Keyframe.ofFloat(0.8f, 1.1f);
        Keyframe scaleX9 = Keyframe.ofFloat(0.9f, 1.1f);
        Keyframe scaleX10 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder pScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, scaleX0, scaleX1,
                scaleX2, scaleX3, scaleX4, scaleX5, scaleX6, scaleX7, scaleX8, scaleX9, scaleX10);

        Keyframe scaleY0 = Keyframe.ofFloat(0f, 1f);
        Keyframe scaleY1 = Keyframe.ofFloat(0.1f, 0.9f);
        Keyframe scaleY2 = Keyframe.ofFloat(0.2f, 0.9f);
        Keyframe scaleY3 = Keyframe.ofFloat(0.3f, 1.1f);
        Keyframe scaleY4 = Keyframe.ofFloat(0.4f, 1.1f);
        Keyframe scaleY5 = Keyframe.ofFloat(0.5f, 1.1f);
        Keyframe scaleY6 = Keyframe.ofFloat(0.6f, 1.1f);
        Keyframe scaleY7 = Keyframe.ofFloat(0.7f, 1.1f);
        Keyframe scaleY8 = Keyframe.ofFloat(0.8f, 1.1f);
        Keyframe scaleY9 = Keyframe.ofFloat(0.9f, 1.1f);
        Keyframe scaleY10 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder pScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, scaleY0, scaleY1,
                scaleY2, scaleY3, scaleY4, scaleY5, scaleY6, scaleY7, scaleY8, scaleY9, scaleY10);

        // Rotation stays at -1.5 degrees for the first two steps, then flips between +1.5 and -1.5
        // each 100 ms, and ends at 0 so the view is left unrotated.
        Keyframe propertyRotate0 = Keyframe.ofFloat(0f, 0f);
        Keyframe propertyRotate1 = Keyframe.ofFloat(0.1f, -1.5f);
        Keyframe propertyRotate2 = Keyframe.ofFloat(0.2f, -1.5f);
        Keyframe propertyRotate3 = Keyframe.ofFloat(0.3f, 1.5f);
        Keyframe propertyRotate4 = Keyframe.ofFloat(0.4f, -1.5f);
        Keyframe propertyRotate5 = Keyframe.ofFloat(0.5f, 1.5f);
        Keyframe propertyRotate6 = Keyframe.ofFloat(0.6f, -1.5f);
        Keyframe propertyRotate7 = Keyframe.ofFloat(0.7f, 1.5f);
        Keyframe propertyRotate8 = Keyframe.ofFloat(0.8f, -1.5f);
        Keyframe propertyRotate9 = Keyframe.ofFloat(0.9f, 1.5f);
        Keyframe propertyRotate10 = Keyframe.ofFloat(1f, 0f);
        PropertyValuesHolder pRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, propertyRotate0, propertyRotate1,
                propertyRotate2, propertyRotate3, propertyRotate4, propertyRotate5, propertyRotate6, propertyRotate7, propertyRotate8, propertyRotate9, propertyRotate10);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(item, pScaleX, pScaleY, pRotate);
        animator.setDuration(1000);
        return animator;
    }


    /**
     * Cooldown shares the "ag" timestamp with checkEmailExists, so a recent call to either method
     * blocks both.
     */
    public static void sendRegisterCode(final String username, final EmailSentListener listener) {
        long time = System.currentTimeMillis();
        long oldTime = CommonPrefs.getInstance().getLong("ag", 0);
        long cooldown = AppUtils.minutesToMillis(1);
        // Refuses to send another e-mail while the last one is too recent
        if (time - oldTime < cooldown) {
            // Remaining wait in whole seconds, truncated by integer division. If one minute is
            // 60,000 ms and the last send was 20,500 ms ago, the offset is 39,500 ms, reported as
            // 39.
            long offset = AppUtils.getOneMinuteMillis() - (time - oldTime);
            offset = offset / 1000;
            if (listener != null) {
                listener.onError(880002, ApiUrls.appContext.getString(R.string.send_emeil_too_often, offset));
            }
            return;
        }

        // Only the e-mail goes in the query; send is called with null, so no form body is
        // attached.
        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/register");
        request.listener = new RegisterCallback(listener, username);
        if (request.url != null) {
            request.url.addQueryParameter("email", username);
        }
        request.send(null);
    }

    /**
     * Same cooldown flow as sendRegisterCode but keyed on "ar", so it is timed separately from
     * registration.
     */
    public static void sendForgetPasswordCode(final String username, final EmailSentListener listener) {
        long time = System.currentTimeMillis();
        long oldTime = CommonPrefs.getInstance().getLong("ar", 0);
        long cooldown = AppUtils.minutesToMillis(1);
        if (time - oldTime < cooldown) {
            long offset = AppUtils.getOneMinuteMillis() - (time - oldTime);
            offset = offset / 1000;
            if (listener != null) {
                listener.onError(880002, ApiUrls.appContext.getString(R.string.send_emeil_too_often, offset));
            }
            return;
        }

        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/forget-password");
        request.listener = new ForgetPasswordRequestCallback(listener, username);
        if (request.url != null) {
            request.url.addQueryParameter("email", username);
        }
        request.send();
    }

    public static void logAnalyticsEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(ApiUrls.appContext).logEvent(event, params);
    }

    /**
     * Nothing happens when the fetch task failed. On success the event is posted even when the id
     * JSON is missing or does not parse.
     */
    public static void onRemoteConfigFetched(FirebaseRemoteConfig firebaseRemoteConfig, Task task) {
        if (task.isSuccessful()) {
            // After config data is successfully fetched, it must be activated before newly fetched
            // values are returned.
            firebaseRemoteConfig.activateFetched();
            CommonParams.load();

            // 处理new ads ad_id 的传值处理
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String newAppAdId = remoteConfig.getString("android_ad_id");
            if (newAppAdId != null) {
                // A null result means the string was not valid JSON for AdMobIds. In that case
                // prefs "bb" and "bc" keep their earlier values.
                AdMobIds mobIds = JsonUtils.parseJson(newAppAdId, AdMobIds.class);
                if (mobIds != null) {
                    // 拿到了正确值
                    // 1.保存AdMob ads_id
                    DefaultPrefs.getInstance().putString("bb", mobIds.adMobInitId);

                    // 2.保存MoPub ads_id
                    DefaultPrefs.getInstance().putString("bc", mobIds.moPubInitId);
                }
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutEvent());
        }
    }

    /**
     * No cooldown applies here. The password is sent twice, as "password" and "c_password", so the
     * server sees the pair as matching.
     */
    public static void verifyRegister(boolean isChangeEmail, final String email, final String code,
                                      final String password, final VoidResultListener listener) {
        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/verify-register");
        request.listener = new TokenVoidCallback(listener, email);

        // The change-email branch also sends the stored key as "old_email" and the flag
        // "is_check_email"=1, ahead of the four parameters both branches share.
        if (isChangeEmail) {
            String oldEmail = JsonUtils.getStoredKey();
            // Each addition is guarded because request.url may be null; when it is, the request is
            // still sent without these parameters.
            if (request.url != null) {
                request.url.addQueryParameter("old_email", oldEmail);
            }
            if (request.url != null) {
                request.url.addQueryParameter("is_check_email", "1");
            }
            if (request.url != null) {
                request.url.addQueryParameter("email", email);
            }
            if (request.url != null) {
                request.url.addQueryParameter("password", password);
            }
            if (request.url != null) {
                request.url.addQueryParameter("c_password", password);
            }
            if (request.url != null) {
                request.url.addQueryParameter("code", code);
            }
        } else {
            if (request.url != null) {
                request.url.addQueryParameter("email", email);
            }
            if (request.url != null) {
                request.url.addQueryParameter("password", password);
            }
            if (request.url != null) {
                request.url.addQueryParameter("c_password", password);
            }
            if (request.url != null) {
                request.url.addQueryParameter("code", code);
            }
        }

        request.send(null);
    }

    /**
     * The cooldown uses the same "ag" key as sendRegisterCode, so a recent register code also
     * blocks this check.
     */
    public static void checkEmailExists(final String email, String password, final EmailCheckListener listener) {
        long time = System.currentTimeMillis();
        long oldTime = CommonPrefs.getInstance().getLong("ag", 0);

        long cooldown = AppUtils.minutesToMillis(1);
        if (time - oldTime < cooldown) {
            long offset = AppUtils.getOneMinuteMillis() - (time - oldTime);
            offset = offset / 1000;
            if (listener != null) {
                listener.onError(880002, ApiUrls.appContext.getString(R.string.send_emeil_too_often, offset));
            }
            return;
        }

        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/check-email-exists");
        request.listener = new EmailCheckRequestCallback(listener, email);
        // "old_password" is added only for a non-empty password; null and "" both leave it out.
        if (!TextUtils.isEmpty(password)) {
            if (request.url != null) {
                request.url.addQueryParameter("old_password", password);
            }
        }
        if (request.url != null) {
            request.url.addQueryParameter("email", email);
        }
        request.send(null);
    }

    /**
     * Unlike the account calls, feedback goes to the v2 API base and sends its data as a form
     * body, not as query parameters.
     */
    public static void sendFeedback(String desc, FeedbackListener listener, int type, String email, String area,
                                    int netType, String line, String sitesAppsList) {

        ApiRequest request = new ApiRequest(ApiUrls.getApiV2Base() + "/feedback");
        request.listener = new FeedbackRequestCallback(listener);
        String lastIp = CommonPrefs.getInstance().getString("h", null);
        String speed = null;
        File file = RateManager.getRateFile();
        // The rate file is deleted once its non-empty text is read, so a stored speed is reported
        // with at most one feedback. An empty file is left in place and "avg_speed" is sent empty.
        if (file.exists()) {
            String avg = JsonUtils.readFileText(file);
            if (!TextUtils.isEmpty(avg)) {
                RateManager.getRateFile().delete();
                speed = avg;
            }
        }
        String tr = DiagnosisResults.getSummary();
        // Stays 0 without an active subscription. With one, a count of 1 maps to 3 and a count of
        // 4 maps to 2; any other count keeps 0.
        int paymentType = 0;
        if (SubscriptionPrefs.isSubscriptionActive()) {
            int num = SubscriptionPrefs.getSubscriptionCount();
            switch (num) {
                case 1:
                    paymentType = 3;
                    break;
                case 4:
                    paymentType = 2;
                    break;
                default:
                    break;
            }
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("type", String.valueOf(type));
        // Null optional values become empty strings, so each of these keys is always present in
        // the form.
        formBuilder.add("email", email == null ? "" : email);
        formBuilder.add("desc", desc == null ? "" : desc);
        formBuilder.add("area", area == null ? "" : area);
        formBuilder.add("avg_speed", speed == null ? "" : speed);
        formBuilder.add("last_ip", lastIp == null ? "" : lastIp);
        formBuilder.add("tr", tr == null ? "" : tr);
        formBuilder.add("payment_type", String.valueOf(paymentType));
        formBuilder.add("net_type", String.valueOf(netType));
        formBuilder.add("line", line);
        formBuilder.add("sites_apps_list", sitesAppsList);
        formBuilder.add("tr", tr != null ? tr : "");
        request.send(formBuilder);
    }

    /**
     * The caller supplies the endpoint URL. Every field is optional: null or empty values are
     * simply not added to the query.
     */
    public static void changePassword(String email, String oldPassword, String newPassword, String code, String url, final ResponseCallback callback) {
        ApiRequest request = new ApiRequest(url);
        request.listener = new TokenSaveCallback(callback, email);

        if (!TextUtils.isEmpty(email)) {
            if (request.url != null) {
                request.url.addQueryParameter("email", email);
            }
        }
        if (!TextUtils.isEmpty(oldPassword)) {
            if (request.url != null) {
                request.url.addQueryParameter("old_password", oldPassword);
            }
        }

        // A new password fills both "password" and "c_password".
        if (!TextUtils.isEmpty(newPassword)) {
            if (request.url != null) {
                request.url.addQueryParameter("password", newPassword);
            }
            if (request.url != null) {
                request.url.addQueryParameter("c_password", newPassword);
            }
        }
        if (!TextUtils.isEmpty(code)) {
            if (request.url != null) {
                request.url.addQueryParameter("code", code);
            }
        }
        request.send(null);
    }

    /**
     * Combines a selection with another.
     *
     * @param selection      An existing selection (such as that used by subclasses).  Can be null
     * @param additionalExpr An expression to combine (via &&) with selection.
     * @return A single expression combining the two.
     */
    public static String combineSelections(@Nullable String selection, @Nullable String additionalExpr) {
        // Example: "a=1" and "b=2" give "(a=1) AND (b=2)". With an empty selection, additionalExpr
        // is returned unchanged, which can be null or empty.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(additionalExpr)) {
                return "(" + selection + ") AND (" + additionalExpr + ")";
            } else {
                return selection;
            }
        } else {
            return additionalExpr;
        }
    }

    /**
     * Verifies that the signed data matches its signature under the given public key.
     */
    public static boolean verifyPurchaseSignature(String base64PublicKey, String signedData, String signature) throws IOException {
        String TAG = "IABUtil/Security";

        // Missing input returns false, while a malformed key throws IOException. Callers must
        // handle both outcomes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            LogUtils.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = null;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo encoding; any other format
            // ends in InvalidKeySpecException.
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            LogUtils.e(TAG, msg);
            throw new IOException(msg);
        }

        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 returns false rather than throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, so signedData must be encoded the same
            // way it was when it was signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                LogUtils.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // InvalidKeyException and SignatureException are logged and fall through to the final
            // false, whereas a missing algorithm is rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            LogUtils.e(TAG, "Signature exception.");
        }
        return false;
    }

    /**
     * Scheme, host and port are dropped. A URL with path /x/y and query a=1 yields "/x/y?a=1", and
     * with no query only "/x/y".
     */
    public static String buildUrlWithQuery(HttpUrl parsed) {
        String url = parsed.encodedPath();
        String query = parsed.encodedQuery();
        if (query != null) {
            url = url + "?" + query;
        }
        return url;
    }

    public static final ThreadFactory createThreadFactory(final String orgName) {
        return ExecutorUtils.getNamedThreadFactory(orgName);
    }

    /**
     * For an index inside the list the stored item is returned as is. Outside it, a new item is
     * derived from the nearest end item, moved sideways by whole item widths. The list must not be
     * empty, or list.get fails.
     */
    public static PositionData getInterpolatedItem(List<PositionData> list, int index) {
        if (index < 0 || index > list.size() - 1) {
            PositionData result;
            // A negative index keeps its value, so the first item is moved left. For example,
            // index -2 moves it by two widths.
            if (index < 0) {
                result = list.get(0);
            } else {// 超出最后一个
                // Converts the index to a distance past the last item. With 3 items and index 5
                // this gives 3, so the last item is moved three widths to the right.
                index = index - list.size() + 1;
                result = list.get(list.size() - 1);
            }

            // Only the horizontal edges move; top and bottom, and their separate counterparts, are
            // copied from the base item.
            PositionData targetItem = new PositionData();
            targetItem.left = result.left + index * result.width();
            targetItem.top = result.top;
            targetItem.right = result.right + index * result.width();
            targetItem.bottom = result.bottom;
            targetItem.leftSeparate = result.leftSeparate + index * result.width();
            targetItem.topSeparate = result.topSeparate;
            targetItem.rightSeparate = result.rightSeparate + index * result.width();
            targetItem.bottomSeparate = result.bottomSeparate;
            return targetItem;
        } else {
            return list.get(index);
        }
    }

    /**
     * Uses decimal megabytes (divided by 1000 twice) and two decimals: 1,536,000 becomes "1.54".
     * The default locale picks the decimal separator.
     */
    @SuppressLint("DefaultLocale")
    public static String formatMegabytes(long traffic) {
        float value = (float) traffic;
        value = value / 1000 / 1000;
        return String.format("%.2f", value);
    }

    /**
     * Concatenates two arrays into a new array.
     *
     * @return A concatenated copy of a and b.
     */
    public static String[] concatArrays(@Nullable String[] a, @Nullable String[] b) {
        // With b null, a is returned as the same array, or null when both are null. With a null,
        // the result holds only b's elements.
        if (b == null) {
            return a;
        }

        final List<String> bList = Arrays.asList(b);
        if (bList != null) {
            if (a != null) {
                final List<String> newArgList = new ArrayList<String>(Arrays.asList(a));
                newArgList.addAll(bList);
                a = newArgList.toArray(new String[newArgList.size()]);
            } else {
                a = bList.toArray(new String[bList.size()]);
            }
        }
        return a;
    }

    public static final void addShutdownHook(final String orgName,
                                              final ExecutorService executor) {

        // Adds a shutdown hook to shutdown the service.
        // The hook runs only when the JVM shuts down in an orderly way, and waits up to 2 seconds.
        ExecutorUtils.addDelayedShutdownHook(orgName, executor, 2L, TimeUnit.SECONDS);
    }


    /**
     * Builds a content URI whose authority comes from getTrayAuthority, with subPath appended as
     * one encoded segment.
     */
    @NonNull
    public static Uri buildTrayUri(final @NonNull Context context, final String subPath) {
        return Uri.withAppendedPath(Uri.parse("content://" + getTrayAuthority(context)), subPath);
    }

    @NonNull
    public static String getTrayAuthority(final @NonNull Context context) {
        return TrayContract.getAuthority(context);
    }

    /**
     * 查找最上层正在显示的fragment
     */
    public static ISupportFragment findResumedFragment(FragmentManager fragmentManager, ISupportFragment parentFragment){
        // Walks the active fragments from last to first. It recurses into the first one that is
        // resumed, not hidden and has a visible user hint, so the result is the deepest such
        // fragment.
        List<Fragment> fragmentList = FragmentationMagician.getActiveFragments(fragmentManager);
        if (fragmentList == null){
           return parentFragment;
        }
        for (int i = fragmentList.size() -1 ;i >= 0; i--){
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof ISupportFragment){
                if (fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()){
                    return findResumedFragment(fragment.getChildFragmentManager(), (ISupportFragment) fragment);
                }
            }
        }
        // Returned when no child qualifies; at the top call this is whatever the caller passed,
        // possibly null.
        return parentFragment;
    }


    public static ISupportFragment findTopFragment(FragmentManager fragmentManager){
        // Walks the back stack from newest to oldest and returns the first ISupportFragment found.
        // An empty back stack gives null.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        ISupportFragment topFragment = null;
        for (int i = backStackCount - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            // The lookup uses the back stack entry's name as the fragment tag, so it only finds
            // fragments added with a tag equal to that name.
            Fragment fragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
            if (fragment instanceof ISupportFragment) {
                topFragment = (ISupportFragment) fragment;
                break;
            }
        }
        return topFragment;
    }

    public static void reportException(Throwable throwable) {
        try {
            // Reporting happens only once Fabric is initialized. Any exception is swallowed so
            // reporting never throws into the caller.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(throwable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each ARGB channel is interpolated linearly, and the cast truncates toward zero. For example,
     * ratio 0.5 from 0xFF000000 to 0xFFFFFFFF gives a red of 0 + (int) 127.5 = 127, so the result
     * is 0xFF7F7F7F.
     */
    public static int blendColors(float ratio, int startColor, int endColor) {
        int starta = (startColor >> 24 & 255);
        int startr = (startColor >> 16 & 255);
        int startg = (startColor >> 8 & 255);
        int startb = (startColor & 255);

        int enda = (endColor >> 24 & 255);
        int endr = (endColor >> 16 & 255);
        int endg = (endColor >> 8 & 255);
        int endb = (endColor & 255);

        // Addition binds tighter than the shift, and the shift binds tighter than OR, so each
        // channel is summed before it is shifted into place.
        return starta + (int) (ratio * (enda - starta)) << 24 |
                (startr + (int) (ratio * (endr - startr))) << 16 |
                (startg + (int) (ratio * (endg - startg))) << 8 |
                (startb + (int) (ratio * (endb - startb)));
    }

    /**
     * 2xx and 4xx codes give 0; 3xx and every other value (such as 1xx, 5xx or negatives) give 1.
     * So 404 maps to 0 and 503 to 1.
     */
    public static int getStatusCategory(int statusCode) {
        if (statusCode >= 200 && statusCode <= 299) {
            return 0;
        } else if (statusCode >= 300 && statusCode <= 399) {
            return 1;
        } else if (statusCode >= 400 && statusCode <= 499) {
            return 0;
        } else {
            return 1;
        }
    }
}
