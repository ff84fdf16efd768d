package com.galveto.key.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;

/**
 * Base for chat row holders. Subclasses must assign chatActivity in their constructor before
 * anything that uses it, such as checkPermission.
 */
public abstract class GenericViewHolder extends RecyclerView.ViewHolder {
    public ChatActivity chatActivity;

    /**
     * Receives the holder being bound, which each subclass casts to its own type.
     */
    public abstract void injectOnBind(GenericViewHolder holder, MessageModel model);

    public GenericViewHolder(View itemView) {
        super(itemView);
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
