/*
 * Checks the settings tab with no bike connected: its web pages, the privacy agreement and the
 * contact form. Everything is done through SettingsPages, which starts the app on the settings
 * tab. No page touches the network. Instead, serve makes the WebViewClient report the last loaded
 * URL as finished, or as failed and then finished. Agreement with the privacy policy is read
 * straight from the shared preferences the app writes.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.domain.model.settings.SettingItem
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.contact.ContactFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.privacy_policy.PrivacyPolicyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On a phone's screen, where the settings list shows all its rows (as AppStart's screenshot). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SettingsPagesTest {

    /**
     * JUnit builds a new instance for each test, so every test starts the app afresh on the
     * settings list.
     */
    private val app = SettingsPages()

    /** Opens each web page as the settings tab does: its row, or for about the code that shows it. */
    private val pages = listOf<Pair<String, () -> Unit>>(
        "terms_and_conditions.html" to { app.tapRow(R.string.termsAndCondition) },
        "privacy.html" to { app.tapRow(R.string.privacyPolicy) },
        // the manual's host asks for the app's credentials, so its page loads over https only
        "https://app-content.example/rideology_the_app/0001/manual.html" to { app.tapRow(R.string.manual) },
        "http://www.google.com" to { app.tab.onItemClicked(SettingItem.ABOUT); app.idle() })

    /**
     * Only the view's own visibility is checked, unlike isShown, so a view under a hidden parent
     * still counts.
     */
    private fun shown(id: Int) = app.view<View>(id).visibility == View.VISIBLE

    /**
     * The preferences file and the key share one name, and the result is false when nothing is
     * stored.
     */
    private fun accepted() = app.main.getSharedPreferences("IS_PRIVACY_POLICY_ACCEPTED", Context.MODE_PRIVATE)
        .getBoolean("IS_PRIVACY_POLICY_ACCEPTED", false)

    @Test
    fun eachWebPageLoadsInItsWebViewAndGoesBack() {
        for ((url, open) in pages) {
            open()
            // The URL is matched by its end, so relative names such as privacy.html match whatever
            // base the page adds.
            assertTrue(url, app.web.url!!.endsWith(url))
            assertEquals(app.string(R.string.loading), app.text(R.id.message))
            assertTrue(shown(R.id.progress) && !shown(R.id.webView) && !shown(R.id.reloadButton))
            app.serve()
            assertTrue(url, !shown(R.id.progress) && shown(R.id.webView))
            // Back leads to the settings list, and each pass of the loop starts from there.
            app.back()
            assertTrue(app.page is SettingsFragment)
        }
    }

    @Test
    fun aPageThatFailsOffersReloadWhichLoadsItAgain() {
        for ((url, open) in pages) {
            open()
            // The error comes before onPageFinished, so the page has to keep its error state even
            // after the finish callback.
            app.serve(error = true)
            assertEquals(app.string(R.string.webPageNotAvailable), app.text(R.id.message))
            assertTrue(url, shown(R.id.reloadButton) && !shown(R.id.progress) && !shown(R.id.webView))
            // tapLoading clears the last URL first, so a reload that loads nothing gives null and
            // fails here.
            assertTrue(url, app.tapLoading(R.id.reloadButton)!!.endsWith(url))
            assertEquals(app.string(R.string.loading), app.text(R.id.message))
            app.serve()
            assertTrue(url, shown(R.id.webView) && !shown(R.id.reloadButton))
            app.back()
        }
    }

    @Test
    fun privacyPolicyAgreementIsKept() {
        app.tapRow(R.string.privacyPolicy)
        app.serve()
        app.tap(R.id.btnAgreePrivacy)
        // After agreeing, the privacy page stays open with its agree and disagree buttons hidden.
        assertTrue(accepted() && app.page is PrivacyPolicyFragment && !shown(R.id.privacyPolicyActions))
        app.back()
        app.tapRow(R.string.privacyPolicy)
        app.serve()
        assertFalse(shown(R.id.privacyPolicyActions))
        app.back()
        app.tapRow(R.string.contact)
        // Once agreement is stored, the contact row opens the form directly.
        assertTrue(app.page is ContactFragment)
    }

    @Test
    fun contactSendsTheChosenDetailsByMail() {
        app.tapRow(R.string.contact)
        // The privacy page comes first on the way to the form, so it must be served and agreed to.
        app.serve()
        app.tap(R.id.btnAgreePrivacy)
        assertTrue(app.page is ContactFragment)
        assertFalse(app.view<View>(R.id.sendButton).isEnabled)

        // The numbers are positions on each wheel, and the assertion below checks which entries
        // they land on.
        app.pick(R.id.selectCountry, 32)
        app.pick(R.id.vehicleModel, 3)
        app.pick(R.id.bikeYear, 5)
        app.tap(R.id.checkboxSuggestion)
        assertEquals(listOf("Germany", "Z900", "2024"), listOf(R.id.selectCountry, R.id.vehicleModel, R.id.bikeYear).map(app::text))
        app.tap(R.id.sendButton)
        // The send button asks for confirmation first, and OK starts the mail chooser.
        app.answer()

        val chooser = shadowOf(app.main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.size)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        for (line in listOf("Type: Suggestion to improve", "Country: Germany", "OS: Android-${Build.VERSION.SDK_INT}",
                "Phone model: ${Build.MODEL}", "App name: ${app.string(R.string.app_name)}", "App version: 10.13",
                "Bike model: Z900", "Bike year: 2024"))
            // Each line must end in a newline, so a whole line is matched: "Bike year: 20245"
            // would not pass for "Bike year: 2024".
            assertTrue(line, body.contains(line + "\n"))
    }

    @Test
    fun contactWaitsWhileThePrivacyPolicyIsDeclined() {
        app.tapRow(R.string.contact)
        // Without stored agreement, the contact row leads to the privacy page instead of the form.
        assertTrue(app.page is PrivacyPolicyFragment)
        app.serve()
        app.tap(R.id.btnDisagreePrivacy)
        assertTrue(app.page is SettingsFragment)
        assertFalse(accepted())
        app.tapRow(R.string.contact)
        assertTrue(app.page is PrivacyPolicyFragment)
    }
}
