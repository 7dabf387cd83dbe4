/*
 * Swaps the feedback icon with its animation view as an animator runs: the animation view shows
 * only while the animation plays, and the static icon returns when it ends.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valtavo.ss.activity.MainActivity;

public class MainAnimatorListener extends AnimatorListenerAdapter {

	public final MainActivity activity;

	public MainAnimatorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		this.activity.feedbackIconView.setVisibility(View.VISIBLE);
		this.activity.feedbackAnimationView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		this.activity.feedbackIconView.setVisibility(View.GONE);
		this.activity.feedbackAnimationView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation, boolean isReverse) {
		// On Android 8.0 and later the platform calls this overload. Its inherited default
		// forwards to the one-argument version above, so the same visibility changes run twice
		// with the same outcome.
		super.onAnimationEnd(animation, isReverse);
		this.activity.feedbackIconView.setVisibility(View.VISIBLE);
		this.activity.feedbackAnimationView.setVisibility(View.GONE);
	}
}
