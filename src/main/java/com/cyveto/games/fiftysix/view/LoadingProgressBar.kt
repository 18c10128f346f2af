/*
 * Draws a horizontal scene2d progress bar framed by left and right end caps from an atlas that the
 * bar loads itself, with a background from the same atlas and green knob drawables built by
 * BarFactory. At each draw the inherited bar's bounds are narrowed to the space between the caps,
 * the caps are drawn around it, and the bounds are then restored. Call dispose to free the atlas.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.cyveto.games.fiftysix.models.BarFactory

class LoadingProgressBar(
    barWidth: Int, barHeight: Int,
    min: Float, max: Float
) : ProgressBar(min, max, 1f, false, ProgressBar.ProgressBarStyle()) {

    private val leftRegion: TextureRegion
    private val rightRegion: TextureRegion
    private val textureAtlas = TextureAtlas(Gdx.files.internal("progress-bars.pack"))

    init {
        style.background = TextureRegionDrawable(
            textureAtlas.findRegion("loading-bar-2-background")
        )
        style.knob = BarFactory.createBar(0, barHeight, Color.GREEN)
        style.knobBefore = BarFactory.createBar(barWidth, barHeight, Color.GREEN)
        leftRegion = textureAtlas.findRegion("loading-bar-2-left")
        rightRegion = textureAtlas.findRegion("loading-bar-2-right")
        width = barWidth.toFloat()
        height = barHeight.toFloat()
        // The value is set before the animate duration, so a new bar shows max at once instead of
        // animating up to it; later setValue calls take 1.15 s to reach their target.
        setValue(max)
        setAnimateDuration(1.15f)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        batch.draw(leftRegion, x, y)
        val ix = x
        val iw = width
        x += leftRegion.regionWidth
        // The base bar fills only the space between the caps: a 300 px bar with 10 px caps on each
        // side draws 280 px wide.
        width -= leftRegion.regionWidth + rightRegion.regionWidth
        super.draw(batch, parentAlpha)
        // x now sits at the end of the inner bar, which is where the right cap starts.
        x += width
        batch.draw(rightRegion, x, y)
        // The actor's real bounds are restored so that layout and hit tests see the full size, and
        // so the next frame does not shift and shrink the bar again.
        x = ix
        width = iw
    }

    /** Frees the atlas of the caps and background, which the bar loads itself. */
    fun dispose() {
        textureAtlas.dispose()
    }
}
