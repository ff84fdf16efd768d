/*
 * Shows a Realm-backed list of chat messages in a RecyclerView, with one row layout per content
 * type and direction, and lets the user select rows. getItemViewType turns each message's content
 * type and send flag into a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder paints the selection state and hands the message to the holder. The status map,
 * keyed by adapter position, is shared between binding and toggleSelection. toggleSelection adds
 * or removes a row and reports each change to the listener, together with whether the selection
 * holds an incoming message. A long press starts selection, and once any row is selected, plain
 * taps toggle rows too.
 */
package com.galveto.key.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.adapters.holders.AudioIncomeHolder;
import com.galveto.key.adapters.holders.AudioSendHolder;
import com.galveto.key.adapters.holders.GenericViewHolder;
import com.galveto.key.adapters.holders.ImageIncomeHolder;
import com.galveto.key.adapters.holders.ImageSendHolder;
import com.galveto.key.adapters.holders.LocationIncomeHolder;
import com.galveto.key.adapters.holders.LocationSendHolder;
import com.galveto.key.adapters.holders.MessageIncomeHolder;
import com.galveto.key.adapters.holders.MessageSendHolder;
import com.galveto.key.adapters.holders.VideoIncomeHolder;
import com.galveto.key.adapters.holders.VideoSendHolder;
import com.galveto.key.adapters.holders.ViewTypes;
import com.galveto.key.utility.OnItemClickListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class ChatAdapterMultiHolder extends RealmRecyclerViewAdapter<MessageModel, GenericViewHolder> {

    /**
     * Selected rows keyed by adapter position. A key is put with true on select and removed on
     * deselect, so an empty map means nothing is selected.
     */
    public Map<Integer, Boolean> status = new HashMap<>();
    /**
     * Serves as the Context for colors and is passed to every image, video, audio and location
     * holder.
     */
    private final ChatActivity chatActivity;
    private OnItemClickListener itemClickListener;
    /**
     * hasImcomeMessage is recomputed on each toggle and passed to the listener; itemSelected tells
     * whether the latest toggle added a row.
     */
    boolean hasImcomeMessage, itemSelected;


    public ChatAdapterMultiHolder(ChatActivity chatActivity, OrderedRealmCollection<MessageModel> data, OnItemClickListener itemClickListener) {
        // The true flag turns on auto-update, so the adapter refreshes itself when the Realm
        // collection changes.
        super(chatActivity, data, true);
        this.chatActivity = chatActivity;
        this.itemClickListener = itemClickListener;
    }


    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        GenericViewHolder viewHolder = null;

        // Each view type pairs a content type with a direction. Text message holders are built
        // from the view alone, while image, video, audio and location holders also receive the
        // activity.
        if (viewType == ViewTypes.TYPE_SEND_MESSAGE.getValue()) {
            viewHolder = new MessageSendHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_message_send, parent, false));

        } else if (viewType == ViewTypes.TYPE_INCOMMING_MESSAGE.getValue()) {
            viewHolder = new MessageIncomeHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_message_incoming, parent, false));

        } else if (viewType == ViewTypes.TYPE_SEND_IMAGE.getValue()) {
            viewHolder = new ImageSendHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_image_send, parent, false));


        } else if (viewType == ViewTypes.TYPE_INCOMMING_IMAGE.getValue()) {
            viewHolder = new ImageIncomeHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_image_incomming, parent, false));


        } else if (viewType == ViewTypes.TYPE_SEND_VIDEO.getValue()) {
            viewHolder = new VideoSendHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_video_send, parent, false));


        } else if (viewType == ViewTypes.TYPE_INCOMMING_VIDEO.getValue()) {
            viewHolder = new VideoIncomeHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_video_incomming, parent, false));


        } else if (viewType == ViewTypes.TYPE_SEND_AUDIO.getValue()) {
            viewHolder = new AudioSendHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_audio_send, parent, false));


        } else if (viewType == ViewTypes.TYPE_INCOMMING_AUDIO.getValue()) {
            viewHolder = new AudioIncomeHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_audio_incomming, parent, false));


        } else if (viewType == ViewTypes.TYPE_SEND_LOCATION.getValue()) {
            viewHolder = new LocationSendHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_location_send, parent, false));


        } else if (viewType == ViewTypes.TYPE_INCOMMING_LOCATION.getValue()) {
            viewHolder = new LocationIncomeHolder(chatActivity, LayoutInflater.from(parent.getContext()).inflate(R.layout.z_chat_row_location_incomming, parent, false));


        }
        return viewHolder;


    }

    @Override

    public void onBindViewHolder(final GenericViewHolder holder, final int position) {
        // Holders are recycled, so the background is set on every bind: the highlight color for a
        // selected position, and transparent for a position absent from status.
        if (status.containsKey(position)) {
            if (status.get(position)) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(chatActivity, R.color.colorMainTrans));
            }
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // A long click starts selection; a plain click only toggles once something is selected
        holder.itemView.setOnLongClickListener(view -> {
            // Returning true consumes the long press, so the click listener does not also toggle
            // the same row. The row's current position is read at the press, as rows above it may
            // have come or gone since the bind.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                toggleSelection(holder.itemView, holder.getAdapterPosition());
            return true;
        });
        holder.itemView.setOnClickListener(view -> {
            if (!status.isEmpty() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                toggleSelection(holder.itemView, holder.getAdapterPosition());
            }
        });
        // The holder's own subclass fills in the row content after the shared selection wiring
        // above.
        holder.injectOnBind(holder, getItem(position));
    }

    /**
     * Toggles one row: an unselected position is added and highlighted, and a selected one is
     * cleared and removed. The listener then gets the row's position, its message localId and the
     * incoming flag. For example, selecting position 3 after position 1 was selected calls
     * onItemSelected with 3.
     */
    private void toggleSelection(View view, int position) {
        if (status.containsKey(position)) {
            if (status.get(position)) {
                view.setBackgroundColor(Color.TRANSPARENT);
                itemSelected = false;
                status.remove(position);
            }
        } else {
            status.put(position, true);
            view.setBackgroundColor(ContextCompat.getColor(chatActivity, R.color.colorMainTrans));
            itemSelected = true;
        }
        // Scans the remaining selected positions and stops at the first incoming message. So while
        // any row is still selected, the flag is true exactly when one of them is incoming.
        for (Integer key : status.keySet()) {
            MessageModel messageModel = getItem(key);
            hasImcomeMessage = messageModel.getIsSend() == SocketKeys.MessageType.Incoming.getValue();
            if (hasImcomeMessage)
                break;
        }
        if (!itemSelected)
            itemClickListener.onItemUnSelected(position, getData().get(position).getLocalId(), hasImcomeMessage);
        else {
            itemClickListener.onItemSelected(position, getData().get(position).getLocalId(), hasImcomeMessage);
        }
    }


    /**
     * Chooses the view type by content type first, then by direction. Only an isSend value equal
     * to SentMessage gives the send variant, and any other value gives the incoming one. For
     * example, an Audio message with a non-sent flag becomes TYPE_INCOMMING_AUDIO, and a content
     * type matching none of the five falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getContentType().equals(SocketKeys.ContentTypes.Message.getValue()) ? getItem(position).getIsSend() == SocketKeys.MessageType.SentMessage.getValue() ? ViewTypes.TYPE_SEND_MESSAGE.getValue() : ViewTypes.TYPE_INCOMMING_MESSAGE.getValue() :
                getItem(position).getContentType().equals(SocketKeys.ContentTypes.Image.getValue()) ? getItem(position).getIsSend() == SocketKeys.MessageType.SentMessage.getValue() ? ViewTypes.TYPE_SEND_IMAGE.getValue() : ViewTypes.TYPE_INCOMMING_IMAGE.getValue() :
                        getItem(position).getContentType().equals(SocketKeys.ContentTypes.Video.getValue()) ? getItem(position).getIsSend() == SocketKeys.MessageType.SentMessage.getValue() ? ViewTypes.TYPE_SEND_VIDEO.getValue() : ViewTypes.TYPE_INCOMMING_VIDEO.getValue() :
                                getItem(position).getContentType().equals(SocketKeys.ContentTypes.Audio.getValue()) ? getItem(position).getIsSend() == SocketKeys.MessageType.SentMessage.getValue() ? ViewTypes.TYPE_SEND_AUDIO.getValue() : ViewTypes.TYPE_INCOMMING_AUDIO.getValue() :
                                        getItem(position).getContentType().equals(SocketKeys.ContentTypes.Location.getValue()) ? getItem(position).getIsSend() == SocketKeys.MessageType.SentMessage.getValue() ? ViewTypes.TYPE_SEND_LOCATION.getValue() : ViewTypes.TYPE_INCOMMING_LOCATION.getValue() :

                                                0;

    }

}
