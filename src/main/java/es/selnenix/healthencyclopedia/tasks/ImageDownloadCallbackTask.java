/*
 * Downloads an image named by the first execute argument, then, from onPostExecute on the UI
 * thread, shows it in the given ImageView and runs the given callback.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloadCallbackTask extends AsyncTask<String, Void, Bitmap> {
	
	private ImageView imageView;
	private Runnable onComplete;
		
	public ImageDownloadCallbackTask(ImageView imageView, Runnable onComplete) {
		this.imageView = imageView;
		this.onComplete = onComplete;
	}

	protected Bitmap downloadBitmap(String... url) {
		try {  
			// Images live in a folder named after the part before the first underscore
			String[] dirs = url[0].split("_");
			// For example, "heart_01.png" gives the path heart/heart_01.png, and a name with no
			// underscore, such as "logo.png", gives logo.png/logo.png.
			URL imageURL = new URL(System.getProperty("medref.image.url", "https://s3-eu-west-1.amazonaws.com/medref-assets/") + dirs[0] + "/" + url[0]);
			InputStream is = (InputStream) imageURL.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void showBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		try {
			// The callback runs after the bitmap is set, even when the download failed and the
			// bitmap is null; anything it throws is caught and printed.
			this.onComplete.run();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return downloadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
	
}
