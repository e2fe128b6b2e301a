/*
 * Pager adapter for the touch operation tabs. Each position maps to the item at that index:
 * TouchFragmentFactory builds the item's fragment, and the item's title labels the tab.
 */
package earbud.touch;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vivo.tws.touch.TouchFragmentFactory;
import com.vivo.tws.touch.TouchOperationItem;

import java.util.List;

/**
 * One page per touch operation tab; each page is the fragment that TouchFragmentFactory builds
 * for the item, titled with the item's title.
 */
public class TouchPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<TouchOperationItem> items;

    public TouchPagerAdapter(FragmentManager fragmentManager, Context context, List<TouchOperationItem> items) {
        // With this behavior only the current page's fragment is resumed, and the other pages stay
        // at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TouchFragmentFactory.createFragment(context, items.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
