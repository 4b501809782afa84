/*
 * Entry screen for the rename tutorial. Its start button opens RenameTutorialActivity and then
 * finishes this screen, so it does not stay in the back stack below the tutorial.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tordevo.kawasaki.rideology.R

class RenameFromTutorialsActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RenameFromTutorialsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rename_from_tutorials_activity)

        findViewById<Button>(R.id.btnStart).setOnClickListener {
            // Unlike the clear-devices path, no flag is passed, so the tutorial gets no
            // information about how it was reached.
            startActivity(RenameTutorialActivity.newIntent(this))
            finish()
        }
    }
}
