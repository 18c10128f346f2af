package com.cyveto.games.fiftysix

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.cyveto.games.fiftysix.callbacks.GameEventListener
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.game.SplashScreen
import com.cyveto.games.fiftysix.sound.SoundPlayer

/**
 * Holds the shared audio and passes platform requests on to the listener; audio settings are read
 * from GameSettings on each call.
 */
class MainGame(private val eventListener: GameEventListener) : Game()
{

	// Music and sound
	private var backgroundMusic: Music? = null
	private var numberMusic: Music? = null
	private var countdownMusic: Music? = null
	private var soundPlayer: SoundPlayer? = null

	/**
	 * SoundPlayer and countdown music are created after setScreen; the sound helpers below must
	 * not run before create.
	 */
	override fun create() {
		setScreen(SplashScreen(this))
		soundPlayer = SoundPlayer()
		countdownMusic = Gdx.audio.newMusic(Gdx.files.internal("sound/countdown.mp3"))
	}

	fun disposeScreen() {
		screen.dispose()
	}

    fun playBackgroundMusic() {
        // With music off, nothing is loaded or started; music already playing is left alone.
        if (GameSettings.instance.isMusicOnOff) {
            if (backgroundMusic == null) {
                backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("sound/background.mp3"))
            }
            if (!backgroundMusic!!.isPlaying) {
                backgroundMusic!!.play()
            }
            // Looping is set again even when already playing, so a stopped then replayed track
            // still loops.
            backgroundMusic!!.isLooping = true
        }
    }

    fun stopBackgroundMusic() {
        // Safe before the first play, since backgroundMusic is only made on demand.
        if (backgroundMusic != null) {
            backgroundMusic!!.stop()
        }
    }

    fun pauseBackgroundMusic() {
        if (backgroundMusic != null) {
            backgroundMusic!!.pause()
        }
    }

    fun playSelectSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playButtonClick()
        }
    }

    fun playCardArrangeSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playCardArrange()
        }
    }

    fun playCardDropSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playCardDrop()
        }
    }

    fun playCountdownMusic() {
        if (GameSettings.instance.isSfxOnOff) {
            // The isPlaying check keeps repeated calls from restarting the countdown.
            if (!countdownMusic!!.isPlaying) {
                countdownMusic!!.play()
                countdownMusic!!.isLooping = true
            }
        }
    }

    fun stopCountdownMusic() {
        // Stop is not gated on the sfx setting, so turning sfx off mid-countdown still stops it.
        if (countdownMusic!!.isPlaying) {
            countdownMusic!!.stop()
        }
    }

    fun playKunukkSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playKunukk()
        }
    }

    fun playLossRoundSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playLossRound()
        }
    }

    fun playNumberMusic() {
        // A new Music is made on every call and the old one is disposed, which also stops it. This
        // call plays even with sfx off.
        numberMusic?.dispose()
        numberMusic = Gdx.audio.newMusic(Gdx.files.internal("sound/number.mp3"))
        numberMusic!!.play()
        numberMusic!!.isLooping = true
    }

    fun stopNumberMusic() {
        // Not gated on the sfx setting, since playNumberMusic plays with sfx off too. Throws if
        // playNumberMusic was never called.
        numberMusic!!.stop()
    }

    fun playFwoompSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playFwoomp()
        }
    }

    fun playThuruppuSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playThuruppu()
        }
    }

    fun playGameWonSound() {
        if (GameSettings.instance.isSfxOnOff) {
            soundPlayer!!.playGameWon()
        }
    }

	/**
	 * Shows the banner ad on the game screen
	 */
	fun showBanner() {
		eventListener.showBanner()
	}

	/**
	 * Hides the banner ad on the game screen
	 */
	fun hideBanner() {
		eventListener.hideBanner()
	}

	/**
	 * Shows the help dialog; the host is handed this game, through which the dialog plays its
	 * click sound
	 */
	fun showHelp() {
		eventListener.onCoreReady(this)
	}

	/**
	 * Request an interstitial ad to be shown on the screen
	 */
	fun requestInterstitial() {
		eventListener.showInterstitial()
	}

	/**
	 * Shows the native toast on the device
	 */
	fun showToast(msg: String) {
		eventListener.showToast(msg)
	}

	/**
	 * Hides the keyboard
	 */
	fun hideKeyboard() {
		eventListener.hideKeyboard()
	}

	fun rateApp() {
		eventListener.rateApp()
	}

    fun sendSupportEmail()
    {
        eventListener.sendSupportEmail()
    }

	fun acquireWakeLock() {
		eventListener.acquireWakeLock()
	}

	fun releaseWakeLock() {
		eventListener.releaseWakeLock()
	}
}
