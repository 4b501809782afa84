/*
 * Receives clicks from ToolBarView's left and right action areas while those areas are enabled.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.main

interface ToolBarViewListener {

    fun onLeftClicked()
    fun onRightClicked()

}
