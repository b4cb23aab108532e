/*
 * Pushes each ValueAnimator frame into a SolidColorView: the animated value becomes the view's
 * fade, and the view is invalidated so it redraws.
 */
package app.core;

import android.animation.ValueAnimator;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final SolidColorView chartView;

    public AnimationUpdater(SolidColorView chartView) {
        this.chartView = chartView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        // Requires a Float-valued animator; any other type throws here.
        float fraction = (Float) animatedValue;
        SolidColorView view = chartView;
        view.fade = fraction;
        view.invalidate();
    }
}
