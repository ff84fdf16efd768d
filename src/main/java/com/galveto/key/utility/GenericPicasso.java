/*
 * Loads a profile image into a CircleImageView with Picasso and shows a placeholder until the
 * image arrives. A Builder collects the context, the image string and the view; the GenericPicasso
 * constructor copies them, and build() starts the load. Strings that are http or https URLs are
 * loaded over the network, and any other non-null string is treated as a local file path.
 */
package com.galveto.key.utility;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.galveto.key.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class GenericPicasso {

    private String mImageUrl = "";
    private Context mContext;
    private CircleImageView mImageView;


    public GenericPicasso(GenericPicasso.Builder builder) {
        this.mContext = builder.getContext();
        this.mImageUrl = builder.getImageUrl();
        this.mImageView = builder.getImageView();
    }

    public void build() {
        // A null image string skips loading entirely, so the view keeps whatever it showed before.
        // The Builder's default of "" is not null, so it goes down the file-path branch.
        if (mImageUrl != null) {

            boolean isHttp = URLUtil.isHttpUrl(mImageUrl);
            boolean isHttps = URLUtil.isHttpsUrl(mImageUrl);

            if (isHttp || isHttps) {
                Picasso.with(mContext)
                        .load(mImageUrl)
                        .placeholder(R.mipmap.profile_dummy)
                        .into(mImageView);
            }
            // Exactly one of the two branches runs, because this condition is the negation of the
            // one above. For example, "/sdcard/p.jpg" fails both URL checks and is wrapped with
            // Uri.fromFile.
            if (!isHttp && !isHttps) {
                Picasso.with(mContext)
                        .load(Uri.fromFile(new File(mImageUrl)))
                        .placeholder(R.mipmap.profile_dummy)
                        .into(mImageView);
            }
        }

    }


    public static class Builder {
        private Context context;
        private String imageUrl = "";
        private CircleImageView imageView;

        public Context getContext() {
            return context;
        }

        public GenericPicasso.Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public GenericPicasso.Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public CircleImageView getImageView() {
            return imageView;
        }

        public GenericPicasso.Builder setImageView(CircleImageView imageView) {
            this.imageView = imageView;
            return this;
        }
    }

}
