/*
 * Shows the alarm or lullaby categories of the sound library inside a SoundLibraryActivity,
 * reading them from the activity-scoped SoundLibraryViewModel. onViewCreated copies the chosen
 * list, appends one extra entry, and passes it to the nested adapter. The adapter draws every row
 * but the last as a category card, and the last as a footer with preset and user buttons. Category
 * taps go back to the activity through showSoundList, and footer buttons call showPresetSound. The
 * fragment and the adapter both treat the final position as the footer, so the two must stay in
 * step.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSoundLibraryCategoryBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListSoundLibraryCategoryItemBinding
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.util.CommonUtil

class SoundLibraryCategoryFragment : Fragment() {
    private var _binding: FragmentSoundLibraryCategoryBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, since _binding is only set
     * between them.
     */
    private val binding get() = _binding!!

    private val activityViewModel: SoundLibraryViewModel by activityViewModels()

    private var listData = ArrayList<SoundLibraryCategoryDataModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundLibraryCategoryBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no downloaded data the host activity is closed and no list is built.
        if (activityViewModel.downloadJson == null) {
            activity?.finish()
            return
        }

        // A missing argument means alarm, and any value other than "ALARM" is handled as lullaby,
        // both here and in the adapter.
        val soundType = arguments?.getString("sound_type") ?: "ALARM"
        if (soundType == "ALARM") {
            // toCollection fills a new ArrayList, so adding the footer entry below leaves the view
            // model's list untouched.
            listData = activityViewModel.categoryAlarmList.toCollection(ArrayList())
        } else {
            listData = activityViewModel.categoryLullList.toCollection(ArrayList())
        }
        // Sentinel last entry; for example, 3 categories give a list of 4, and index 3 is drawn as
        // the footer.
        listData.add(SoundLibraryCategoryDataModel(c_list = null))// プリセットサウンドボタン

        binding.listView.run {
            adapter = SoundLibraryCategoryListAdapter(
                requireActivity() as SoundLibraryActivity,
                listData,
                soundType
            )
            // oneClickEvent blocks repeated taps, and taps on the footer or on a category without
            // c_id do nothing.
            setOnItemClickListener { _, _, position, _ ->
                if (!CommonUtil.oneClickEvent()) return@setOnItemClickListener
                if (position == listData.size - 1) {
                    return@setOnItemClickListener
                }
                val category = listData[position].c_id ?: return@setOnItemClickListener
                (requireActivity() as SoundLibraryActivity).showSoundList(
                    soundType,
                    category
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    /**
     * The cast activity is kept so footer buttons can call it, and count includes the sentinel
     * entry.
     */
    private class SoundLibraryCategoryListAdapter(
        val activity: SoundLibraryActivity,
        categoryList: ArrayList<SoundLibraryCategoryDataModel>,
        val soundType: String,
    ) : ArrayAdapter<SoundLibraryCategoryDataModel?>(activity, 0, categoryList) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val currentListItemView =
                if (convertView == null) {
                    ListSoundLibraryCategoryItemBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                } else {
                    // Recycled rows are rebound, so each branch below resets main and footer
                    // visibility to avoid a stale layout.
                    ListSoundLibraryCategoryItemBinding.bind(convertView)
                }

            if (position == count - 1) {
                // 最後はフッタ
                currentListItemView.run {
                    main.visibility = View.GONE
                    footer.visibility = View.VISIBLE

                    tvMsg.setText(
                        if (soundType == "ALARM") R.string.sound_library_top_msg_alarm else R.string.sound_library_top_msg_lull
                    )
                    // The preset button shows only for alarms, while the user button appears for
                    // both types.
                    btnPreset.visibility = if (soundType == "ALARM") View.VISIBLE else View.GONE
                    btnPreset.setOnClickListener {
                        if (!CommonUtil.oneClickEvent()) return@setOnClickListener
                        activity.showPresetSound(soundType, true)
                    }
                    btnUser.setOnClickListener {
                        if (!CommonUtil.oneClickEvent()) return@setOnClickListener
                        activity.showPresetSound(soundType, false)
                    }
                }
            } else {
                currentListItemView.main.visibility = View.VISIBLE
                currentListItemView.footer.visibility = View.GONE

                // Get the category located at this position in the list
                val item = getItem(position)

                if (item != null) {
                    // Clearing the drawable stops a recycled row from showing the previous
                    // category's image.
                    if (item.c_image == null) {
                        currentListItemView.ivBackground.setImageDrawable(null)
                    } else {
                        // The URL is sound_url + "category/alarm/" + c_image for alarms, or
                        // "category/sound/" + c_image otherwise.
                        BaseApplication.getInstance().picasso
                            .load(
                                context.getString(R.string.sound_url)
                                        + "category/"
                                        + (if (soundType == "ALARM") "alarm" else "sound")
                                        + "/"
                                        + item.c_image
                            )
                            .into(currentListItemView.ivBackground)
                    }
                    currentListItemView.tvCategory.text = if (CommonUtil.isJa(context)) {
                        item.c_title_ja
                    } else {
                        item.c_title_en
                    }
                    // Only an exact "0" hides the badge, so null or any other value shows it.
                    currentListItemView.tvNew.visibility =
                        if (item.c_new == "0") View.GONE else View.VISIBLE
                    // Missing or non-numeric counts become 0, so c_free "2" with c_present "1"
                    // shows "3", and "2" with null shows "2".
                    currentListItemView.tvFreeCount.text =
                        ((item.c_free?.toIntOrNull() ?: 0) + (item.c_present?.toIntOrNull() ?: 0)).toString()
                }
            }
            return currentListItemView.root
        }
    }
}
