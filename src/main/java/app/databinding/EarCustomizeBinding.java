/*
 * Binds a PlayerState to a tabbed screen with two chart views, two buttons, three labels with
 * indicators and a hint area. Property changes on the observed model and calls to setModel or
 * invalidateAll set bits in mDirtyFlags and request a rebind; executeBindings later takes those
 * bits, reads only the getters whose masks match, and pushes tab selection, chart alpha, chart
 * data, button enablement, underlines and hint visibility into the views. Input bits are 0x1 for a
 * new model or all properties, 0x2 target, 0x4 chart data, 0x8 playing, 0x10 entry and 0x20 full
 * invalidation. mDirtyFlags is read and written only under this object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import chart.ChartData;
import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;
import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import com.vivo.ui.base.widget.CustomAnimRoundRectButtonNormal;
import app.renvilia.ui.ViewHelper;
import app.resources2.BindingVariables;
import app.resources2.ViewIds;
import app.viewmodel.PlayerState;

public class EarCustomizeBinding extends EarCustomAltBinding {

    /**
     * No included layouts, so mapBindings builds no nested bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no expression, keyed by id to their slot in the bindings
        // array; slots 16 to 22 follow the root at 0 and the expression-bound views at 1 to 15.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 16);
        sViewsWithIds.put(ViewIds.detail_tab, 17);
        sViewsWithIds.put(ViewIds.left_tab, 18);
        sViewsWithIds.put(ViewIds.center_tab, 19);
        sViewsWithIds.put(ViewIds.right_tab, 20);
        sViewsWithIds.put(ViewIds.ear_title_layout_line, 21);
        sViewsWithIds.put(ViewIds.sound_play_hint, 22);
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mRoot;

    public EarCustomizeBinding(DataBindingComponent bindingComponent, View root) {
        // Allocates 23 slots: the root at 0, the views with binding expressions at 1 to 15, and
        // the id-only views from sViewsWithIds at 16 to 22.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    private EarCustomizeBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 1 is the number of observed local fields; slot 0 is the PlayerState registered in
        // setModel and handled in onFieldChange.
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
        // Once a view has been mapped into a field, its tag is reset to null.
        this.centerLabel.setTag(null);
        this.leftButton.setTag(null);
        this.detailText.setTag(null);
        this.rightButton.setTag(null);
        this.leftChartView.setTag(null);
        this.leftChartLayout.setTag(null);
        this.leftLabel.setTag(null);
        this.mRoot = (RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        this.hintText.setTag(null);
        this.centerDivider.setTag(null);
        this.leftDivider.setTag(null);
        this.rightDivider.setTag(null);
        this.rightChartView.setTag(null);
        this.rightChartLayout.setTag(null);
        this.rightLabel.setTag(null);
        this.hintLayout.setTag(null);
        setRootTag(root);
        // Forces a first full pass even with no model: target then reads as 0, so the left tab is
        // selected and the right chart dimmed, both buttons are enabled and the hint layout is
        // GONE.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x20 is in each input mask that executeBindings tests, so a plain assignment is
            // enough; it already triggers every update that any other input bit would.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the PlayerState registered by setModel; any other id returns
                // false and no rebind follows.
                return markModelDirty((PlayerState) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a changed property id to its input bit and returns true to request a rebind. _all sets
     * 0x1, the same bit as a new model, so every model-derived view is refreshed; unknown ids
     * return false and leave the flags unchanged.
     */
    private boolean markModelDirty(PlayerState PlayerState, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.target) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.maxSectionChartData) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.playing) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.entry) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setModel(PlayerState viewModel) {
        // Registers the model in slot 0 so its later property changes reach onFieldChange.
        updateRegistration(0, viewModel);
        this.mModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is part of every model mask, so replacing the model refreshes every view
            // that reads from it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.model);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step, so a change that arrives during
        // this pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A single local reference is used for the whole pass, so every getter in this pass reads
        // from the same model.
        PlayerState model = mModel;
        float rightChartViewAlpha = 0f;
        boolean playing;
        boolean entryIsTwo;
        boolean entryNotOne;
        float leftChartViewAlpha;
        boolean rightTabSelected;
        boolean leftTabSelected;
        boolean centerTabSelected;
        int playingVisibility;
        int rightIndicatorVisibility;
        int leftIndicatorVisibility;
        int centerIndicatorVisibility;
        boolean entryIsOne;
        boolean entryNotTwo;
        ChartData chartData;

        // 0x3f covers all input bits. The else branches below only fill placeholders, because each
        // view update later on is guarded by the same mask that computed its value.
        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x23 means the target, the model or everything changed.
            if ((dirtyFlags & 0x23L) != 0) {
                int target = 0;
                // With no model, target stays 0 and selects the left tab.
                if (model != null) {
                    // read model.target
                    target = model.getTarget();
                }
                // Only 0, 1 and 2 select a tab. Any other target leaves all three labels
                // unselected, hides all indicators and keeps both charts at alpha 1.0.
                leftTabSelected = target == 0;
                centerTabSelected = target == 1;
                rightTabSelected = target == 2;
                if ((dirtyFlags & 0x23L) != 0) {
                    // Each branch taken is recorded as an extra bit in the local copy of the
                    // flags.
                    if (leftTabSelected) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                    }
                }
                if ((dirtyFlags & 0x23L) != 0) {
                    if (centerTabSelected) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x23L) != 0) {
                    if (rightTabSelected) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                    }
                    else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                }
                // The chart on the side opposite the selected tab is dimmed: target 0 gives the
                // right chart 0.5 and the left 1.0, target 2 does the reverse, and target 1 keeps
                // both at 1.0.
                rightChartViewAlpha = (leftTabSelected) ? 0.5f : 1.0f;
                leftIndicatorVisibility = (leftTabSelected) ? View.VISIBLE : View.INVISIBLE;
                centerIndicatorVisibility = (centerTabSelected) ? View.VISIBLE : View.INVISIBLE;
                leftChartViewAlpha = (rightTabSelected) ? 0.5f : 1.0f;
                rightIndicatorVisibility = (rightTabSelected) ? View.VISIBLE : View.INVISIBLE;
            } else {
                leftChartViewAlpha = 0f;
                rightTabSelected = false;
                leftTabSelected = false;
                centerTabSelected = false;
                rightIndicatorVisibility = 0;
                leftIndicatorVisibility = 0;
                centerIndicatorVisibility = 0;
            }
            // 0x25 means chart data, model or everything; without a model both charts receive
            // null.
            if ((dirtyFlags & 0x25L) != 0 && model != null) {
                // read model.maxSectionChartData
                chartData = model.getMaxSectionChartData();
            } else {
                chartData = null;
            }
            // 0x29 means playing, model or everything.
            if ((dirtyFlags & 0x29L) != 0) {
                if (model != null) {
                    // read model.isPlaying()
                    playing = model.isPlaying();
                } else {
                    playing = false;
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    if (playing) {
                        dirtyFlags |= 0x20000L;
                    }
                    else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                // The hint layout shows only while playing; otherwise it is GONE and takes no
                // space.
                playingVisibility = (playing) ? View.VISIBLE : View.GONE;
            } else {
                playingVisibility = 0;
                playing = false;
            }
            // The entry mask 0x39 also includes the playing bit 0x8, because button enablement
            // combines entry with playing.
            if ((dirtyFlags & 0x39L) != 0) {
                int entry = 0;
                if (model != null) {
                    // read model.entry
                    entry = model.getEntry();
                }
                // The underline flags depend only on entry, so they are computed under 0x31; when
                // only playing changed they stay false and are not applied.
                if ((dirtyFlags & 0x31L) != 0) {
                    entryIsTwo = entry == 2;
                    entryIsOne = entry == 1;
                } else {
                    entryIsTwo = false;
                    entryIsOne = false;
                }
                entryNotTwo = entry != 2;
                entryNotOne = entry != 1;
                // Bit 0x40000 marks entry 2 and bit 0x100000 marks entry 1; the block after this
                // section tests both.
                if ((dirtyFlags & 0x39L) != 0) {
                    if (entryNotTwo) {
                        dirtyFlags |= 0x80000L;
                    }
                    else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x39L) != 0) {
                    if (entryNotOne) {
                        dirtyFlags |= 0x200000L;
                    }
                    else {
                        dirtyFlags |= 0x100000L;
                    }
                }
            } else {
                entryNotOne = false;
                entryIsTwo = false;
                entryIsOne = false;
                entryNotTwo = false;
            }
        } else {
            rightChartViewAlpha = 0f;
            leftChartViewAlpha = 0f;
            entryNotTwo = false;
            rightTabSelected = false;
            entryNotOne = false;
            entryIsTwo = false;
            playing = false;
            leftTabSelected = false;
            centerTabSelected = false;
            playingVisibility = 0;
            rightIndicatorVisibility = 0;
            leftIndicatorVisibility = 0;
            centerIndicatorVisibility = 0;
            entryIsOne = false;
            chartData = null;
        }
        // the playing state is needed when a button is blocked by the entry
        if ((dirtyFlags & 0x140000L) != 0) {
            if (model != null) {
                // read model.isPlaying()
                playing = model.isPlaying();
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (playing) {
                    dirtyFlags |= 0x20000L;
                }
                else {
                    dirtyFlags |= 0x10000L;
                }
            }
        }
        boolean rightButtonEnabled;
        boolean leftButtonEnabled;
        // The right button is enabled unless entry is 1 and nothing is playing; the left button is
        // enabled unless entry is 2 and nothing is playing. With entry 1 while playing, both are
        // enabled.
        if ((dirtyFlags & 0x39L) != 0) {
            rightButtonEnabled = (entryNotOne) ? true : playing;
            leftButtonEnabled = (entryNotTwo) ? true : playing;
        } else {
            leftButtonEnabled = false;
            rightButtonEnabled = false;
        }
        // Label selection, indicator visibility and chart alpha all follow target, so they share
        // mask 0x23.
        if ((dirtyFlags & 0x23L) != 0) {
            ViewHelper.setSelectedState(this.centerLabel, centerTabSelected);
            ViewHelper.setSelectedState(this.leftLabel, leftTabSelected);
            this.centerDivider.setVisibility(centerIndicatorVisibility);
            this.leftDivider.setVisibility(leftIndicatorVisibility);
            this.rightDivider.setVisibility(rightIndicatorVisibility);
            ViewHelper.setSelectedState(this.rightLabel, rightTabSelected);
            // api target 11
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.leftChartView.setAlpha(leftChartViewAlpha);
                this.rightChartView.setAlpha(rightChartViewAlpha);
            }
        }
        if ((dirtyFlags & 0x39L) != 0) {
            this.leftButton.setClickable(leftButtonEnabled);
            this.leftButton.setEnabled(leftButtonEnabled);
            this.rightButton.setClickable(rightButtonEnabled);
            this.rightButton.setEnabled(rightButtonEnabled);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Detail text is underlined only for entry 2 and hint text only for entry 1; with no
            // model, entry is 0 and neither is underlined.
            ViewHelper.setEnabledUnderline(this.detailText, entryIsTwo);
            ViewHelper.setEnabledUnderline(this.hintText, entryIsOne);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // Both charts receive the same ChartData from getMaxSectionChartData.
            ViewHelper.bindChartData(this.leftChartView, chartData);
            ViewHelper.bindChartData(this.rightChartView, chartData);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.hintLayout.setVisibility(playingVisibility);
        }
    }
}
