/*
 * Builds matching 300 ms alpha fades for tab indicators: the selected tab goes from half to full
 * opacity, the unselected tab back to half, and fillAfter keeps each end state.
 */
package com.melveno.FRbsoreaa.helpers

import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class Animations {

    companion object{

        fun getSelectedTabAnim():Animation?{

            val fadeInAnimation = AlphaAnimation(0.5f, 1f)
            fadeInAnimation.duration = 300
            fadeInAnimation.fillAfter = true

            return fadeInAnimation
        }

        fun getUnselectedTabAnim():Animation?{

            val fadeOutAnimation = AlphaAnimation(1f, 0.5f)
            fadeOutAnimation.duration = 300
            fadeOutAnimation.fillAfter = true

            return fadeOutAnimation
        }
    }
}
