/*
 * A RelativeLayout that, from its constructor, inflates the single-earphone layout into itself
 * through data binding and sets fonts on three text views. An EarphoneInfo given to setViewModel
 * is handed to the binding, which fills those views.
 */
package com.vivo.tws.fittest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.databinding.EarphoneStatusBinding;
import model.EarphoneInfo;
import app.resources2.LayoutRes;
import app.util2.TwsTypeFace;

/**
 * Constructors chain to the three-argument form, so initView runs once whichever of them the
 * caller uses.
 */
public class SingleEarPhoneView extends RelativeLayout {
    private EarphoneStatusBinding binding;
    private TextView descTv;
    private TextView backTv;
    private TextView earphoneTv;
    private Context context;
    private LayoutInflater layoutInflater;

    public SingleEarPhoneView(Context context) {
        this(context, null);
    }

    public SingleEarPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleEarPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this view the parent of the inflated layout. The binding field
        // is set before any public method can use it.
        binding = DataBindingUtil.inflate(layoutInflater, LayoutRes.single_ear_phone_layout, this, true);
        // The font choices are made only here, and a later setViewModel call does not reset them.
        binding.backgroundView.setTypeface(TwsTypeFace.getTypeface(70, 0));
        binding.subtitleText.setTypeface(TwsTypeFace.getTypeface(65, 0));
        binding.titleText.setTypeface(TwsTypeFace.getTypeface(70, 0));
    }

    public TextView getBackTv() {
        return backTv;
    }

    public TextView getDescTv() {
        return descTv;
    }

    public TextView getEarphoneTv() {
        return earphoneTv;
    }

    public void setViewModel(EarphoneInfo vm) {
        binding.setInfo(vm);
    }
}
