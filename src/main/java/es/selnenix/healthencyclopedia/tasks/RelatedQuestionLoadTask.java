/*
 * Downloads the questions related to one question on a worker thread, then shows the parsed name
 * and its questions in the activity. onPreExecute shows the questionProgress layout,
 * doInBackground calls fetchRelatedQuestion, and onPostExecute passes the response, or null on
 * failure, to showRelatedQuestion. That method parses the response with RelatedQuestionDataParser,
 * writes the name to definitionName and binds the list to relatedQuestionList through a
 * RelatedQuestionAdapter. It writes to views directly instead of posting to a Handler, so it keeps
 * the activity for lookups made after loading.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.adapter.RelatedQuestionAdapter;
import es.selnenix.healthencyclopedia.parser.RelatedQuestionDataParser;
import es.selnenix.healthencyclopedia.models.RelatedQuestionData;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class RelatedQuestionLoadTask extends AsyncTask<Void, Void, String> {
	
	private Integer questionId;
	private AppCompatActivity activity;
	private LinearLayout progressView;
	
	public RelatedQuestionLoadTask(AppCompatActivity activity, Integer questionId) {
		this.activity = activity;
		this.questionId = questionId;
		// The progress layout is found once here, while the result views are looked up later in
		// showRelatedQuestion, after the download.
		this.progressView = (LinearLayout) activity.findViewById(R.id.questionProgress);
	}
	
    protected String fetchRelatedQuestion(Void... nothing) {
    	String apiUrl = GlobalClass.getRelatedQuestionsUrl(this.questionId);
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
	    	urlConnection.setConnectTimeout(6000);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        try {
        	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        	// Any failure while opening or reading the stream is caught and leaves result null;
        	// the finally block disconnects once a connection exists.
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
    
    protected void showRelatedQuestion(String json) {
        super.onPostExecute(json);
        
        RelatedQuestionData questionData = null;
        try {
        	// getBytes uses the platform default charset, which is UTF-8 on Android. A failed
        	// fetch leaves json null, and then nothing is parsed.
        	if (json != null) questionData = RelatedQuestionDataParser.parseRelatedQuestions(new ByteArrayInputStream(json.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Without data the list stays empty: progress is hidden and the user is told why.
        if (questionData == null) {
        	progressView.setVisibility(View.GONE);
        	Toast.makeText(this.activity, R.string.connection_error, Toast.LENGTH_LONG).show();
        	return;
        }
        
		TextView name = (TextView) this.activity.findViewById(R.id.definitionName);
        name.setText(questionData.getName());
        // The size is given in density-independent pixels, so 26 scales with screen density rather
        // than with the user's font-size setting.
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        
		// The adapter is given the activity_related_question_view layout and the parsed list, and
		// fast scrolling is turned on for the list afterwards.
		RelatedQuestionAdapter adapter = new RelatedQuestionAdapter(this.activity, R.layout.activity_related_question_view, questionData.getList());
        ListView questionList = (ListView) this.activity.findViewById(R.id.relatedQuestionList);
        questionList.setAdapter(adapter);
        questionList.setFastScrollEnabled(true);

		// Progress is hidden only after the name and the list are in place.
		progressView.setVisibility(View.GONE);
    }

	@Override
	protected String doInBackground(Void... params) {
		return fetchRelatedQuestion(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showRelatedQuestion(result);
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressView.setVisibility(View.VISIBLE);
    }

}
