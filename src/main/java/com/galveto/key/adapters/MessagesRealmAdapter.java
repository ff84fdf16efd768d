package com.galveto.key.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

    private boolean clicable = true;
    private OnItemLongClick onItemLongClick;

    public MessagesRealmAdapter(FragmentActivity mainActivity, OrderedRealmCollection<MessageModel> data, OnItemLongClick onItemLongClick) {
        super(mainActivity, data, true);
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * The row is built here: picture, then nickname over message, then time.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) AndroidUtility.convertDpToPixel(10, context);
        int imageSize = (int) AndroidUtility.convertDpToPixel(48, context);

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        CircleImageView imgProfile = new CircleImageView(context);
        imgProfile.setId(R.id.imgProfile);
        row.addView(imgProfile, new LinearLayout.LayoutParams(imageSize, imageSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        HelveticaTextView txtTitle = new HelveticaTextView(context);
        txtTitle.setId(R.id.txtTitle);
        txtTitle.setSingleLine(true);
        texts.addView(txtTitle);
        HelveticaTextView txtMessage = new HelveticaTextView(context);
        txtMessage.setId(R.id.txtMessage);
        txtMessage.setSingleLine(true);
        texts.addView(txtMessage);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        HelveticaTextView txtTime = new HelveticaTextView(context);
        txtTime.setId(R.id.txtTime);
        row.addView(txtTime);

        return new MyViewHolder(row, imgProfile, txtTitle, txtMessage, txtTime);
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
        holder.txtTime.setText(AndroidUtility.getDate(Long.parseLong(messageModel.getDate())));

        holder.imgProfile.setImageResource(R.mipmap.profile_dummy);
        if (contactModel != null) {
            new GenericPicasso(new GenericPicasso.Builder()
                    .setContext(context)
                    .setImageUrl(contactModel.getProfileImage())
                    .setImageView(holder.imgProfile)).build();
        }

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
        return messageModel.getMessage();
    }

    public void setClick(boolean clickable) {
        this.clicable = clickable;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProfile;
        private HelveticaTextView txtTitle, txtMessage, txtTime;

        public MyViewHolder(LinearLayout view, CircleImageView imgProfile, HelveticaTextView txtTitle,
                            HelveticaTextView txtMessage, HelveticaTextView txtTime) {
            super(view);
            this.imgProfile = imgProfile;
            this.txtTitle = txtTitle;
            this.txtMessage = txtMessage;
            this.txtTime = txtTime;
        }
    }
}
