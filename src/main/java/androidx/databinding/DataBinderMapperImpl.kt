package androidx.databinding

import android.view.View
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.databinding.FragmentRecordingBinding

/**
 * The app's binder mapper that DataBindingUtil loads by this name, written by hand in place of the
 * data-binding compiler's output: the app binds one layout, fragment_recording.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.fragment_recording) FragmentRecordingBinding(view) else null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
