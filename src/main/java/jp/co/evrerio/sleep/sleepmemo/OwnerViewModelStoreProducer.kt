/*
 * Returns the ViewModelStore of whatever owner the producer yields, calling the producer anew on
 * each invoke.
 */
package jp.co.evrerio.sleep.sleepmemo

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
