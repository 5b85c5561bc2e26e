/*
 * Downloads one definition's text over HTTP on a worker thread and hands it to the caller's
 * Handler, showing a progress layout while it runs. onPreExecute shows progressView,
 * doInBackground calls fetchDefinition, and onPostExecute passes the resulting string, or null on
 * any failure, to deliverDefinition on the UI thread. A null result is shown in the activity's own
 * error views. A non-null one travels as a Message whose Bundle carries it under the key
 * "definition".
 */
package es.selnenix.healthencyclopedia.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DefinitionLoadTask extends AsyncTask<Void, Void, String> {
	
	private Integer definitionId;
	private AppCompatActivity activity;
	private Handler handler;
	private LinearLayout progressView;
	
	public DefinitionLoadTask(Handler handler, AppCompatActivity activity, Integer definitionId) {
		this.activity = activity;
		this.handler = handler;
		this.definitionId = definitionId;
		// The progress layout is looked up once here, so the task must be built after the
		// activity's content view holding definitionProgress has been set.
		this.progressView = (LinearLayout) activity.findViewById(R.id.definitionProgress);
	}
	
    protected String fetchDefinition(Void... nada) {
    	String apiUrl = GlobalClass.getDefinitionUrl(this.definitionId);
    	String definition = null;
    	
    	URL url = null;
    	try {
    		// The path from GlobalClass is appended to the content host (property medref.content.url).
    		url = new URL(System.getProperty("medref.content.url", "https://www.medref.example") + apiUrl);
    	} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	
    	HttpURLConnection urlConnection = null;
    	try {
			urlConnection = (HttpURLConnection) url.openConnection();
	    	// The 6000 millisecond limit covers establishing the connection.
	    	urlConnection.setConnectTimeout(6000);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        try {
        	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        	// Any failure while opening or reading the stream is caught below and leaves
        	// definition null, which deliverDefinition treats as a connection error; the finally
        	// block disconnects whether or not reading succeeded.
        	definition = AppUtils.readStream(in);        	
        } 
        catch (Exception e) {
        	e.printStackTrace();
        } 
		finally {
            if (urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
        
        return definition;
    }
    
    protected void deliverDefinition(String definition) {
    	// On failure only the ProgressBar found by definitionProgressBar is hidden and the error
    	// text shown; progressView keeps its current visibility.
    	if (definition == null) {
    		TextView errorText = (TextView) this.activity.findViewById(R.id.definitionError);
    		ProgressBar definitionProgress = (ProgressBar) this.activity.findViewById(R.id.definitionProgressBar);
    		definitionProgress.setVisibility(View.GONE);
    		errorText.setText(R.string.connection_error);
    		errorText.setVisibility(View.VISIBLE);
    	}
    	else {
	        Message message = new Message();
	        Bundle bundle = new Bundle();
	        bundle.putString("definition", definition);
	        message.setData(bundle);
	        handler.sendMessage(message);
	        progressView.setVisibility(View.GONE);
    	}
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchDefinition(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverDefinition(result);
	}
	
	@Override
	protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
	}

}
