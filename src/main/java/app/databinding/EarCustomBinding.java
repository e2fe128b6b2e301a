/*
 * Declares typed fields for the views of a two-chart layout with label tabs, dividers, a pair of
 * buttons and a hint row, plus one bindable PlayerState model. EarCustomBindingImpl resolves the
 * views from the inflated root, hands them to the protected constructor and implements setModel,
 * after which its executeBindings pushes model values into these views. Other code reaches the
 * views through the public final fields and changes what they show only through setModel.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.viewmodel.PlayerState;

import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;
import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import com.vivo.ui.base.widget.CustomAnimRoundRectButtonNormal;

public abstract class EarCustomBinding extends ViewDataBinding {
  /**
   * Current model, possibly null; with null the subclass shows size 0, mode 0 and the disabled
   * state.
   */
  protected PlayerState mModel;

  @NonNull
  public final RelativeLayout centerTab;

  @NonNull
  public final TextView centerLabel;

  /**
   * Unlike rightButton this is a CustomAnimRoundRectButton; the subclass sets clickable and
   * enabled to one shared value on each button.
   */
  @NonNull
  public final CustomAnimRoundRectButton leftButton;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final LinearLayout detailTab;

  @NonNull
  public final View titleLine;

  @NonNull
  public final CustomAnimRoundRectButtonNormal rightButton;

  @NonNull
  public final RelativeLayout leftChartLayout;

  @NonNull
  public final HumanEarChartView leftChartView;

  @NonNull
  public final RelativeLayout leftTab;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final View centerDivider;

  @NonNull
  public final View leftDivider;

  @NonNull
  public final View rightDivider;

  @NonNull
  public final RelativeLayout rightChartLayout;

  @NonNull
  public final HumanEarChartView rightChartView;

  @NonNull
  public final RelativeLayout rightTab;

  @NonNull
  public final TextView rightLabel;

  @NonNull
  public final TextView soundHint;

  @NonNull
  public final LinearLayout hintLayout;

  @NonNull
  public final View toolbar;

  /**
   * Only stores the views; _localFieldCount is the number of observed objects for ViewDataBinding,
   * and the subclass passes 1 because only the model is observed.
   */
  protected EarCustomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout centerTab, TextView centerLabel, CustomAnimRoundRectButton leftButton,
      TextView detailText, LinearLayout detailTab, View titleLine,
      CustomAnimRoundRectButtonNormal rightButton, RelativeLayout leftChartLayout,
      HumanEarChartView leftChartView, RelativeLayout leftTab, TextView leftLabel, TextView hintText,
      View centerDivider, View leftDivider, View rightDivider, RelativeLayout rightChartLayout,
      HumanEarChartView rightChartView, RelativeLayout rightTab, TextView rightLabel,
      TextView soundHint, LinearLayout hintLayout, View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerTab = centerTab;
    this.centerLabel = centerLabel;
    this.leftButton = leftButton;
    this.detailText = detailText;
    this.detailTab = detailTab;
    this.titleLine = titleLine;
    this.rightButton = rightButton;
    this.leftChartLayout = leftChartLayout;
    this.leftChartView = leftChartView;
    this.leftTab = leftTab;
    this.leftLabel = leftLabel;
    this.hintText = hintText;
    this.centerDivider = centerDivider;
    this.leftDivider = leftDivider;
    this.rightDivider = rightDivider;
    this.rightChartLayout = rightChartLayout;
    this.rightChartView = rightChartView;
    this.rightTab = rightTab;
    this.rightLabel = rightLabel;
    this.soundHint = soundHint;
    this.hintLayout = hintLayout;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the subclass, which moves the property listener to the new model, stores it,
   * marks bit 0x1 and schedules a rebind instead of updating views at once.
   */
  public abstract void setModel(@Nullable PlayerState model);
}
