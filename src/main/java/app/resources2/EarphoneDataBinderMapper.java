/*
 * Turns a layout resource id and the root view's tag into the matching data binding object. A
 * static table maps each known layout id to a small case number, and getDataBinder switches on
 * that number. Within each case, the view's tag string decides which binding class is built, and
 * one layout accepts two tag variants. collectDependencies supplies one further mapper alongside
 * this one. Unknown layout ids yield null, while a missing or mismatched tag throws.
 */
package app.resources2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.EarCustomAltBindingImpl;
import app.databinding.EarCustomBindingImpl;
import app.databinding.EarCustomizeBinding;
import app.databinding.EarphoneStatusBindingImpl;
import app.databinding.DownloadUpdateBinding;
import app.databinding.FitTestContentBinding;
import app.databinding.FitTestResultBinding;
import app.databinding.IntroduceBinding;
import app.databinding.LeftEarphoneBindingImpl;
import app.databinding.LearningBinding;
import app.databinding.PreferenceSwitchBinding;
import app.databinding.ProfileSettingsBindingImpl;
import app.databinding.RightEarphoneBindingImpl;
import app.databinding.TestingLayoutBinding;
import app.databinding.WearEarphoneBindingImpl;
import initHelpers.FitTestBinderMapper;

public class EarphoneDataBinderMapper extends DataBinderMapper {
    // Maps layout resource ids to the binding kinds handled in getDataBinder
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(14);
    static {
        // Keys are layout resource ids and values are the case numbers 1 to 14 used in the switch,
        // so adding a layout needs both a put here and a matching case.
        LAYOUT_IDS.put(LayoutRes.activity_earphone_fit_test, 1);
        LAYOUT_IDS.put(LayoutRes.activity_human_ear_detail, 2);
        LAYOUT_IDS.put(LayoutRes.activity_human_ear_detail_pad, 3);
        LAYOUT_IDS.put(LayoutRes.activity_profile_settings, 4);
        LAYOUT_IDS.put(LayoutRes.activity_upgrade, 5);
        LAYOUT_IDS.put(LayoutRes.activity_upgrade_settings, 6);
        LAYOUT_IDS.put(LayoutRes.activity_wear_detection, 7);
        LAYOUT_IDS.put(LayoutRes.introduce_fit_test_layout, 8);
        LAYOUT_IDS.put(LayoutRes.left_ear_phone_layout, 9);
        LAYOUT_IDS.put(LayoutRes.right_ear_phone_layout, 10);
        LAYOUT_IDS.put(LayoutRes.single_ear_phone_layout, 11);
        LAYOUT_IDS.put(LayoutRes.start_the_test_layout, 12);
        LAYOUT_IDS.put(LayoutRes.test_result_layout, 13);
        LAYOUT_IDS.put(LayoutRes.testing_layout, 14);
    }

    /**
     * Returns a new single-element list on each call, holding a fresh FitTestBinderMapper.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> list = new ArrayList<>(1);
        list.add(new FitTestBinderMapper());
        return list;
    }

    /**
     * Builds the binding for a single root view. For example, testing_layout maps to case 14, and
     * only the tag "layout/testing_layout_0" yields a TestingLayoutBinding. Any other tag throws
     * IllegalArgumentException naming the layout and the tag received.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Absent layout ids come back as 0, so the id > 0 test filters out layouts this mapper
        // does not list and sends them to the final return null.
        int id = LAYOUT_IDS.get(layoutId);
        if (id > 0) {
            final Object tag = view.getTag();
            // The tag is checked before the switch, so a listed layout whose view has no tag fails
            // with RuntimeException rather than with a tag-mismatch message.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (id) {
                case 1: {
                    // String.equals is called on the constant, so a tag that is not a String
                    // simply fails to match and reaches the throw.
                    if ("layout/activity_earphone_fit_test_0".equals(tag)) {
                        return new FitTestContentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_earphone_fit_test is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_human_ear_detail_0".equals(tag)) {
                        return new EarCustomBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_human_ear_detail is invalid. Received: " + tag);
                }
                // This layout accepts two tags: the layout-land variant builds EarCustomizeBinding
                // and the plain layout variant builds EarCustomAltBindingImpl. The order of the
                // two checks does not change the result, since a tag can equal only one of them.
                case 3: {
                    if ("layout-land/activity_human_ear_detail_pad_0".equals(tag)) {
                        return new EarCustomizeBinding(bindingComponent, view);
                    }
                    if ("layout/activity_human_ear_detail_pad_0".equals(tag)) {
                        return new EarCustomAltBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_human_ear_detail_pad is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/activity_profile_settings_0".equals(tag)) {
                        return new ProfileSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_profile_settings is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/activity_upgrade_0".equals(tag)) {
                        return new DownloadUpdateBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_upgrade is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/activity_upgrade_settings_0".equals(tag)) {
                        return new PreferenceSwitchBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_upgrade_settings is invalid. Received: " + tag);
                }
                case 7: {
                    if ("layout/activity_wear_detection_0".equals(tag)) {
                        return new LearningBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_wear_detection is invalid. Received: " + tag);
                }
                case 8: {
                    if ("layout/introduce_fit_test_layout_0".equals(tag)) {
                        return new IntroduceBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for introduce_fit_test_layout is invalid. Received: " + tag);
                }
                case 9: {
                    if ("layout/left_ear_phone_layout_0".equals(tag)) {
                        return new LeftEarphoneBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for left_ear_phone_layout is invalid. Received: " + tag);
                }
                case 10: {
                    if ("layout/right_ear_phone_layout_0".equals(tag)) {
                        return new RightEarphoneBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for right_ear_phone_layout is invalid. Received: " + tag);
                }
                case 11: {
                    if ("layout/single_ear_phone_layout_0".equals(tag)) {
                        return new EarphoneStatusBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for single_ear_phone_layout is invalid. Received: " + tag);
                }
                case 12: {
                    if ("layout/start_the_test_layout_0".equals(tag)) {
                        return new WearEarphoneBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for start_the_test_layout is invalid. Received: " + tag);
                }
                case 13: {
                    if ("layout/test_result_layout_0".equals(tag)) {
                        return new FitTestResultBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for test_result_layout is invalid. Received: " + tag);
                }
                case 14: {
                    if ("layout/testing_layout_0".equals(tag)) {
                        return new TestingLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for testing_layout is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from LAYOUT_IDS, since every listed case either
        // returns or throws.
        return null;
    }

    /**
     * A null or empty array returns null. For a listed layout, a null tag on the first view throws
     * RuntimeException, and every other path also ends in null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // Same lookup as the single-view overload, so unlisted ids skip the tag check.
        int id = LAYOUT_IDS.get(layoutId);
        if (id > 0) {
            // Only the first view's tag is read; the remaining views are not inspected.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
