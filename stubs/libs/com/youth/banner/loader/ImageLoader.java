// Stand-in for youth banner's ImageLoader; the class comment says what it does.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for youth banner's ImageLoader: the image-loading hook a banner calls for each page;
 * the app's GlideImageLoader fills it in.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
