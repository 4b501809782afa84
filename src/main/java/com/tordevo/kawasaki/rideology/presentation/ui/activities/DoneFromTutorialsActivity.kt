/*
 * Completion screen for the tutorial when it was started without the from-pairing flag. Its single
 * exit button finishes it, which reveals the activity beneath. That is not the tutorial, because
 * the tutorial finished itself when it launched this screen.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tordevo.kawasaki.rideology.R

class DoneFromTutorialsActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, DoneFromTutorialsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.done_from_tutorials_activity)

        findViewById<Button>(R.id.btnExit).setOnClickListener {
            finish()
        }
    }
}
