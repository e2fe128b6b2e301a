package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import res.Attr;

/**
 * A wrapper to retrieve theme overlay value from given attributes, applies the
 * value to a derived context if required, adds theme attributes to the context
 * to make overlay take effect.
 */
public class ThemeOverlayWrapper {
  private static final int[] themeAttrs = {
      android.R.attr.theme,
      Attr.theme
  };

  private static final int[] overlayAttrs = {Attr.materialThemeOverlay};

  /**
   * Index 0 is android:theme and index 1 is Attr.theme. Index 1 is used only when index 0 is
   * unset, and 0 means neither is set.
   */
  private static int getThemeResId(Context context, AttributeSet attrs) {
    int themeId;
    TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
    themeId = ta.getResourceId(0, 0);
    final int systemId = ta.getResourceId(1, 0);
    ta.recycle();
    if (themeId == 0) {
      themeId = systemId;
    }
    return themeId;
  }

  /**
   * Unlike getThemeResId, this lookup honours defStyleAttr and defStyleRes, so the overlay may
   * come from a default style.
   */
  private static int getOverlayResId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
    int overlayResId = ta.getResourceId(0, 0);
    ta.recycle();
    return overlayResId;
  }

  public static Context wrapWithOverlay(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final int themeOverlay = getOverlayResId(context, attrs, defStyleAttr, defStyleRes);
    // No new wrapper if the context is already a ContextThemeWrapper with this same overlay, so
    // repeated wrapping does not stack identical layers.
    boolean useDifferentOverlay =
        !(context instanceof ContextThemeWrapper)
            || ((ContextThemeWrapper) context).getThemeResId() != themeOverlay;
    // An overlay id of 0 means none was found, and the context is returned unchanged.
    if (themeOverlay != 0 && useDifferentOverlay) {
      Context overlayContext = new ContextThemeWrapper(context, themeOverlay);

      // Theme attributes are read from the original context.
      int themeId = getThemeResId(context, attrs);
      if (themeId != 0) {
        // Forced, so the view's own theme values replace any the overlay already set.
        overlayContext.getTheme().applyStyle(themeId, true);
      }
      return overlayContext;
    }
    return context;
  }
}
