/*
 * Backs a list of sound effects with a hidden slot at position 0, a header at 1, three preset rows
 * at 2 to 4, a second header at 5 and one row per repository entry from position 6. Two flag
 * arrays indexed by list position hold the state: checkedItems is the single applied choice and
 * editCheckedItems is the multi-selection used while editMode is on. Callers change that state
 * through selectItem, the edit-mode methods, toggleSelectAll and setItemsEnabled, which redraw the
 * list. applySelection sends the checked row back to the repository as a preset or custom effect
 * index. Detail icons open a detail screen with a type code, the device and, for custom rows, the
 * entry.
 */
package app.renvilia.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.settings.earcustom.view.RenviLiaDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import tws.renvilia.RenviLiaRepository;

public class RenviLiaAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final RenviLiaRepository repository;
    private final BluetoothDevice device;
    /**
     * Multi-selection flags, read and toggled only for custom rows while editMode is on;
     * getCheckedItems turns them into repository indices.
     */
    private final boolean[] editCheckedItems;
    /**
     * Applied-choice flags; selectItem keeps at most one of them true outside edit mode.
     */
    private final boolean[] checkedItems;
    private final Context context;
    /**
     * Switches custom rows to show editCheckedItems, and fades preset rows and hides their radio
     * buttons.
     */
    private boolean editMode = false;
    /**
     * Starts false, so every row is faded and its detail icon disabled until setItemsEnabled(true)
     * is called.
     */
    private boolean itemsEnabled = false;

    public RenviLiaAdapter(Context context, RenviLiaRepository repository, BluetoothDevice device) {
        this.repository = repository;
        inflater = LayoutInflater.from(context);
        // Both arrays have 16 slots indexed directly by list position, so the list must stay below
        // 16 rows, which is at most 10 custom entries.
        checkedItems = new boolean[10 + 6];
        editCheckedItems = new boolean[10 + 6];
        this.context = context;
        this.device = device;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new holder is only kept when a view is inflated; for a recycled view it is replaced by
        // the holder stored in that view's tag.
        ViewHolder holder = new ViewHolder();
        View res;
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    // Position 0 gets an empty view that is GONE, so it takes no space in the
                    // list.
                    res = new View(context);
                    res.setVisibility(View.GONE);
                } else {
                    res = convertView;
                }
                break;
            case 1:
                if (convertView == null) {
                    res = inflater.inflate(LayoutRes.ear_adaptor_hint_item, parent, false);
                    holder.divider = res.findViewById(ViewIds.line);
                    holder.titleView = res.findViewById(ViewIds.summary);
                    holder.titleView.setText(context.getString(StringRes.tws_human_ear_effect_example));
                    holder.titleView.setVisibility(View.VISIBLE);
                    res.setTag(holder);
                } else {
                    res = convertView;
                    holder = (ViewHolder) res.getTag();
                }
                // Header rows cannot be pressed or selected.
                res.setEnabled(false);
                res.setClickable(false);
                break;
            case 2: {
                if (convertView == null) {
                    res = inflater.inflate(LayoutRes.human_sound_example_item, parent, false);
                    holder.checkBox = res.findViewById(ViewIds.rb_check);
                    holder.titleView = res.findViewById(ViewIds.example_title);
                    holder.detailImage = res.findViewById(ViewIds.detail_img);

                    res.setTag(holder);
                } else {
                    res = convertView;
                    holder = (ViewHolder) res.getTag();
                }
                res.setPadding(ViewUtils.getDimensionPixels(
                        context, DimenRes.vivo_dp_11), 0,
                    ViewUtils.getDimensionPixels(
                            context, DimenRes.vivo_dp_11), 0);
                // Presets cannot take part in a multi-selection, so edit mode fades them, disables
                // their detail icon and hides their radio button.
                if (editMode) {
                    res.setAlpha(0.5f);
                    holder.detailImage.setEnabled(false);
                    holder.detailImage.setClickable(false);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    res.setEnabled(false);
                } else {
                    res.setAlpha(1f);
                    holder.detailImage.setEnabled(true);
                    holder.detailImage.setClickable(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // Outside edit mode, whether the row responds to presses follows itemsEnabled.
                    res.setEnabled(itemsEnabled);
                }
                // The radio drawable is applied again on each bind, and the button is resized to
                // the drawable's intrinsic size; the resize is skipped if either the layout params
                // or the drawable is null.
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                        DrawableRes.vigour_btn_radio_light, null);
                holder.checkBox.setButtonDrawable(drawable);
                ViewGroup.LayoutParams lp = holder.checkBox.getLayoutParams();
                if (lp != null && drawable != null) {
                    lp.width = drawable.getIntrinsicWidth();
                    lp.height = drawable.getIntrinsicHeight();
                    holder.checkBox.setLayoutParams(lp);
                }
                // Presets always show the applied choice, even in edit mode where the radio button
                // is invisible.
                holder.checkBox.setChecked(checkedItems[position]);
                // A recycled view may have been bound to another preset, so the title and the
                // detail listener are set again on every bind.
                switch (position) {
                    case 2:
                        holder.titleView.setText(context
                                .getString(StringRes.tws_human_ear_less_30));
                        holder.detailImage.setOnClickListener(this::openLessThan30Detail);
                        break;
                    case 3:
                        holder.titleView.setText(context
                                .getString(StringRes.tws_human_ear_between_30_60));
                        holder.detailImage.setOnClickListener(this::openBetween30And60Detail);
                        break;
                    case 4:
                        holder.titleView.setText(context
                                .getString(StringRes.tws_human_ear_more_than_60));
                        holder.detailImage.setOnClickListener(this::openMoreThan60Detail);
                        break;
                    default:
                        break;
                }

                // This runs after the edit-mode branch, so a disabled list overrides the
                // re-enabling done there.
                if (!itemsEnabled) {
                    res.setAlpha(0.5f);
                    holder.detailImage.setEnabled(false);
                    holder.detailImage.setClickable(false);
                }
                break;
            }
            case 3:
                if (convertView == null) {
                    res = inflater.inflate(LayoutRes.ear_adaptor_hint_item, null);
                    holder.titleView = res.findViewById(ViewIds.summary);
                    holder.divider = res.findViewById(ViewIds.line);
                    holder.titleView.setText(context.getString(StringRes.tws_human_ear_my_effect));
                    holder.titleView.setVisibility(View.VISIBLE);
                    res.setTag(holder);
                } else {
                    res = convertView;
                    holder = (ViewHolder) res.getTag();
                }
                res.setClickable(false);
                res.setEnabled(false);
                break;
            case 4:
                // Custom rows share the preset layout but take their text and check state from the
                // repository entry.
                res = bindExampleItem(position, convertView, holder);
                res.setPadding(ViewUtils
                        .getDimensionPixels(context, DimenRes.vivo_dp_11), 0,
                    ViewUtils
                        .getDimensionPixels(context, DimenRes.vivo_dp_11), 0);
                break;
            default:
                res = null;
                break;
        }
        return res;
    }

    private View bindExampleItem(final int position, final View convertView, ViewHolder holder) {
        View res;
        if (convertView == null) {
            res = inflater.inflate(LayoutRes.human_sound_example_item, null);
            holder.checkBox = res.findViewById(ViewIds.rb_check);
            holder.titleView = res.findViewById(ViewIds.example_title);
            holder.detailImage = res.findViewById(ViewIds.detail_img);
            res.setTag(holder);
        } else {
            res = convertView;
            holder = (ViewHolder) res.getTag();
        }
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                DrawableRes.vigour_btn_radio_light, null);
        holder.checkBox.setButtonDrawable(drawable);
        ViewGroup.LayoutParams lp = holder.checkBox.getLayoutParams();
        if (lp != null && drawable != null) {
            lp.width = drawable.getIntrinsicWidth();
            lp.height = drawable.getIntrinsicHeight();
            holder.checkBox.setLayoutParams(lp);
        }
        // List position 6 maps to repository index 0. A null bean leaves the title unchanged, and
        // the click listener still captures that null.
        RenviLiaBean bean = repository.getBean(position - 6);
        res.setAlpha(1f);
        holder.detailImage.setEnabled(true);
        holder.detailImage.setClickable(true);
        holder.detailImage.setOnClickListener(v -> openCustomDetail(bean, v));
        if (bean != null) {
            holder.titleView.setText(bean.getName());
        }
        // In edit mode the row shows its multi-selection flag, and the detail icon is faded and
        // disabled.
        if (editMode) {
            holder.detailImage.setAlpha(0.5f);
            holder.detailImage.setEnabled(false);
            holder.detailImage.setClickable(false);
            holder.checkBox.setChecked(editCheckedItems[position]);
        } else {
            holder.detailImage.setAlpha(1f);
            holder.detailImage.setEnabled(true);
            holder.detailImage.setClickable(true);
            holder.checkBox.setChecked(checkedItems[position]);
        }
        // Like the preset rows, a disabled list overrides the enabling done above.
        if (!itemsEnabled) {
            res.setAlpha(0.5f);
            holder.detailImage.setEnabled(false);
            holder.detailImage.setClickable(false);
        }
        return res;
    }

    /**
     * Each preset opens the detail screen with its own type value and the device.
     */
    private void openLessThan30Detail(View v) {
        Intent intent = new Intent(context, RenviLiaDetailActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("key_bluetooth", device);
        context.startActivity(intent);
    }

    private void openBetween30And60Detail(View v) {
        Intent intent = new Intent(context, RenviLiaDetailActivity.class);
        intent.putExtra("key_type", 2);
        intent.putExtra("key_bluetooth", device);
        context.startActivity(intent);
    }

    private void openMoreThan60Detail(View v) {
        Intent intent = new Intent(context, RenviLiaDetailActivity.class);
        intent.putExtra("key_type", 3);
        intent.putExtra("key_bluetooth", device);
        context.startActivity(intent);
    }

    /**
     * Custom rows send type 4 together with the bean, which may be null.
     */
    private void openCustomDetail(RenviLiaBean bean, View v) {
        Intent intent = new Intent(context, RenviLiaDetailActivity.class);
        intent.putExtra("key_type", 4);
        intent.putExtra("key_bean", bean);
        intent.putExtra("key_bluetooth", device);
        context.startActivity(intent);
    }

    /**
     * Wraps a single repository index so that it follows the same path as a batch delete.
     */
    public void deleteItem(int index) {
        List<Integer> indexList = new ArrayList<>();
        indexList.add(index);
        deleteItems(indexList);
    }

    /**
     * Repository indices in indexList are shifted by 6 to compare them with list positions. Only
     * checkedItems is adjusted here, and no redraw is requested.
     */
    public void deleteItems(List<Integer> indexList) {
        if (indexList == null || indexList.size() == 0) {
            return;
        }

        TwsLog.debug("RenviLiaAdapter", "delete index is: " + Arrays.toString(indexList.toArray()));


        // The applied choice is found as the first true flag.
        int index = -1;
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                index = i;
                break;
            }
        }

        // When nothing is checked, there is no selection to move.
        if (index == -1) {
            return;
        }

        TwsLog.debug("RenviLiaAdapter", "checked index is: " + index);

        // Shift the selection up by the number of deleted entries above it
        int lowerCount = 0;
        for (Integer deletedIndex : indexList) {
            // Example: the checked position is 9 (entry 3) and the deleted indices are [0, 2].
            // Positions 6 and 8 are both below 9, so lowerCount is 2 and the check moves to
            // position 7. Preset positions 2 to 4 are never shifted, because every deleted index
            // maps to 6 or above.
            if (deletedIndex + 6 < index) {
                lowerCount++;
            }
        }

        // With no deleted entries above the checked row, the flag stays where it is.
        if (lowerCount > 0) {
            TwsLog.debug("RenviLiaAdapter", "lowerCount: " + lowerCount);
            checkedItems[index] = false;
            int target = index - lowerCount;
            TwsLog.debug("RenviLiaAdapter", "now set the target: " + target);
            if (target >= 0) {
                checkedItems[target] = true;
            }
        }
    }

    public void enterEditMode() {
        // Only the multi-selection is reset; the applied choice in checkedItems is kept.
        Arrays.fill(editCheckedItems, false);
        editMode = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no custom entries, the list stops after the presets at positions 0 to 4 and leaves
        // out the second header.
        int count = repository.getCount();
        if (count == 0) {
            return 5;
        }
        return count + 6;
    }

    // Position 0 is hidden, 1 and 5 are section headers, 2-4 are presets, 6 and up are custom entries
    @Override
    public int getItemViewType(int position) {
        // These type values are the cases handled by getView, and they stay below the 5 returned
        // by getViewTypeCount, as view recycling needs.
        int type;
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
            case 3:
            case 4:
                type = 2;
                break;
            case 5:
                type = 3;
                break;
            default:
                type = 4;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    public void exitEditMode() {
        // The edit flags are left as they are until the next enterEditMode clears them.
        editMode = false;
        notifyDataSetChanged();
    }

    public List<Integer> getCheckedItems() {
        // Example: flags set at positions 6 and 8 give the repository indices [0, 2].
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < editCheckedItems.length; i++) {
            if (editCheckedItems[i]) {
                list.add(i - 6);
            }
        }
        return list;
    }

    public boolean isAnyChecked() {
        // Outside edit mode the answer is always true; in edit mode it is true only if some flag
        // is set.
        if (!editMode) {
            return true;
        }
        for (boolean isChecked : editCheckedItems) {
            if (isChecked) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllChecked() {
        // An empty repository counts as all checked, so toggleSelectAll then only clears.
        if (repository.getCount() > 0) {
            for (int i = 6; i < repository.getCount() + 6; i++) {
                if (!editCheckedItems[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isChecked(int position) {
        // Reads the applied choice, not the edit-mode flags.
        return checkedItems[position];
    }

    public void selectFirstItem() {
        // Position 6 is the first custom entry.
        if (repository.getCount() != 0) {
            selectItem(6);
        }
    }

    public void selectItem(int position) {
        // Header positions are ignored and cause no redraw.
        if (position == 1 || position == 5) {
            return;
        }
        if (editMode) {
            // In edit mode only custom rows toggle, and a press on a preset just redraws.
            if (position > 5) {
                editCheckedItems[position] = !editCheckedItems[position];
            }
        } else {
            // Outside edit mode the selection is single: all flags are cleared, then the pressed
            // row is set.
            Arrays.fill(checkedItems, false);
            checkedItems[position] = true;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        Arrays.fill(checkedItems, false);
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // When every custom row is already checked, the same call unchecks all of them.
        if (isAllChecked()) {
            Arrays.fill(editCheckedItems, false);
        } else {
            if (repository.getCount() > 0) {
                for (int i = 6; i < repository.getCount() + 6; i++) {
                    editCheckedItems[i] = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Example: position 3 becomes preset 1, and position 8 becomes custom entry 2. A checked flag
     * at position 0 or 5 matches neither branch.
     */
    public void applySelection() {
        int type = -1;
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                type = i;
                break;
            }
        }
        if (type == -1) {
            return;
        }
        TwsLog.debug("RenviLiaAdapter", "selected item is: " + type);
        if (type >= 2 && type <= 4) {
            repository.updatePresetEffect(type - 2, true);
        } else if (type >= 6) {
            repository.updateCustomEffect(type - 6, true);
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows are built from position and repository state, so no item object or id is provided.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setItemsEnabled(boolean enabled) {
        // Redraws so that every row applies the new faded or active look.
        this.itemsEnabled = enabled;
        this.notifyDataSetChanged();
    }


    /**
     * Caches a row's child views in its tag; divider is only set for header rows, and the other
     * fields only for effect rows.
     */
    private static class ViewHolder {
        RadioButton checkBox;
        TextView titleView;
        View divider;
        ImageView detailImage;
    }
}
