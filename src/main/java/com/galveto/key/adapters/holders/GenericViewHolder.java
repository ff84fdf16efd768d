package com.galveto.key.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;

import de.greenrobot.event.EventBus;

/**
 * Base for chat row holders. Subclasses must assign chatActivity in their constructor before
 * anything that uses it, such as checkPermission.
 */
public abstract class GenericViewHolder extends RecyclerView.ViewHolder {
    public ChatActivity chatActivity;
    /**
     * The file the shared ChatActivity.sMediaPlayer was loaded with, so an audio row toggles the
     * player only when it holds that row's own clip.
     */
    static String sPlayingFile;

    /**
     * Receives the holder being bound, which each subclass casts to its own type.
     */
    public abstract void injectOnBind(GenericViewHolder holder, MessageModel model);

    public GenericViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Keeps this holder on the EventBus while its row is attached to the window: a row scrolled
     * away, recycled or left by a closed chat lets go of the bus, and a row shown again rejoins it.
     */
    protected void registerWhileAttached() {
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                EventBus.getDefault().register(GenericViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                EventBus.getDefault().unregister(GenericViewHolder.this);
            }
        });
    }


    /**
     * request permissions
     *
     * @param permissionListener //call back
     * @param perssions          //array of permissions
     */
    protected void checkPermission(PermissionListener permissionListener, String... perssions) {
        // The listener gets the grant or denial result. On denial, a dialog offers close and
        // go-to-settings buttons.
        new TedPermission(chatActivity)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(chatActivity.getString(R.string.error_permission))
                .setDeniedCloseButtonText(chatActivity.getString(R.string.close))
                .setGotoSettingButtonText(chatActivity.getString(R.string.settings))
                .setPermissions(perssions)
                .check();
    }
}
