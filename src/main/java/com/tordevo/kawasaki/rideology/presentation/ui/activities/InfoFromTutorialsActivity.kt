/*
 * Entry screen on the tutorials path. Its start button opens the clear-devices tutorial with the
 * flag left at its default of false, so that tutorial ends on DoneFromTutorialsActivity. It then
 * finishes itself, so Back from the tutorial's first page skips this screen.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tordevo.kawasaki.rideology.R

class InfoFromTutorialsActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, InfoFromTutorialsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.info_from_tutorials_activity)

        findViewById<Button>(R.id.btnStart).setOnClickListener {
            startActivity(ClearDevicesTutorialActivity.newIntent(this))
            finish()
        }
    }
}
