/*
 * Turns an inflated layout into its ViewDataBinding in two steps. The layout resource id is looked
 * up in the static layoutIdToType table to get a LayoutIds type. The root view's tag then decides
 * which binding class is constructed. An unmapped id gives null, and a missing or unrecognised tag
 * throws. collectDependencies hands the data binding framework one more mapper, a
 * FitTestBinderMapper.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import caltavo.binding.CaltaVoTipBinding;
import caltavo.binding.CaltaVoTipBindingAlt;
import caltavo.binding.CaltaVoViewBinding;
import initHelpers.FitTestBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Both getDataBinder overloads read the same static table, which is filled once when the class
 * loads, before either can run.
 */
public class BindingMapper extends DataBinderMapper {

  /**
   * Keys are layout resource ids and values are LayoutIds types; every value must be above zero,
   * or the lookup in getDataBinder treats it as unmapped.
   */
  private static final SparseIntArray layoutIdToType = new SparseIntArray(2);
  static {
    layoutIdToType.put(LayoutResources.activity_tws_fast_pair, LayoutIds.ACTIVITY_TWS_FAST_PAIR);
    layoutIdToType.put(LayoutResources.view_tws_fast_pair, LayoutIds.VIEW_TWS_FAST_PAIR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new FitTestBinderMapper());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, which is the value of LayoutIds.NONE. That
    // makes the positive test below the only thing that separates mapped ids from unmapped ones.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch, so an untagged view fails here even for a mapped id.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LayoutIds.ACTIVITY_TWS_FAST_PAIR: {
          if ("layout/activity_tws_fast_pair_0".equals(tag)) {
            return new CaltaVoViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tws_fast_pair is invalid. Received: " + tag);
        }
        case LayoutIds.VIEW_TWS_FAST_PAIR: {
          // The tag names the resource folder the layout came from. A landscape inflation gets
          // CaltaVoTipBinding and a portrait one gets CaltaVoTipBindingAlt. Any other string falls
          // through to the throw.
          if ("layout-land/view_tws_fast_pair_0".equals(tag)) {
            return new CaltaVoTipBinding(component, view);
          }
          if ("layout-port/view_tws_fast_pair_0".equals(tag)) {
            return new CaltaVoTipBindingAlt(component, view);
          }
          throw new IllegalArgumentException("The tag for view_tws_fast_pair is invalid. Received: " + tag);
        }
      }
    }
    // Reached for unmapped ids, and also for a positive type that no case handles.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // Returning early on a null or empty array keeps the view[0] read below in range.
    if (view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Mapped ids with a tagged first view also end up here, so this overload returns null whenever
    // it does not throw.
    return null;
  }
}
