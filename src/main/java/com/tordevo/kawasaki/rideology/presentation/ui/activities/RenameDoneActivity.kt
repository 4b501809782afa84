/*
 * Final screen of the rename flow, shown with the rename-done layout. Its only button finishes it
 * and returns to whatever activity lies beneath in the back stack.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tordevo.kawasaki.rideology.R

class RenameDoneActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RenameDoneActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rename_done_from_tutorials_activity)

        // Nothing is saved or passed back on exit; the activity simply closes.
        findViewById<Button>(R.id.btnExit).setOnClickListener {
            finish()
        }
    }
}
