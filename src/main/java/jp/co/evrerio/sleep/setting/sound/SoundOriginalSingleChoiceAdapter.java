/*
 * Renders each SoundResource row of the original-sound list and reuses recycled rows through a
 * ViewHolder kept in the view tag. getView decides whether to show the lock or unlock icon and the
 * add-to-playlist button. The choice depends on whether the sound is paid, purchased and already
 * in the playlist (isChecked), and on whether the list type mType is ALARM. The button opens the
 * playlist-add dialog for the row's path and title, which requires the adapter's context to be a
 * FragmentActivity.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.SoundResource;

/**
 * 音声リソースADAPTER
 *
 */
public class SoundOriginalSingleChoiceAdapter extends SoundSingleChoiceAdapter {

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder{
        TextView title;
        TextView artist;
        ImageView lockImageView;
        View addButton;
    }

    public SoundOriginalSingleChoiceAdapter(Context context, int textViewResourceId, List<SoundResource> sList, OriginalSoundData.SoundType tp) {
        super(context, textViewResourceId, sList, tp);
    }

    /**
     * ListViewへのセットを行う
     * @param position ポジション
     * @param convertView コンバート
     * @param parent 親
     * @return view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sound_original_item, null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.sound_item_title);
            holder.artist = (TextView)convertView.findViewById(R.id.sound_item_artist);
            holder.lockImageView = (ImageView)convertView.findViewById(R.id.sound_original_lock_icon);
            holder.addButton = convertView.findViewById(R.id.addButton);
            convertView.setTag(holder);
        }else{
            // A recycled row keeps the visibility left by its previous item, so each branch below
            // sets both the lock icon and the add button.
            holder = (ViewHolder) convertView.getTag();
        }

        // Outcomes: paid and purchased alarm shows the unlock icon and no button. Paid and
        // purchased non-alarm hides the icon and shows the button only if not yet in the playlist.
        // Unpurchased shows the lock icon and no button. Free hides the icon and shows the button
        // only for a non-alarm sound not yet added.
        final SoundResource soundResource = getItem(position);
        holder.title.setText(soundResource.getTitle());
        holder.artist.setText(soundResource.getArtist());
        //有料サウンドの場合
        if (soundResource.isPaid()){
            //ロック系アイコンを表示
            holder.lockImageView.setVisibility(View.VISIBLE);
            //購入している場合
            if(soundResource.isPurchased()) {
                //型がアラームの場合
                if (mType == OriginalSoundData.SoundType.ALARM) {
                    //unlockアイコンを表示
                    holder.lockImageView.setImageResource(R.drawable.ic_unlock);
                    // プレイリスト追加アイコンを表示しない
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    // Purchased non-alarm sounds hide the lock icon entirely; only alarm lists
                    // show the unlock icon.
                    holder.lockImageView.setVisibility(View.GONE);
                    //既にプレイリストに追加済みの場合
                    if(soundResource.isChecked()) {
                        // プレイリスト追加アイコンを表示しない
                        holder.addButton.setVisibility(View.GONE);
                    }else{
                        //プレイリストに追加ボタンを表示
                        holder.addButton.setVisibility(View.VISIBLE);
                    }
                }
            //未購入の場合
            } else {
                //lockアイコンを表示
                holder.lockImageView.setImageResource(R.drawable.ic_lock);
                // プレイリスト追加アイコンを表示しない
                holder.addButton.setVisibility(View.GONE);
            }
           //無料サウンドの場合
        } else {
            //ロック系アイコンを表示しない
            holder.lockImageView.setVisibility(View.GONE);
            //型がアラーム以外で、まだプレイリストに追加されていない場合
            if(mType != OriginalSoundData.SoundType.ALARM && soundResource.isChecked() == false) {
                //プレイリストに追加ボタンを表示
                holder.addButton.setVisibility(View.VISIBLE);
            }
            else {
                // プレイリスト追加アイコンを表示しない
                holder.addButton.setVisibility(View.GONE);
            }
        }

        //プレイリストに追加ボタンのリスナーに設定
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so it captures this position's resource
                // and not that of the row's earlier item.
                SoundResourceActivity.PlayListAddDialogFragment.showDialog( (FragmentActivity) getContext(), soundResource.getPath(), soundResource.getTitle());
            }
        });

        return convertView;
    }
}
