/*
 * Downloads one question's text on a worker thread and hands it to the caller's Handler as a
 * Message whose Bundle holds it under "question". onPreExecute shows the questionProgress layout,
 * doInBackground calls fetchQuestion, and onPostExecute passes the string, or null on any failure,
 * to deliverQuestion. deliverQuestion either posts the string or shows a connection-error toast.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class QuestionLoadTask extends AsyncTask<Void, Void, String> {
	
	private Integer questionId;
	private Handler handler;
	private LinearLayout progressView;
	
	public QuestionLoadTask(Handler handler, AppCompatActivity activity, Integer questionId) {
		this.handler = handler;
		this.questionId = questionId;
		// RelatedQuestionLoadTask looks up the same layout id, so in one activity both tasks would
		// show and hide the same view.
		this.progressView = (LinearLayout) activity.findViewById(R.id.questionProgress);
	}
	
    protected String fetchQuestion(Void... nothing) {
    	String apiUrl = GlobalClass.getQuestionUrl(this.questionId);
    	String result = null;
    	
    	URL url = null;
    	try {
    		url = new URL(System.getProperty("medref.content.url", "https://www.medref.example") + apiUrl);
    	} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	
    	HttpURLConnection urlConnection = null;
        try {
        	// Opening and reading share one try block here, so a failure at any step, including a
        	// null url left by a malformed address, is caught and leaves result null.
        	urlConnection = (HttpURLConnection) url.openConnection();
        	// The 6000 millisecond limit covers establishing the connection.
        	urlConnection.setConnectTimeout(6000);
        	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        	result = AppUtils.readStream(in);        	
        } 
        catch (Exception e) {
        	e.printStackTrace();
        } 
		finally {
            if (urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
        
        return result;
    }
    
    protected void deliverQuestion(String question) {
        // A failed fetch sends no message: progress is hidden and the user is told why.
        if (question == null) {
            progressView.setVisibility(View.GONE);
            Toast.makeText(progressView.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
            return;
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("question", question);
        message.setData(bundle);
        // The message goes out before progress is hidden; both happen on the UI thread.
        handler.sendMessage(message);
        progressView.setVisibility(View.GONE);
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchQuestion(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverQuestion(result);
	}
	
	/**
	 * Shows the progress UI.
	 */
	@Override
	protected void onPreExecute() {
		progressView.setVisibility(View.VISIBLE);
	}

}
