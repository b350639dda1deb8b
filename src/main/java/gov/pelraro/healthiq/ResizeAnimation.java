/*
 * Animates a view's layout height in a straight line from one pixel value to another. setParams
 * must be called before the animation runs; otherwise start and delta stay 0 and the height is
 * held at 0.
 */
package gov.pelraro.healthiq;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private View view;
    private int deltaHeight;
    private int startHeight;           //the start height supplied (px)

    public ResizeAnimation(View v) {
        super();
        view = v;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 100 and target 300, delta is 200, so at interpolatedTime 0.5 the height is
        // 100 + 200 × 0.5 = 200; the int cast cuts off fractions.
        view.getLayoutParams().height = (int) (startHeight + deltaHeight * interpolatedTime);
        // Changing the layout params alone has no visible effect until a new layout pass is
        // requested.
        view.requestLayout();
    }

    public void setParams(int startHeight, int targetHeight) {
        this.startHeight = startHeight;
        deltaHeight = targetHeight - this.startHeight;
    }

    //just a wrapper
    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that each frame changes the view's bounds.
        return true;
    }

}
