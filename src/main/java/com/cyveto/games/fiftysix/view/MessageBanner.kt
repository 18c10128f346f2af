/*
 * Shows a timed banner: a dark rectangle and an orange label start at x 800 and 1200, slide in
 * over half a second, stay for one second and slide back out. The constructor builds the texture
 * and font once. showMessage can be called many times, and each call re-attaches the group to the
 * stage. dispose frees both resources.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.cyveto.games.fiftysix.config.ScreenSize

class MessageBanner(private val stage: Stage, private val msgGroup: Group) {

    private val background: Image
    private val messageLabel: Label
    private val texture: Texture
    /**
     * Kept so that dispose can free it, since the generator that made it is disposed straight
     * away.
     */
    private val labelFont: BitmapFont


    init {
        texture = Texture(Gdx.files.internal("player_screen/rect.png"))
        background = Image(texture)

        val generator = FreeTypeFontGenerator(Gdx.files.internal("trebuchet_ms_bold.ttf"))
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter().apply {
            this.size = 35
            this.color = Color.valueOf("FF8E18")
            this.mono = false
            this.borderColor = Color.SKY
        }
        val font = generator.generateFont(parameter)
        labelFont = font
        generator.dispose() // About generator: good practice to dispose it when done generating fonts

        val style = Label.LabelStyle().apply {
            this.font = font
        }

        // The label starts with the text "0" so that it has a height from the font; the y
        // positions of both the label and the background are derived from that height.
        messageLabel = Label("0", style).apply {
            setPosition(1200f, (ScreenSize.getHeight2() / 2) - height.div(6f))
            setAlignment(Align.center)
        }

        background.color = Color.valueOf("281104")
        // The background sits label height / 1.4 below the screen's middle; for example, a height
        // of 42 puts it 30 below, while the label sits height / 6 below.
        background.setPosition(800f, (ScreenSize.getHeight2() / 2) - (messageLabel.height / 1.4f))
    }

    /**
     * xPosition is where the label rests while shown; the background always slides to x 0. Earlier
     * actions are not removed, so a call made mid-animation adds a second sequence that runs
     * alongside the first.
     */
    fun showMessage(message: String, xPosition: Int) {
        messageLabel.setText(message)
        background.addAction(
            Actions.sequence(
                Actions.moveTo(0f, (ScreenSize.getHeight2() / 2) - (messageLabel.height / 1.4f), 0.5f),
                Actions.delay(1f),
                Actions.moveTo(800f, (ScreenSize.getHeight2() / 2) - (messageLabel.height / 1.4f), 0.5f),
            )
        )
        messageLabel.addAction(
            Actions.sequence(
                Actions.moveTo(xPosition.toFloat(), (ScreenSize.getHeight2() / 2) - messageLabel.height / 6, 0.5f),
                Actions.delay(1f),
                Actions.moveTo(1200f, (ScreenSize.getHeight2() / 2) - messageLabel.height / 6, 0.5f),
            )
        )

        // Detaching the group first and then adding it again makes it the stage's last child, so
        // it draws above everything else.
        msgGroup.remove()
        msgGroup.addActor(background)
        msgGroup.addActor(messageLabel)
        stage.addActor(msgGroup)
    }

    /** Frees the texture and font made in init; the banner is not shown after this. */
    fun dispose() {
        texture.dispose()
        labelFont.dispose()
    }
}
