package lanlevan.musicvideo.tubemusic.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * Loads an image URL into a view with Glide, showing the placeholder until it arrives.
 */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView view, String url, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).into(view);
    }

    public static void displayImage(Context context, ImageView view, String url, Transformation<Bitmap> transform, int placeholderRes) {
        Glide.with(context).load(url).bitmapTransform(transform).placeholder(placeholderRes).into(view);
    }
}
