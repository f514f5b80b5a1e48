/*
 * Lets the user pick preset sleep-memo titles to add to the stored master list. The presets come
 * from an activity-scoped shared view model. They are wrapped as unselected rows, with a
 * null-title footer row appended last, and held in the fragment view model's LiveData, which
 * drives the ListView adapter. Tapping a row toggles it, with a cap so that selected rows plus
 * existing master entries never exceed 120. Done inserts the selected titles into the database,
 * stamps the master timestamp, notifies the shared view model and pops the back stack.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepMemoPresetBinding
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SleepMemoUtil

class SleepMemoPresetFragment : Fragment() {

    private var _binding: FragmentSleepMemoPresetBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: SleepMemoPresetViewModel by viewModels()
    private val sleepMemoSharedViewModel: SleepMemoSharedViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSleepMemoPresetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null preset list from the shared view model yields an empty list here.
        val list = ArrayList<SleepMemoSelectPresetData>().apply {
            sleepMemoSharedViewModel.unselectedPresets?.forEach {
                this.add(SleepMemoSelectPresetData(it, false))
            }
        }

        // With nothing to offer, the screen is popped, but the setup below still runs for the
        // current view.
        if (list.isEmpty()) {
            activity?.supportFragmentManager?.popBackStack()
        }

        // Loads the master list before any row tap, because the tap handler's 120 cap depends on
        // its size.
        viewModel.getMasterList(requireContext())
        // The footer row is always last, and both the adapter and the click handler identify it by
        // that position.
        list.add(SleepMemoSelectPresetData(null, false))
        viewModel.listLiveData.value = list

        binding.btnDone.setOnClickListener {
            if (CommonUtil.oneClickEvent()) {
                val newList = ArrayList<String>().apply {
                    viewModel.listLiveData.value?.forEach {
                        // Skips unselected rows and the footer, whose title is null.
                        if (it.isSelected && it.title != null) {
                            this.add(it.title!!)
                        }
                    }
                }
                // With nothing selected there is no insert, timestamp or shared update, but the
                // screen still closes.
                if (newList.isNotEmpty()) {
                    // Uses the same lock as getMasterList, so reads and inserts of the master
                    // table do not interleave.
                    synchronized(SleepDataDatabase.lock_obj) {
                        SleepDataDatabase(requireContext()).apply {
                            newList.forEach {
                                this.insertSleepMemoMaster(it)
                            }
                        }
                    }

                    SleepMemoUtil.setSleepMemoMasterTimestamp(
                        requireContext(),
                        CommonUtil.getCurrentTimeMillis(requireContext())
                    )

                    // Runs only after every insert and the timestamp write have finished.
                    sleepMemoSharedViewModel.updateEdit()
                    sleepMemoSharedViewModel.updateSelect()
                }
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        binding.listView.setOnItemClickListener { _, _, position: Int, _ ->
            val list = viewModel.listLiveData.value
            list?.let {
                // Taps on the footer position are ignored.
                if (CommonUtil.oneClickEvent() && position != list.size - 1) {
                    val selectedCount = it.count { data -> data.isSelected }
                    val masterCount = viewModel.masterList.size
                    // Example: with 118 master entries and 2 rows selected, the sum is 120, so
                    // tapping a third unselected row returns early. Deselecting a row is still
                    // allowed.
                    if (selectedCount + masterCount >= 120 && !list[position].isSelected) {
                        return@setOnItemClickListener
                    }
                    // Mutates the row in place and reassigns the same list, which fires the
                    // observer below.
                    list[position].isSelected = !list[position].isSelected
                    viewModel.listLiveData.value = list
                }
            }
        }

        // The adapter is built once around this same list instance, so later emissions only need
        // notifyDataSetChanged to redraw the mutated rows.
        viewModel.listLiveData.observe(viewLifecycleOwner) {
            if (binding.listView.adapter == null) {
                binding.listView.adapter = SleepMemoPresetListAdapter(requireContext(), it)
            } else {
                (binding.listView.adapter as SleepMemoPresetListAdapter).notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Resource 0 is passed because getView inflates its own layout.
     */
    private class SleepMemoPresetListAdapter(
        context: Context,
        presetList: ArrayList<SleepMemoSelectPresetData>
    ) : ArrayAdapter<SleepMemoSelectPresetData>(
        context, 0, presetList
    ) {

        private val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var cView = convertView
            val holder: ViewHolder?

            if (null == cView) {

                holder = ViewHolder()
                cView = inflater.inflate(R.layout.list_sleep_memo_select_preset_item, parent, false)
                if (cView != null) {
                    holder.main = cView.findViewById(R.id.main)
                    holder.title = cView.findViewById(R.id.listTitle)
                    holder.footer = cView.findViewById(R.id.footer)
                    holder.iconOn = cView.findViewById(R.id.iconOn)
                    holder.iconOff = cView.findViewById(R.id.iconOff)
                    cView.tag = holder
                }
            } else {
                holder = cView.tag as ViewHolder
            }

            // The last position renders the footer layout and hides the item layout.
            if (position == count - 1) {
                // footer
                cView?.isClickable = true
                holder?.main?.visibility = View.GONE
                holder?.footer?.visibility = View.VISIBLE
            } else {
                cView?.isClickable = false
                holder?.main?.visibility = View.VISIBLE
                holder?.footer?.visibility = View.GONE

                val data = getItem(position)
                if (data != null) {
                    holder?.title?.text = data.title
                    holder?.iconOn?.visibility = if (data.isSelected) View.VISIBLE else View.GONE
                    holder?.iconOff?.visibility = if (data.isSelected) View.GONE else View.VISIBLE
                }
            }

            return cView!!
        }

        inner class ViewHolder {
            var main: View? = null
            var title: TextView? = null
            var footer: View? = null
            var iconOn: View? = null
            var iconOff: View? = null
        }
    }

    /**
     * A null title marks the footer row.
     */
    data class SleepMemoSelectPresetData(var title: String?, var isSelected: Boolean)

    class SleepMemoPresetViewModel : ViewModel() {
        var listLiveData = MutableLiveData<ArrayList<SleepMemoSelectPresetData>>()
        var masterList: ArrayList<SleepMemoMaster> = ArrayList()

        /**
         * Replaces masterList with the current rows from the database, read under the shared
         * database lock.
         */
        fun getMasterList(context: Context) {
            synchronized(SleepDataDatabase.lock_obj) {
                val db = SleepDataDatabase(context)
                masterList = db.sleepMemoMaster
            }
        }
    }
}
