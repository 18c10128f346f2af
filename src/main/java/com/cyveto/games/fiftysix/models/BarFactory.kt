/*
 * Fills a pixmap of the given size with one colour, uploads it into a texture and wraps that in a
 * region drawable; knobs are made exactly like bars.
 */
package com.cyveto.games.fiftysix.models

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Makes the solid-colour drawables a ProgressBar style uses for its bar and knob.
 */
object BarFactory {

    fun createBar(width: Int, height: Int, color: Color): Drawable {
        val pixmap = Pixmap(width, height, Pixmap.Format.RGBA8888)
        pixmap.setColor(color)
        pixmap.fill()
        val drawable = TextureRegionDrawable(TextureRegion(Texture(pixmap)))
        // The texture already holds the pixels, so the pixmap is freed here; the texture itself is
        // not.
        pixmap.dispose()
        return drawable
    }

    fun createKnob(width: Int, height: Int, color: Color): Drawable = createBar(width, height, color)
}
