/*
 * Shows a web page in a fragment with a toolbar, a loading message, a progress indicator and a
 * reload button. onStart builds the screen through initUserInterface unless a page is already
 * loaded. The WebViewClient records main-frame errors in mErrorLoading. When loading finishes, it
 * either fades the web view in and sets mPageLoaded, or shows the not-available message and fades
 * in the reload button, which reruns the same setup. The toolbar's left button clears mPageLoaded
 * and reports back to the AboutFragmentListener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.about

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.about.AboutPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.about.AboutPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener
import kotlinx.android.synthetic.main.about_fragment.view.*

class AboutFragment : Fragment(), ToolBarViewListener, AboutPresenterListener {
    // Creates a presenter wired back to this fragment and clears mPageLoaded, so a newly created
    // view always loads the page on its first onStart.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")

        mPresenter = AboutPresenter()
        mPresenter?.let {
            it.setListener(this)
        }

        mPageLoaded = false

        return inflater.inflate(R.layout.about_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()

        // Once a page has loaded, a later onStart of the same view keeps what is shown instead of
        // rebuilding and reloading it.
        if (!mPageLoaded) {
            initUserInterface()
        }
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")

        // Cleared before leaving so that, if this instance starts again, onStart rebuilds the
        // screen and reloads the page.
        mPageLoaded = false
        onBackClicked()
    }

    // The right toolbar button has no action on this screen; the click is only logged.
    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
    }

    // Until a listener is set, back presses are ignored because onBackClicked calls it
    // null-safely.
    fun setListener(listener: AboutFragmentListener) {
        Log.i(TAG, "setListener")

        mListener = listener
    }

    /******************************************************
     * INITIALIZATION
     ******************************************************/

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")

        // Used both on start and by the reload button, so each step puts its view back into the
        // loading state: web view hidden, loading text, spinner shown and reload button hidden.
        initToolBar()
        initWebView()
        initMessage()
        initProgress()
        initReloadButton()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")

        // The toolbar reports its button clicks to this fragment; the left button shows a back
        // icon and ends in onBackClicked.
        requireView().tool_bar.setListener(this)
        requireView().tool_bar.setTitle("About")
        requireView().tool_bar.setLeftButton(R.drawable.ic_back)
    }

    private fun initWebView() {
        Log.i(TAG, "initWebView")

        // Reset for each load; onReceivedError sets it and onPageFinished reads it to choose the
        // error or the success path.
        mErrorLoading = false

        requireView().webView?.let {
            it.isInvisible = true
        }

        requireView().webView?.let {
            // Alpha starts at 0 so the fade in showWebView begins from fully transparent.
            it.alpha = ALPHA_INVISIBLE
        }

        requireView().webView?.let {
            it.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    Log.i(TAG, "onPageFinished")

                    // The load can finish after the fragment's view is destroyed, and
                    // requireView() would then throw, so the callback stops here.
                    if (this@AboutFragment.view == null) return

                    requireView().progress?.let {
                        it.isInvisible = true
                    }

                    // On the error path mPageLoaded stays false, so a later onStart or the reload
                    // button tries again.
                    if (mErrorLoading) {
                        requireView().message?.let {
                            it.text = activity?.resources?.getText(R.string.webPageNotAvailable)
                        }

                        showReloadButton()
                    }
                    else {
                        showWebView()

                        mPageLoaded = true
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)

                    Log.e(TAG, "onReceivedError")

                    // A null request also counts as a main-frame failure, since null != false is
                    // true; only errors marked as not for the main frame are ignored.
                    if (request?.isForMainFrame != false) {
                        mErrorLoading = true
                    }
                }
            }
        }

        requireView().webView?.let {
            it.settings?.let {
                it.javaScriptEnabled = true
            }
        }

        requireView().webView?.let {
                // Downloads are not started; the listener only logs the request details.
                it.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    Log.i(TAG, "downloadListener: \nurl= " + url + ", \nuserAgent= " + userAgent + ", \ndisposition= " + contentDisposition + ",\nmimetype= " + mimetype + ",\ncontentLength= " + contentLength)
                }
        }

        requireView().webView?.let {
            // Loading is asynchronous, and the outcome arrives through the client set above.
            it.loadUrl("http://www.google.com")
        }
    }


    private fun initMessage() {
        Log.i(TAG, "initMessage")

        requireView().message?.let {
            // If the fragment has no activity, the text is set to null and the message shows
            // nothing.
            it.text = activity?.resources?.getText(R.string.loading)
        }
    }

    private fun initReloadButton() {
        Log.i(TAG, "initReloadButton")

        requireView().reloadButton?.let {
            it.isInvisible = true
        }

        requireView().reloadButton?.let {
            it.alpha = ALPHA_INVISIBLE
        }

        requireView().reloadButton?.let {
            // Retrying reruns the whole setup, which resets mErrorLoading, installs a fresh client
            // and loads the page again.
            it.setOnClickListener {
                initUserInterface()
            }
        }
    }

    private fun initProgress() {
        Log.i(TAG, "initProgress")

        requireView().progress?.let {
            it.isVisible = true
        }
    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")

        // Does nothing when no listener has been set.
        mListener?.onBackFromAbout()
    }

    private fun showWebView() {
        Log.i(TAG, "showWebView")

        requireView().webView.let {
            // The view is made visible first, then its alpha is animated from 0 to ALPHA_VISIBLE
            // over ANIMATION milliseconds.
            it.isVisible = true

            it.animate().apply {
                this.alpha(ALPHA_VISIBLE)
                duration = ANIMATION
            }
        }
    }

    private fun showReloadButton() {
        requireView().reloadButton.let {
            // Fades in from the zero alpha set in initReloadButton, in the same way as
            // showWebView.
            it.isVisible = true

            it.animate().apply {
                this.alpha(ALPHA_VISIBLE)
                duration = ANIMATION
            }
        }
    }

    /******************************************************
     * MEMBERS
     ******************************************************/

    private var mPresenter: AboutPresenter? = null
    private var mListener: AboutFragmentListener? = null

    // True only after a load finished without a main-frame error; onStart checks it before
    // rebuilding the screen.
    private var mPageLoaded = false
    // Error flag for the current load, written by onReceivedError and read by onPageFinished.
    private var mErrorLoading = false


    /******************************************************
     * STATIC
     ******************************************************/

    companion object {
        private const val TAG = "AboutFragment"
        private const val ALPHA_INVISIBLE = 0.0f
        private const val ALPHA_VISIBLE = 1.0f
        /**
         * Fade-in duration in milliseconds (500 ms) for both the web view and the reload button.
         */
        private const val ANIMATION = 500L
    }
}
