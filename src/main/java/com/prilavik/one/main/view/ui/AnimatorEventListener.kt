package com.prilavik.one.main.view.ui

import android.animation.Animator

/*
 * Animator listener with no-op defaults for start, end and cancel.
 */
interface AnimatorEventListener : Animator.AnimatorListener {

    /**
     * Only onAnimationRepeat stays abstract, so implementers must still provide it.
     */
    override fun onAnimationStart(animation: Animator?) = Unit
    override fun onAnimationEnd(animation: Animator?) = Unit
    override fun onAnimationCancel(animation: Animator?) = Unit
}
