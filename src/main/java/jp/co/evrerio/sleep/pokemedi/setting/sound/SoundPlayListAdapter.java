/*
 * Shows a playlist as numbered rows. Each row has a one-based number, the title, and an artist
 * line. Count and items are read straight from the list that was passed in. The artist is blanked
 * for ORIGINAL entries unless the device locale equals Locale.JAPAN.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.setting.SoundResource;

/**
 * プレイリスト表示時に使用するAdapter。
 *
 */
public class SoundPlayListAdapter extends ArrayAdapter<SoundResource> {

    /**
     * This is the same list reference that is handed to ArrayAdapter; getCount and getItem answer
     * from it.
     */
    private List<SoundResource> soundList = null;
    private boolean mIsJa;

    public SoundPlayListAdapter(Context context, int resourceId,
            List<SoundResource> sList) {
        super(context, resourceId, sList);
        soundList = sList;
        // Locale.equals compares language, country and variant, so only ja_JP matches; a bare "ja"
        // locale counts as not Japanese.
        mIsJa = Locale.JAPAN.equals(context.getResources().getConfiguration().locale);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row its layout params from the
            // list without adding it; the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.sound_playlist_item,
                    parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.sound_item_title);
            viewHolder.artist = (TextView) convertView
                    .findViewById(R.id.sound_item_artist);
            viewHolder.number = (TextView) convertView
                    .findViewById(R.id.playListNumber);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SoundResource soundResource = getItem(position);
        viewHolder.title.setText(soundResource.getTitle());
        // Example: in an English locale an ORIGINAL track shows an empty artist, while any other
        // type still shows its artist.
        if (mIsJa || (soundResource.getType() != SoundResource.SoundResouceType.ORIGINAL) ) {
            viewHolder.artist.setText(soundResource.getArtist());
        } else {
            // The text is cleared instead of hiding the view, so a recycled row cannot keep an old
            // artist, and the row layout stays the same.
            viewHolder.artist.setText("");
        }
        viewHolder.artist.setVisibility(View.VISIBLE);
        // The number is one-based: position 0 shows "1".
        viewHolder.number.setText(""+(position+1));

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    private class ViewHolder {
        TextView title;
        TextView artist;
        TextView number;
    }
}
