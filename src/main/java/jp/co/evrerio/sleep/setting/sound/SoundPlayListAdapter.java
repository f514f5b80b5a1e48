/*
 * Shows the playlist rows in order, each with a one-based number and a sort handle, and hides both
 * when the shuffle preference is on. The shuffle flag is read from the alarm_common_preference
 * store when the adapter is built and read again on every notifyDataSetChanged, so callers must
 * notify after changing it. getView chooses the title and artist text from purchase state, trial
 * state and device language. In place of the sort handle it shows a lock icon for paid original
 * sounds that no purchase, premium, smart pass or running trial unlocks.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * 再生リストアダプター
 *
 */
public class SoundPlayListAdapter extends ArrayAdapter<SoundResource> {

    /**
     * The same list passed to ArrayAdapter; getCount and getItem read it directly, so changes made
     * by the caller appear after the next notify.
     */
    private List<SoundResource> soundList;
    private boolean shuffle;
    private final SharedPreferences mPreferences;
    private boolean mIsJa;

    private class ViewHolder {
        TextView title;
        TextView artist;
        TextView number;
        ImageView sortButton;
        ImageView lockImageView;
    }

    public SoundPlayListAdapter(Context context, int textViewResourceId, List<SoundResource> sList) {
        super(context, textViewResourceId, sList);
        soundList = sList;
        Resources r = context.getResources();

        Locale locale = r.getConfiguration().getLocales().get(0);
        // True when the first configured locale's language is Japanese, whatever its country.
        mIsJa = Locale.JAPAN.getLanguage().equals(locale.getLanguage());

        // プリファレンス
        mPreferences = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
        // シャッフルチェック
        shuffle = mPreferences.getBoolean("sleep_sound_shuffle_key", false);
    }

    /**
     * Reads the shuffle preference again before redrawing, so a changed setting takes effect on
     * the next notify.
     */
    @Override
    public void notifyDataSetChanged() {
        // シャッフルチェック
        shuffle = mPreferences.getBoolean("sleep_sound_shuffle_key", false);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return soundList.size();
    }

    @Override
    public SoundResource getItem(int position) {
        return soundList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sound_playlist_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.sound_item_title);
            holder.artist = (TextView) convertView.findViewById(R.id.sound_item_artist);
            holder.number = (TextView) convertView.findViewById(R.id.playListNumber);
            holder.sortButton = (ImageView) convertView.findViewById(R.id.sortButton);
            holder.lockImageView = (ImageView) convertView.findViewById(R.id.sound_original_lock_icon2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SoundResource soundResource = getItem(position);

        // For an unpurchased sound with a trial, a nonzero state shows the label_trial_end_sound
        // string in place of the title; state 0, a purchase or no trial shows the normal title.
        if( !soundResource.isPurchased() && soundResource.getTrialSound() != null) {
            if(soundResource.getTrialSound().state != 0) {
                holder.title.setText(R.string.label_trial_end_sound);
            } else {
                holder.title.setText(soundResource.getTitle());
            }
        } else {
            holder.title.setText(soundResource.getTitle());
        }

        // 日本語以外のオリジナルサウンドはアーティストを表示しない
        if(!mIsJa && soundResource.getType() == SoundResource.SoundResouceType.ORIGINAL) {
            if(soundResource.getTrialSound() != null) {
                if(soundResource.getTrialSound().state != 0) {
                    holder.artist.setText("");
                } else {
                    holder.artist.setText(R.string.label_trial_midst);
                }
            } else {
                holder.artist.setText("");
            }
            holder.artist.setText("");
        } else if( ! soundResource.isPurchased() && soundResource.getTrialSound() != null) {
            // For an unpurchased sound with a trial, state 0 puts the label_trial_midst string in
            // front of the artist, and any other state blanks the artist.
            if(soundResource.getTrialSound().state != 0) {
                holder.artist.setText("");
            } else {
                holder.artist.setText(getContext().getString(R.string.label_trial_midst) + soundResource.getArtist());
            }
        } else {
            holder.artist.setText(soundResource.getArtist());
        }
        holder.artist.setVisibility(View.VISIBLE);
        // One-based, so position 0 shows "1".
        holder.number.setText("" + (position + 1));
        // シャッフルの場合はナンバー，ソートボタンを表示しない
        if (shuffle) {
            holder.number.setVisibility(View.INVISIBLE);
            holder.sortButton.setVisibility(View.GONE);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            holder.sortButton.setVisibility(View.VISIBLE);
        }

        // 有料サウンドで，未購入，タイムアウトの場合
        if (SoundResource.SoundResouceType.ORIGINAL == soundResource.getType() && soundResource.isPaid()
                && !soundResource.isPurchased() && !CommonUtil.isBillingPremium(getContext())
                && !((soundResource.getTrialSound() != null)
                    && (soundResource.getTrialSound().state == 0))
                && !CommonUtil.isSmartPass(getContext()) ) {
            // ソートのハンドルを表示しない
            holder.sortButton.setVisibility(View.GONE);
            // ロックアイコンを表示
            holder.lockImageView.setVisibility(View.VISIBLE);
        } else {
            // Reached when any unlock condition holds: the sound is not original, is free, is
            // purchased, the user is premium or on smart pass, or a trial with state 0 exists. For
            // example, an unpurchased paid sound whose trial state is 0 keeps its sort handle and
            // shows no lock.
            holder.lockImageView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }
}
