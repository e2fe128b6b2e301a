/*
 * Binds a PlayerState model to the chart layout by recording which model properties changed as
 * bits in mDirtyFlags, then, on each rebind, recomputing and pushing only the view properties
 * those bits affect. Model callbacks arrive through onFieldChange, which sets a bit in
 * onModelFieldChanged, and the base class later runs executeBindings, which takes and clears the
 * bits under the instance lock. Size drives label selection, dividers and chart alpha; mode
 * combined with enabled drives the two buttons; mode alone drives detailText and hintText; enabled
 * alone drives the hint row.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import chart.ChartData;
import app.renvilia.ui.ViewHelper;
import app.resources2.BindingVariables;
import app.resources2.ViewIds;
import app.viewmodel.PlayerState;

import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;
import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import com.vivo.ui.base.widget.CustomAnimRoundRectButtonNormal;

public class EarCustomAltBindingImpl extends EarCustomAltBinding {

  /**
   * Always null here because the layout has no included sub-layouts.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view IDs to binding slots 16 to 22; the views found this way only fill base fields and
   * get no values from executeBindings.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * Pending work as bits: 0x1 model replaced or its all/size property, 0x2 index, 0x4 muted, 0x8
   * enabled, 0x10 mode, 0x20 full invalidation. It starts at -1 so every mask matches, and it is
   * read and written only under synchronized(this).
   */
  private long mDirtyFlags = -1L;

  private final RelativeLayout mboundView0;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.toolbar, 16);
    sViewsWithIds.put(ViewIds.detail_tab, 17);
    sViewsWithIds.put(ViewIds.left_tab, 18);
    sViewsWithIds.put(ViewIds.center_tab, 19);
    sViewsWithIds.put(ViewIds.right_tab, 20);
    sViewsWithIds.put(ViewIds.ear_title_layout_line, 21);
    sViewsWithIds.put(ViewIds.sound_play_hint, 22);
  }

  public EarCustomAltBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }

  /**
   * Turns a model property id into a dirty bit and returns true so the base class schedules a
   * rebind, or false for any property not listed. all and size share 0x1, which lies in every
   * mask, so either one reruns every block.
   */
  private boolean onModelFieldChanged(PlayerState model, int fieldId) {
    if (fieldId == BindingVariables.all) {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    else if (fieldId == BindingVariables.size) {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    else if (fieldId == BindingVariables.index) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
    }
    else if (fieldId == BindingVariables.muted) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
    }
    else if (fieldId == BindingVariables.enabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
    }
    else if (fieldId == BindingVariables.mode) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the bits in one locked step means a change arriving while views are
    // updated sets a fresh bit for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    PlayerState model = mModel;
    float rightChartLayoutAlpha = 0f;
    boolean enabled;
    boolean modeIsTwo;
    boolean modeNotOne;
    float leftChartLayoutAlpha;
    boolean sizeIsTwo;
    boolean sizeIsZero;
    boolean sizeIsOne;
    int hintLayoutVisibility;
    int rightDividerVisibility;
    int leftDividerVisibility;
    int centerDividerVisibility;
    boolean modeIsOne;
    boolean modeNotTwo;
    ChartData modelChart;

    if ((dirtyFlags & 0x3fL) != 0) {
      // Size is reread on model or all/size changes (0x1), index changes (0x2) or full
      // invalidation (0x20); a null model counts as size 0.
      long sizeDirtyFlags = dirtyFlags & 0x23L;
      if (sizeDirtyFlags != 0) {
        int size;
        if (model != null) {
          // read model.size
          size = model.getSize();
        } else {
          size = 0;
        }

        // read model.size == 0
        sizeIsZero = size == 0;
        // read model.size == 1
        sizeIsOne = size == 1;
        // read model.size == 2
        sizeIsTwo = size == 2;
        if(sizeDirtyFlags != 0) {
            if(sizeIsZero) {
                dirtyFlags |= 0x80L;
                dirtyFlags |= 0x2000L;
            }
            else {
                dirtyFlags |= 0x40L;
                dirtyFlags |= 0x1000L;
            }
        }
        if((dirtyFlags & 0x23L) != 0) {
            if(sizeIsOne) {
                dirtyFlags |= 0x8000L;
            }
            else {
                dirtyFlags |= 0x4000L;
            }
        }
        if((dirtyFlags & 0x23L) != 0) {
            if(sizeIsTwo) {
                dirtyFlags |= 0x200L;
                dirtyFlags |= 0x800L;
            }
            else {
                dirtyFlags |= 0x100L;
                dirtyFlags |= 0x400L;
            }
        }
        // read sizeIsZero ? 0.5f : 1.0f
        rightChartLayoutAlpha = sizeIsZero ? 0.5f : 1.0f;
        // read sizeIsTwo ? 0.5f : 1.0f
        leftChartLayoutAlpha = sizeIsTwo ? 0.5f : 1.0f;
        // read sizeIsZero ? View.VISIBLE : View.INVISIBLE
        leftDividerVisibility = sizeIsZero ? View.VISIBLE : View.INVISIBLE;
        // read sizeIsOne ? View.VISIBLE : View.INVISIBLE
        centerDividerVisibility = sizeIsOne ? View.VISIBLE : View.INVISIBLE;
        // read sizeIsTwo ? View.VISIBLE : View.INVISIBLE
        rightDividerVisibility = sizeIsTwo ? View.VISIBLE : View.INVISIBLE;
      } else {
        leftChartLayoutAlpha = 0f;
        sizeIsTwo = false;
        sizeIsZero = false;
        sizeIsOne = false;
        rightDividerVisibility = 0;
        leftDividerVisibility = 0;
        centerDividerVisibility = 0;
      }

      // Chart data is fetched on model, muted (0x4) or invalidation bits; with a null model both
      // charts receive null.
      if ((dirtyFlags & 0x25L) != 0 && model != null) {
          // read model.chart
          modelChart = model.getChart();
      } else {
          modelChart = null;
      }
      // Enabled is read only when its bits are set; otherwise it stays false here and may be
      // reread below if a button needs it.
      long enabledDirtyFlags = dirtyFlags & 0x29L;
      if (enabledDirtyFlags != 0) {
        if (model != null) {
          // read model.enabled
          enabled = model.isEnabled();
        } else {
          enabled = false;
        }
        if(enabledDirtyFlags != 0) {
          if(enabled) {
              dirtyFlags |= 0x20000L;
          }
          else {
              dirtyFlags |= 0x10000L;
          }
        }
          // read enabled ? View.VISIBLE : View.GONE
          hintLayoutVisibility = enabled ? View.VISIBLE : View.GONE;
      } else {
          hintLayoutVisibility = 0;
          enabled = false;
      }
      // Mode is read for 0x39, which adds the enabled bit because the buttons combine both values;
      // the detailText and hintText flags use the narrower 0x31, which leaves enabled out.
      long modeDirtyFlags = dirtyFlags & 0x39L;
      if (modeDirtyFlags != 0) {
        int mode;
        if (model != null) {
          // read model.mode
          mode = model.getMode();
        } else {
          mode = 0;
        }
        if((dirtyFlags & 0x31L) != 0) {
            // read model.mode == 2
            modeIsTwo = mode == 2;
            // read model.mode == 1
            modeIsOne = mode == 1;
        } else {
            modeIsTwo = false;
            modeIsOne = false;
        }
        // read model.mode != 2
        modeNotTwo = mode != 2;
        // read model.mode != 1
        modeNotOne = mode != 1;
        // 0x40000 marks mode 2 and 0x100000 marks mode 1, the only cases where a button's state
        // depends on enabled.
        if(modeDirtyFlags != 0) {
          if(modeNotTwo) {
              dirtyFlags |= 0x80000L;
          }
          else {
              dirtyFlags |= 0x40000L;
          }
        }
        if((dirtyFlags & 0x39L) != 0) {
          if(modeNotOne) {
              dirtyFlags |= 0x200000L;
          }
          else {
              dirtyFlags |= 0x100000L;
          }
        }
      } else {
          modeNotOne = false;
          modeIsTwo = false;
          modeIsOne = false;
          modeNotTwo = false;
      }
    } else {
      rightChartLayoutAlpha = 0f;
      leftChartLayoutAlpha = 0f;
      modeNotTwo = false;
      sizeIsTwo = false;
      modeNotOne = false;
      modeIsTwo = false;
      enabled = false;
      sizeIsZero = false;
      sizeIsOne = false;
      hintLayoutVisibility = 0;
      rightDividerVisibility = 0;
      leftDividerVisibility = 0;
      centerDividerVisibility = 0;
      modeIsOne = false;
      modelChart = null;
    }

    // Covers mode 1 or 2 when enabled was not dirty and so still holds the default false. Example:
    // a mode-only change to 2 sets 0x10, skips the 0x29 read, sets 0x40000 above, and this rereads
    // enabled so leftButton gets the model's real value.
    if ((dirtyFlags & 0x140000L) != 0) {
      if (model != null) {
        // read model.enabled
        enabled = model.isEnabled();
      }
      if ((dirtyFlags & 0x29L) != 0) {
        if(enabled) {
            dirtyFlags |= 0x20000L;
        }
        else {
            dirtyFlags |= 0x10000L;
        }
      }
    }

    // rightButton is forced on unless mode is 1 and leftButton unless mode is 2; in those modes
    // each follows enabled, and a null model (mode 0) enables both.
    long buttonsDirtyFlags = dirtyFlags & 0x39L;
    boolean rightButtonEnabled;
    boolean leftButtonEnabled;
    if (buttonsDirtyFlags != 0) {
        // read modeNotOne ? true : enabled
        rightButtonEnabled = modeNotOne ? true : enabled;
        // read modeNotTwo ? true : enabled
        leftButtonEnabled = modeNotTwo ? true : enabled;
    } else {
        leftButtonEnabled = false;
        rightButtonEnabled = false;
    }

    if ((dirtyFlags & 0x23L) != 0) {
      ViewHelper.setSelectedState(this.centerLabel, sizeIsOne);
      ViewHelper.setSelectedState(this.leftLabel, sizeIsZero);
      this.centerDivider.setVisibility(centerDividerVisibility);
      this.leftDivider.setVisibility(leftDividerVisibility);
      this.rightDivider.setVisibility(rightDividerVisibility);
      ViewHelper.setSelectedState(this.rightLabel, sizeIsTwo);
      // View.setAlpha exists only from API 11, so older builds keep the layouts' own alpha.
      if(ViewDataBinding.getBuildSdkInt() >= 11) {
          this.leftChartLayout.setAlpha(leftChartLayoutAlpha);
          this.rightChartLayout.setAlpha(rightChartLayoutAlpha);
      }
    }
    if (buttonsDirtyFlags != 0) {
      this.leftButton.setClickable(leftButtonEnabled);
      this.leftButton.setEnabled(leftButtonEnabled);
      this.rightButton.setClickable(rightButtonEnabled);
      this.rightButton.setEnabled(rightButtonEnabled);
    }
    // detailText gets true only in mode 2 and hintText only in mode 1; any other mode passes false
    // to both.
    if ((dirtyFlags & 0x31L) != 0) {
        ViewHelper.setEnabledUnderline(this.detailText, modeIsTwo);
        ViewHelper.setEnabledUnderline(this.hintText, modeIsOne);
    }
    if ((dirtyFlags & 0x25L) != 0) {
        ViewHelper.bindChartData(this.leftChartView, modelChart);
        ViewHelper.bindChartData(this.rightChartView, modelChart);
    }
    // GONE when disabled, so the hint row then takes no layout space.
    if ((dirtyFlags & 0x29L) != 0) {
        this.hintLayout.setVisibility(hintLayoutVisibility);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onModelFieldChanged((PlayerState) object, fieldId);
    }
    return false;
  }

  @Override
  public void setModel(@Nullable PlayerState model) {
    updateRegistration(0, model);
    this.mModel = model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingVariables.all);
    super.requestRebind();
  }

  /**
   * Each slot is cast to the type the base field expects; a layout whose slot holds another view
   * type fails here with ClassCastException.
   */
  private EarCustomAltBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (RelativeLayout) bindings[19]
        , (TextView) bindings[3]
        , (CustomAnimRoundRectButton) bindings[14]
        , (TextView) bindings[12]
        , (LinearLayout) bindings[17]
        , (View) bindings[21]
        , (CustomAnimRoundRectButtonNormal) bindings[15]
        , (RelativeLayout) bindings[7]
        , (HumanEarChartView) bindings[8]
        , (RelativeLayout) bindings[18]
        , (TextView) bindings[1]
        , (TextView) bindings[13]
        , (View) bindings[4]
        , (View) bindings[2]
        , (View) bindings[6]
        , (RelativeLayout) bindings[9]
        , (HumanEarChartView) bindings[10]
        , (RelativeLayout) bindings[20]
        , (TextView) bindings[5]
        , (TextView) bindings[22]
        , (LinearLayout) bindings[11]
        , (View) bindings[16]
        );
    // Clears the tag of every view executeBindings writes to, plus the root child at slot 0; the
    // ID-mapped views keep theirs.
    this.centerLabel.setTag(null);
    this.leftButton.setTag(null);
    this.detailText.setTag(null);
    this.rightButton.setTag(null);
    this.leftChartLayout.setTag(null);
    this.leftChartView.setTag(null);
    this.leftLabel.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.hintText.setTag(null);
    this.centerDivider.setTag(null);
    this.leftDivider.setTag(null);
    this.rightDivider.setTag(null);
    this.rightChartLayout.setTag(null);
    this.rightChartView.setTag(null);
    this.rightLabel.setTag(null);
    this.hintLayout.setTag(null);
    // Ties this binding to root; invalidateAll then replaces the initial -1 with 0x20 and
    // schedules the first full pass.
    setRootTag(root);
    invalidateAll();
  }

}
