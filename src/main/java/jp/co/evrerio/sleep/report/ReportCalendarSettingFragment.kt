/*
 * Shows a list of report calendar setting options, sleep or snore, and hands the chosen option
 * index back to the parent fragment. The arguments "type", "isSleep" and "settingIconNo" fill the
 * view model first. setListData then builds the option strings plus one empty footer entry, and
 * the LiveData observer wraps them in the private adapter. Tapping a row other than the footer or
 * the current selection sends isSleep, the row position as "type" and settingIconNo under the
 * result key "reportCalendarSetting", then pops the back stack. When arguments are present, the
 * main tab is hidden, and onDestroyView shows it again.
 */
package jp.co.evrerio.sleep.report

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentReportCalendarSettingBinding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.util.CommonUtil

class ReportCalendarSettingFragment : Fragment() {
    private var _binding: FragmentReportCalendarSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel: ReportCalendarSettingViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        _binding = FragmentReportCalendarSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments there is nothing to pick from, so the fragment removes itself before
        // touching the tab or the view model.
        if (arguments == null) {
            activity?.supportFragmentManager?.popBackStack()
            return
        }

        (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.GONE

        // Missing keys fall back to type 0 and isSleep false, so absent arguments give the snore
        // list even though the view model field starts as true.
        viewModel.selectedType = requireArguments().getInt("type", 0)
        viewModel.isSleep = requireArguments().getBoolean("isSleep", false)
        viewModel.settingIconNo = requireArguments().getInt("settingIconNo", 0)

        binding.btnCancel.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        // Must follow the isSleep assignment, because the string array is chosen from it;
        // postValue delivers the list to the observer later on the main thread.
        viewModel.setListData(requireContext())

        binding.listView.setOnItemClickListener { _, _, position, _ ->
            viewModel.listLiveData.value?.also { list ->
                // The last row is the footer; the already selected row changes nothing
                if (!CommonUtil.oneClickEvent() || position == list.size - 1 || position == viewModel.selectedType) {
                    return@setOnItemClickListener
                }

                // Position is the index into the settings array, because the footer is appended
                // after every setting.
                val result = bundleOf("isSleep" to viewModel.isSleep,
                        "type" to position,
                        "settingIconNo" to viewModel.settingIconNo)
                parentFragmentManager.setFragmentResult("reportCalendarSetting", result)
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        viewModel.listLiveData.observe(viewLifecycleOwner) {
            // The adapter is built once with the selectedType current at that moment; later
            // emissions only trigger notifyDataSetChanged.
            if (binding.listView.adapter == null) {
                binding.listView.adapter = ReportCalendarSelectListAdapter(requireContext(), it, viewModel.selectedType)
            } else {
                (binding.listView.adapter as ReportCalendarSelectListAdapter).notifyDataSetChanged()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after the view is destroyed.
        _binding = null
        (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.VISIBLE
    }

    /**
     * Resource id 0 is passed because getView inflates and fills its own row layout instead of
     * relying on ArrayAdapter's default.
     */
    private class ReportCalendarSelectListAdapter(context: Context, list: List<String>, val selectedType:Int) : ArrayAdapter<String>(context, 0, list) {

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var finalConvertView = convertView
            val holder: ViewHolder
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only for
            // freshly inflated rows.
            if (finalConvertView == null) {
                holder = ViewHolder()

                finalConvertView = inflater.inflate(R.layout.list_sleep_memo_select_item, parent, false)
                finalConvertView?.apply {
                    holder.main = findViewById(R.id.main)
                    holder.check = findViewById(R.id.listCheck)
                    holder.title = findViewById(R.id.listTitle)
                    holder.footer = findViewById(R.id.footer)
                    holder.divider = findViewById(R.id.divider)
                    tag = holder
                }
            } else {
                holder = finalConvertView.tag as ViewHolder
            }
            // The last position is the footer: with three setting strings, count is 4 and position
            // 3 shows only the footer.
            if (position == count - 1) {
                finalConvertView?.isClickable = true
                holder.main?.visibility = View.GONE
                holder.footer?.visibility = View.VISIBLE
                holder.divider?.visibility = View.GONE
            } else {
                finalConvertView?.isClickable = false
                holder.main?.visibility = View.VISIBLE
                holder.footer?.visibility = View.GONE
                holder.divider?.visibility = View.VISIBLE
                holder.title?.text = getItem(position)
                // INVISIBLE rather than GONE keeps the check's space, so titles stay aligned
                // whether or not a row is selected.
                holder.check?.visibility = if (position == selectedType) View.VISIBLE else View. INVISIBLE
            }
            return finalConvertView!!
        }

        inner class ViewHolder {
            var main: View? = null
            var check: ImageView? = null
            var title: TextView? = null
            var footer: View? = null
            var divider: View? = null
        }

    }

    /**
     * Held by viewModels(), so these fields outlive view recreation while the fragment exists.
     */
    class ReportCalendarSettingViewModel : ViewModel() {
        var listLiveData: MutableLiveData<List<String>> = MutableLiveData()
        var isSleep = true
        var selectedType = 0
        var settingIconNo = 0
        fun setListData(context: Context) {
            // isSleep decides which string array supplies the options.
            val arr = if (isSleep) {
                context.resources.getStringArray(R.array.report_top_settings_sleep)
            } else {
                context.resources.getStringArray(R.array.report_top_settings_snore)
            }
            val list = arr.toMutableList()
            // Empty entry for the footer row
            list.add("")
            listLiveData.postValue(list)
        }
    }
}
