/*
 * Shows an image view when its animation starts and removes it from layout, with GONE, when the
 * animation ends.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/**
 * 用于在动画过程显示或隐藏图标。
 *
 */
public final class FadeAnimatorListener extends AnimatorListenerAdapter {
    /**
     * 需要被显示或隐藏的视图。
     */
    public final ImageView view;

    public FadeAnimatorListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.setVisibility(View.VISIBLE);
    }

}
