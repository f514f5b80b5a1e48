/*
 * Fills the rows of an original-sound list for SoundSingleChoiceAdapter. Each row shows the title
 * and artist, a lock or unlock icon, and an add button. A paid track counts as unlocked when the
 * item is purchased or when AppsBillingCheck reports a subscription. The inherited mType and the
 * item's checked flag then decide whether the add button shows. Pressing the add button opens
 * PlayListAddDialogFragment with the sound's path and title.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.pokemedi.setting.SoundResource;

public class SoundOriginalSingleChoiceAdapter extends SoundSingleChoiceAdapter {

    public SoundOriginalSingleChoiceAdapter(Context context, int resourceId,
            List<SoundResource> sList, OriginalSoundData.SoundType type) {
        super(context, resourceId, sList, type);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // A null convertView means there is no recycled row, so the row is inflated and its four
        // child views are cached in a ViewHolder tag; later binds skip findViewById.
        if( convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sound_original_item, null);
            
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.sound_item_title);
            viewHolder.artist = (TextView) convertView.findViewById(R.id.sound_item_artist);
            viewHolder.lockImageView = (ImageView) convertView.findViewById(R.id.sound_original_lock_icon);
            viewHolder.addButton = convertView.findViewById(R.id.addButton);

            convertView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This is final so the click listener below can capture this row's item.
        final SoundResource soundResource = getItem(position);

        viewHolder.title.setText(soundResource.getTitle());
        viewHolder.artist.setText(soundResource.getArtist());

        // 有料曲の場合、購入済みかどうかでロック/アンロックアイコンを切り替える
        if (soundResource.isPaid()) {
            viewHolder.lockImageView.setVisibility(View.VISIBLE);

            // A subscription unlocks every paid track, whatever the item's own purchase flag says.
            if ( soundResource.isPurchased() || AppsBillingCheck.isSubscriptionPurchased(getContext())
            		) {
                // 購入済み
                if (mType == OriginalSoundData.SoundType.ALARM) {
                    viewHolder.lockImageView.setImageResource(R.drawable.ic_unlock);
                    viewHolder.addButton.setVisibility(View.GONE);
                } else {
                    viewHolder.lockImageView.setVisibility(View.GONE);
                    
                    if (soundResource.isChecked()) {
                    	viewHolder.addButton.setVisibility(View.GONE);
                    } else {
                    	viewHolder.addButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The image is set again because a recycled row may still show ic_unlock.
                viewHolder.lockImageView.setImageResource(R.drawable.ic_lock);
                // 未購入の有料曲は追加ボタンを表示しない
                viewHolder.addButton.setVisibility(View.GONE);
            }
        } else {
            viewHolder.lockImageView.setVisibility(View.GONE);
            
            // A free track shows add only outside ALARM lists and only while it is not already
            // checked.
            if (mType == OriginalSoundData.SoundType.ALARM || soundResource.isChecked()) {
            	viewHolder.addButton.setVisibility(View.GONE);
            } else {
            	viewHolder.addButton.setVisibility(View.VISIBLE);
            }
        }

        // The listener is replaced on every bind so that it refers to this position's item and not
        // to an item the recycled row showed before.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the adapter's context to be a support FragmentActivity; any other
                // context throws ClassCastException when the button is clicked.
                SoundResourceActivity.PlayListAddDialogFragment.showDialog((FragmentActivity)getContext(), soundResource.getPath(), soundResource.getTitle());

            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView artist;
        ImageView lockImageView;
        View addButton;
    }
}
