/*
 * Downloads the image named by the first execute argument on a worker thread and sets it on the
 * given ImageView from onPostExecute.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	
	private ImageView imageView;
	
	public ImageLoadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap downloadBitmap(String... url) {
		try {  
			// Images live in a folder named after the part before the first underscore
			String[] dirs = url[0].split("_");
			URL imageURL = new URL(System.getProperty("medref.image.url", "https://s3-eu-west-1.amazonaws.com/medref-assets/") + dirs[0] + "/" + url[0]);
			InputStream is = (InputStream) imageURL.getContent();
			// decodeStream yields null for data it cannot decode, and an IOException also leads to
			// a null return, so in either case the view then receives a null bitmap.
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
		// Runs on the UI thread, which is required for changing the view.
		imageView.setImageBitmap(bitmap);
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
