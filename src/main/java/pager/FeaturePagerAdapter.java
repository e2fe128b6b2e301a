/*
 * Supplies one fragment per feature page. The adapter passes each page's index and the device name
 * as fragment arguments. The fragment uses them to look up the device's text and icon arrays
 * through FeatureResources and shows the entry at that index.
 */
package pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import features.FeatureResources;

/**
 * The pages of the feature swiper: page i shows the i-th feature of the device's feature list,
 * its picture and its name.
 */
public class FeaturePagerAdapter extends FragmentStatePagerAdapter {
    private final int count;
    private final String deviceName;

    public FeaturePagerAdapter(Context context, FragmentManager fragmentManager, int count, String deviceName) {
        // Only the current page's fragment is resumed. The state adapter also drops fragments far
        // from view and rebuilds them later from their saved arguments.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Comes from the caller and is never checked against the arrays' lengths.
        this.count = count;
        this.deviceName = deviceName;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        FeaturePageFragment fragment = new FeaturePageFragment();
        // The arguments survive the system recreating the fragment, so a rebuilt page still knows
        // its index and device.
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putString("device_name", deviceName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * One feature page.
     */
    public static class FeaturePageFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(LayoutRes.vivo_tws_feature_page, container, false);
            Bundle args = getArguments();
            // Without arguments the page falls back to index 0 and a null device name.
            int index = args == null ? 0 : args.getInt("index");
            String deviceName = args == null ? null : args.getString("device_name");
            TypedArray texts = getResources().obtainTypedArray(
                    FeatureResources.getTextArrayId(requireContext(), deviceName));
            TypedArray icons = getResources().obtainTypedArray(
                    FeatureResources.getIconArrayId(requireContext(), deviceName));
            // A page past the end of an array keeps the layout's own text or icon; for example,
            // with count 5 and four texts, page 4 gets no name from the array.
            if (index < texts.length()) {
                ((TextView) view.findViewById(ViewIds.catalog_item_text)).setText(texts.getString(index));
            }
            if (index < icons.length()) {
                ((ImageView) view.findViewById(ViewIds.catalog_item_icon)).setImageResource(icons.getResourceId(index, 0));
            }
            // Typed arrays must be recycled once read.
            texts.recycle();
            icons.recycle();
            return view;
        }
    }
}
