/*
 * Static helpers that mostly read the shared application context in ApiUrls.appContext, so that
 * context must be set before most of them are called. They cover toasts, screen and density
 * measures, time-unit sizes, system locales and properties, process identity, and notifications
 * built on one channel. They also cover a full-screen animated toast, sharing the installed APK
 * over Bluetooth through a ShareFragment, Lottie loading, and pager tab views. When Bluetooth is
 * off, shareViaBluetooth only starts the enable request under
 * MainActivity.REQUEST_ENABLE_BLUETOOTH; the sharing itself is done by shareApkViaBluetooth.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.country.ActivityClasses;
import app.launcher.JsonUtils;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import app.view.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import app.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.valtavo.ss.App;
import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.sharefragment.ShareFragment;
import com.valtavo.ss.view.magicindicator.buildins.commonnavigator.titles.ColorFlipPagerTitleView;

import free.vpn.siavpn.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    public static String cachedKey;
    public static String cachedValue;

    public static void showToast(@StringRes int resId) {
        CustomToast.makeText(ApiUrls.appContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String text) {
        CustomToast.makeText(ApiUrls.appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the platform's "status_bar_height" dimen by name at runtime; when that resource id
     * is not found the method returns -1, so callers must handle a negative height.
     */
    public static int getStatusBarHeight() {
        Context c = ApiUrls.appContext;
        int result = -1;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Fills a Point from the default display's size and returns its x; getScreenHeight does the
     * same and returns y.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) ApiUrls.appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) ApiUrls.appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at density
     * 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(float dp) {
        float density = ApiUrls.appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPxWithContext(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Unrounded variant for callers that need fractional pixels; 10 dp at density 2.75 stays 27.5.
     */
    public static float dpToPxFloat(float dp) {
        float density = ApiUrls.appContext.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * The long literal is multiplied first, so the int argument is widened before any product can
     * overflow.
     */
    public static long minutesToMillis(int minutes) {
        return minutes * 60L * 1000;
    }

    public static long hoursToMillis(int hours) {
        return hours * 60L * 60 * 1000;
    }

    /**
     * For 30 days the product is 2,592,000,000, which is above the int maximum of 2,147,483,647;
     * the 24L keeps the whole chain in long arithmetic.
     */
    public static long daysToMillis(int days) {
        return days * 24L * 60 * 60 * 1000;
    }

    public static long getOneSecondMillis() {
        return 1000;
    }

    public static long getOneMinuteMillis() {
        return minutesToMillis(1);
    }

    public static long getOneHourMillis() {
        return hoursToMillis(1);
    }

    public static long getOneDayMillis() {
        return daysToMillis(1);
    }

    /**
     * 获取主语言
     */
    @NonNull
    public static Locale getFirstLocale() {
        // Index 0 relies on getLocales returning at least one entry, as its @Size(min = 1)
        // contract states.
        return getLocales()[0];
    }


    /**
     * 获取系统语言列表
     *
     * @return Locale列表
     */
    @NonNull
    public static
    @Size(min = 1)
    Locale[] getLocales() {
        Locale[] locales;
        // LocaleList exists only from API 24 and gives the user's ordered language preferences;
        // older releases fall back to a one-element array holding the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locales = new Locale[localeList.size()];
            for (int i = 0; i < localeList.size(); i++) {
                locales[i] = localeList.get(i);
            }
        } else {
            locales = new Locale[]{Locale.getDefault()};
        }
        return locales;
    }

    /**
     * Runs the getprop shell command for the key and returns only the first line of its output.
     * The result is null on IOException, or when readLine finds no output at all.
     */
    public static String getSystemProperty(String key) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            return line;
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The default process of an app is named after its package, so this is false in any other
     * process and also when getProcessName returns null.
     */
    public static boolean isMainProcess(Context ctx) {
        return ctx.getPackageName().equals(getProcessName(ctx));
    }

    /**
     * Returns null when the system gives no process list, and "" when no listed process has this
     * pid; otherwise it returns the name of the entry with a matching pid.
     */
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getRunningAppProcesses() == null) {
            return null;
        }
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }

    /**
     * Posts under id 4 with request code 4, so each call replaces the previous such notification,
     * and FLAG_UPDATE_CURRENT overwrites the extras of the existing PendingIntent. extra is
     * iterated without a null check, so callers must pass a map, even an empty one.
     */
    public static void showNotification(final String title, final String body, final Bitmap largeIcon, Map<String, String> extra) {
        final Context ctx = ApiUrls.appContext;
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(ctx, ActivityClasses.mainActivity);
        // REORDER_TO_FRONT brings an existing main activity instance forward instead of stacking a
        // new one, and the extras from the map are delivered with it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            notificationIntent.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent intent = PendingIntent.getActivity(ctx, 4, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "service-vpn")
                .setWhen(System.currentTimeMillis())
                .setTicker(ctx.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(intent);
        // A non-null bitmap serves both as the large icon and as the expanded big-picture image.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));
        }
        // Any Throwable from building or posting with the picture triggers exactly one retry with
        // the large icon and style removed. Without a picture there is no retry, and the failure
        // is only logged.
        try {
            mNotificationManager.notify(4, builder.build());
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            // retry without the picture
            if (largeIcon != null) {
                builder.setLargeIcon((Bitmap) null).setStyle(null);
                try {
                    mNotificationManager.notify(4, builder.build());
                } catch (Throwable ignore1) {
                    ignore1.printStackTrace();
                }
            }
        }
    }

    /**
     * The ids posted in this class are 4 for showNotification and 3 for the end-of-free-time
     * notice.
     */
    public static void cancelNotification(int id) {
        NotificationManager mNotificationManager = (NotificationManager) ApiUrls.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Uses id 3, distinct from showNotification's 4, so the two can be shown at the same time, and
     * its PendingIntent request code matches that id. The RemoteViews layout filled with two
     * strings is set as the custom content, alongside the standard title and text.
     */
    public static void showEndOfFreeTimeNotification() {
        final Context ctx = ApiUrls.appContext;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = 3;
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.end_of_free_time_notification_layout);
        rv.setTextViewText(R.id.title_text_view, ctx.getString(R.string.the_time_of_purchase_has_ended));
        rv.setTextViewText(R.id.subtitle_text_view, ctx.getString(R.string.please_continue_to_purchase_time_or_subscribe));

        Intent intent = new Intent(ctx, ActivityClasses.mainActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nfc = new NotificationCompat.Builder(ctx, "service-vpn")
                .setWhen(System.currentTimeMillis())
                .setTicker(ctx.getString(R.string.app_name))
                .setContentTitle(ctx.getString(R.string.end_of_free_time))
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(ctx.getString(R.string.try_vpn_free))
                .setContent(rv);
        nMgr.notify(id, nfc.build());
    }


    /**
     * Builds a toast whose root is stretched to the full screen size, then animates the thumb
     * image upward. The animation starts only after show() so it runs on a view that is already
     * attached.
     */
    public static void showThumbUpToast() {

        App app = App.instance;

        View v = LayoutInflater.from(app).inflate(R.layout.toast_togp, null);

        FrameLayout fl = v.findViewById(R.id.fl_outer);
        fl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        fl.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.getScreenWidth(), AppUtils.getScreenHeight()));

        ImageView ivThumbup = v.findViewById(R.id.iv_thumbup);

        // The property name resolves to setTranslationY; the end value is negative because screen
        // y grows downward, so the image rises 150 dp.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ivThumbup, "TranslationY", 0, -dpToPx(150));
        FadeAnimatorListener animatorListener = new FadeAnimatorListener(ivThumbup);
        translationY.addListener(animatorListener);
        // A repeat count of 4 means five passes of 1000 ms each, about 5 s in all;
        // FadeAnimatorListener receives the lifecycle callbacks of every pass.
        translationY.setRepeatCount(4);
        translationY.setDuration(1000);

        final CustomToast toast = new CustomToast(app);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.setGravity(Gravity.FILL_VERTICAL, 0, 0);
        toast.show();

        translationY.start();
    }


    /**
     * A null default adapter means the device has no Bluetooth, so only a toast is shown. When the
     * adapter is off, this method requests enabling and does not share.
     */
    public static void shareViaBluetooth(final Activity act, FragmentManager fragmentManager, ShareActionListener listener) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            CustomToast.makeText(act, R.string.cant_open_bluetooth, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            act.startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BLUETOOTH);
        } else {
            shareApkViaBluetooth(act, fragmentManager, listener);
        }
    }


    /**
     * Copies the installed APK from sourceDir into the cache as apk/my.apk, then offers it through
     * ACTION_SEND.
     */
    public static void shareApkViaBluetooth(Activity activity, FragmentManager fragmentManager, ShareActionListener listener) {
        ApplicationInfo ai = activity.getApplicationInfo();
        File file = new File(activity.getCacheDir(), "apk/my.apk");
        JsonUtils.copyRecursively(new File(ai.sourceDir), file);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(activity, "free.vpn.siavpn.fileProvider", file);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is first limited to the system Bluetooth package. With no match the
        // restriction is dropped, so the dialog offers every ACTION_SEND handler. With exactly one
        // match that activity is launched directly, and with several matches the restriction stays
        // for the dialog.
        sendIntent.setPackage("com.android.bluetooth");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        if (resInfo.size() <= 0) {
            sendIntent.setPackage(null);
        } else if (resInfo.size() == 1) {
            ResolveInfo info = resInfo.get(0);
            sendIntent.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

            try {
                activity.startActivity(sendIntent);
                // The listener is optional; a direct launch confirms the share as a chosen
                // target does.
                if (listener != null) listener.onConfirm();
                return;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                // If the direct launch throws, the package restriction is cleared and control
                // falls through to the selection dialog below.
                sendIntent.setPackage(null);
            }
        }

        // The dialog receives the listener through ShareTargetAdapter, so a target picked there
        // reports back as the direct launch does.
        ShareFragment sf = new ShareFragment();
        sf.setTitle(activity.getString(R.string.please_select_bluetooth));
        sf.setIntent(sendIntent);
        sf.setListener(new ShareTargetAdapter(listener));
        sf.showDialog(fragmentManager);
    }


    /**
     * Builds a plain-text share intent; a null or empty URL is replaced by the share_summary
     * string. The fragment is returned unshown, so the caller must display it.
     */
    public static ShareFragment createShareFragment(String shareApkUrl) {
        ShareFragment sf = new ShareFragment();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ApiUrls.appContext.getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareApkUrl) ? ApiUrls.appContext.getString(R.string.share_summary) : shareApkUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sf.setIntent(intent);
        return sf;
    }

    /**
     * Parses the asset synchronously on the calling thread, then posts the view update through
     * DelayedHandler. An exception or a null composition leaves the view unchanged, with no
     * animation.
     */
    public static void loadLottieAnimation(final String animationAssetName, final LottieAnimationView animationView) {
        LottieResult<LottieComposition> result = null;

        try {
            result = LottieCompositionFactory.fromAssetSync(ApiUrls.appContext, animationAssetName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final LottieResult<LottieComposition> finalResult = result;
        DelayedHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (finalResult != null && finalResult.getValue() != null) {
                    animationView.setComposition(finalResult.getValue());
                    animationView.playAnimation();
                }
            }
        });

    }


    /**
     * The tab text flips between the normal and selected colors, and a click goes to
     * PageClickListener, built with the pager and this tab's index.
     */
    public static PagerTitleView createTitleView(Context ctx, String title, final ViewPager viewPager, final int index) {
        ColorFlipPagerTitleView titleView = new ColorFlipPagerTitleView(ctx);
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setNormalColor(0xFF333333);
        titleView.setSelectedColor(0xFFFFFFFF);
        titleView.setOnClickListener(new PageClickListener(viewPager, index));
        return titleView;
    }


    /**
     * The line is 36 dp high with an 18 dp radius, half its height, so the ends are fully rounded.
     * Its left edge moves with acceleration, its right edge decelerates with factor 2, and it
     * spans the tab edges.
     */
    public static PagerIndicator createIndicator(Context ctx) {
        LinePagerIndicator indicator = new LinePagerIndicator(ctx);
        indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
        indicator.setLineHeight(dpToPx(36));
        indicator.setRoundRadius(dpToPx(18));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(0xFF7DE6FA, 0xFF3796EB);
        return indicator;
    }
}
