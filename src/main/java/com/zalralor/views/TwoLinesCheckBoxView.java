/*
 * Builds a compound view. The constructors inflate a fixed layout into this LinearLayout, bind its
 * title, description and checkbox children, apply theme colors and text sizes, and then fill the
 * text and checked state from XML attributes. A checkbox change reaches onCheckedChanged through
 * the generated binder and is passed to the registered listener, if one is set.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import io.rover.R;

/**
 * Checkbox with a title line and a description line, configured through the
 * TwoLinesCheckBoxView styleable: index 0 is the title, 1 the description and
 * 2 the initial checked state.
 */
public class TwoLinesCheckBoxView extends LinearLayout {

	public interface OnCheckChangedListener {
		void onCheckChanged(boolean isChecked);
	}

	@BindView(net.manageapps.ENTER.R.id.text_title)
	TextView mTextViewTitle;

	@BindView(net.manageapps.ENTER.R.id.text_description)
	TextView mTextViewDescription;

	@BindView(R.id.checkbox)
	CheckBox mCheckBoxView;

	/**
	 * Holds at most one listener; each setCheckChangeListener call replaces it, and passing null
	 * stops forwarding.
	 */
	private OnCheckChangedListener mListener;

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context, attrs);
	}

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context, attrs);
	}

	/**
	 * The bound fields stay null until ButterKnife.bind returns, so nothing else may touch them
	 * before that.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		// Default style attribute and default style resource are both 0, so values come only from
		// attrs and the theme.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView, 0, 0);

		try {
			// attachToRoot is true, so the layout's children are added to this view and rootView
			// is this view itself.
			View rootView = LayoutInflater.from(context).inflate(net.manageapps.ENTER.R.layout.view_two_lines_checkbox, this, true);
			ButterKnife.bind(this, rootView);

			rootView.setBackgroundColor(ThemeManager.get().getColor(net.manageapps.ENTER.R.string.K_CONTENT_BG_COLOR));

            mTextViewTitle.setTextSize(16.0F);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(net.manageapps.ENTER.R.string.K_CONTENT_TITLE_COLOR));
            String title = a.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_title);

            // A missing or empty attribute shows as blank text instead of null.
            mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);

            mTextViewDescription.setTextSize(12.0F);
            mTextViewDescription.setTextColor(ThemeManager.get().getColor(net.manageapps.ENTER.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            String description = a.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_description);

            mTextViewDescription.setText(Utils.isEmpty(description) ? "" : description);

			ViewBuilder.checkBox(mCheckBoxView);

			// Unchecked when the attribute is absent; mListener is still null at this point, so
			// this initial state reaches no listener.
			boolean defaultValueSelected = a.getBoolean(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_checked, false);
			mCheckBoxView.setChecked(defaultValueSelected);
		} finally {
			// In finally so the TypedArray is released even if inflation or binding throws.
			a.recycle();
		}
	}

	public void setCheckChangeListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	@OnCheckedChanged(R.id.checkbox)
	void onCheckedChanged(boolean isChecked) {
		// Needed because changes can arrive before any listener has been set.
		if(mListener != null) {
			mListener.onCheckChanged(isChecked);
		}
	}
}
