/*
 * Draws a filled disc with a white ring at half its radius. The fill colour depends on connected,
 * and clicks are forwarded to onPressed.
 */
package org.amnezia.awg.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The round power button: green while connected, grey otherwise. A click calls onPressed.
 */
class VlctyPowerButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Setting this does not redraw the view; the new colour shows at the next draw.
     */
    var connected = false
    var onPressed: (() -> Any)? = null

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    init {
        isClickable = true
        isFocusable = true
        contentDescription = "Питание VPN"
        // While onPressed is null, a click does nothing.
        setOnClickListener { onPressed?.invoke() }
    }

    override fun onDraw(canvas: Canvas) {
        // The radius fits the shorter side. A 200 by 120 view gives a radius of 60, a ring of
        // radius 30 and a stroke width of 7.5.
        val radius = minOf(width, height) / 2f
        fill.color = if (connected) Color.rgb(46, 170, 90) else Color.rgb(150, 158, 166)
        canvas.drawCircle(width / 2f, height / 2f, radius, fill)
        ring.strokeWidth = radius / 8
        canvas.drawCircle(width / 2f, height / 2f, radius / 2, ring)
    }
}
