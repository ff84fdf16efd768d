/*
 * Lists contacts from a Realm collection in a RecyclerView, showing an initial-letter header above
 * the first contact of each letter, and serves as the section indexer for a fast scroller. Binding
 * compares each row's section text with the row above to decide whether to show the header, then
 * shows the nickname or, lacking one, the msisdn. Tapping a name opens ChatActivity for that
 * contact's session unless taps have been turned off with setClick. setFilter swaps in a new
 * collection.
 */
package com.galveto.key.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.views.fastscroll.FastScroller;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.utility.views.HelveticaTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class ContactAdapter extends RealmRecyclerViewAdapter<ContactModel, ContactAdapter.MyViewHolder> implements FastScroller.SectionIndexer {

    /**
     * Checked at tap time, so setClick also takes effect on rows already bound.
     */
    private boolean clicable = true;

    public ContactAdapter(FragmentActivity mainActivity, OrderedRealmCollection<ContactModel> data) {
        // Auto-update is on, so Realm changes refresh the list.
        super(mainActivity, data, true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_contact, parent, false));

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Show the letter header only on the first contact of each initial
        // A contact without a nickname gets an empty header.
        String header = getSectionText(position);
        if (position == 0) {
            holder.txtHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText(header);
        } else if (position > 0) {
            // For nicknames "anna", "Ben" and "bob" the sections are A, B and B, so only the third
            // row hides its header.
            if (header.equals(getSectionText(position - 1))) {
                holder.txtHeader.setVisibility(View.GONE);
            } else {
                holder.txtHeader.setVisibility(View.VISIBLE);
                holder.txtHeader.setText(header);
            }
        }
        holder.txtUserName.setText(getData().get(position).getNickName());

        // Newlines are replaced so the name shows on one line; a contact without a nickname shows
        // its msisdn instead.
        if (getItem(position).getNickName() != null) {
            holder.txtUserName.setText(getItem(position).getNickName().replace("\n", " "));
        } else {
            holder.txtUserName.setText(getItem(position).getMsisdn());
        }

        holder.txtUserName.setOnClickListener(v -> {
            if (clicable && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                Intent in = new Intent(context, ChatActivity.class);
                // The position is read at the tap, as contacts above may have come or gone since
                // the bind.
                in.putExtra("message_session_id", getItem(holder.getAdapterPosition()).getSessionId());
                context.startActivity(in);
            }
        });

    }

    public void setClick(boolean clickable) {
        this.clicable = clickable;
    }


    /**
     * updateData swaps the backing collection and refreshes the list, so positions and headers are
     * recomputed against the filtered set.
     */
    public void setFilter(OrderedRealmCollection<ContactModel> filteredDataList) {
        updateData(filteredDataList);
    }


    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Returns the upper-cased first character of the nickname, used both for row headers and as
     * the fast-scroll section text. A null or empty nickname throws inside the try and yields an
     * empty string.
     */
    @Override
    public String getSectionText(int position) {
        String s = "";
        try {
            s = String.valueOf(getData().get(position).getNickName().toUpperCase().charAt(0));
        } catch (Exception ignored) {

        }
        return s;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private HelveticaTextView txtUserName, txtHeader;

        public MyViewHolder(View view) {
            super(view);
            txtUserName = (HelveticaTextView) view.findViewById(R.id.txt);
            txtHeader = (HelveticaTextView) view.findViewById(R.id.txtHeader);

        }
    }

}
