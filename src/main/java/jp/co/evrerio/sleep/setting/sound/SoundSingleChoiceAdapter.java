package jp.co.evrerio.sleep.setting.sound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.SoundResource;

/**
 * 音声リソースADAPTER (bundled and device sounds)
 * A row shows the title and artist and is checked when its sound is the one selected (alarm) or in
 * the playlist (other types). Sounds of other types that are not in the playlist yet get the add
 * button.
 */
public class SoundSingleChoiceAdapter extends ArrayAdapter<SoundResource> {

    protected OriginalSoundData.SoundType mType;
    private int mLayoutRes;

    public SoundSingleChoiceAdapter(Context context, int textViewResourceId, List<SoundResource> sList, OriginalSoundData.SoundType tp) {
        super(context, textViewResourceId, sList);
        mLayoutRes = textViewResourceId;
        mType = tp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutRes, null);
        }
        final SoundResource soundResource = getItem(position);
        ((TextView) convertView.findViewById(R.id.sound_item_title)).setText(soundResource.getTitle());
        ((TextView) convertView.findViewById(R.id.sound_item_artist)).setText(soundResource.getArtist());
        ((RadioButton) convertView.findViewById(R.id.radiobutton)).setChecked(soundResource.isChecked());

        View addButton = convertView.findViewById(R.id.addButton);
        addButton.setVisibility(mType != OriginalSoundData.SoundType.ALARM && !soundResource.isChecked() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundResourceActivity.PlayListAddDialogFragment.showDialog((FragmentActivity) getContext(), soundResource.getPath(), soundResource.getTitle());
            }
        });
        return convertView;
    }
}
