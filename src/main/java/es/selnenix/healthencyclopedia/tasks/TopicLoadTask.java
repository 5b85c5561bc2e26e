/*
 * Parses topics from a raw resource and sorts them on a worker thread, then lists their names on
 * the UI thread and opens RandomAnswerActivity with the chosen topic's id. loadTopics replaces the
 * topics field in the background, showTopics reads it in onPostExecute, and the click listener
 * reads it again on each tap.
 */
package es.selnenix.healthencyclopedia.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.activities.RandomAnswerActivity;
import es.selnenix.healthencyclopedia.parser.TopicListParser;
import es.selnenix.healthencyclopedia.models.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicLoadTask extends AsyncTask<Void, Void, Void> {
	
	private ListView listView;
	private LinearLayout progressView;
	private AppCompatActivity activity;
	
	private List<Topic> topics = new ArrayList<>();
	
	public TopicLoadTask(AppCompatActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
		this.progressView = (LinearLayout) activity.findViewById(R.id.topicProgress);
	}
	
    protected Void loadTopics(Void... nothing) {
		try {
			// If parsing throws, topics stays the empty list set at construction; if only sorting
			// throws, the parsed but unsorted list is kept.
			topics = TopicListParser.parseTopics(activity.getResources().openRawResource(R.raw.topics));
			topics = Topic.sortAll(topics);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    protected void showTopics(Void result) {
    	List<String> names = Topic.getAll(this.topics);

    	@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayAdapter<String> adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, names);
    	listView.setAdapter(adapter);
        
        progressView.setVisibility(View.GONE);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's names but is used here on topics, so Topic.getAll
				// must return names in the order of topics; for example, tapping the third row
				// opens the topic at index 2.
				int topicId = topics.get(position).getId();
                Intent intent = new Intent(activity, RandomAnswerActivity.class);
                intent.putExtra("TOPIC_ID", topicId);
                activity.startActivity(intent);
			}
		});
    }
    
	@Override
	protected Void doInBackground(Void... params) {
		return loadTopics(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showTopics(result);		
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
    }

}
