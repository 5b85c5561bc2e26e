/*
 * Downloads the ids of games related to one definition on a worker thread, then shuffles them and
 * posts them to the caller's Handler. onPreExecute shows the gameProgress layout, doInBackground
 * calls fetchGames, and onPostExecute hands the response string, or null on failure, to
 * deliverGames. deliverGames parses the string with IdListParser. When ids come back, the
 * Message's Bundle carries the definition id under "definitionId" and the shuffled list under
 * "games"; when they don't, a toast reports a connection error, and in both cases the progress
 * layout ends hidden.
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
import es.selnenix.healthencyclopedia.parser.IdListParser;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class GameLoadTask extends AsyncTask<Void, Void, String> {
	
	private Integer definitionId;
	private LinearLayout progressView;
	private Handler handler;
	
	public GameLoadTask(Handler handler, AppCompatActivity activity, Integer definitionId) {
		this.handler = handler;
		this.definitionId = definitionId;
		this.progressView = (LinearLayout) activity.findViewById(R.id.gameProgress);
	}
	
    protected String fetchGames(Void... nothing) {
    	String apiUrl = GlobalClass.getRelatedGamesUrl(this.definitionId);
    	String result = null;
    	
    	URL url = null;
    	try {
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
        	// A failure here is caught and leaves result null; the finally block disconnects once
        	// a connection exists.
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
    
    protected void deliverGames(String json) {
        super.onPostExecute(json);
        
        ArrayList<Integer> ids = null;
        try {
			// getBytes uses the platform default charset, which is UTF-8 on Android. A failed
			// fetch leaves json null, and then no ids are parsed.
			if (json != null) ids = IdListParser.parseIds(new ByteArrayInputStream(json.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Without ids no message is sent: progress is hidden and the user is told why.
        if (ids == null) {
            progressView.setVisibility(View.GONE);
            Toast.makeText(progressView.getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
            return;
        }
        
        // The list is shuffled in place before it goes into the bundle, giving each load a random
        // order; for example, ids [3, 7, 9] may arrive as [9, 3, 7].
        Collections.shuffle(ids);
        Bundle bundle = new Bundle();
        
        bundle.putInt("definitionId", this.definitionId);
        bundle.putIntegerArrayList("games", ids);
        Message message = new Message();
        message.setData(bundle);
        handler.sendMessage(message);    

        progressView.setVisibility(View.GONE);
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchGames(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverGames(result);
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();

		progressView.setVisibility(View.VISIBLE);
    }

}
