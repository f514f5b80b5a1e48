/*
 * Shows the string array passed as "itemList" as a single-choice list titled by "title". It
 * pre-checks the row given by "no". A tap reports the row index to the parent together with the
 * "type" argument and pops the screen. Arguments must be present, because every value is read from
 * them without a null check.
 */
package jp.co.evrerio.sleep.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.SelectUserAttributeListBinding;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * Single-choice list of a user attribute (type 0 job, type 2 country) inside
 * InputUserAttributeFragment. The tapped row goes back through setSelectItem(type, row).
 */
public class SelectUserAttributeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final SelectUserAttributeListBinding binding = SelectUserAttributeListBinding.inflate(inflater, container, false);
        final Bundle arg = getArguments();
        // Read once and captured by the click listener, so the parent gets back the same type it
        // opened this screen with.
        final int type = arg.getInt("type");

        binding.getRoot().setBackgroundResource(R.drawable.background);
        binding.toolBar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        binding.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                getParentFragmentManager().popBackStack();
            }
        });
        binding.selectTitle.setText(arg.getString("title"));

        binding.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row positions are indices into "itemList", and that index is what is returned to the
        // parent.
        binding.list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.select_user_attribute_item, arg.getStringArray("itemList")));
        int no = arg.getInt("no", -1);
        // The default of -1 means nothing is checked yet. Otherwise the row is checked and
        // scrolled into view with setSelection.
        if (no >= 0) {
            binding.list.setItemChecked(no, true);
            binding.list.setSelection(no);
        }
        binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                ((InputUserAttributeFragment) getParentFragment()).setSelectItem(type, position);
                // The parent receives the choice before the screen is popped, and the cast needs
                // an InputUserAttributeFragment parent.
                getParentFragmentManager().popBackStack();
            }
        });
        return binding.getRoot();
    }
}
