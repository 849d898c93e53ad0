/*
 * Draws a single tile by passing its canvas to a TileBitmapFactory sized to the view. On API 29
 * and later, it also excludes an area around the tile from system gestures. The letter and points
 * are read from XML attributes at construction and cause a redraw whenever they change.
 */
package com.ixnetor.wordfeud.ui.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import styleable.TileStyleable
import kotlin.math.max

class TileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, 0) {

    var letter: String = ""
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }
    var points: Int = 0
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    val bounds = Rect()

    // The exclusion rects for gesture navigation. Note that this is only valid after a layout pass.
    val exclusionRects = listOf(bounds)

    private var factory: TileBitmapFactory? = null

    /**
     * This is a fallback for drawing before any size change: it builds the factory once, at no
     * less than 32 pixels, and keeps it.
     */
    private val factoryFn: () -> TileBitmapFactory = {
        factory ?: TileBitmapFactory(context, max(width, height).coerceAtLeast(32), TileBitmapFactory.shadowStyle.value).also {
            factory = it
        }
    }

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            TileStyleable.tileViewAttrs,
            0, 0
        )
        try {
            // Attributes are read by index into TileStyleable.tileViewAttrs. A missing letter
            // becomes an empty string, and the array is recycled even if reading fails.
            letter = a.getString(0).orEmpty()
            points = a.getInteger(1, 0)
        } finally {
            a.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // A blank letter and zero points are passed as null.
        factoryFn().invoke(canvas, letter.takeIf { it.isNotBlank() }, points.takeIf { it != 0 }?.toString())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each size change replaces the factory with one matching the larger side.
        TileBitmapFactory(context, max(w, h), TileBitmapFactory.shadowStyle.value)
            .also {
                factory = it
            }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val p = Point(right - left, bottom - top)
        if (p.x != bounds.width() || p.y != bounds.height()) {
            // The rect is centered on the view and twice its size; for example, a 100x60 view
            // gives (-50, -30, 150, 90).
            bounds.set(-p.x / 2, -p.y / 2, p.x / 2 + p.x, p.y / 2 + p.y)
            if (Build.VERSION.SDK_INT >= 29) {
                setSystemGestureExclusionRects(exclusionRects)
            }
        }
    }

    override fun getSuggestedMinimumWidth(): Int {
        // Returns a raw 45 pixels, which is not scaled for screen density.
        return 45
    }

    override fun getSuggestedMinimumHeight(): Int {
        return 45
    }

}
