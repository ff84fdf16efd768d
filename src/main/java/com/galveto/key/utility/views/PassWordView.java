/*
 * Numeric entry field, limited to PASSWORD_LENGTH characters, that paints its own cells in place
 * of the normal text. Each setter stores one drawing option and calls invalidate, so the next
 * onDraw repaints with it. onDraw reads the current text on every pass and splits the width into
 * equal cells. Each cell gets an underline, and a cell that holds a character shows either that
 * character or a dot.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Four-digit code field. It draws its own cells instead of the text: each cell has an underline,
 * and an entered digit shows as the digit or, with shadowed passwords, as a dot.
 */
public class PassWordView extends EditText {
    /**
     * The same value sets the input length filter and the number of cells drawn, so changing it
     * changes both together.
     */
    private static final int PASSWORD_LENGTH = 4;

    public enum ViewType {
        UNDERLINE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewType mViewType = ViewType.UNDERLINE;
    private boolean mShadowPasswords;
    private int mBgColor = Color.TRANSPARENT;
    private int mUnderLineColor = Color.BLACK;
    private int mNumTextColor = Color.BLACK;
    private int mRadiusBg = Color.BLACK;

    public PassWordView(Context context) {
        super(context);
        initView();
    }

    public PassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor after super, so these settings replace any input type, filters
     * or background given through XML attributes or a style.
     */
    private void initView() {
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters set earlier, so typed input stops at PASSWORD_LENGTH characters,
        // one per cell.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public void setPwdInputViewType(ViewType viewType) {
        mViewType = viewType;
        invalidate();
    }

    public void setShadowPasswords(boolean shadowPasswords) {
        mShadowPasswords = shadowPasswords;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
        invalidate();
    }

    public void setUnderLineColor(int underLineColor) {
        mUnderLineColor = underLineColor;
        invalidate();
    }

    public void setNumTextColor(int numTextColor) {
        mNumTextColor = numTextColor;
        invalidate();
    }

    /**
     * Colour of the dots shown for shadowed digits.
     */
    public void setRadiusBg(int radiusBg) {
        mRadiusBg = radiusBg;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // Example: a width of 400 gives cells of 100 px, so cell 2 spans 200 to 300 and has its
        // centre at 250.
        float cell = getWidth() / (float) PASSWORD_LENGTH;
        String text = getText().toString();
        // The base onDraw is never called, so the EditText's own text does not appear and only
        // what is painted here shows.
        canvas.drawColor(mBgColor);
        mPaint.setTextSize(getTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = i * cell;
            float centerX = left + cell / 2;
            if (mViewType == ViewType.UNDERLINE) {
                mPaint.setColor(mUnderLineColor);
                // The underline is 4 px tall at the bottom edge and covers the middle 70% of its
                // cell; with 100 px cells, cell 0 gets x 15 to 85.
                canvas.drawRect(left + cell * 0.15f, height - 4, left + cell * 0.85f, height, mPaint);
            }
            // Only cells below the text length are filled, so with 2 digits entered, cells 2 and 3
            // show just their underline.
            if (i < text.length()) {
                if (mShadowPasswords) {
                    mPaint.setColor(mRadiusBg);
                    // The dot radius is an eighth of the cell width, 12.5 px for 100 px cells,
                    // centred vertically.
                    canvas.drawCircle(centerX, height / 2f, cell / 8, mPaint);
                } else {
                    mPaint.setColor(mNumTextColor);
                    // Subtracting half of descent plus ascent (ascent is negative) moves the
                    // baseline so the glyph sits vertically centred on height / 2.
                    canvas.drawText(text.substring(i, i + 1), centerX, height / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
                }
            }
        }
    }
}
