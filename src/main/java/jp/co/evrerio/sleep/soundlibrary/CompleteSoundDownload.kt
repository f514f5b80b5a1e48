/*
 * Finishes a successful download for one list row by clearing the window flag and hiding the
 * progress dialog, then marking the row downloaded, refreshing the list and showing a toast that
 * depends on the sound type.
 */
package jp.co.evrerio.sleep.soundlibrary

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.util.ToastUtil

fun SoundLibraryListFragment.completeSoundDownload(position: Int, itemData: OriginalSoundData) {
    // Returns early when the host activity is gone or finishing, so the later requireContext and
    // getString calls run only with a live host.
    if (isDetached || activity == null
        || requireActivity().isFinishing || requireActivity().isDestroyed
    ) {
        return
    }
    clearWindowFlag()
    if (downloadProgressDialog != null
        && downloadProgressDialog!!.isShowing
    ) {
        downloadProgressDialog!!.dismiss()
    }
    listData.get(position).download = true
    (binding.listView.adapter as SoundLibraryListFragment.SoundLibraryListAdapter).notifyDataSetChanged()
    if (soundType == OriginalSoundData.SoundType.ALARM) {
        ToastUtil.showToast(requireContext(), R.string.you_have_downloaded)
    } else {
        // Only non-alarm sounds are marked checked, and their toast names the song.
        listData.get(position).checked = true
        ToastUtil.showToast(
            requireContext(),
            itemData.songName + getString(R.string.play_list_item_add_complete)
        )
    }
}
