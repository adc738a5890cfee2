package com.pelrarel.colorpicker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pelrarel.app.NumberWords;
import com.pelrarel.res.ResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * AsyncTask for decoding a bitmap from a content Uri into an ImageView
 * @see AsyncTask
 *
 */
public class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
	/**
	 * Held weakly so a pending decode does not keep the view alive; get() may return null by the
	 * time the result arrives.
	 */
	private final WeakReference<ImageView> imageViewRef;
	/**
	 * Set when decoding starts, on the worker thread; until then it is null, and
	 * cancelPotentialWork cancels such a task.
	 */
	private Uri uri = null;
	private final int reqHeight;
	private final int reqWidth;
		
	public BitmapLoadTask(ImageView imageView, int reqWidth, int reqHeight) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		this.reqHeight = reqHeight;
		this.reqWidth = reqWidth;
	}

	/**
	 * Find the task attached to the drawable of an ImageView.
	 * 
	 * @param imageView ImageView to get the worker task for
	 * @return the BitmapLoadTask worker, or null if there is none
	 */
	private static BitmapLoadTask getTaskFromView(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapTaskDrawable) {
				return ((BitmapTaskDrawable) drawable).getTask();
			}
		}
		return null;
	}
	
	/**
	 * Cancel the task attached to the view, unless it is already loading the same Uri.
	 * 
	 * @param uri Uri that is about to be loaded
	 * @param imageView view the Uri is loaded into
	 * @return true if new work should be started
	 */
	public static boolean cancelPotentialWork(Uri uri, ImageView imageView) {
		BitmapLoadTask bitmapWorkerTask = getTaskFromView(imageView);
		
		if (bitmapWorkerTask != null) {
			final Uri bitmapUri = bitmapWorkerTask.uri;
			// A task that has not yet recorded a Uri is always cancelled, never reused.
			if (bitmapUri == null || bitmapUri != uri) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Decode bitmap
	 * 
	 * The bounds are read first to pick a sample size, then the bitmap is decoded
	 * and handed to the cache.
	 * 
	 * @return the loaded and decoded bitmap
	 */
	protected Bitmap decodeBitmap(Uri... uris) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the first Uri is decoded; any further ones are ignored.
		uri = uris[0];
		
		// Bounds pass: decodeStream only fills outWidth and outHeight here, without allocating
		// pixels, so a sample size can be chosen before the full decode.
		options.inJustDecodeBounds = true;
		try (final InputStream inputStream = NumberWords.getAppContext().getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(inputStream, null, options);
		} catch (IOException e) {
			Log.e(NumberWords.getAppContext().getString(ResourceIds.StringIds.log_tag), "Error loading bitmap: " + e.getMessage());
		}
		
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		// A second stream is opened because the bounds pass has already consumed the first one.
		try (final InputStream inputStream = NumberWords.getAppContext().getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (IOException e) {
			Log.e(NumberWords.getAppContext().getString(ResourceIds.StringIds.log_tag), "Error loading bitmap: " + e.getMessage());
		}
		
		BitmapUtils.cacheBitmap(uri, bitmap);
		
		return bitmap;
	}
	
	
	/**
	 * Set the bitmap into the ImageView, after it's been loaded
	 * 
	 * @param bitmap the completely decoded bitmap
	 */
	protected void setImage(Bitmap bitmap) {
		// A cancelled task's result is dropped, so the view is left untouched.
		if (isCancelled()) {
			bitmap = null;
		}
		
		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = imageViewRef.get();
			final BitmapLoadTask bitmapWorkerTask = getTaskFromView(imageView);
			
			// The view may have been handed to a newer task since this one started; only the task
			// its drawable still points to may set the image.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	
	/**
	 * Drawable that keeps a weak reference to the task loading the image for its view
	 * 
	 *
	 */
	public static class BitmapTaskDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished or cancelled task alive; getTask may then
		 * return null.
		 */
		private final WeakReference<BitmapLoadTask> taskRef;
		
		/**
		 * Constructor
		 * 
		 * @param res Application resources
		 * @param bitmap visual bitmap
		 * @param bitmapWorkerTask task loading the image for the view
		 */
		public BitmapTaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask bitmapWorkerTask) {
			super(res, bitmap);
			taskRef = new WeakReference<BitmapLoadTask>(bitmapWorkerTask);
		}
		
		/**
		 * Return the bitmap loading task, if it is still referenced
		 * 
		 * @return the bitmap loader, used to cancel this task
		 */
		public BitmapLoadTask getTask() {
			return taskRef.get();
		}
	}

	/**
	 * Runs on the worker thread; no views are touched here.
	 */
	@Override
	protected Bitmap doInBackground(Uri... params) {
		return decodeBitmap(params);
	}
	
	/**
	 * Runs on the UI thread, which is why the view is only updated here.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		setImage(result);
	}
}
