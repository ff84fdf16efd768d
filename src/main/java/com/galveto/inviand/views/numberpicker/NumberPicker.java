/*
 * A three-row picker built from TextViews. The middle row shows the current value, and the faded
 * rows above and below show its neighbours. Tapping a neighbour steps the value by one, wrapping
 * around at both ends. Values run from 1 to the number of displayed labels, or stay at 1 without
 * labels. setValue clamps and does not notify; only taps call the change listener, and only when
 * the value changes.
 */
package com.galveto.inviand.views.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical picker showing the selected label between the previous and the next one. Tapping the
 * previous or next label selects it; the values wrap around at both ends. Values run from 1 up
 * to the number of displayed labels.
 */
public class NumberPicker extends LinearLayout {

    /**
     * Called when the user selects another value.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Fixed at 1, so value v shows mDisplayedValues[v - 1].
     */
    private final int mMinValue = 1;
    private int mMaxValue = 1;
    private int mValue = 1;
    private String[] mDisplayedValues;
    private OnValueChangeListener mOnValueChangeListener;
    private final TextView mPrevious;
    private final TextView mCurrent;
    private final TextView mNext;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The three labels get framework ids, and the order of these calls sets their order from
        // top to bottom.
        mPrevious = addLabel(context, android.R.id.button1, 16, 0.4f);
        mCurrent = addLabel(context, android.R.id.text1, 22, 1f);
        mNext = addLabel(context, android.R.id.button2, 16, 0.4f);
        mPrevious.setOnClickListener(v -> step(-1));
        mNext.setOnClickListener(v -> step(1));
        // Shows 1 with empty neighbours until labels are set.
        updateLabels();
    }

    private TextView addLabel(Context context, int id, float textSizeSp, float alpha) {
        TextView label = new TextView(context);
        label.setId(id);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        label.setAlpha(alpha);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    /**
     * Sets the labels, one per value, and so the largest value.
     */
    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        // Three labels give values 1 to 3; null goes back to the single value 1.
        mMaxValue = displayedValues == null ? mMinValue : mMinValue + displayedValues.length - 1;
        // Clamps the current value into the new range, so 5 becomes 3 with three labels. The
        // listener is not called.
        setValue(mValue);
    }

    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        updateLabels();
    }

    public int getValue() {
        return mValue;
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        mOnValueChangeListener = onValueChangeListener;
    }

    private int wrap(int value) {
        int count = mMaxValue - mMinValue + 1;
        // Wraps into min..max. With values 1 to 5, wrap(0) is 1 + ((-1 % 5 + 5) % 5) = 5 and
        // wrap(6) is 1. Adding count before the second % corrects the negative remainder Java
        // gives.
        return mMinValue + ((value - mMinValue) % count + count) % count;
    }

    private void step(int delta) {
        int oldValue = mValue;
        mValue = wrap(mValue + delta);
        updateLabels();
        // With a single value, wrap returns the same value, so no event is sent.
        if (mValue != oldValue && mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldValue, mValue);
        }
    }

    private String label(int value) {
        if (mDisplayedValues == null) {
            return String.valueOf(value);
        }
        return mDisplayedValues[value - mMinValue];
    }

    private void updateLabels() {
        // With only one value the neighbours would repeat it, so they are left blank.
        boolean several = mMaxValue > mMinValue;
        mCurrent.setText(label(mValue));
        mPrevious.setText(several ? label(wrap(mValue - 1)) : "");
        mNext.setText(several ? label(wrap(mValue + 1)) : "");
    }
}
