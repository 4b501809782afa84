package com.tordevo.kawasaki.rideology.presentation.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Instances are made through newInstance, which keeps the layout id in the arguments bundle, so a
 * fragment that the system recreates keeps it.
 */
class RenameFragment : Fragment() {

    private val resource: Int?
        get() = arguments?.getInt(RESOURCE)

    companion object {
        private const val RESOURCE = "resource"

        fun newInstance(resource: Int): RenameFragment {
            return RenameFragment().apply { arguments = Bundle().apply { putInt(RESOURCE, resource) } }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This copies the property into a local so the null check smart-casts it.
        val resource = this.resource
        if(resource!=null){
            return inflater.inflate(resource, container, false)
        }else{
            // With no layout id, the fragment has no view.
            return null
        }
    }

}
