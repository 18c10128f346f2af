/*
 * Shows the bundled HTML help page in a WebView inside a borderless, transparent dialog laid over
 * the game. The constructor only prepares the window. setupHelp must then be called once to
 * inflate the layout, bind the close button and WebView, show the dialog and load the page. Back
 * and the close button both step back through the WebView's history, so links followed inside the
 * help can be retraced.
 */
package com.cyveto.games.fiftysix

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

class HelpDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Assigned only in setupHelp, so reading it earlier (for instance through a Back press) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var helpWebView: WebView
    private lateinit var closeButton: ImageView

    init {
        // The title must be turned off before any content is set, which is why it sits in init
        // rather than in setupHelp.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing the dim, with the transparent background above, leaves the game visible around
        // the panel.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Back walks the WebView history one page per press and dismisses only when there is nothing
     * left to go back to. Returning true consumes the key, so the dialog's default Back handling
     * does not also close it.
     */
    override fun onKeyDown(i: Int, keyEvent: KeyEvent): Boolean {
        // Only a Back key-down is handled here. Key-up events and other
        // keys go to the default handling, so Back acts once per press.
        if (keyEvent.action != KeyEvent.ACTION_DOWN || i != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(i, keyEvent)
        }
        if (helpWebView.canGoBack()) {
            helpWebView.goBack()
        } else {
            dismiss()
        }
        return true
    }

    /**
     * setContentView has to come first because the findViewById lookups below search that layout.
     * The dialog itself is returned so the caller can keep hold of it.
     */
    fun setupHelp(core: MainGame): Dialog {
        setContentView(R.layout.custom_webview_dialog)
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        // Taps outside the panel are ignored, which leaves Back and the close button as the only
        // ways out.
        setCanceledOnTouchOutside(false)
        closeButton = findViewById<ImageView>(R.id.iv_close_help)!!
        // Unlike Back, the close button always dismisses, after stepping back at most one page.
        closeButton.setOnClickListener {
            core.playSelectSound()
            if (this@HelpDialog.helpWebView.canGoBack()) {
                this@HelpDialog.helpWebView.goBack()
            }
            dismiss()
        }
        helpWebView = findViewById<WebView>(R.id.help_web_view)!!
        show()
        helpWebView.goBack()
        helpWebView.setBackgroundColor(Color.TRANSPARENT)
        helpWebView.loadUrl("file:///android_asset/file_help/help_design.html")
        helpWebView.setVerticalScrollBarEnabled(false)
        helpWebView.canGoBack()
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON)
        helpWebView.getSettings().setJavaScriptEnabled(true)
        helpWebView.getSettings().setLoadWithOverviewMode(true)
        helpWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        helpWebView.setBackgroundColor(Color.argb(1, 0, 0, 0))
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON)
        helpWebView.setWebChromeClient(WebChromeClient())
        helpWebView.setHorizontalScrollBarEnabled(false)
        helpWebView.setVerticalScrollBarEnabled(false)
        helpWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        helpWebView.getSettings().setBuiltInZoomControls(false)
        // A scale of 0 leaves the zoom to the WebView. With wide viewport and overview mode on,
        // the WebView fits the page to the view's width.
        helpWebView.setInitialScale(0)
        helpWebView.getSettings().setLoadWithOverviewMode(true)
        helpWebView.getSettings().setUseWideViewPort(true)
        helpWebView.setBackgroundColor(Color.TRANSPARENT)
        setOnDismissListener(DismissListener)
        return this
    }

    private object DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            di.dismiss()
        }
    }
}
