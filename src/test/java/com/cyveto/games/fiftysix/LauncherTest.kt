/*
 * Checks what the launcher activity offers the game: its layout with the hidden banner, the splash
 * start, and each platform call the game makes, from the banner, help dialog, interstitial and
 * toast to the store and mail intents, the wake lock and the back key. Every test launches a fresh
 * app through AppDriver, and calls whose effect is posted to the main thread are followed by
 * idling the main looper before the result is read.
 */
package com.cyveto.games.fiftysix

import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyveto.games.fiftysix.game.SplashScreen
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private lateinit var app: AppDriver

    @Before
    fun launch() {
        app = AppDriver()
    }

    /**
     * The banner is the second child of the layout that holds the game view, the first being the
     * game view itself.
     */
    private val banner: AdView
        get() = (app.activity.gameView.parent as RelativeLayout).getChildAt(1) as AdView

    @Test
    fun launchShowsGameViewUnderHiddenBannerAndStartsSplash() {
        val layout = app.activity.gameView.parent as RelativeLayout
        assertEquals(2, layout.childCount)
        assertTrue(layout.getChildAt(0) === app.activity.gameView)
        assertEquals(View.GONE, banner.visibility)
        assertTrue(app.screen is SplashScreen)
        // Splash children appear only after frames have run, here for 1.5 s.
        app.run(1.5f)
        assertTrue((app.screen as SplashScreen).hasSplashChildren())
    }

    @Test
    fun bannerFollowsShowAndHide() {
        app.game.showBanner()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Ad", banner.text)
        app.game.hideBanner()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun needHelpOpensHelpPageAndCloseDismissesIt() {
        app.game.showHelp()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as HelpDialog
        assertTrue(dialog.isShowing)
        val web = dialog.findViewById<WebView>(R.id.help_web_view)
        // The help page comes from the app's assets, loaded into the dialog's web view.
        assertEquals("file:///android_asset/file_help/help_design.html", shadowOf(web).lastLoadedUrl)
        dialog.findViewById<ImageView>(R.id.iv_close_help)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun requestedInterstitialIsShown() {
        app.game.requestInterstitial()
        ShadowLooper.idleMainLooper()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        assertEquals("Ad", (ad.window!!.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0).let { (it as TextView).text })
    }

    @Test
    fun toastShowsText() {
        app.game.showToast("Hello table")
        ShadowLooper.idleMainLooper()
        assertEquals("Hello table", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateAppOpensStorePage() {
        app.game.rateApp()
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store page is addressed by the app's package name.
        assertEquals("market://details?id=com.cyveto.games.fiftysix", intent.dataString)
    }

    @Test
    fun supportEmailOpensMailChooser() {
        app.game.sendSupportEmail()
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
    }

    @Test
    fun wakeLockIsHeldAndFreed() {
        app.game.acquireWakeLock()
        val lock: PowerManager.WakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        app.game.releaseWakeLock()
        assertFalse(lock.isHeld)
        // A second release of a freed lock runs so the test fails if it throws.
        app.game.releaseWakeLock()
    }

    @Test
    fun backLeavesActivityRunning() {
        // Back is handled without finishing the activity.
        app.activity.onBackPressed()
        assertFalse(app.activity.isFinishing)
    }
}
