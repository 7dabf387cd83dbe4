/*
 * Free-time countdown built from a disabled seek bar whose progress is the remaining seconds (0 to
 * 9 hours), a time label that follows the thumb, and a looping Lottie animation at the thumb's
 * right edge. The remaining time is persisted under the "d" key of AppPrefs and restored in the
 * constructor without saving back. Every change goes through setLeftTimeInternal, which clamps it
 * and calls animateProgress. That method moves the bar toward leftTime, and updateTimeText
 * repositions label and animation using offsets cached by onLayout.
 */
package com.valtavo.ss.view.countdownview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.launcher.JsonUtils;
import app.core.AppExecutors;
import app.core.AppUtils;
import app.ads.interstitial.mopub.ApiHelper;
import app.data.AppPrefs;
import app.vpn.base.widget.seekbar.ThumbDrawable;
import app.vpn.base.widget.seekbar.ThumbState;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.valtavo.ss.view.seekbar.FixCrashSeekBar;

import free.vpn.siavpn.R;

import java.util.Locale;

import org.json.JSONObject;

public class FreeTimeCountdownView extends LinearLayout {
    /**
     * Remaining free time in seconds, kept between 0 and 32400 by setLeftTimeInternal.
     */
    public long leftTime;
    public TextView leftTimeTextView;
    public ViewGroup getTimeLayout;
    public FixCrashSeekBar mainSeekBar;
    public LottieAnimationView lottieAnimationView;

    public FreeTimeCountdownView(Context context) {
        this(context, null);
    }

    public FreeTimeCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeTimeCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.free_time_countdown_view, this);

        leftTimeTextView = findViewById(R.id.left_free_time_text_view);
        getTimeLayout = findViewById(R.id.get_time_layout);
        mainSeekBar = findViewById(R.id.main_seek_bar);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        lottieAnimationView.setVisibility(GONE);

        {
            FixCrashSeekBar seekBar = mainSeekBar;
            Drawable thumbDrawable = JsonUtils.getDrawableById(R.drawable.ic_free_time_countdown_seek_bar_thumb);
            ThumbDrawable thumb = new ThumbDrawable();

            // The same drawable is used for pressed, normal and disabled, so the thumb looks the
            // same in every state; the bar is disabled below anyway.
            thumb.drawables.put(ThumbState.STATE_PRESSED, thumbDrawable);
            thumb.drawables.put(ThumbState.STATE_NORMAL, thumbDrawable);
            thumb.drawables.put(ThumbState.STATE_DISABLED, thumbDrawable);

            seekBar.setThumb(thumb);
            seekBar.setBarHeight(AppUtils.dpToPxFloat(8.0f));
            float cornerRadius = AppUtils.dpToPxFloat(4.0f);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(cornerRadius);
            background.setColor(Color.TRANSPARENT);
            seekBar.setBgDrawable(background);
            GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0xffffc000, 0xffffee9a});
            progressDrawable.setCornerRadius(AppUtils.dpToPxFloat(4.0f));
            seekBar.setProgressDrawable(progressDrawable);

            // 9 hours in seconds, 32400; this matches the clamp in setLeftTimeInternal, so
            // progress and leftTime share one scale.
            long max = 9 * 60 * 60;
            seekBar.setMaxAndProgress(max, 0);
            seekBar.setEnabled(false);
            seekBar.postInvalidate();
        }

        // The asset read and the Lottie parsing run on a background pool thread; only the layout
        // size and composition are applied on the view's thread through post.
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            String json = JsonUtils.readAsset("free_time_follow_tail_anim.json");
            int[] size = new int[]{0, 0};
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    // Width and height come from the animation's own "w" and "h" fields; on an
                    // empty string or a parse error, both stay 0, and the multiplication by 1.0f
                    // leaves them unchanged.
                    size[0] = jsonObject.optInt("w");
                    size[1] = jsonObject.optInt("h");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int width = Math.round(size[0] * 1.0f);
            int height = Math.round(size[1] * 1.0f);

            // The view id is used as the cache key for the parsed composition.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(json, String.valueOf(lottieAnimationView.getId()));

            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.post(() -> {
                ViewGroup.LayoutParams layoutParams = lottieAnimationView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                lottieAnimationView.setLayoutParams(layoutParams);
                // A failed parse leaves the value null; the size is still applied, but nothing is
                // played.
                if (result.getValue() != null) {
                    lottieAnimationView.setComposition(result.getValue());
                    lottieAnimationView.playAnimation();
                }
            });
        });

        // Starts from the stored value, or 10800 seconds (3 hours) if none is stored; toSave is
        // false because the value already came from the prefs.
        setLeftTimeInternal(AppPrefs.getInstance().getLong("d", 10800L), false);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        animateProgress();
    }

    public void showLottie() {
        lottieAnimationView.setVisibility(VISIBLE);
    }

    public void hideLottie() {
        lottieAnimationView.setVisibility(GONE);
    }

    /**
     * A negative argument means use the current leftTime, which is how animateProgress asks for a
     * plain refresh. Example: 3725 seconds gives hour 1, min 125 / 60 = 2 and sec 125 % 60 = 5,
     * shown as "1:02:05".
     */
    public final void updateTimeText(long leftTime) {
        if (leftTime < 0) {
            leftTime = this.leftTime;
        }

        long hour = leftTime / 60 / 60;
        long min = leftTime % 3600  / 60;
        long sec = leftTime % 3600 % 60;
        leftTimeTextView.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", hour, min, sec));
        int x = mainSeekBar.getThumbCenterX();
        // Centres the label over the thumb: the seek bar's left edge plus the thumb centre, minus
        // half the label width cached in onLayout.
        getTimeLayout.setTranslationX(startX + x - containerWidth / 2.0f);
        // Puts the Lottie view just past the thumb's right edge, pulled back by 4 dp.
        lottieAnimationView.setTranslationX(startX + x + mainSeekBar.getThumbWidth() / 2.0f - AppUtils.dpToPx(4.0f));
    }

    public void setLeftTime(long leftTime) {
        setLeftTimeInternal(leftTime, true);
    }

    /**
     * Example: with leftTime 30000, addMinutes(60) asks for 33600, which is clamped to 32400; a
     * request below zero becomes 0. Nothing is saved or animated when the clamped value equals the
     * old one.
     */
    public void setLeftTimeInternal(long leftTime, boolean toSave) {
        long old = this.leftTime;
        this.leftTime = leftTime;

        if (this.leftTime > 9 * 60 * 60) {
            this.leftTime = 9 * 60 * 60;
        }

        if (this.leftTime < 0) {
            this.leftTime = 0;
        }

        // Saving happens only for changes that came through setLeftTime; the constructor path
        // skips it.
        if (old != this.leftTime) {
            if (toSave) {
                AppPrefs.getInstance().putLong("d", this.leftTime);
            }
            animateProgress();
        }
    }

    public void addMinutes(long minutes) {
        addSeconds(minutes * 60);
    }

    public void addSeconds(long seconds) {
        setLeftTime(leftTime + seconds);
    }

    public boolean isTimeUp() {
        return leftTime <= 0;
    }

    public boolean paused = false;

    public final void animateProgress() {
        // While paused, changes to leftTime are still stored, but the bar and text are left
        // behind; resume calls this again to catch up.
        if (paused) {
            return;
        }

        long targetLeftTime = leftTime;

        long curLeftTime = mainSeekBar.getProgress();

        if (curLeftTime == targetLeftTime) {
            updateTimeText(-1);
            return;
        }

        // Only increases of more than one second are animated; a decrease or a one-second step
        // jumps straight to the target. Example: progress 100 and leftTime 1900 animate from 100
        // to 1900 over one second.
        if (targetLeftTime - curLeftTime > 1) {
            ValueAnimator animator = ValueAnimator.ofFloat(curLeftTime, targetLeftTime);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener((anim) -> {
                float floatValue = (float) anim.getAnimatedValue();
                long longValue = (long) floatValue;
                // If leftTime drops during the animation, frames above the new value are skipped,
                // so the bar never shows more than the remaining time.
                if (floatValue <= leftTime) {
                    mainSeekBar.setProgress(longValue);
                    mainSeekBar.postInvalidate();
                    updateTimeText(longValue);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The label pulses only after an animated increase, never after a direct jump.
                    playPulseAnimation();
                }
            });
            animator.start();
        } else {
            mainSeekBar.setProgress(targetLeftTime);
            mainSeekBar.postInvalidate();
            updateTimeText(-1);
        }
    }

    public float startX;
    public int containerWidth;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cached here for updateTimeText, which places the label and animation from default zeros
        // until the first layout pass has run.
        startX = mainSeekBar.getX();
        containerWidth = getTimeLayout.getMeasuredWidth();
        // Vertically centres the Lottie view on the seek bar.
        lottieAnimationView.setTranslationY(mainSeekBar.getY() + mainSeekBar.getMeasuredHeight() / 2.0f - lottieAnimationView.getMeasuredHeight() / 2.0f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Repeats the onLayout measurements and re-centres the label when focus changes; any
        // exception is printed and reported rather than thrown.
        try {
            startX = mainSeekBar.getX();
            containerWidth = getTimeLayout.getMeasuredWidth();
            lottieAnimationView.setTranslationY(mainSeekBar.getY() + mainSeekBar.getMeasuredHeight() / 2.0f - lottieAnimationView.getMeasuredHeight() / 2.0f);
            int x = mainSeekBar.getThumbCenterX();
            getTimeLayout.setTranslationX(startX + x - containerWidth / 2.0f);
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
    }

    public final void playPulseAnimation() {
        // Scales the label's width through 1, 0, 1, 0, 1 over 1.5 seconds, so it collapses and
        // returns twice.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0, 1, 0, 1);
        animator.addUpdateListener((anim) -> {
            float value = (float) anim.getAnimatedValue();
            getTimeLayout.setScaleX(value);
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1500);
        animator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Posted to the seek bar so the update runs after the pending layout, when the thumb
            // position and the cached offsets are current.
            mainSeekBar.post(this::animateProgress);
        }
    }
}
