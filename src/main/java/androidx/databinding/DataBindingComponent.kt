package androidx.databinding

/**
 * The app's binding component, written by hand in place of the data-binding compiler's output;
 * the app's one binding needs no binding adapters, so it is empty.
 */
interface DataBindingComponent
