package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The settings tab as a user reaches it: the app started, the phone's Bluetooth on, no bike. */
class SettingsPages {
    val main: MainActivity
    val tab: SettingsContainerFragment

    init {
        AppRun.bluetooth(null)
        main = AppRun.start().get()
        val pager = AppRun.tab(main, R.id.nav_settings) as ViewPager
        tab = (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem) as SettingsContainerFragment
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen the tab shows now. */
    val page: Fragment get() = tab.childFragmentManager.findFragmentById(R.id.fragmentContainer)!!

    fun <T : View> view(id: Int): T = page.requireView().findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun string(res: Int): String = main.getString(res)

    /** Taps the settings row titled [title], scrolling the list to it. */
    fun tapRow(title: Int) {
        val list = view<RecyclerView>(R.id.recyclerView)
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { position ->
            list.scrollToPosition(position)
            idle()
            list.findViewHolderForAdapterPosition(position)?.itemView?.takeIf {
                it.findViewById<TextView>(R.id.title)?.text == string(title)
            }
        }
        row.findViewById<View>(R.id.cardView).performClick()
        idle()
    }

    /** Taps the view [id], which a user can do only while it is shown and enabled. */
    fun tap(id: Int) {
        val view = view<View>(id)
        check(view.isShown && view.isEnabled) { "${view.resources.getResourceEntryName(id)} can't be tapped" }
        view.performClick()
        idle()
    }

    /** The toolbar's back arrow. */
    fun back() = tap(R.id.action_left)

    val web: WebView get() = view(R.id.webView)

    /** Taps [id] and gives the URL the page's WebView was asked to load by it, if any. */
    fun tapLoading(id: Int): String? {
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null)
        tap(id)
        return shadowOf(web).lastLoadedUrl
    }

    /** The page's server answers: the page loads, or fails ([error]), as the WebView reports it. */
    fun serve(error: Boolean = false) {
        val client = shadowOf(web).webViewClient
        val url = shadowOf(web).lastLoadedUrl
        if (error) client.onReceivedError(web, Request(url), Failure)
        client.onPageFinished(web, url)
        idle()
    }

    private class Request(private val url: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private object Failure : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    /** Opens a picker by tapping [field], turns its wheel to [index] and closes it with back. */
    fun pick(field: Int, index: Int) {
        tap(field)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val wheel = dialog.findViewById<NumberPicker>(R.id.picker)
        // where a fling or a drag of the wheel settles
        ReflectionHelpers.callInstanceMethod<Unit>(wheel, "setValueInternal",
            ClassParameter.from(Int::class.java, index), ClassParameter.from(Boolean::class.java, true))
        dialog.onBackPressed()
        idle()
    }

    /** Taps OK in the dialog shown last. */
    fun answer() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
}
