package app.main.core.view.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.ImageView;

/**
 * The small tip icon next to "no email received": showTip pops it once, toggleTip switches it
 * between its enlarged (selected) and normal size.
 */
public class TipAnimator {
    public static void showTip(ImageView tipView) {
        ObjectAnimator.ofPropertyValuesHolder(tipView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f))
                .setDuration(400)
                .start();
    }

    public static void toggleTip(ImageView tipView) {
        tipView.setSelected(!tipView.isSelected());
        float scale = tipView.isSelected() ? 1.3f : 1f;
        tipView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
