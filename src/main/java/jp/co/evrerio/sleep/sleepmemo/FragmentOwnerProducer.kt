/*
 * Returns the same fragment it was built with each time it is invoked.
 */
package jp.co.evrerio.sleep.sleepmemo

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke() = fragment
}
