/*
 * Loads the game's sound effects from internal asset files when the object is constructed, and
 * offers one method per effect that plays it once. The button click also vibrates the device.
 * Construct it only after the libGDX backend has set up Gdx.audio and Gdx.files.
 */
package com.cyveto.games.fiftysix.sound

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound

class SoundPlayer {
    private var cardArrangeSound: Sound? = null
    private var cardDropSound: Sound? = null
    private var thuruppuSound: Sound? = null
    private var buttonClickSound: Sound? = null
    private var fwoompSound: Sound? = null
    private var gameWonSound: Sound? = null
    private var lossRoundSound: Sound? = null
    private var kunukkSound: Sound? = null


    fun loadSounds() {
        cardArrangeSound = Gdx.audio.newSound(Gdx.files.internal("sound/cardarrange.mp3"))
        cardDropSound = Gdx.audio.newSound(Gdx.files.internal("sound/carddrop.mp3"))
        thuruppuSound = Gdx.audio.newSound(Gdx.files.internal("sound/thuruppu.mp3"))
        Gdx.audio.newSound(Gdx.files.internal("sound/won.mp3"))
        buttonClickSound = Gdx.audio.newSound(Gdx.files.internal("sound/buttonClick.mp3"))
        fwoompSound = Gdx.audio.newSound(Gdx.files.internal("sound/fwoomp.wav"))
        lossRoundSound = Gdx.audio.newSound(Gdx.files.internal("sound/lossround.wav"))
        gameWonSound = Gdx.audio.newSound(Gdx.files.internal("sound/gamewon.mp3"))
        kunukkSound = Gdx.audio.newSound(Gdx.files.internal("sound/kunukk.mp3"))
    }

    /**
     * This runs after the null initializers above, because Kotlin executes property initializers
     * and init blocks in source order. If it were moved above them, those initializers would reset
     * the loaded sounds to null.
     */
    init {
        loadSounds()
    }

    /**
     * The !! in each play method holds because init fills every field before the constructor
     * returns. Here the click also buzzes the device for 50 milliseconds.
     */
    fun playButtonClick(){
        buttonClickSound!!.play()
        Gdx.input.vibrate(50)
    }

    fun playCardArrange(){
        cardArrangeSound!!.play()
    }

    fun playCardDrop(){
        cardDropSound!!.play()
    }
    fun playKunukk(){
        kunukkSound!!.play()
    }

    fun playLossRound(){
        lossRoundSound!!.play()
    }

    fun playFwoomp(){
        fwoompSound!!.play()

    }

    fun playThuruppu(){
        thuruppuSound!!.play()
    }
    fun playGameWon(){
        gameWonSound!!.play()
    }
}
