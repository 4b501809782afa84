/*
 * Shows the manual page in a web view with a toolbar titled FAQ, a loading message, a progress
 * indicator and a reload button. onStart builds the screen unless mPageLoaded is set. The
 * WebViewClient flags main-frame errors, answers HTTP authentication for the manual's host, and
 * when loading ends either fades the page in or shows the not-available message with a reload
 * button that reruns the setup. Back presses clear mPageLoaded and go to the
 * ManualFragmentListener set through setListener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.manual

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.manual.ManualPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.manual.ManualPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener
import kotlinx.android.synthetic.main.manual_fragment.view.*

class ManualFragment : Fragment(), ToolBarViewListener, ManualPresenterListener {
    // Creates a presenter wired to this fragment and clears mPageLoaded, so a newly created view
    // always loads the manual on its first onStart.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")

        mPresenter = ManualPresenter()
        mPresenter?.let {
            it.setListener(this)
        }

        mPageLoaded = false

        return inflater.inflate(R.layout.manual_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()

        // Skips the rebuild once the manual has loaded, so restarting the same view keeps the
        // displayed page.
        if (!mPageLoaded) {
            initUserInterface()
        }
    }

    // Only logs; nothing here depends on the resumed state.
    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")

        // Cleared before leaving so the next start of this instance loads the manual again.
        mPageLoaded = false
        onBackClicked()
    }

    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
    }

    // Without a listener, onBackClicked does nothing.
    fun setListener(listener: ManualFragmentListener) {
        Log.i(TAG, "setListener")

        mListener = listener
    }

    /******************************************************
     * INITIALIZATION
     ******************************************************/

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")

        // Shared by first start and the reload button; each step restores its view to the loading
        // state before the page is requested.
        initToolBar()
        initWebSite()
        initMessage()
        initProgress()
        initReloadButton()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")

        // The left button shows a back icon, and its click arrives in onLeftClicked.
        requireView().tool_bar.setListener(this)
        requireView().tool_bar.setTitle("FAQ")
        requireView().tool_bar.setLeftButton(R.drawable.ic_back)
    }

    private fun initWebSite() {
        Log.i(TAG, "initWebSite")

        // Reset per load; set by onReceivedError and read in onPageFinished to choose what is
        // shown.
        mErrorLoading = false

        requireView().webView?.let {
            it.isInvisible = true
        }

        requireView().webView?.let {
            // Zero alpha lets showWebView fade the page in from fully transparent.
            it.alpha = ALPHA_INVISIBLE
        }

        requireView().webView?.let {
            it.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    Log.i(TAG, "onPageFinished")

                    // The load may finish after the view is destroyed; requireView() would throw
                    // then, so the callback returns early.
                    if (this@ManualFragment.view == null) return

                    requireView().progress?.let {
                        it.isInvisible = true
                    }

                    // On error mPageLoaded stays false, so a later onStart or the reload button
                    // retries the load.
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

                    Log.e(TAG, "onReceivedError: ")

                    // Only errors known to be for the main frame count: a null request or a failed
                    // subresource leaves the flag false, so the page is still faded in.
                    if (request?.isForMainFrame == true) {
                        mErrorLoading = true
                    }
                }

                // Answers HTTP authentication from the manual's host with fixed credentials
                override fun onReceivedHttpAuthRequest(
                    view: WebView?,
                    handler: HttpAuthHandler?,
                    host: String?,
                    realm: String?
                ) {
                    Log.i(TAG, "onReceivedHttpAuthRequest: host= " + host)
                    // The expected host is parsed from MANUAL_URL and compared ignoring case. If
                    // either host is null or they differ, the challenge goes to the default
                    // WebViewClient handling, so the credentials are given only to the manual's
                    // host.
                    val manualHost = Uri.parse(MANUAL_URL).host
                    if (host != null && manualHost != null && host.equals(manualHost, ignoreCase = true)) {
                        handler?.proceed("<HTTP_AUTH_USER>", "<HTTP_AUTH_PASSWORD>")
                    }
                    else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm)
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
                // Downloads are only logged; nothing is fetched.
                it.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    Log.i(TAG, "downloadListener: \nurl= " + url + ", \nuserAgent= " + userAgent + ", \ndisposition= " + contentDisposition + ",\nmimetype= " + mimetype + ",\ncontentLength= " + contentLength)
                }
        }

        requireView().webView?.let {
            // The result is reported asynchronously through the client installed above.
            it.loadUrl(MANUAL_URL)
        }
    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")

        // Null-safe: without a listener the back press has no effect.
        mListener?.onBackFromManual()
    }

    private fun initMessage() {
        Log.i(TAG, "initMessage")

        requireView().message?.let {
            // With no attached activity the text becomes null and the message is empty.
            it.text = activity?.resources?.getText(R.string.loading)
        }
    }

    private fun initProgress() {
        Log.i(TAG, "initProgress")

        requireView().progress?.let {
            it.isVisible = true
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
            it.setOnClickListener {
                // A retry repeats the full setup, resetting mErrorLoading and loading MANUAL_URL
                // again with a new client.
                initUserInterface()
            }
        }
    }

    private fun showWebView() {
        Log.i(TAG, "showWebView")

        requireView().webView?.let {
            // Made visible first, then faded from 0 to ALPHA_VISIBLE over ANIMATION milliseconds.
            it.isVisible = true

            it.animate().apply {
                this.alpha(ALPHA_VISIBLE)
                duration = ANIMATION
            }
        }
    }

    private fun showReloadButton() {
        requireView().reloadButton?.let {
            // Fades in from the zero alpha set in initReloadButton.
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

    private var mPresenter: ManualPresenter? = null
    private var mListener: ManualFragmentListener? = null

    // True only after the manual loaded without a main-frame error; it gates the rebuild in
    // onStart.
    private var mPageLoaded = false
    // Per-load error flag shared between onReceivedError and onPageFinished.
    private var mErrorLoading = false

    /******************************************************
     * STATIC
     ******************************************************/

    companion object {
        private const val TAG = "ManualFragment"
        /**
         * Page loaded into the web view; its host also decides which authentication challenges
         * receive credentials.
         */
        private const val MANUAL_URL = "https://app-content.example/rideology_the_app/0001/manual.html"
        private const val ALPHA_INVISIBLE = 0.0f
        private const val ALPHA_VISIBLE = 1.0f
        /**
         * Fade-in duration in milliseconds for the web view and the reload button.
         */
        private const val ANIMATION = 500L
    }
}
