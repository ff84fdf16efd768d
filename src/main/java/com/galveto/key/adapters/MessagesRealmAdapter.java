/*
 * Binds a live Realm collection of messages to the chats list, one row per item. For each row it
 * looks up, in the default Realm, the contact whose sessionId matches the message's session. The
 * row shows that contact's nickname and picture, or an empty name and the placeholder picture when
 * none matches. It also shows a text or media-type label for the message and its formatted time.
 * The clicable flag, set through setClick, gates both the tap that opens ChatActivity and the long
 * press that passes session and nickname to the listener.
 */
package com.galveto.key.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.GenericPicasso;
import com.galveto.key.utility.OnItemLongClick;
import com.galveto.key.utility.views.HelveticaTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Chats list: one row per session, given its newest message, with the contact's picture and
 * nickname, the message and its time. A tap opens the chat, a long press hands the session to
 * the long-click listener.
 */
public class MessagesRealmAdapter extends RealmRecyclerViewAdapter<MessageModel, MessagesRealmAdapter.MyViewHolder> {

    /**
     * Read when a click happens, not when the row is bound, so setClick also takes effect on rows
     * already on screen.
     */
    private boolean clicable = true;
    private OnItemLongClick onItemLongClick;

    public MessagesRealmAdapter(FragmentActivity mainActivity, OrderedRealmCollection<MessageModel> data, OnItemLongClick onItemLongClick) {
        // The true flag makes the Realm adapter refresh the list by itself whenever the collection
        // changes.
        super(mainActivity, data, true);
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MessageModel messageModel = getItem(position);
        String sessionId = messageModel.getSessionID();
        ContactModel contactModel = Realm.getDefaultInstance().where(ContactModel.class)
                .equalTo("sessionId", sessionId)
                .findFirst();
        String nickName = contactModel != null ? contactModel.getNickName() : "";

        holder.txtTitle.setText(nickName);
        holder.txtMessage.setText(getMessageText(messageModel));
        // The date is stored as a string of seconds since the epoch; a value that is not a number
        // throws NumberFormatException here.
        holder.txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));

        // The placeholder is set first because holders are recycled: without it, a row with no
        // contact would keep the previous row's picture.
        holder.imgProfile.setImageResource(R.mipmap.profile_dummy);
        if (contactModel != null) {
            new GenericPicasso(new GenericPicasso.Builder()
                    .setContext(context)
                    .setImageUrl(contactModel.getProfileImage())
                    .setImageView(holder.imgProfile)).build();
        }

        // sessionId is captured at each binding, so a recycled holder gets new listeners for its
        // new session.
        holder.itemView.setOnClickListener(v -> {
            // While clicks are disabled through setClick, tapping a row does nothing.
            if (clicable) {
                Intent in = new Intent(context, ChatActivity.class);
                in.putExtra("message_session_id", sessionId);
                context.startActivity(in);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (clicable) {
                onItemLongClick.clickedItem(sessionId, nickName);
            }
            // Returning true consumes the long press, so it does not also fire as a tap.
            return true;
        });
    }

    /**
     * A text shows itself; a media message shows its kind, as the notifications do.
     */
    private String getMessageText(MessageModel messageModel) {
        String contentType = messageModel.getContentType();
        if (SocketKeys.ContentTypes.Image.getValue().equals(contentType)) {
            return context.getString(R.string.clear_notification_image);
        } else if (SocketKeys.ContentTypes.Audio.getValue().equals(contentType)) {
            return context.getString(R.string.clear_notification_audio);
        } else if (SocketKeys.ContentTypes.Video.getValue().equals(contentType)) {
            return context.getString(R.string.clear_notification_video);
        } else if (SocketKeys.ContentTypes.Location.getValue().equals(contentType)) {
            return context.getString(R.string.clear_notification_location);
        }
        // Any other content type, including an unknown or null one, shows the stored message as it
        // is.
        return messageModel.getMessage();
    }

    public void setClick(boolean clickable) {
        this.clicable = clickable;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProfile;
        private HelveticaTextView txtTitle, txtMessage, txtTime;

        public MyViewHolder(View view) {
            super(view);
            imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
            txtTitle = (HelveticaTextView) view.findViewById(R.id.txtTitle);
            txtMessage = (HelveticaTextView) view.findViewById(R.id.txtMessage);
            txtTime = (HelveticaTextView) view.findViewById(R.id.txtTime);
        }
    }
}
