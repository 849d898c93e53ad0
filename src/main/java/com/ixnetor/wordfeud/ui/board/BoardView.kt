/*
 * Draws a square word board scaled to fit the view. onSizeChanged builds one bitmap per square
 * kind plus a tile bitmap factory, and onDraw paints the grid and then each tile over it, in a
 * fixed 675-unit board space. Assigning a different board or tiles list triggers a redraw. onDraw
 * depends on onSizeChanged having run first, because the square bitmaps and the tile factory are
 * lateinit and are filled only there.
 */
package com.ixnetor.wordfeud.ui.board

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixnetor.wordfeud.full.R
import game.SquareType
import logging.Logger
import util.DisplayUtils
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class BoardView(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs, 0) {

    lateinit var normalSquare: Bitmap
    lateinit var dlSquare: Bitmap
    lateinit var tlSquare: Bitmap
    lateinit var dwSquare: Bitmap
    lateinit var twSquare: Bitmap
    lateinit var centerSquare: Bitmap

    private var innerWidth = 0
    private var innerHeight = 0
    /**
     * A single row of NORMAL squares; the default board reuses this same list object for all 15
     * rows.
     */
    private val row: List<SquareType> = List(15) { SquareType.NORMAL }
    private lateinit var tileBitmapFactory: TileBitmapFactory

    init {
        // As a ViewGroup, FrameLayout skips onDraw unless this flag is cleared, so without this
        // line the board would never be painted.
        setWillNotDraw(false)
    }

    data class BoardTile(val x: Int, val y: Int, val text: String?, val points: Int?, val type: BoardTileType)

    enum class BoardTileType { DEFAULT, SELECTED, JOKER }

    var board: List<List<SquareType>> = List(15) { row }
        set(value) {
            // Lists compare by content, so assigning an equal board does not cause a redraw.
            if (value != field) {
                field = value
                invalidate()
            }
        }

    var tiles: List<BoardTile> = emptyList()
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    private val tilePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val selectedPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        // Multiplies every tile pixel by a fixed color, which tints the tiles drawn with this
        // paint.
        colorFilter = PorterDuffColorFilter(0xfffcf5a2.toInt(), PorterDuff.Mode.MULTIPLY)
    }
    private val squareRect = RectF()
    private val srcRect = Rect()

    private fun getSquareBitmapSize(): Int {
        // The result is the larger of dpToPx(45) and 90 pixels, rounded up. Bitmaps are rendered
        // at this size and then scaled down or up into 45-unit board squares.
        return ceil(max(DisplayUtils.dpToPx(resources, 45f), 90f)).toInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        innerWidth = w - paddingLeft - paddingRight
        innerHeight = h - paddingTop - paddingBottom
        val t = System.currentTimeMillis()
        val factory = SquareBitmapFactory(context, SquareBitmapFactory.shadowStyle.value)
        val squareSize = getSquareBitmapSize()
        // Normal squares are shared through the factory's cache, keyed by size
        val squareCache = factory.cache
        val normalKey = "normal$squareSize"
        // The lookup and the put happen under one lock, so two callers cannot both miss and then
        // insert a bitmap for the same key.
        normalSquare = synchronized(squareCache) {
            squareCache.get(normalKey)
                ?: factory.createSquare(squareSize, factory.getColor(R.color.regularSquare), factory.squareStyle(), null).also {
                    squareCache.put(normalKey, it)
                }
        }
        dlSquare = factory.dl(squareSize)
        tlSquare = factory.tl(squareSize)
        dwSquare = factory.dw(squareSize)
        twSquare = factory.tw(squareSize)
        centerSquare = factory.center(squareSize)
        // The source rect covers a whole square bitmap. Tiles are drawn through it too, and the
        // tile factory is built from the same getSquareBitmapSize().
        srcRect.set(0, 0, squareSize, squareSize)
        val diff = System.currentTimeMillis() - t
        if (Logger.level > 0) {
            Logger.tree.info("createSquareBitmaps() took $diff ms")
        }

        tileBitmapFactory = TileBitmapFactory(context, getSquareBitmapSize(), TileBitmapFactory.shadowStyle.value)
    }

    override fun isOpaque(): Boolean {
        // Reports the view as opaque, which lets the framework skip drawing whatever lies beneath
        // it.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each square is 675 / board.size units wide, which is 45 for a 15-square board. All
        // drawing below happens in these units and is scaled once.
        val squareWidth = FULL_BOARD_SIZE / board.size
        val squareHeight = FULL_BOARD_SIZE / board.size
        val center = board.size / 2

        val size = min(innerWidth, innerHeight)
        // Dividing an Int by a Float gives a float scale; for example, a 1080px inner square gives
        // 1080 / 675 = 1.6.
        val boardScale = size / FULL_BOARD_SIZE
        canvas.run {
            save()
            // Centers the square board inside the padded area whenever the inner width and height
            // differ.
            translate(
                    paddingLeft + (innerWidth - size) / 2f,
                    paddingTop + (innerHeight - size) / 2f
            )
            scale(boardScale, boardScale)
            for (boardY in 0 until board.size) {
                val y = boardY * squareHeight
                for (boardX in 0 until board.size) {
                    val x = boardX * squareWidth
                    squareRect.set(x, y, x + squareWidth, y + squareHeight)
                    // The center test runs first, so the middle square (7,7 on a 15-square board)
                    // always uses centerSquare, whatever type the board gives it.
                    val bitmap = if (boardX == center && boardY == center)
                        centerSquare
                    else when (board[boardY][boardX]) {
                        SquareType.NORMAL -> normalSquare
                        SquareType.DL -> dlSquare
                        SquareType.TL -> tlSquare
                        SquareType.DW -> dwSquare
                        SquareType.TW -> twSquare
                    }
                    drawBitmap(bitmap, srcRect, squareRect, null)
                }
            }

            tiles.forEach { (x, y, letter, value, type) ->
                val newLeft = x * squareWidth
                val newTop = y * squareHeight
                // Tile coordinates index the board directly, so every tile must lie inside it.
                val square = board[y][x]
                squareRect.set(newLeft, newTop, newLeft + squareWidth, newTop + squareHeight)
                val factory = tileBitmapFactory
                val pointsText = value?.toString()
                // Tile bitmaps are cached by letter, points and bitmap size
                val cache = factory.cache
                // The key joins letter, points and size; a null letter or points becomes "null" in
                // the string. For example, letter "A", 1 point and size 90 give "A190".
                val key = "$letter$pointsText${factory.size}"
                val bitmap = synchronized(cache) {
                    cache.get(key) ?: Bitmap.createBitmap(factory.size, factory.size, Bitmap.Config.ARGB_8888).also {
                        factory.invoke(Canvas(it), letter, pointsText)
                        it.setHasMipMap(true)
                        cache.put(key, it)
                    }
                }
                val paint = when (type) {
                    BoardTileType.SELECTED -> selectedPaint
                    else -> tilePaint
                }
                // A tile on a NORMAL square is fully opaque, except a joker, which gets 200. A
                // tile on any other square kind gets 215.
                paint.alpha = when (square to type) {
                    SquareType.NORMAL to BoardTileType.SELECTED -> 255
                    SquareType.NORMAL to BoardTileType.JOKER -> 200
                    SquareType.NORMAL to BoardTileType.DEFAULT -> 255
                    else -> 215
                }
                drawBitmap(bitmap, srcRect, squareRect, paint)
                // Both paints are shared fields, so alpha is reset here to stop the next tile or
                // the next frame from inheriting it.
                paint.alpha = 255
            }
            restore()
        }
    }

    companion object {
        private const val FULL_BOARD_SIZE = 675f
    }
}
