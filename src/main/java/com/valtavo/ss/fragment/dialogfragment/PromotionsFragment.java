/*
 * Decides whether to show a promotional image dialog, fetches the image if needed, and displays
 * it. showIfNeeded runs on a background pool. It reads slot definitions from Firebase Remote
 * Config, checks each slot's rules against show times kept in CommonPrefs, and acts on the first
 * slot that passes. A cached image is shown at once; otherwise prepareToShow downloads it,
 * retrying through the static retryCount. The static isChecking flag stops a second check from
 * starting while one runs.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.PromoSlot;
import app.data.PromoSlotListType;
import app.api.model.SubscriptionPrefs;
import app.core.ApiUrls;
import app.core.AppExecutors;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.core.DownloadCallback;
import app.core.prefs.CommonPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;
import app.launcher.JsonUtils;

import free.vpn.siavpn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PromotionsFragment extends LastSwipeBackDialogFragment {
    public String link;
    public File imageFile;
    public Size imageSize;
    public int bottomMargin;

    @SuppressLint("UseSparseArrays")
    public static void showIfNeeded(final FragmentManager manager) {
        if (SubscriptionPrefs.isSubscriptionActive()) {
            // 如果已经是订阅用户，则不显示促销弹窗
            return;
        }

        final Fragment visibleFragment = manager.findFragmentByTag("promotions");
        if (visibleFragment instanceof PromotionsFragment) {
            // 已经显示了，直接取消
            return;
        }

        if (isChecking.get()) {
            // 在Checking状态，直接返回
            return;
        }

        // isChecking is cleared on both exits of the background task: the empty-slot return and
        // after the prefs write at the end.
        isChecking.set(true);
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            List<PromoSlot> slots = JsonUtils.parseJsonType(
                    FirebaseRemoteConfig.getInstance().getString("promotions_ctrl"),
                    new PromoSlotListType().getType());
            // A null parse result is treated like an empty list, which ends the check without
            // writing prefs.
            if (slots == null) {
                slots = new ArrayList<>();
            }

            if (slots.isEmpty()) {
                isChecking.set(false);
                return;
            }

            // Key "au" holds a JSON map from slot index to that slot's show times in epoch
            // milliseconds; a null parse starts with an empty map.
            final String lastPromoString = CommonPrefs.getInstance().getString("au", "");
            Map<Integer, List<Long>> slotLastTimeMap =
                    JsonUtils.parseJsonType(lastPromoString,
                            new TypeToken<HashMap<Integer, List<Long>>>() {
                            }.getType());

            if (slotLastTimeMap == null) {
                slotLastTimeMap = new HashMap<>();
            }

            long now = System.currentTimeMillis();

            for (PromoSlot slot : slots) {
                List<Long> lastPromoTimes = slotLastTimeMap.get(slot.index);
                if (lastPromoTimes == null) {
                    lastPromoTimes = new ArrayList<>();
                    slotLastTimeMap.put(slot.index, lastPromoTimes);
                }

                // If any stored time fails JsonUtils.isTimeToday, the whole list is dropped, not just
                // that entry.
                boolean needClear = false;
                for (Long time : lastPromoTimes) {
                    if (!JsonUtils.isTimeToday(time)) {
                        needClear = true;
                        break;
                    }
                }

                if (needClear) {
                    lastPromoTimes.clear();
                }

                // Every condition must hold: slot enabled, versionLimit below the VERSION_CODES.M
                // constant, positive size, both URLs non-empty, now inside startTime..endTime, and
                // fewer than two stored times. With one stored time, the gap since it must exceed
                // intervalsHours in ms. For example, 1.5 hours gives round(1.5 × 3,600,000) =
                // 5,400,000 ms.
                if (slot.enabled &&
                        slot.versionLimit < Build.VERSION_CODES.M &&
                        slot.width > 0 && slot.height > 0 &&
                        !TextUtils.isEmpty(slot.picUrl) && !TextUtils.isEmpty(slot.promotionsUrl) &&
                        now >= slot.startTime && now <= slot.endTime &&
                        lastPromoTimes.size() < 2 &&
                        (lastPromoTimes.size() != 1 ||
                                now - lastPromoTimes.get(0)
                                        > Math.round(slot.intervalsHours * 3600.0F * 1000.0F))) {
                    // 显示广告
                    lastPromoTimes.add(now);

                    // The show time is recorded before the image is known to be available, so a
                    // failed download still counts toward the two-time limit. The image is cached
                    // per slot index, and whether that file exists alone decides whether a
                    // download is needed.
                    final File imageFile = new File(
                            ApiUrls.appContext.getCacheDir(),
                            "promotion_pic_" + slot.index);

                    if (imageFile.exists()) {
                        DelayedHandler.getInstance().post(() -> {
                            PromotionsFragment promotion = new PromotionsFragment();
                            promotion.setPromotion(imageFile, slot);
                            promotion.showDialog(manager);
                        });
                    } else {
                        retryCount.set(3);
                        prepareToShow(imageFile, slot, manager);
                    }

                    // Only the first passing slot is handled; later slots are neither checked nor
                    // updated in this round.
                    break;
                }
            }

            // The map is written back even when no slot was shown, so cleared lists and new empty
            // entries persist.
            CommonPrefs.getInstance().putString("au", JsonUtils.toJson(slotLastTimeMap));
            isChecking.set(false);
        });
    }

    /**
     * Must run before the dialog builds its views, since initViews reads imageSize and
     * bottomMargin and onClick uses link. Slot width, height and bottomGap are dp values converted
     * to pixels here.
     */
    public void setPromotion(File imageFile, PromoSlot slot) {
        this.link = slot.promotionsUrl;
        this.imageFile = imageFile;
        this.imageSize = new Size(
                AppUtils.dpToPx(slot.width),
                AppUtils.dpToPx(slot.height));
        this.bottomMargin = AppUtils.dpToPx(slot.bottomGap);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getTagName() {
        return "promotions";
    }

    @Override
    public int getLayoutId() {
        return R.layout.promotions_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_image_view:
                JsonUtils.openUrl(activity, link);
                dismiss();
                break;
        }
    }

    @Override
    public void initViews() {
        final ImageView mainImageView = findViewSafe(R.id.main_image_view);
        final View loadingLayout = findViewSafe(R.id.loading_layout);

        bindCloseButton(findViewSafe(R.id.close_button));
        bindCloseButtonById(R.id.root_layout);

        // The loading layout stays visible until Glide reports the image ready; a failed load
        // dismisses the dialog instead.
        loadingLayout.setVisibility(View.VISIBLE);

        mainImageView.setOnClickListener(this);

        // The image view is sized to the slot's pixel dimensions, and the Glide request is
        // overridden to the same size, so the image is decoded at that size.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainImageView.getLayoutParams();
        params.width = imageSize.getWidth();
        params.height = imageSize.getHeight();
        params.bottomMargin = bottomMargin;
        mainImageView.setLayoutParams(params);

        Glide.with(PromotionsFragment.this)
                .load(imageFile.getPath())
                .apply(new RequestOptions().override(imageSize.getWidth(), imageSize.getHeight()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dismiss();
                        // Returning false lets Glide go on with its own handling of the failure
                        // and of the ready resource.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingLayout.setVisibility(View.GONE);
                        return false;
                    }
                }).into(mainImageView);
    }

    /**
     * retryCount is shared by every prepareToShow chain; showIfNeeded resets it to 3 before each
     * fresh download.
     */
    public static final AtomicInteger retryCount = new AtomicInteger();
    public static final AtomicBoolean isChecking = new AtomicBoolean(false);

    /**
     * Downloads slot.picUrl into imageFile and shows the dialog on success. After a failure,
     * getAndDecrement allows a retry 10 seconds later while the old value is above zero. Starting
     * from 3, failures see 3, 2 and 1 and retry; the fourth sees 0 and stops, so there are at most
     * four attempts.
     */
    public static void prepareToShow(final File imageFile, final PromoSlot slot,
                                     final FragmentManager manager) {
        final String url = slot.picUrl;

        DownloadCallback callback = ready -> {
            if (ready) {
                DelayedHandler.getInstance().post(() -> {
                    PromotionsFragment promotion = new PromotionsFragment();
                    promotion.setPromotion(imageFile, slot);
                    promotion.showDialog(manager);
                });
            } else if (retryCount.getAndDecrement() > 0) {
                DelayedHandler.getInstance().postDelayed(() ->
                        prepareToShow(imageFile, slot, manager), 10000);
            }
        };

        // The download is started directly only on the main thread; from any other thread its
        // start is posted through DelayedHandler.
        boolean isUi = Looper.getMainLooper() == Looper.myLooper();

        if (isUi) {
            JsonUtils.downloadFile(url, imageFile, callback);
        } else {
            DelayedHandler.getInstance().post(() ->
                    JsonUtils.downloadFile(url, imageFile, callback));
        }
    }

}
