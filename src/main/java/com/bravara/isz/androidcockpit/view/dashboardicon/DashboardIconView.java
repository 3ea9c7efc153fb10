/*
 * A compound dashboard tile inflates a layout that holds a label, an image button, a value text
 * and an indicator image. It takes the label text and the button drawable from XML attributes. It
 * passes clicks and the enabled state on to the inner widgets. setValue either shows the value
 * with an indicator level or hides both.
 */
package com.bravara.isz.androidcockpit.view.dashboardicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;

public class DashboardIconView extends LinearLayout {

	/**
	 * These constants are the indicator image levels passed to setValue, and STATE_NONE hides the
	 * value instead.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_GREEN = 0;
	public static final int STATE_YELLOW = 1;
	public static final int STATE_RED = 2;
	
	private TextView mLabelText;
	private Button mButton;
	private TextView mValueText;
	private ImageView mValueIndicator;

	public DashboardIconView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.dashboard_icon, this);
        mLabelText = (TextView)findViewById(R.id.iconText);
        mButton = (Button)findViewById(R.id.iconImageButton);
        mValueText = (TextView)findViewById(R.id.iconValue);
        mValueIndicator = (ImageView)findViewById(R.id.iconIndicator);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardIconView);
    
        mLabelText.setText(a.getString(R.styleable.DashboardIconView_label));
        mButton.setBackgroundDrawable(a.getDrawable(R.styleable.DashboardIconView_icon));
        a.recycle();
	}
	
	/**
	 * The level chooses which image a level-aware background, such as a level-list, shows.
	 */
	public void setButtonDrawableLevel(final int level) {
		mButton.getBackground().setLevel(level);
	}
	
	@Override
	public void setOnClickListener(final OnClickListener l) {
		mButton.setOnClickListener(l);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mButton.setEnabled(enabled);
		mLabelText.setEnabled(enabled);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the space reserved, so the tile keeps its size when a value
	 * appears or disappears.
	 */
	public void setValue(final String value, final int indicatorLevel) {
		if (indicatorLevel != STATE_NONE) {
			mValueText.setText(value);
			mValueText.setVisibility(View.VISIBLE);
			
			// For example, STATE_RED (2) gives the indicator image level 2.
			mValueIndicator.setImageLevel(indicatorLevel);
			mValueIndicator.setVisibility(View.VISIBLE);
		} else {
			mValueText.setVisibility(View.INVISIBLE);
			mValueIndicator.setVisibility(View.INVISIBLE);
		}
	}
}
