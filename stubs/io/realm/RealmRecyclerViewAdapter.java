// Stand-in for Realm's RecyclerView adapter: shows a collection and, with autoUpdate, redraws when its results change.
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected final Context context;
    private final boolean autoUpdate;
    private OrderedRealmCollection<T> adapterData;
    private boolean attached;
    private final RealmChangeListener<RealmResults<T>> listener = results -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.context = context;
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    public T getItem(int index) {
        return adapterData == null ? null : adapterData.get(index);
    }

    /** An item's id is its index, so an adapter with stable ids gets a distinct id for each row. */
    @Override
    public long getItemId(int index) {
        return index;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        watch(false);
        adapterData = data;
        watch(attached);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
        watch(true);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        watch(false);
    }

    private void watch(boolean on) {
        // Only RealmResults are watched in this stub, so any other collection given to the adapter
        // is never redrawn on change, while Realm's adapter also watches a RealmList.
        if (autoUpdate && adapterData instanceof RealmResults) {
            RealmResults<T> results = (RealmResults<T>) adapterData;
            results.removeChangeListener(listener);
            if (on) {
                results.addChangeListener(listener);
            }
        }
    }
}
