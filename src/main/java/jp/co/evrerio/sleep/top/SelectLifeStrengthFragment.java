/*
 * Builds a swipeable pager with one page per entry of the level string array and opens it on the
 * page given by the "no" argument. The page index on screen when Choose is tapped is the array
 * index handed to the parent before this screen is popped. Both the toolbar back arrow and Choose
 * first pass through CommonUtil.oneClickEvent().
 */
package jp.co.evrerio.sleep.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.SelectLifeStrengthBinding;
import jp.co.evrerio.deepsleep.pokemedi.databinding.SelectLifeStrengthItemBinding;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * Pages through the life strength levels (user_attribute05_array) inside
 * InputUserAttributeFragment. Choose hands the page back through setSelectItem(1, page).
 */
public class SelectLifeStrengthFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final SelectLifeStrengthBinding binding = SelectLifeStrengthBinding.inflate(inflater, container, false);
        // This one array drives both the page count and each page's label, so page index and level
        // index always match.
        final String[] levels = getResources().getStringArray(R.array.user_attribute05_array);

        binding.getRoot().setBackgroundResource(R.drawable.background);
        binding.toolBar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        binding.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When oneClickEvent() returns false the tap is dropped and the back stack is left
                // as it is.
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                getParentFragmentManager().popBackStack();
            }
        });
        binding.toolBar.setTitle(R.string.user_attribute05);
        binding.description.setText(R.string.user_attribute05_description);

        binding.pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return levels.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page's root view itself as the key object, so an
                // identity check is enough here.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                SelectLifeStrengthItemBinding item = SelectLifeStrengthItemBinding.inflate(inflater, container, false);
                item.label.setText(levels[position]);
                // The page view has to be in the container before it is returned; destroyItem
                // removes that same view again.
                container.addView(item.getRoot());
                return item.getRoot();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // The indicator is attached only after the adapter is set, so it can read the page count.
        binding.indicator.setViewPager(binding.pager);
        // "no" is the page of the stored level, -1 when none is chosen yet.
        int no = getArguments() != null ? getArguments().getInt("no", -1) : -1;
        // An out-of-range or -1 value leaves the pager on page 0. With 5 levels, no = 5 is
        // ignored, and no = 2 opens the third level.
        if (no >= 0 && no < levels.length) {
            binding.pager.setCurrentItem(no);
        }

        binding.chooseButton.setText(R.string.user_attribute_choose);
        binding.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.oneClickEvent()) {
                    return;
                }
                ((InputUserAttributeFragment) getParentFragment()).setSelectItem(1, binding.pager.getCurrentItem());
                // The cast above requires this fragment to be a child of
                // InputUserAttributeFragment, or it throws ClassCastException. The value is stored
                // in the parent before this screen leaves the back stack.
                getParentFragmentManager().popBackStack();
            }
        });
        return binding.getRoot();
    }
}
