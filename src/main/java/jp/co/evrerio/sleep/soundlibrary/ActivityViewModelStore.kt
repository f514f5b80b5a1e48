package jp.co.evrerio.sleep.soundlibrary

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Returns the [ViewModelStore] of the activity hosting this fragment.
 */
val Fragment.activityViewModelStore: ViewModelStore
    get() = requireActivity().viewModelStore
