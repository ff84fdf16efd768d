/*
 * Draws a scroll handle over a RecyclerView and lets the user drag it. As an item decoration it
 * paints the handle after the rows, plus a bubble while dragging. As an item touch listener it
 * takes gestures that start in a strip at the right edge. When not dragging, the handle position
 * comes from the scroll offset; while dragging, the finger sets it, and scrollTo() jumps the list
 * to the row at the same share of the item count. Both paths share mHandleY and mDragging. When
 * the content fits, nothing is drawn and no drag can start.
 */
package com.galveto.inviand.views.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * A handle on the right edge of a RecyclerView that shows the scroll position. Dragging it
 * scrolls the list, and a bubble beside it shows the section text of the row reached, when the
 * adapter is a SectionIndexer.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Implemented by an adapter to give the text shown in the bubble for a row.
     */
    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private final RecyclerView mRecyclerView;
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mHandleWidth;
    private final float mHandleHeight;
    /**
     * Width of the right-hand strip where a touch starts a drag: 24 dp, against a 4 dp handle.
     */
    private final float mTouchWidth;
    private final float mBubbleRadius;
    private boolean mDragging;
    private float mHandleY;
    /**
     * While empty, the bubble stays hidden. It is set only when the adapter is a SectionIndexer.
     */
    private String mSectionText = "";

    public FastScroller(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // All sizes are in dp scaled by the display density: 4, 40, 24 and 28 dp, and text at 24
        // dp.
        float density = recyclerView.getResources().getDisplayMetrics().density;
        mHandleWidth = 4 * density;
        mHandleHeight = 40 * density;
        mTouchWidth = 24 * density;
        mBubbleRadius = 28 * density;
        mHandlePaint.setColor(Color.GRAY);
        mBubblePaint.setColor(Color.parseColor("#417650"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(24 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    private boolean isScrollable() {
        // A range larger than the extent means the content does not fit. This also keeps the range
        // used in onDrawOver above zero.
        return mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!isScrollable()) {
            return;
        }
        float width = parent.getWidth();
        float track = parent.getHeight() - mHandleHeight;
        if (!mDragging) {
            int range = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent();
            // Maps the offset onto the track. With a 1000 px list, a 40 px handle (density 1),
            // offset 500 and range 1000, the handle top is 960 * 500 / 1000 = 480.
            mHandleY = track * parent.computeVerticalScrollOffset() / range;
        }
        mRect.set(width - mHandleWidth, mHandleY, width, mHandleY + mHandleHeight);
        canvas.drawRoundRect(mRect, mHandleWidth / 2, mHandleWidth / 2, mHandlePaint);
        if (mDragging && mSectionText != null && !mSectionText.isEmpty()) {
            // Places the bubble left of the touch strip. cy stays at least one radius down, so the
            // circle is not cut off at the top.
            float cx = width - mTouchWidth - mBubbleRadius;
            float cy = Math.max(mBubbleRadius, mHandleY + mHandleHeight / 2);
            canvas.drawCircle(cx, cy, mBubbleRadius, mBubblePaint);
            // Shifting by half of descent plus ascent centres the text vertically on cy.
            canvas.drawText(mSectionText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only a down in the right strip starts a drag, and the first scrollTo jumps to the touch
        // point at once.
        if (e.getAction() == MotionEvent.ACTION_DOWN && isScrollable()
                && e.getX() >= rv.getWidth() - mTouchWidth) {
            mDragging = true;
            scrollTo(e.getY());
            return true;
        }
        // Returning true while dragging sends the rest of the gesture to onTouchEvent instead of
        // the list's own scrolling.
        return mDragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag makes onDrawOver derive the handle from the scroll offset again
                // and hides the bubble; invalidate redraws without it.
                mDragging = false;
                rv.invalidate();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Moves the handle under the finger and scrolls to the row at the same share of the list.
     */
    private void scrollTo(float y) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        float track = mRecyclerView.getHeight() - mHandleHeight;
        // With no items, or a list shorter than the handle, the handle and the scroll position
        // stay as they are.
        if (adapter == null || adapter.getItemCount() == 0 || track <= 0) {
            return;
        }
        // Centres the handle on the finger and clamps it to 0..track.
        mHandleY = Math.max(0, Math.min(track, y - mHandleHeight / 2));
        int count = adapter.getItemCount();
        // Uses the share of the track times the item count. Track 960, handle top 480 and 100
        // items give row 50. At the bottom, 960 / 960 * 100 = 100 is capped to 99.
        int position = Math.min(count - 1, (int) (mHandleY / track * count));
        // With a LinearLayoutManager, offset 0 puts the row at the top edge; other managers only
        // bring it into view.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (adapter instanceof SectionIndexer) {
            mSectionText = ((SectionIndexer) adapter).getSectionText(position);
        }
        // Redraws so onDrawOver shows the new handle and bubble.
        mRecyclerView.invalidate();
    }
}
