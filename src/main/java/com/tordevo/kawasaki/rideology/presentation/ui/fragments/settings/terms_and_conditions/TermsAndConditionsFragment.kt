/*
 * Shows a fixed terms page in a WebView and lets the user retry when the main page fails to load.
 * initUserInterface resets the toolbar, web view, message, progress bar and reload button, and
 * then starts the load. The WebViewClient callbacks then record a main-frame error in
 * mErrorLoading and, in onPageFinished, either fade the page in or show an error message and the
 * reload button. mPageLoaded is set only after a load with no error, and onResume rebuilds
 * everything while it is false.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.terms_and_conditions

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
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.terms_and_conditions.TermsAndConditionsPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.terms_and_conditions.TermsAndConditionsPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener

class TermsAndConditionsFragment : Fragment(), ToolBarViewListener, TermsAndConditionsPresenterListener {


    /**
     * The presenter gets this fragment as its listener, so its callbacks, such as onLoadUrl,
     * arrive here.
     */
    private val mPresenter = TermsAndConditionsPresenter(this)

    private var mListener: TermsAndConditionsFragmentListener? = null

    /**
     * Set only by main-frame errors in onReceivedError, cleared at the start of each load, and
     * read in onPageFinished to pick the error or success path.
     */
    private var mErrorLoading: Boolean = false
    /**
     * Cleared on each new view and on back navigation, so the next onResume loads the page again.
     */
    private var mPageLoaded : Boolean = false

    companion object {
        private const val TAG = "TermsAndConditionsFrg"
        private const val ALPHA_INVISIBLE = 0f
        private const val ALPHA_VISIBLE = 1f
        /**
         * Fade duration in milliseconds for the web view and the reload button.
         */
        private const val ANIMATION = 500L
        private const val TERMS_URL = "https://www.vendor-portal.example/the_app/0001/terms_and_conditions.html"
    }

    override fun onCreateView (
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.i(TAG, "onCreateView")
        mPageLoaded = false
        return inflater.inflate (
            R.layout.terms_and_conditions_fragment,
            container,
            false
        )
    }

    override fun onResume() {

        super.onResume()

        // If an earlier load failed or never finished, returning to the fragment retries the whole
        // setup.
        if (!mPageLoaded)
            initUserInterface()
    }

    override fun onLeftClicked() {
        // Clearing mPageLoaded makes the page reload if this fragment is resumed again; with no
        // listener set, nothing else happens.
        Log.i(TAG, "onLeftClicked")
        mPageLoaded = false
        mListener?.onBackFromTermsAndConditions()
    }

    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
    }

    override fun onLoadUrl(url: String) {

        Log.i(TAG, "onLoadUrl: url= $url")

        // Does nothing while the fragment has no view.
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    fun setListener(listener: TermsAndConditionsFragmentListener) {
        Log.i(TAG, "setListner")
        mListener = listener
    }

    fun reloadWebSite() {
        Log.i(TAG, "reloadWebSite")
        // Delegates to the presenter, which can answer through onLoadUrl.
        mPresenter.reloadWebSite()
    }

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")

        // loadUrl returns before the page finishes, so the later steps set the loading state
        // before onPageFinished replaces it.
        initToolBar()
        initWebSite()
        initMessage()
        initProgress()
        initReloadButton()
    }

    private fun initToolBar() {

        Log.i(TAG, "initToolBar")

        view?.findViewById<ToolBarView>(R.id.tool_bar)?.setListener(this)

        view?.findViewById<ToolBarView>(R.id.tool_bar)?.setTitle("Terms & Conditions")
        view?.findViewById<ToolBarView>(R.id.tool_bar)?.setLeftButton(R.drawable.ic_back)
    }

    private fun initWebSite() {

        Log.i(TAG, "initWebView")

        // Reset on each attempt, so an earlier failure does not mark a retry as failed.
        mErrorLoading = false

        // Starts hidden and fully transparent, so showWebView can fade it in from alpha 0.
        view?.findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE
        view?.findViewById<WebView>(R.id.webView)?.alpha = ALPHA_INVISIBLE

        view?.findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)

                Log.i(TAG, "onPageFinished")

                // The progress bar is hidden on both outcomes.
                this@TermsAndConditionsFragment.view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE

                if (mErrorLoading) {

                    this@TermsAndConditionsFragment.view?.findViewById<TextView>(R.id.message)?.apply {
                        text = activity?.resources?.getText(R.string.webPageNotAvailable)
                    }

                    showReloadButton()

                } else {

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

                // Errors for subresources such as images or scripts are ignored; only a failing
                // top-level page counts as a failed load.
                if (request?.isForMainFrame == true)
                    mErrorLoading = true
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {

                Log.i(TAG, "onReceivedHttpAuthRequest: host= $host")

                val currentUri = view?.url?.let { Uri.parse(it) }
                val termsHost = Uri.parse(TERMS_URL).host

                // Credentials are given only when the challenging host and the current page's host
                // both match the terms host and the page is HTTPS. A null current URL, or a
                // challenge from any other host, leads to cancel.
                if (host != null && host.equals(termsHost, ignoreCase = true) &&
                    currentUri?.scheme.equals("https", ignoreCase = true) &&
                    currentUri?.host.equals(termsHost, ignoreCase = true)) {
                    handler?.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
                } else {
                    handler?.cancel()
                }

            }
        }

        view?.findViewById<WebView>(R.id.webView)?.let { webView ->

            webView.settings?.javaScriptEnabled = true
        }

        // The download listener only logs the request and starts no download.
        view?.findViewById<WebView>(R.id.webView)?.let { webView ->
            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->

                Log.i(
                    TAG, "downloadListener: \nurl= $url, \nuserAgent= $userAgent, " +
                            "\ndisposition= $contentDisposition,\nmimetype= $mimetype,\ncontentLength= $contentLength")
            }
        }

        view?.findViewById<WebView>(R.id.webView)?.loadUrl(TERMS_URL)
    }

    private fun initMessage() {


        Log.i(TAG, "initMessage")

        // Shows the loading text; onPageFinished replaces it only on failure.
        view?.findViewById<TextView>(R.id.message)?.apply {
            text = activity?.resources?.getText(R.string.loading)
        }
    }

    private fun initProgress() {

        Log.i(TAG, "initProgress")

        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    private fun initReloadButton() {

        Log.i(TAG, "initReloadButton")

        view?.findViewById<Button>(R.id.reloadButton)?.visibility = View.INVISIBLE
        view?.findViewById<Button>(R.id.reloadButton)?.alpha = ALPHA_INVISIBLE

        view?.findViewById<Button>(R.id.reloadButton)?.setOnClickListener {

            // Retrying reruns the full setup, which clears mErrorLoading and starts a fresh load.
            initUserInterface()
        }
    }

    private fun showWebView() {
        Log.i(TAG, "showWebView")

        if (view?.findViewById<WebView>(R.id.webView) != null)

            view?.findViewById<WebView>(R.id.webView)?.apply {
                visibility = View.VISIBLE
                // Fades from alpha 0 to 1 over ANIMATION milliseconds.
                animate().alpha(ALPHA_VISIBLE).duration = ANIMATION
            }
    }

    private fun showReloadButton() {

        if (view?.findViewById<Button>(R.id.reloadButton) != null)

            view?.findViewById<Button>(R.id.reloadButton)?.apply {
                visibility = View.VISIBLE
                animate().alpha(ALPHA_VISIBLE).duration = ANIMATION
            }
    }
}
