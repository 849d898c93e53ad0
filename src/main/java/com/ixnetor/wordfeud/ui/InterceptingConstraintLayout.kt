/*
 * A ConstraintLayout that lets an outside listener decide whether it intercepts touch events meant
 * for its children.
 */
package com.ixnetor.wordfeud.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

class InterceptingConstraintLayout(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs, 0) {

    interface OnInterceptTouchListener {
        fun onInterceptTouch(parent: ViewGroup, ev: MotionEvent): Boolean
    }

    var onInterceptTouchListener: OnInterceptTouchListener? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no listener set, ConstraintLayout's own interception applies; a listener returning
        // true takes the gesture away from the children.
        return onInterceptTouchListener?.onInterceptTouch(this, ev) ?: super.onInterceptTouchEvent(ev)
    }
}
