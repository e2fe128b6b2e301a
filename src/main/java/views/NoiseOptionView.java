/*
 * A horizontal row that puts a title and a hidden summary in a text column, with a round mark at
 * the end. The text column takes all the width the mark leaves free. setTitle and
 * setSummaryVisible fill the texts. setIvSelected shows the mark and sets the row's selected state
 * together, so the two always agree.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a choice list: a title, an optional summary below it and a check mark at the end
 * that shows while the row is selected.
 */
public class NoiseOptionView extends LinearLayout {
    private final TextView titleView;
    private final TextView summaryView;
    private final ImageView checkView;

    public NoiseOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding is 16 dp and vertical padding is 12 dp, converted with dp() for the
        // screen's density.
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        summaryView.setTextColor(Color.DKGRAY);
        // The summary is GONE rather than empty, so a row with only a title takes no extra height
        // until setSummaryVisible is called.
        summaryView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(summaryView);
        // A width of 0 with weight 1 makes the text column fill what is left after the 20 dp mark,
        // which keeps the mark at the end of the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(Color.rgb(0x41, 0x6F, 0xE6));
        checkView = new ImageView(context);
        checkView.setImageDrawable(mark);
        // The mark is INVISIBLE rather than GONE, so it keeps its 20 dp of space and the texts do
        // not move when the selection changes.
        checkView.setVisibility(INVISIBLE);
        addView(checkView, new LayoutParams(dp(20), dp(20)));
    }

    private int dp(int value) {
        // Casting to int truncates the result: 16 at a density of 2.625 gives 42 pixels, and 20 at
        // 1.5 gives 30.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the summary line with this text.
     */
    public void setSummaryVisible(String summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(VISIBLE);
    }

    public void setIvSelected(boolean selected) {
        checkView.setVisibility(selected ? VISIBLE : INVISIBLE);
        // The view's own selected state is set too, so state-based backgrounds and text colors on
        // the row follow the mark.
        setSelected(selected);
    }
}
