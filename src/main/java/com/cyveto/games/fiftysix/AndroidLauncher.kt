/*
 * Hosts the libGDX game view in a RelativeLayout with an ad banner pinned to the bottom, and
 * carries out the game's callbacks for ads, help, toasts, store and email links and the wake lock.
 * Callbacks that touch ads, the help dialog or toasts are not run directly: they queue a message
 * or runnable on the handler property, and MessageHandler then runs them on the main thread.
 * onCreate must finish first, because it creates the game view, the AdManager that needs that
 * view, the banner and the handler that every queued callback uses. For help, onCoreReady stores
 * the game, SHOW_HELP leads to showDialog, and onCreateDialog hands the game to the help dialog.
 */
package com.cyveto.games.fiftysix

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.cyveto.games.fiftysix.callbacks.GameEventListener
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import java.lang.ref.WeakReference

class AndroidLauncher : AndroidApplication(), GameEventListener {

    private var wakeLock: PowerManager.WakeLock? = null

    private var game: MainGame? = null

    private var adManager: AdManager? = null

    lateinit var gameView: View

    private lateinit var needHelpDialog: HelpDialog


    /**
     * Only SHOW_HELP goes through the weak reference and is skipped once it is cleared; the ad
     * cases use the outer adManager directly and assume onCreate has already set it.
     */
    private inner class MessageHandler(mainActivity: AndroidLauncher) : Handler() {
        private val activityRef: WeakReference<AndroidLauncher>

                init{
                    activityRef = WeakReference(mainActivity)
                }

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            when (msg.what) {
                SHOW_HELP -> activity?.showDialog(DIALOG_SHOW_HELP)
                SHOW_BANNER -> adManager!!.setBannerVisible(true)
                HIDE_BANNER -> adManager!!.setBannerVisible(false)
                // Each message builds and loads a new interstitial, which AdManager shows once it
                // has loaded.
                SHOW_INTERSTITIAL -> adManager!!.showInterstitial(this@AndroidLauncher)
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        needHelpDialog = HelpDialog(this@AndroidLauncher, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        //Crash Analytics
        val crashlyticsKit = Crashlytics.Builder()
                .core(CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build()

        // Initialize Fabric with crashlytics enabled.
        Fabric.with(this@AndroidLauncher, crashlyticsKit)


        // Initializing the Layout.
        val layout = RelativeLayout(this@AndroidLauncher)

        // For the in-game screen we do not want the system to go into
        // sleep mode. Hence create the wake lock
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is only created here; the game decides when to take it through acquireWakeLock
        // and releaseWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "56GAME::PLAYSCREEN")

        // Initialize Google Ads
        MobileAds.initialize(this@AndroidLauncher, getString(R.string.admob_app_id))

        // Prevent the status bar from showing
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

        val androidGame = MainGame(this@AndroidLauncher)
        val gameConfig = AndroidApplicationConfiguration().apply{
            useAccelerometer = false
            useCompass = false
        }

        // AdManager needs this view so it can give focus back to the game after ad events.
        gameView = initializeForView(androidGame, gameConfig)

        adManager = AdManager(gameView)

        layout.addView(gameView)

        val adParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply{
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }


        // The banner is created, added and starts loading at once, then stays GONE until the game
        // calls showBanner; setBannerVisible relies on this call having created bannerView.
        adManager!!.showBanner(this@AndroidLauncher, layout, adParams)
        adManager!!.setBannerVisible(false)

        // This must be assigned before any game callback sends or posts a message.
        handler = MessageHandler(this)

        setContentView(layout)
    }

    /**
     * Falls back to a new View when nothing has focus, since currentFocus can be null.
     */
    private fun hideSoftInput() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow((currentFocus
                ?: View(this)).windowToken, 0)
    }

    override fun showBanner() {
        handler.sendEmptyMessage(SHOW_BANNER)
    }

    override fun hideBanner() {
        handler.sendEmptyMessage(HIDE_BANNER)
    }

    override fun hideKeyboard() {
        hideSoftInput()
    }

    /**
     * If no app handles the market: scheme, the ActivityNotFoundException leads to the web store
     * page; this second start is not guarded.
     */
    override fun rateApp() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")))
        } catch (e: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    override fun showInterstitial() {
        handler.sendEmptyMessage(SHOW_INTERSTITIAL)
    }

    /**
     * game is set before the help dialog message is queued, so the main thread sees it when the
     * message runs.
     */
    override fun onCoreReady(core: MainGame) {
        this.game = core
        handler.sendEmptyMessage(SHOW_HELP)
    }

    override fun showToast(msg: String) {
        val activity = this@AndroidLauncher
        // Posting to the handler lets the game call this from its own thread; the toast sits 200
        // pixels above the bottom edge.
        handler.post { Toast.makeText(activity, msg, Toast.LENGTH_SHORT).apply { setGravity(Gravity.BOTTOM, 0, 200) }.show() }
    }

    override fun sendSupportEmail() {
        val shareIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Contact 56 Team for Support")
        }
        startActivity(Intent.createChooser(shareIntent, "Send Email Using: "))
    }

    /**
     * The isHeld check makes a release without a held lock do nothing; acquireWakeLock has no such
     * check.
     */
    override fun releaseWakeLock() {
        if (wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
    }

    /**
     * The default finish is not called, so back never closes the activity here; it only returns
     * focus to the game view.
     */
    override fun onBackPressed() {
        gameView.requestFocus()
    }

    override fun onCreateDialog(id: Int): Dialog? {
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.MATCH_PARENT
        // The size is set on every call, whatever the id.
        needHelpDialog.window!!.setLayout(width, height)
        return when (id) {

            DIALOG_SHOW_HELP -> {
                // With no game stored yet, null is returned and no dialog appears. With the
                // managed dialog API, showDialog calls this only the first time for an id, so
                // setupHelp runs once.
                if (null != game) {
                    needHelpDialog.setupHelp(game!!)
                    needHelpDialog
                } else {
                    null
                }

            }
            else -> {
                null
            }
        }

    }



    /**
     * Message codes and dialog ids are read separately, so DIALOG_SHOW_HELP = 1 does not clash
     * with the message codes 0, 2, 3 and 4.
     */
    companion object {
        private const val SHOW_HELP = 0
        private const val SHOW_BANNER = 2
        private const val HIDE_BANNER = 3
        private const val SHOW_INTERSTITIAL = 4
        private const val DIALOG_SHOW_HELP = 1
    }

    override fun acquireWakeLock() {
        wakeLock!!.acquire()
    }

}
