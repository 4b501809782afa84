/*
 * This is a launch screen that hands its startup to a SplashPresenter and waits for the presenter
 * to call onFinishSplashScreen. At that point it opens MainActivity and closes itself.
 */
package com.tordevo.kawasaki.rideology

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.tordevo.kawasaki.rideology.presentation.presenters.main.SplashPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.main.SplashPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity

class SplashActivity : AppCompatActivity(), SplashPresenterListener{

    companion object {

        private const val TAG = "SplashActivity"
    }
    private var mPresenter: SplashPresenter? = null

    private fun initPresenter() {
        Log.i(TAG, "initPresenter")
        // The activity passes itself as the SplashPresenterListener, which is how the presenter
        // later reaches onFinishSplashScreen.
        mPresenter = SplashPresenter(this)
    }

    override fun onFinishSplashScreen() {
        Log.i(TAG, "onFinishSplashScreen")
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // The activity finishes itself so that pressing back from MainActivity does not return to
        // the splash screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before onCreate is forwarded to it, so the safe call below
        // sends the callback to the presenter just created.
        initPresenter()
        mPresenter?.onCreate(savedInstanceState)
    }
}
