package com.ixnetor.wordfeud.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.OverScroller

import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ScaleGestureDetectorCompat
import util.ValueHolder
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Allows panning and zooming of a child layout view.
 */
class ZoomPanLayout : FrameLayout, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    var allowZoom = true
    var allowDoubleTap = true
    var startZoomedIn = true
    var forceZoomedOut = false

    private val shortAnimationDuration by lazy { this.resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }

    val zoom: Float
        get() {
            // Maps the current scale to 0..1 between minScale and maxScale. Returns 1 when there
            // is no child or no zoom range, which also avoids dividing by zero.
            return if (childCount == 0 || maxScale == minScale)
                1f
            else
                (getChildAt(0).scaleX - minScale) / (maxScale - minScale)
        }

    /**
     * The maximum scale of the child, as a fraction of the ZoomPanLayout's smaller dimension.
     * The default is 1.875f. Meaning that the child can be scaled up to 187.5% of that dimension.
     */
    var maxScalePercentage = 1.875f

    /**
     * The minimum scale of the child, as a fraction of the ZoomPanLayout's smaller dimension.
     * The default is 1.0. Meaning that the child can be scaled down to 100% of that dimension.
     */
    var minScalePercentage = 1f

    private val gestureDetector: GestureDetectorCompat
    private val scaleDetector: ScaleGestureDetector
    private val scroller: OverScroller
    private var maxScale = 1f
    private var minScale = 1f
    private var focusFractionX = 0f
    private var focusFractionY = 0f
    private val panPosition = PointF()
    private val scaleHolder = ValueHolder(0f)
    var initialZoomAndPanSet = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        gestureDetector = GestureDetectorCompat(context, this)
        gestureDetector.setOnDoubleTapListener(this)
        scaleDetector = ScaleGestureDetector(context, this)
        // With quick scale off, double tap is left to onDoubleTap instead of starting a
        // drag-to-zoom.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false)
        scroller = OverScroller(context)
    }

    /**
     * Limits the scale to the allowed range, then keeps the scaled child covering the layout. A
     * child narrower than the layout is centred. Otherwise its edges may not leave gaps: width
     * 1000 and scaled width 1500 allow x only from -500 to 0.
     */
    private fun clampTransform(view: View, focus: PointF, scaleHolder: ValueHolder<Float>) {
        scaleHolder.value = if (forceZoomedOut) {
            minScale
        } else {
            max(min(scaleHolder.value, maxScale), minScale)
        }

        val scaledWidth = view.width * scaleHolder.value
        val scaledHeight = view.height * scaleHolder.value
        focus.x = if (scaledWidth < width)
            (width - scaledWidth) / 2
        else
            min(max(focus.x, width - scaledWidth), 0f)
        focus.y = if (scaledHeight < height)
            (height - scaledHeight) / 2
        else
            min(max(focus.y, height - scaledHeight), 0f)

        // Round the view's new draw position to whole pixels, so that rounding errors don't accumulate
        // each time the pan and zoom methods are called.
        focus.x = round(focus.x)
        focus.y = round(focus.y)
    }

    internal fun applyTransform(view: View) {
        panPosition.set(view.x, view.y)
        scaleHolder.value = view.scaleX
        clampTransform(view, panPosition, scaleHolder)
        view.x = panPosition.x
        view.y = panPosition.y
        view.scaleX = scaleHolder.value
        view.scaleY = scaleHolder.value
    }

    /**
     * Animates the child view to the given scale, panned around the point (focusX, focusY).
     * @param view the view to zoom
     * @param targetScale the target scale factor
     * @param focusX the x coordinate of the point in this layout
     * @param focusY the y coordinate of the point in this layout
     * @param duration the duration of the animation
     */
    fun animateZoom(view: View, targetScale: Float, focusX: Float, focusY: Float, duration: Long) {
        // Offset of the point from the center of this layout, in unscaled child pixels.
        val unscaledX = (focusX - width / 2) / view.scaleX
        val unscaledY = (focusY - height / 2) / view.scaleY

        // Translation that places that point at the center of this layout at the target scale.
        val targetX = width / 2 - unscaledX * targetScale
        val targetY = height / 2 - unscaledY * targetScale

        val pan = PointF(targetX - view.width * targetScale / 2, targetY - view.height * targetScale / 2)

        val scaleHolder = ValueHolder(targetScale)
        clampTransform(view, pan, scaleHolder)
        view
            .animate()
            .scaleX(scaleHolder.value)
            .scaleY(scaleHolder.value)
            .translationX(pan.x)
            .translationY(pan.y)
            .setDuration(duration)
            .start()
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Returning true is required to keep receiving the rest of the gesture.
        scroller.forceFinished(true)

        return true
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (childCount == 0) return true
        val view = getChildAt(0)

        scroller.forceFinished(true)

        val startX = view.x.toInt()
        val startY = view.y.toInt()
        val velocityXI = velocityX.toInt()
        val velocityYI = velocityY.toInt()
        // These bounds match clampTransform. When the child is narrower than the layout, min
        // equals max, so the fling cannot move it off centre.
        val minX = (if (view.width * view.scaleX < width) (width - view.width * view.scaleX) / 2 else width - view.width * view.scaleX).toInt()
        val maxX = (if (view.width * view.scaleX < width) (width - view.width * view.scaleX) / 2 else 0f).toInt()
        val minY = (if (view.height * view.scaleY < height) (height - view.height * view.scaleY) / 2 else height - view.height * view.scaleY).toInt()
        val maxY = (if (view.height * view.scaleY < height) (height - view.height * view.scaleY) / 2 else 0f).toInt()

        scroller.fling(startX, startY, velocityXI, velocityYI, minX, maxX, minY, maxY)

        // Start a runnable that updates the view position
        view.postOnAnimation(object : Runnable {
            override fun run() {
                // Reposts every frame until the scroller finishes. onDown force-finishes the
                // scroller, which stops this loop.
                if (scroller.computeScrollOffset()) {
                    view.x = scroller.currX.toFloat()
                    view.y = scroller.currY.toFloat()
                    view.postOnAnimation(this)
                }
            }
        })
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount == 0) return

        val view = getChildAt(0)

        val minS = min(width, height)
        if (allowZoom) {
            // Scales are relative to the layout's smaller side. For example, a 1080x1920 layout
            // with a 540-wide child gives minScale 2 and maxScale 3.75.
            minScale = (minS * minScalePercentage) / view.width
            maxScale = (minS * maxScalePercentage) / view.width
        } else {
            minScale = 1f
            maxScale = 1f
        }

        // The starting zoom is applied once. Clearing initialZoomAndPanSet makes the next layout
        // apply it again.
        if (!initialZoomAndPanSet) {
            val targetScale = if (startZoomedIn) maxScale else minScale
            animateZoom(view, targetScale, width / 2f, height / 2f, 0)
            initialZoomAndPanSet = true
        }

        // Re-clamps on every layout because a size change moves the limits.
        applyTransform(view)
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (childCount == 0) return false
        val view = getChildAt(0)

        view.scaleX = view.scaleX * detector.scaleFactor
        // Keeps the scale uniform on both axes.
        view.scaleY = view.scaleX

        // Clamps the scale first so the focus position below uses the final scale.
        applyTransform(view)

        // With focusFraction and detector.getFocus* the touched point of the child view [i.e. focus] is kept
        // in place during the scale operation
        view.x = detector.focusX - view.scaleX * view.width * focusFractionX
        view.y = detector.focusY - view.scaleY * view.height * focusFractionY

        applyTransform(view)

        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (childCount == 0) return false
        val view = getChildAt(0)
        // Position of the touched point (aka focus) relative to the scaled size of the child view
        focusFractionX = (detector.focusX - view.x) / (view.scaleX * view.width)

        // For example, focus 300, x -100, scale 2 and width 500 give (300 + 100) / 1000 = 0.4.
        focusFractionY = (detector.focusY - view.y) / (view.scaleY * view.height)

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {}

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (childCount == 0) return false
        val view = getChildAt(0)

        view.x -= distanceX
        view.y -= distanceY

        applyTransform(view)
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (!allowDoubleTap) return true
        val touchX = e.x
        val touchY = e.y
        if (childCount == 0) return true
        val view = getChildAt(0)
        // Toggles zoom: below the midpoint of the range it zooms fully in, otherwise fully out.
        val targetScale = if (view.scaleX < (minScale + maxScale) / 2f) maxScale else minScale
        animateZoom(view, targetScale, touchX, touchY, shortAnimationDuration)
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Routes single taps to performClick so click listeners and accessibility clicks behave
        // the same.
        performClick()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (childCount == 0) return false

        // Taps, scrolls and flings are handled only when no pinch is in progress, so a pinch does
        // not also pan.
        return (scaleDetector.onTouchEvent(event) &&
                (scaleDetector.isInProgress || gestureDetector.onTouchEvent(event)))
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Every gesture handler acts only on getChildAt(0), so a second child would be ignored.
        if (childCount > 1) {
            throw IllegalStateException("ZoomPanLayout only supports a single child view")
        }
        // A top-left pivot makes x and y the on-screen top-left corner of the scaled child, which
        // the clamping and focus arithmetic depend on.
        child.pivotX = 0f
        child.pivotY = 0f
    }
}
