/*
 * Fills a download-library list of OriginalSoundData rows, with labels chosen by locale and a
 * per-row control chosen by state. A row that is not yet downloaded offers a download button,
 * which calls the owning fragment's download. A downloaded row either shows nothing more, in
 * download-only mode, or shows a lock, a radio button for ALARM lists, or an add button. The add
 * button opens PlayListAddDialogFragment with the file's path on external storage. Paid items
 * unlock through present, purchase or subscription. destroyNativeAd clears the ad objects held by
 * the items.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.os.Environment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;

/**
 *  サウンドリソースのダウンロードライブラリ一覧のアダプタ
 *
 */
public class SleepDownloadLibraryListAdapter extends ArrayAdapter<OriginalSoundData> {
    /**
     * This is computed once when the class loads. The click handlers append the type's path and
     * the file name with no separator, so any separator between the two must come from the type's
     * path.
     */
    private static final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "DeepSleepAlarm/";

    private LayoutInflater inflater;
    private SleepDownloadLibraryFragment mFragment;
    private OriginalSoundData.SoundType mSoundType;

    private boolean mIsJa;
    private boolean mIsDownloadOnly;

    public SleepDownloadLibraryListAdapter(Context context, SleepDownloadLibraryFragment fragment, List<OriginalSoundData> objects, OriginalSoundData.SoundType type) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment = fragment;
        mSoundType = type;

        mIsJa = Locale.JAPAN.equals(context.getResources().getConfiguration().locale);
        // If the fragment's activity is null at construction, instanceof is false and the adapter
        // runs in download-only mode. The value is fixed for the adapter's life.
        mIsDownloadOnly = !(mFragment.getActivity()  instanceof SoundResourceActivity );
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Lets go of the native ads held by the rows when the list's view is destroyed.
     */
    public void destroyNativeAd() {
        // This walks every item through getCount/getItem, not only the rows on screen.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setPrivoniaNativeAd(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // No parent is passed, so the inflated root gets no layout params from the list.
            convertView = inflater.inflate(R.layout.select_download_library_list_item, null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.download_library_title);
            holder.descriptionTextViwe = (TextView) convertView.findViewById(R.id.download_library_description);
            holder.alreadyDownloadTextView = (TextView) convertView.findViewById(R.id.download_library_already_download);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.download_button);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radiobutton);
            holder.lockImageView = (ImageView) convertView.findViewById(R.id.sound_original_lock_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OriginalSoundData sound_data = getItem(position);
        holder.titleTextView.setText(sound_data.getSongName());
        // Example: in Japanese a paid present item reads label_present followed by its
        // description. In English a paid item that is not a present gets an empty string, which
        // clears text left by a recycled row.
        if (mIsJa) {
            if(!sound_data.isPaid()) {
                holder.descriptionTextViwe.setText(getContext().getString(R.string.label_free) + sound_data.getDescription());
            } else {
                if(sound_data.isPresent()) {
                    holder.descriptionTextViwe.setText(getContext().getString(R.string.label_present) + sound_data.getDescription());
                } else {
                    holder.descriptionTextViwe.setText(sound_data.getDescription());
                }
            }
        } else {
            // 英語の場合、曲の説明部分を表示しない。
            if(!sound_data.isPaid()) {
                holder.descriptionTextViwe.setText(getContext().getString(R.string.label_free));
            }else {
                if(sound_data.isPresent()) {
                    holder.descriptionTextViwe.setText(getContext().getString(R.string.label_present));
                } else {
                    holder.descriptionTextViwe.setText("");
                }
            }
        }

        holder.descriptionTextViwe.setVisibility(View.VISIBLE);

        // The add drawable is used only for downloaded items outside ALARM lists; every other case
        // gets the download drawable, even where the branches below hide the button.
        holder.downloadButton.setImageResource(
                ((mSoundType != OriginalSoundData.SoundType.ALARM) && sound_data.isDownload()) ?
                        R.drawable.selector_add_button : R.drawable.selector_download_button);

        // Downloaded rows show the already-downloaded label; the nested branches choose among
        // lock, radio and button.
        if (sound_data.isDownload()) {
            holder.alreadyDownloadTextView.setVisibility(View.VISIBLE);

            // In download-only mode a downloaded row offers no control at all; only its labels
            // remain.
            if (mIsDownloadOnly) {
                holder.lockImageView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.GONE);

            } else if(sound_data.isPaid()) {
                // A paid item unlocks when it is a present, has been purchased, or
                // AppsBillingCheck reports a subscription.
                if (sound_data.isPresent() || sound_data.isPurchased() || AppsBillingCheck.isSubscriptionPurchased(getContext()) ) {
                    holder.lockImageView.setVisibility(View.GONE);

                    if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.radioButton.setVisibility(View.VISIBLE);
                        // The radio reflects the item's checked flag so a recycled row shows this
                        // item's selection.
                        holder.radioButton.setChecked(sound_data.isChecked());

                    } else {
                        // An item that is already checked hides the add button.
                        holder.downloadButton.setVisibility(sound_data.isChecked() ? View.GONE : View.VISIBLE);
                        holder.radioButton.setVisibility(View.GONE);
                        holder.downloadButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The cast needs an androidx FragmentActivity as the
                                        // adapter context; the path is the download folder plus
                                        // the type's path plus the file name.
                                        SoundResourceActivity.PlayListAddDialogFragment.showDialog(
                                                (FragmentActivity)getContext(),
                                                DOWNLOAD_FILE_PATH + sound_data.getType().getPath() + sound_data.getFileName(),
                                                sound_data.getSongName() );
                                    }
                                }
                        );
                    }

                } else {
                    // ロックアイコンを表示
                    holder.lockImageView.setVisibility(View.VISIBLE);
                    // A locked paid item hides both controls, so only the lock icon signals it.
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.radioButton.setVisibility(View.GONE);
                }

            } else {
                holder.lockImageView.setVisibility(View.GONE);

                if (mSoundType == OriginalSoundData.SoundType.ALARM) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.radioButton.setVisibility(View.VISIBLE);
                    holder.radioButton.setChecked(sound_data.isChecked());

                } else {
                    holder.downloadButton.setVisibility(sound_data.isChecked() ? View.GONE : View.VISIBLE);
                    holder.radioButton.setVisibility(View.GONE);
                    holder.downloadButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SoundResourceActivity.PlayListAddDialogFragment.showDialog(
                                            (FragmentActivity)getContext(),
                                            DOWNLOAD_FILE_PATH + sound_data.getType().getPath() + sound_data.getFileName(),
                                            sound_data.getSongName() );
                                }
                            }
                    );
                }
            }
        } else {
            // A row not yet downloaded resets all four views, since a recycled row may come from a
            // downloaded item.
            holder.lockImageView.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.GONE);
            holder.alreadyDownloadTextView.setVisibility(View.GONE);
            // ダウンロードボタン押下時ダウンロード処理実行
            holder.downloadButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download is handed to the owning fragment along with this row's
                            // item.
                            mFragment.download(sound_data);
                        }
                    }
            );
        }

        // The row itself is kept from consuming touches, so row taps reach the ListView while the
        // inner buttons handle their own clicks.
        convertView.setClickable(false);
        return convertView;
    }

    class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextViwe;
        TextView alreadyDownloadTextView;
        ImageView downloadButton;
        ImageView lockImageView;
        RadioButton radioButton;
    }
}
