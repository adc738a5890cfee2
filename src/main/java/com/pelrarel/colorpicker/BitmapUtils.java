package com.pelrarel.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelrarel.res.ResourceIds;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Bitmap helpers: sampled decoding, an in-memory cache, loading into views off the UI thread, and
 * base64 encoding for bitmaps sent as text.
 */
public final class BitmapUtils {

    /** Cached bitmaps by Uri, sized in kilobytes to an eighth of the heap. */
    private static final LruCache<Uri, Bitmap> CACHE =
            new LruCache<Uri, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(Uri key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    private BitmapUtils() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return the largest power of two that keeps both sides at least as large as requested
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void cacheBitmap(Uri uri, Bitmap bitmap) {
        if (uri != null && bitmap != null) {
            CACHE.put(uri, bitmap);
        }
    }

    /**
     * Shows the bitmap at uri in the view: from the cache when it is there, else decoded by a
     * BitmapLoadTask, with the empty photo shown until it is loaded.
     */
    public static void loadImageInto(Uri uri, int reqWidth, int reqHeight, Activity activity,
            ImageView imageView) {
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else if (BitmapLoadTask.cancelPotentialWork(uri, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(imageView, reqWidth, reqHeight);
            Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(),
                    ResourceIds.DrawableIds.empty_photo);
            imageView.setImageDrawable(
                    new BitmapLoadTask.BitmapTaskDrawable(activity.getResources(), placeholder, task));
            task.execute(uri);
        }
    }

    public static Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight,
            Activity activity) throws FileNotFoundException {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        InputStream bounds = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(bounds, null, options);
        IOUtils.closeQuietly(bounds);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        InputStream pixels = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, options);
        IOUtils.closeQuietly(pixels);
        return bitmap;
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
