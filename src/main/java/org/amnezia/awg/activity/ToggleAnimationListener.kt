/*
 * Animates a GradientDrawable's fill color, stroke color and stroke width together between start
 * and end values. The animator's current value is the fraction used for all three.
 */
package org.amnezia.awg.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

class ToggleAnimationListener(
    private val evaluator: ArgbEvaluator,
    private val startColor: Int,
    private val endColor: Int,
    private val startStrokeColor: Int,
    private val endStrokeColor: Int,
    private val startStrokeWidth: Float,
    private val endStrokeWidth: Float,
    private val drawable: GradientDrawable,
    private val activity: MainActivity
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animator must produce Float values; for example, frac 0.5 with widths 2 and 4 gives
        // 3, which tariffDp converts before setStroke.
        val frac = animator.animatedValue as Float
        val bg = evaluator.evaluate(frac, startColor, endColor) as Int
        val stroke = evaluator.evaluate(frac, startStrokeColor, endStrokeColor) as Int
        drawable.setColor(bg)
        drawable.setStroke(
            activity.tariffDp(startStrokeWidth + (endStrokeWidth - startStrokeWidth) * frac),
            stroke
        )
    }
}
