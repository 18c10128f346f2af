package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor

/**
 * Loops the animation and draws it at a fixed position with the given scale, ignoring the actor's
 * own position and size.
 */
class AnimatedActor(
    private val animation: Animation<TextureRegion>,
    private val x: Float,
    private val y: Float,
    private val scale: Float
) : Actor() {
    private var stateTime = 0f
    private var currentFrame: TextureRegion = TextureRegion()

    override fun act(delta: Float) {
        // Accumulated time picks the frame; looping wraps it, so it may grow without bound.
        stateTime += delta
        currentFrame = animation.getKeyFrame(stateTime, true)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // The origin is the bottom-left corner, the width and height are scaled by scale, and the
        // frame is not rotated.
        batch.draw(currentFrame,x,y,0f,0f,currentFrame.regionWidth.toFloat(),currentFrame.regionHeight.toFloat(),scale,scale,0f)
    }
}
