/*
 * Keeps the game's options in the libGDX Preferences store named FiftySix, behind a lazily created
 * singleton. Getters return a fixed default when a key has never been written. Each setter writes
 * one key and flushes at once, so the change is on disk before the call returns. The constructor
 * is private, so an instance only comes from getInstance, which creates the store in the same
 * step.
 */
package com.cyveto.games.fiftysix.config

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences

class GameSettings private constructor() {
    fun isQuitRound(): Boolean = preferences!!.getBoolean("quit_round", false)
    /**
     * Returns "NO" until setRateUs has stored something else.
     */
    fun getRateUs(): String? = preferences!!.getString("RateUs", "NO")
    fun isSfxOnOff(): Boolean = preferences!!.getBoolean("SFXOnOff", true)
    fun isMusicOnOff(): Boolean = preferences!!.getBoolean("MusicOnOff", true)
    fun getPlayingDelay(): Int? = preferences!!.getInteger("PlayingDelay", 60)
    fun getBiddingDelay(): Int? = preferences!!.getInteger("BiddingDelay", 60)
    fun getMusicOnOff(): Boolean = isMusicOnOff()

    // Property forms of the getters above, as most callers read them.
    val isQuitRound: Boolean @JvmName("quitRound") get() = isQuitRound()
    val isSfxOnOff: Boolean @JvmName("sfxOnOff") get() = isSfxOnOff()
    val isMusicOnOff: Boolean @JvmName("musicOnOff") get() = isMusicOnOff()
    val biddingDelay: Int? @JvmName("biddingDelay") get() = getBiddingDelay()
    var rateUs: String?
        @JvmName("rateUs") get() = getRateUs()
        @JvmName("rateUs") set(value) = setRateUs(value)

    /**
     * A null argument throws NullPointerException at b!! before anything is written.
     */
    fun setMusicOnOff(b: Boolean?) {
        preferences!!.putBoolean("MusicOnOff", b!!)
        preferences!!.flush()
    }

    fun setBiddingDelay(value: Int) {
        preferences!!.putInteger("BiddingDelay", value)
        preferences!!.flush()
    }

    fun setRateUs(s: String?) {
        preferences!!.putString("RateUs", s!!)
        preferences!!.flush()
    }

    fun setPlayingDelay(value: Int) {
        preferences!!.putInteger("PlayingDelay", value)
        preferences!!.flush()
    }

    fun setSfxOnOff(b: Boolean?) {
        preferences!!.putBoolean("SFXOnOff", b!!)
        preferences!!.flush()
    }

    fun setQuitRound(value: Boolean) {
        preferences!!.putBoolean("quit_round", value)
        preferences!!.flush()
    }

    companion object {
        private var settings: GameSettings? = null
        private var preferences: Preferences? = null

        /**
         * Both the instance and the store are created on the first call and reused after that.
         * Gdx.app must already be set, so this can only run once libGDX has started.
         */
        fun getInstance(): GameSettings {
            if (settings == null) {
                settings = GameSettings()
                preferences = Gdx.app.getPreferences("FiftySix")
            }
            return settings!!
        }

        val instance: GameSettings
            @JvmName("instance") get() = getInstance()

        /**
         * The same instance as getInstance, for callers that only read a flag.
         */
        fun peekInstance(): GameSettings = getInstance()
    }

}
