/*
 * Draws a small field of white stars that drift down and twinkle, driven by a frame Runnable that
 * posts itself again. onSizeChanged seeds the stars for the new size, step moves them and advances
 * their twinkle phase, and onDraw paints each one as a five-point path. Frames are posted only
 * while the running flag is set and the view is attached. Detaching stops the posting but keeps
 * the flag, so attaching again resumes a running animation.
 */
package com.fenlelia.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import java.util.Random

import kotlin.math.cos
import kotlin.math.sin

/**
 * A few white stars drifting slowly down the view and twinkling. They move only between resume()
 * and pause(), and only while the view is attached.
 */
class StarAnimationView : View {

    /**
     * One star: position in pixels, outer radius as size, downward speed in pixels per frame, and
     * twinkle phase in radians.
     */
    private class Star(var x: Float, var y: Float, val size: Float, val speed: Float, var phase: Float)

    private val stars = ArrayList<Star>()
    private val random = Random()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    private var running = false

    /**
     * Each run moves the stars, requests a redraw and reposts itself after FRAME_MS (40 ms, about
     * 25 frames a second), but only while the view is running and attached.
     */
    private val frame = object : Runnable {
        override fun run() {
            step()
            invalidate()
            if (running && isAttachedToWindow) postDelayed(this, FRAME_MS)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
    }

    fun resume() {
        if (running) return
        running = true
        removeCallbacks(frame)
        if (isAttachedToWindow) post(frame)
    }

    fun pause() {
        running = false
        removeCallbacks(frame)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) post(frame)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frame)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        stars.clear()
        if (w == 0 || h == 0) return
        val density = resources.displayMetrics.density
        for (i in 0 until STAR_COUNT) {
            // Size is 3 to 7 dp and speed is 0.3 to just under 1.3 dp per frame. At density 2 that
            // gives an outer radius of 6 to 14 px and a speed of up to about 2.6 px per frame.
            stars.add(
                Star(
                    random.nextFloat() * w,
                    random.nextFloat() * h,
                    (3 + random.nextInt(5)) * density,
                    (0.3f + random.nextFloat()) * density,
                    random.nextFloat() * 2 * Math.PI.toFloat()
                )
            )
        }
    }

    /**
     * Moves every star down a little; one that leaves the bottom comes back at the top.
     */
    private fun step() {
        for (star in stars) {
            star.y += star.speed
            star.phase += 0.15f
            // A star wraps only once it is fully below the bottom edge, and it re-enters just
            // above the top so it slides into view.
            if (star.y - star.size > height) {
                star.y = -star.size
                star.x = random.nextFloat() * width
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (star in stars) {
            // Brightness follows a sine wave of each star's own phase, from half to full.
            paint.alpha = (191 + 64 * sin(star.phase)).toInt()
            drawStar(canvas, star.x, star.y, star.size)
        }
    }

    /**
     * A five-pointed star: outer points at size, inner corners at size * 0.4.
     */
    private fun drawStar(canvas: Canvas, cx: Float, cy: Float, size: Float) {
        starPath.reset()
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) size else size * 0.4f
            // The ten points alternate between outer and inner every 36 degrees, starting straight
            // up at -90 degrees.
            val angle = Math.PI / 5 * i - Math.PI / 2
            val px = cx + (radius * cos(angle)).toFloat()
            val py = cy + (radius * sin(angle)).toFloat()
            if (i == 0) starPath.moveTo(px, py) else starPath.lineTo(px, py)
        }
        starPath.close()
        canvas.drawPath(starPath, paint)
    }

    companion object {
        private const val STAR_COUNT = 12
        private const val FRAME_MS = 40L
    }
}
