/*
 * Parses the dictionary terms bundled as a raw resource on a worker thread, then fills the
 * indexable list on the UI thread and opens a definition screen when a term is tapped. loadTerms
 * fills the terms field in the background, and onTermsLoaded reads it after AsyncTask hands the
 * result over, so the list is built only once parsing has ended. The adapter is stored in the
 * static DictionaryActivity.adapter, which shares it with that activity.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.widget.IndexableListView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.activities.DefinitionActivity;
import es.selnenix.healthencyclopedia.activities.DictionaryActivity;
import es.selnenix.healthencyclopedia.adapter.DictionaryAdapter;
import es.selnenix.healthencyclopedia.parser.DictionaryTermParser;
import es.selnenix.healthencyclopedia.models.DictionaryTerm;
import es.selnenix.healthencyclopedia.util.GlobalClass;

import java.util.ArrayList;

public class DictionaryLoadTask extends AsyncTask<Void, Void, Void> {
	
	private ArrayList<DictionaryTerm> terms;
	
	private AppCompatActivity activity;
	private IndexableListView listView;
	private LinearLayout progressView;
	
	public DictionaryLoadTask(AppCompatActivity activity) {
		this.terms = new ArrayList<>();
		this.progressView = (LinearLayout) activity.findViewById(R.id.mainProgress);
		this.activity = activity;
	}
	
	private void populateList() {
		this.listView = (IndexableListView) this.activity.findViewById(R.id.listView);
		DictionaryActivity.adapter = new DictionaryAdapter(this.activity, terms);
		this.listView.setAdapter(DictionaryActivity.adapter);
		this.listView.setFastScrollEnabled(true);
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, DefinitionActivity.class);
				Integer termId = ((DictionaryTerm)parent.getItemAtPosition(position)).getId();
				// The tapped term's id becomes the last path segment of the intent data; for
				// example, id 42 appends the segment 42 to DEFINITIONS_URI.
				intent.setData(Uri.withAppendedPath(GlobalClass.DEFINITIONS_URI, String.valueOf(termId)));
				activity.startActivity(intent);
			}
		});
	}
	
    protected Void loadTerms(Void... nothing) {
		try {
			// If parsing throws, terms keeps the empty list from the constructor and the list
			// shows no rows.
			terms = DictionaryTermParser.parseDictionaryTerms(activity.getResources().openRawResource(R.raw.terms));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    protected void onTermsLoaded(Void result) {
        super.onPostExecute(result);
        // populateList touches views, which is why it runs here on the UI thread rather than in
        // loadTerms.
        populateList();

        progressView.setVisibility(View.GONE);
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		return loadTerms(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onTermsLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
	}	

}
