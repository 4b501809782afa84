package com.tordevo.kawasaki.rideology.presentation.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Instances are made only through newInstance, and the layout id is held in a field rather than in
 * the arguments bundle.
 */
class RenameFragment private constructor(resource: Int) : Fragment() {

    private var resource: Int? = resource

    companion object {
        fun newInstance(resource: Int): RenameFragment {
            return RenameFragment(resource)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This copies the field into a local so the null check smart-casts the mutable property.
        val resource = this.resource
        if(resource!=null){
            return inflater.inflate(resource, container, false)
        }else{
            // With no layout id, the fragment has no view.
            return null
        }
    }

}
