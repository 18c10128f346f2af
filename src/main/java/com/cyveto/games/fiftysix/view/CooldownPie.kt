/*
 * A Table that draws a pie sector from the centre of its own bounds, as a half-transparent
 * overlay. setCooldown turns a step index into an angle and fills a Pixmap of the table's current
 * size with a fan of triangles. It puts that pixmap into a texture, which is created on the first
 * call and redrawn on later ones, and shows it as an image in an inner table. The width and height
 * must be set before setCooldown, since the pixmap takes its size from them.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import kotlin.math.abs
import kotlin.math.min

class CooldownPie(private val clockwise: Boolean) : Table() {

    companion object {
        /**
         * Held in the companion, so it is shared by every instance. At 90 degrees with y negated,
         * the fan starts at the top of the circle, because Pixmap y grows downward.
         */
        private var startAngle = 90f
    }

    private val sectorTable: Table = Table()
    private var cooldownTexture: TextureRegionDrawable? = null
    private var overlayAlpha: Float = 0.5f

    init {
        sectorTable.setPosition(0f, 0f)
        addActor(sectorTable)
    }

    /**
     * Uses integer division, so maxIndex must not be 0. For example, maxIndex 4 and i 2 give 90 *
     * (1 - 2) = -90 when clockwise and +90 otherwise, and i 1 gives 0.
     */
    private fun sectorAngle(i: Float, maxIndex: Int): Float {

        if (clockwise) {
            return (360 / maxIndex).toFloat() * (1 - i)
        }

        return (360 / maxIndex).toFloat() * (i - 1)
    }

    private fun createCooldownDrawable(i: Float, maxIndex: Int): Drawable? {
        // Values outside 0 to 60 return null, and the Image built in setCooldown then has no
        // drawable.
        if (i > 60f || i < 0) return null
        val radius = min(width / 2, height / 2)

        val angle = sectorAngle(i, maxIndex)
        // For example, an angle of 90 gives cbrt(90) ≈ 4.48, times 6 times 0.25 ≈ 6.7, so 6
        // segments; an angle of 360 gives 42; the result is never below 1.
        val segmentCount = segmentCount(angle)
        val pixmap =
            Pixmap(width.toInt(), height.toInt(), Pixmap.Format.RGBA8888)
        val stepAngle = angle / 360f * MathUtils.PI2 / segmentCount

        try {
            val step_c = MathUtils.cos(stepAngle)
            val step_s = MathUtils.sin(stepAngle)

            //starting point on the circle at startAngle
            var cx = radius * MathUtils.cos(startAngle * MathUtils.degreesToRadians)
            var cy = radius * MathUtils.sin(-1 * startAngle * MathUtils.degreesToRadians)

            pixmap.setColor(color)
            for (j in 0..<segmentCount) {
                //compute next point by rotating current point
                val nx: Float = step_c * cx - step_s * cy
                val ny: Float = step_s * cx + step_c * cy
                pixmap.fillTriangle(
                    width.toInt() / 2,
                    height.toInt() / 2,
                    (width / 2 + cx).toInt(),
                    (height / 2 + cy).toInt(),
                    (width / 2 + nx).toInt(),
                    (height / 2 + ny).toInt()
                )
                cx = nx
                cy = ny
            }

            // finalize and generate texture
            pixmap.blending = Pixmap.Blending.None

            // Later calls draw into the first texture at 0,0, so the texture keeps the size it had
            // on the first call.
            if (cooldownTexture == null) {
                cooldownTexture = TextureRegionDrawable(TextureRegion(Texture(pixmap)))
            } else {
                val texture: Texture = cooldownTexture!!.region.texture
                texture.draw(pixmap, 0, 0)
            }

        } finally {
            // The pixmap is freed even if drawing throws; only the texture is kept.
            pixmap.dispose()
        }

        return cooldownTexture
    }

    fun setCooldown(value: Float, maxIndex: Int) {
        // Removes the image from the previous call before the new one is added.
        sectorTable.clear()

        val image = Image(createCooldownDrawable(value, maxIndex))
        image.setColor(1f, 1f, 1f, overlayAlpha)
        sectorTable.addActor(image)
    }

    private fun segmentCount(i: Float): Int {
        return 1.coerceAtLeast((Math.cbrt(abs(i).toDouble()).toFloat() * 6 * (abs(i) / 360)).toInt())
    }

}
