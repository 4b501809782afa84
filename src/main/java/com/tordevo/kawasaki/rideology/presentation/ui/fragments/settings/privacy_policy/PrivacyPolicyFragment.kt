/*
 * Shows a privacy policy page in a WebView, together with a toolbar, a loading message, a progress
 * bar, a reload button and agree/disagree buttons. onStart builds the whole screen through
 * initUserInterface unless a page has already loaded. After that, the WebViewClient callbacks
 * decide the outcome: onReceivedError flags a main-frame failure, and onPageFinished then shows
 * either the reload button or the page. Acceptance is stored as a boolean in SharedPreferences,
 * and the agree/disagree buttons appear only while it is unset. Back, accept and decline go to the
 * listener given to setListener, and accept is reported only after openFromContactPage(true).
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.privacy_policy

import android.content.Context
import android.content.SharedPreferences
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
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.privacy_policy.PrivacyPolicyPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.privacy_policy.PrivacyPolicyPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener

class PrivacyPolicyFragment: Fragment(), ToolBarViewListener, PrivacyPolicyPresenterListener {

    companion object {
        private const val TAG = "PrivacyPolicyFragment"
        private const val ALPHA_INVISIBLE = 0f
        private const val ALPHA_VISIBLE = 1f
        private const val ANIMATION = 500L
        private const val PRIVACY_POLICY_URL = "https://www.policy-host.example/app/0001/privacy.html"
    }

    private var mListener: PrivacyPolicyFragmentListener? = null
    /**
     * True once a page finishes loading without a main-frame error. While it is set, onStart skips
     * rebuilding the screen; back, accept and decline clear it so the next start loads again.
     */
    private var mPageLoaded = false
    /**
     * Set by onReceivedError and read in onPageFinished, which WebView still calls after a failed
     * load. initWebSite resets it before every load.
     */
    private var mErrorLoading = false
    private var isOpenFromContactPage = false

    /**
     * The presenter gets this fragment as its listener, and onLoadUrl is the callback that puts a
     * URL it passes into the WebView.
     */
    private var mPresenter: PrivacyPolicyPresenter = PrivacyPolicyPresenter(this)

    // ***** LifeCycleViewFragment. ***** //

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        // A newly inflated view holds no page yet, so the flag is cleared to let onStart load it.
        mPageLoaded = false
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        // Returning to a started fragment with a loaded page keeps that page instead of reloading
        // it.
        if (!mPageLoaded) {
            initUserInterface()
        }
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")
        mPageLoaded = false
        onBackClicked()
    }

    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")

    }

    override fun onLoadUrl(url: String) {
        Log.i(TAG, "onLoadUrl: url= $url ")
        // Does nothing when the view has been destroyed.
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(url)
    }

    fun setListener(listener: PrivacyPolicyFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener

    }

    // ***** Public methods. ***** //

    fun reloadWebSite() {
        Log.i(TAG, "reloadWebSite")
        mPresenter.reloadWebSite()


    }

    // ***** Private methods. ***** //

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")

        // loadUrl inside initWebSite returns before the page arrives, so the steps after it set
        // the message, progress and buttons before any page callback runs.
        initToolBar()
        initWebSite()
        initMessage()
        initProgress()
        initReloadButton()
        initActionButtons()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setListener(this)
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setTitle("Privacy Policy")
        requireView().findViewById<ToolBarView>(R.id.tool_bar)?.setLeftButton(R.drawable.ic_back)
    }


    private fun initWebSite() {
        Log.i(TAG, "initWebSite")

        mErrorLoading = false
        // Hidden and fully transparent so that showWebView can fade it in from alpha 0.
        requireView().findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE
        requireView().findViewById<WebView>(R.id.webView)?.alpha = ALPHA_INVISIBLE
        requireView().findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                Log.i(TAG, "onPageFinished")
                // A load can finish after the view is gone; without this check the requireView
                // calls below would throw.
                if (this@PrivacyPolicyFragment.view == null) return

                requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
                // On failure the page stays hidden and only the reload button appears; on success
                // the page fades in and the action buttons may show.
                if (mErrorLoading) {
                    requireView().findViewById<TextView>(R.id.message)?.text = activity?.resources?.getText(R.string.webPageNotAvailable)
                    showReloadButton()
                    showActionButtons(View.INVISIBLE)
                } else {
                    showWebView()
                    mPageLoaded = true
                    showActionButtons(View.VISIBLE)
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)

                Log.e(TAG, "onReceivedError: ${error.description}")
                // Failures of subresources such as images are ignored, so they do not hide an
                // otherwise loaded page.
                if (request.isForMainFrame) {
                    mErrorLoading = true
                }
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                Log.i(TAG, "onReceivedHttpAuthRequest: host= $host")
                val policyUri = Uri.parse(PRIVACY_POLICY_URL)
                val pageUri = view?.url?.let { Uri.parse(it) }
                // Credentials are given only when the challenge comes from the policy URL's host
                // (case-insensitive) and the current page is https or not yet known. Every other
                // challenge is cancelled.
                if (host != null && host.equals(policyUri.host, ignoreCase = true)
                        && (pageUri == null || "https".equals(pageUri.scheme, ignoreCase = true))) {
                    handler?.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD")
                } else {
                    handler?.cancel()
                }
            }
        }

        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        // Downloads are only logged, and no file is fetched.
        requireView().findViewById<WebView>(R.id.webView)?.setDownloadListener { url, userAgent, disposition, mimetype, contentLength ->
            Log.i(TAG, "downloadListener: \nurl= $url, \nuserAgent= $userAgent, \ndisposition= $disposition,\nmimetype= $mimetype,\ncontentLength= $contentLength")
        }


        requireView().findViewById<WebView>(R.id.webView)?.loadUrl(PRIVACY_POLICY_URL)

    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")

        mListener?.onBackFromPrivacyPolicy()


    }

    private fun initMessage() {
        Log.i(TAG, "initMessage")
        requireView().findViewById<TextView>(R.id.message)?.text = activity?.resources?.getText(R.string.loading)
    }

    private fun initProgress() {
        Log.i(TAG, "initProgress")
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    private fun initReloadButton() {
        Log.i(TAG, "initReloadButton")

        // Starts hidden and transparent so showReloadButton can fade it in after an error.
        requireView().findViewById<Button>(R.id.reloadButton)?.visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.reloadButton)?.alpha = ALPHA_INVISIBLE
        requireView().findViewById<Button>(R.id.reloadButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Retry runs the full setup again, which clears the error flag, shows the progress
                // bar and reloads the policy URL.
                initUserInterface()
            }
        })
    }

    private fun initActionButtons() {

        // Kept hidden until onPageFinished decides, through showActionButtons, whether the user
        // still has to answer.
        requireView().findViewById<View>(R.id.privacyPolicyActions)?.visibility = View.INVISIBLE

        requireView().findViewById<Button>(R.id.btnAgreePrivacy)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                aceptPrivacyPolicy()
            }

        })
        requireView().findViewById<Button>(R.id.btnDisagreePrivacy)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                declinePrivacyPolicy()
            }

        })

    }

    private fun showWebView() {
        Log.i(TAG, "showWebView")

        if (requireView().findViewById<WebView>(R.id.webView) != null) {
            requireView().findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
            // Fades from the alpha 0 set in initWebSite up to 1 over 500 ms.
            requireView().findViewById<WebView>(R.id.webView)?.animate()?.alpha(ALPHA_VISIBLE)?.duration = ANIMATION
        }

    }

    private fun showReloadButton() {

        if (requireView().findViewById<Button>(R.id.reloadButton) != null) {
            requireView().findViewById<Button>(R.id.reloadButton)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.reloadButton)?.animate()?.alpha(ALPHA_VISIBLE)?.duration = ANIMATION
        }
    }

    private fun aceptPrivacyPolicy() {
        Log.i(TAG, "aceptPrivacyPolicy")

        // The file and the key share one name, and showActionButtons reads the same pair, so both
        // places must change together.
        val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("IS_PRIVACY_POLICY_ACCEPTED", Context.MODE_PRIVATE)
        val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean("IS_PRIVACY_POLICY_ACCEPTED", true)
        // apply writes to disk later but updates the in-memory value at once, so the
        // showActionButtons call below already sees true and hides the buttons.
        sharedPreferencesEditor.apply()

        mPageLoaded = false
        // Outside the contact flow the listener is not told, and the fragment simply stays open
        // with the buttons hidden.
        if (isOpenFromContactPage) {
            mListener?.onAcceptPrivacyPolicy()
        }
        showActionButtons(View.INVISIBLE)
    }

    private fun declinePrivacyPolicy() {
        Log.i(TAG, "declinePrivacyPolicy")

        mPageLoaded = false
        // Nothing is stored on decline, so the buttons appear again the next time the page loads.
        mListener?.onDeclinePrivacyPolicy()
    }

    private fun showActionButtons(show: Int) {
        Log.i(TAG, "showActionButtons")
        val sharedPreferencesPrivacyPolicyAccepted: SharedPreferences = requireContext().getSharedPreferences("IS_PRIVACY_POLICY_ACCEPTED", Context.MODE_PRIVATE)
        var isPrivacyPolicyAccepted = sharedPreferencesPrivacyPolicyAccepted.getBoolean("IS_PRIVACY_POLICY_ACCEPTED", false)
        // The bar is shown only when the caller asks for VISIBLE and nothing has been accepted
        // yet. For example, accepted=true with VISIBLE gives INVISIBLE, and accepted=false with
        // INVISIBLE also gives INVISIBLE.
        if (isPrivacyPolicyAccepted || show != View.VISIBLE) {
            requireView().findViewById<View>(R.id.privacyPolicyActions)?.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<View>(R.id.privacyPolicyActions)?.visibility = View.VISIBLE
        }
    }

    fun openFromContactPage(isFromContact: Boolean) {
        // Read only when agree is pressed, so it must be set before then to have any effect.
        isOpenFromContactPage = isFromContact
    }
}
