/*
 * Shows the topic list, which TopicLoadTask fills in the background.
 */
package es.selnenix.healthencyclopedia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.tasks.TopicLoadTask;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

public class TopicSelectActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeUtils.getThemeId());
		setContentView(R.layout.activity_topics);
		ListView lv = (ListView) findViewById(R.id.listView);
		// The task is given the ListView itself, so the layout has to be set before the view is
		// looked up.
		TopicLoadTask task = new TopicLoadTask(this, lv);
		task.execute();
	}

}
