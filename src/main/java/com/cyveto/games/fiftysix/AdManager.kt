package com.cyveto.games.fiftysix

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Owns the banner and interstitial ads; every method must run on the main thread.
 */
class AdManager(private val gameView: View) {
    private var bannerView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private fun createBannerView(activity: Activity)
    {
        bannerView = AdView(activity).apply{
            adSize = AdSize.SMART_BANNER
        }
    }

    private fun loadBanner(activity: Activity, layout: RelativeLayout,  adParams: RelativeLayout.LayoutParams?) {
        val bannerId= activity.resources.getString(R.string.admob_banner_id)
        val adRequest =  AdRequest.Builder().build()
        bannerView!!.apply{
            adUnitId = bannerId
            adListener = object : AdListener() {
                // Load failure: the game view takes focus back, so input keeps reaching the game.
                override fun onAdFailedToLoad(errorId: Int) {

                    Log.e(AdManager::class.java.name, "Failed to receive ad ($errorId)")
                    // Give the focus back to the game view once an ad fails to load.
                    gameView.requestFocus()
                }

                override fun onAdLoaded() {}

                override fun onAdClosed() {

                    super.onAdClosed()
                    // Remove focus from the ad view so that the back button
                    // keeps reaching the game.
                    bannerView!!.clearFocus()
                    gameView.requestFocus()

                }
            }
        }

        // Added to the layout before loading so the banner takes its bottom, centred place once an
        // ad arrives.
        layout.addView(bannerView, adParams)

        // Initiate a generic request to load it with an ad
        bannerView!!.loadAd(adRequest)

    }

    fun showBanner(activity: Activity, layout: RelativeLayout, adParams: RelativeLayout.LayoutParams?) {
        // Determine screen size
        val screenSize = activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // All three screen-size branches create the same banner.
        when
        {
            screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE -> createBannerView(activity=activity)
            screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE -> createBannerView(activity)
            else -> createBannerView(activity)
        }

        // finally load up the generated adView to show a banner advertisement on the screen.
        loadBanner(activity, layout, adParams)

    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no layout space.
     */
    fun setBannerVisible(
            visible: Boolean) {
        if (visible)
            // Throws if showBanner has not run, since bannerView is only created there.
            bannerView!!.setVisibility(View.VISIBLE)
        else
            bannerView!!.setVisibility(View.GONE)
    }

    /**
     * Each call makes a fresh interstitial and shows it as soon as it loads, not pre-loaded.
     */
    fun showInterstitial(activity: Activity) {
        val interstitialId = activity.resources.getString(R.string.admob_interstitial_id)
        loadInterstitial(activity, interstitialId)
    }

    private fun loadInterstitial(
            activity: Activity,
            interstitialId: String) {
        interstitialAd =  InterstitialAd(activity).apply{
            this.adUnitId = interstitialId
        }

        val adRequest =  AdRequest.Builder().build()
        interstitialAd!!.loadAd(adRequest)

        // The listener is set after loadAd; the load runs asynchronously, so the callback is still
        // received.
        interstitialAd!!.adListener = object : AdListener() {

            override fun onAdLoaded() {
                // Show the interstitial if it has finished loading
                try {
                    // Only shown if it reports loaded; any exception while showing is logged and
                    // dropped.
                    if (interstitialAd!!.isLoaded) {
                        interstitialAd!!.show()	// display the advertisement on the screen
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


        }
    }
}
