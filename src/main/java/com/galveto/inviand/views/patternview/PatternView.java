/*
 * A 3x3 pattern lock drawn and tracked in one view. Touches map to cells through cellAt(), and
 * each cell is appended to mPattern and marked in CellManager. onDraw() paints lines between
 * joined cells, a line to the finger while drawing, and each cell's image, with a ring on joined
 * cells. A new touch clears the last pattern. Lifting the finger calls the listener, and
 * getPatternString() then reads the result until the next touch or clearPattern(). mPattern and
 * CellManager are kept in step by addCell() and clearPattern().
 */
package com.galveto.inviand.views.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.galveto.inviand.views.patternview.cells.Manager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A 3x3 pattern lock. The finger joins cells into a path; a cell passed over on a straight line
 * between two cells is joined too. When the finger lifts, the listener is told, and the pattern
 * can be read as a string of cell numbers (1 to 9, row by row) joined by "-".
 */
public class PatternView extends View {

    /**
     * Called when the finger lifts after drawing at least one cell.
     */
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int ROWS = 3;
    private static final int COLUMNS = 3;
    /**
     * Share of a cell's size, around its centre, that the finger must reach to join it.
     */
    private static final float HIT_FACTOR = 0.35f;

    /**
     * Holds the single Cell object for each position, so cells are looked up by row and column and
     * compared by identity.
     */
    private final CellManager mCellManager = new CellManager(ROWS, COLUMNS);
    /**
     * Joined cells in the order they were joined. No cell appears twice, because cells already
     * drawn are skipped before adding.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>();
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mDefaultBitmap;
    private Drawable mSelectedBitmap;
    private OnPatternDetectedListener mOnPatternDetectedListener;
    private boolean mTactileFeedbackEnabled = true;
    /**
     * True between a down and the up; while it is set, onDraw draws a line from the last cell to
     * the finger.
     */
    private boolean mDrawing;
    private float mTouchX;
    private float mTouchY;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.WHITE);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        mOnPatternDetectedListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    public void setPathColor(int color) {
        mPathPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the ring around each joined cell.
     */
    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    /**
     * Image of a cell not joined yet.
     */
    public void setDefaultBitmap(int resId) {
        mDefaultBitmap = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Image of a joined cell.
     */
    public void setSelectedBitmap(int resId) {
        mSelectedBitmap = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public String getPatternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : mPattern) {
            if (builder.length() > 0) {
                builder.append('-');
            }
            // Numbers cells 1 to 9 row by row. Row 1, column 2 gives 1 * 3 + 2 + 1 = 6, so a swipe
            // along the top row reads 1-2-3.
            builder.append(cell.row * COLUMNS + cell.column + 1);
        }
        return builder.toString();
    }

    public void clearPattern() {
        mPattern.clear();
        mCellManager.clearDrawing();
        mDrawing = false;
        invalidate();
    }

    private float cellSize() {
        // Cells are square and fit both axes, so a 300x450 view gives 100 px cells.
        return Math.min((float) getWidth() / COLUMNS, (float) getHeight() / ROWS);
    }

    private float centerX(int column) {
        // Centres the grid horizontally. A 300 px wide view with 100 px cells has no margin, so
        // column 1's centre is at 150.
        return (getWidth() - cellSize() * COLUMNS) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        // In a 300x450 view the 150 px of spare height puts row 0's centre at 75 + 50 = 125.
        return (getHeight() - cellSize() * ROWS) / 2 + cellSize() * (row + 0.5f);
    }

    private Cell cellAt(float x, float y) {
        // A touch counts inside a square of 0.7 cell size around a centre, 35 px each way for 100
        // px cells. Touches in the gaps between cells join nothing.
        float reach = cellSize() * HIT_FACTOR;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                if (Math.abs(x - centerX(column)) <= reach && Math.abs(y - centerY(row)) <= reach) {
                    return mCellManager.get(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // A touch outside any cell, or on a cell already joined, adds nothing, so a pattern cannot
        // reuse a cell.
        if (cell == null || mCellManager.isDrawn(cell)) {
            return;
        }
        if (!mPattern.isEmpty()) {
            // Joins the cells lying exactly on the line from the last cell.
            Cell last = mPattern.get(mPattern.size() - 1);
            int rowStep = cell.row - last.row;
            int columnStep = cell.column - last.column;
            // The gcd is the number of equal steps with whole coordinates. (0,0) to (2,2) gives 2
            // steps and adds (1,1); (0,0) to (0,2) gives gcd(0,2) = 2 and adds (0,1); (0,0) to
            // (2,1) gives 1 and adds nothing.
            int steps = gcd(Math.abs(rowStep), Math.abs(columnStep));
            for (int i = 1; i < steps; i++) {
                Cell between = mCellManager.get(last.row + rowStep / steps * i, last.column + columnStep / steps * i);
                // A passed cell that is already joined is left out rather than repeated.
                if (!mCellManager.isDrawn(between)) {
                    // Cells in between are added before the target, so the pattern string follows
                    // the path of the finger.
                    addCell(between);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        mCellManager.draw(cell, true);
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            // Asks for a haptic tick for every joined cell, including the cells passed over.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm. When one argument is zero it returns the other, which the
        // straight-line case above relies on.
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores the gesture and does not consume it.
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts from an empty pattern.
                clearPattern();
                mDrawing = true;
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched history points are checked in order, so a fast swipe still joins every
                // cell the finger crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                // Lifting without reaching any cell does not call the listener.
                if (!mPattern.isEmpty() && mOnPatternDetectedListener != null) {
                    mOnPatternDetectedListener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without telling the listener.
                clearPattern();
                break;
        }
        invalidate();
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        // Line and ring widths follow the cell size: 5 px and 2 px for 100 px cells.
        mPathPaint.setStrokeWidth(size * 0.05f);
        mCirclePaint.setStrokeWidth(size * 0.02f);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), mPathPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            // The live line ends at the latest touch point, which may lie outside every cell.
            canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPathPaint);
        }
        // Images fill a square 40% of the cell wide: 40x40 px for 100 px cells.
        int half = (int) (size * 0.2f);
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int x = (int) centerX(column);
                int y = (int) centerY(row);
                boolean drawn = mCellManager.isDrawn(row, column);
                Drawable image = drawn ? mSelectedBitmap : mDefaultBitmap;
                if (image != null) {
                    image.setBounds(x - half, y - half, x + half, y + half);
                    image.draw(canvas);
                }
                if (drawn) {
                    // The ring has the same 0.35 factor as the hit area, so it shows how far a
                    // touch joins the cell.
                    canvas.drawCircle(x, y, size * HIT_FACTOR, mCirclePaint);
                }
            }
        }
    }

    /**
     * One cell of the grid.
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * The grid of cells and which of them are joined.
     */
    static class CellManager implements Manager<Cell> {

        /**
         * Both arrays have the rows x columns shape; mDrawn[r][c] marks mCells[r][c] as joined.
         */
        private final Cell[][] mCells;
        private final boolean[][] mDrawn;

        CellManager(int rows, int columns) {
            mCells = new Cell[rows][columns];
            mDrawn = new boolean[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    mCells[row][column] = new Cell(row, column);
                }
            }
        }

        @Override
        public int getColumnCount() {
            // Reads row 0, so the grid needs at least one row.
            return mCells[0].length;
        }

        @Override
        public int getRowCount() {
            return mCells.length;
        }

        @Override
        public int getSize() {
            return getRowCount() * getColumnCount();
        }

        @Override
        public boolean isDrawn(int row, int column) {
            return mDrawn[row][column];
        }

        @Override
        public boolean isDrawn(Cell cell) {
            return isDrawn(cell.row, cell.column);
        }

        @Override
        public Cell get(int row, int column) {
            return mCells[row][column];
        }

        @Override
        public void clearDrawing() {
            for (boolean[] row : mDrawn) {
                Arrays.fill(row, false);
            }
        }

        @Override
        public void clear() {
            // Same as clearDrawing; the Cell objects themselves are kept.
            clearDrawing();
        }

        @Override
        public void draw(int row, int column, boolean isDrawn) {
            mDrawn[row][column] = isDrawn;
        }

        @Override
        public void draw(Cell cell, boolean isDrawn) {
            draw(cell.row, cell.column, isDrawn);
        }
    }
}
