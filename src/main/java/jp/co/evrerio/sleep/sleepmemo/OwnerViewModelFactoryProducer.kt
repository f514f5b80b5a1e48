/*
 * Picks the ViewModel factory for a lazily supplied owner: the owner's own default factory when it
 * provides one, otherwise the fragment's default factory.
 */
package jp.co.evrerio.sleep.sleepmemo

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelFactoryProducer(
        private val ownerProducer: () -> ViewModelStoreOwner,
        private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is fetched on every invoke, so the result follows whatever owner the producer
        // currently returns.
        val owner = ownerProducer()
        val defaultFactory =
                if (owner is HasDefaultViewModelProviderFactory)
                    owner.defaultViewModelProviderFactory
                else fragment.defaultViewModelProviderFactory
        return defaultFactory
    }
}
