package com.bravara.isz.androidcockpit.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravara.isz.androidcockpit.R;

/**
 * Picks a number of a range: increment and decrement step by one and wrap around at the ends;
 * a typed number is taken as soon as it lies in the range.
 */
public class NumberPicker extends LinearLayout {

	public interface Formatter {
		String toString(int value);
	}

	/** Two digits with a leading zero, e.g. "05". */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			return String.format("%02d", value);
		}
	};

	private final EditText mText;
	private Formatter mFormatter;
	private int mStart;
	private int mEnd;
	private int mCurrent;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		mText = (EditText) findViewById(R.id.timepicker_input);
		findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent - 1);
			}
		});
		mText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					int value = Integer.parseInt(s.toString().trim());
					if (value >= mStart && value <= mEnd) {
						mCurrent = value;
					}
				} catch (NumberFormatException e) {
					// not a number: the current value stays
				}
			}
		});
	}

	/** Sets the range (both ends included); the current value becomes its start. */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		mCurrent = start;
		updateView();
	}

	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateView();
	}

	private void changeCurrent(int current) {
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		setCurrent(current);
	}

	private void updateView() {
		mText.setText(mFormatter != null ? mFormatter.toString(mCurrent) : String.valueOf(mCurrent));
		mText.setSelection(mText.getText().length());
	}
}
