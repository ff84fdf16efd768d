/*
 * A RecyclerView that attaches a FastScroller to itself when it is constructed.
 */
package com.galveto.inviand.views.fastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView with a FastScroller on its right edge.
 */
public class FastScrollRecyclerView extends RecyclerView {

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No reference is kept here. The scroller registers itself as item decoration and touch
        // listener, and the list holds it through those registrations.
        new FastScroller(this);
    }
}
