/*
 * Loads web images into ImageViews off the main thread. DisplayImage records the url wanted for
 * the view, shows the memory-cached bitmap at once if there is one, or else shows the placeholder
 * and queues a PhotoLoader on a three-thread pool. The loader reads the file cache or downloads
 * into it, fills the memory cache and posts the result to the main thread. It checks before
 * working and again before showing that the view still wants the same url, so a recycled view
 * never gets a stale picture.
 */
package tools.cache.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.akeo.akeolib2.R;

/**
 * Loads images from the web into ImageViews in the background, with a memory cache shared by all
 * loaders and a file cache in the application's cache folder (images/). Views recycled by a list
 * or pager are safe: only the last url asked for a view is shown in it. R.drawable.no_image is
 * shown while loading and when the image cannot be had.
 */
public class ImageLoader {

	// Cache mémoire : 1/8 de la mémoire de l'application, en Ko
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	/**
	 * Static, so every loader shares the same three threads and the same main-thread handler.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	// Dernière url demandée pour chaque vue
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.no_image);
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	/**
	 * True when a later DisplayImage call gave this view another url, or when the view is no
	 * longer in the map.
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		return !url.equals(imageViews.get(imageView));
	}

	/** From the file cache, else downloaded into it. null when it cannot be had. */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = null;
		if (file.exists()) {
			// A cached file that no longer decodes falls through to a fresh download over it.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null)
				return bitmap;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
			os.close();
			is.close();
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// Un fichier incomplet ou qui n'est pas une image n'est pas gardé
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the download when the view was given another url while this task waited in the
			// queue.
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null)
				memoryCache.put(url, bitmap);
			// An ImageView may only be changed on the main thread, so the result is posted there
			// and the url is checked again.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageViewReused(url, imageView))
						return;
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
					else
						imageView.setImageResource(R.drawable.no_image);
				}
			});
		}
	}
}
