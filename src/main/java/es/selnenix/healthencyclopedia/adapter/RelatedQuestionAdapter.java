package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.RelatedQuestion;
import es.selnenix.healthencyclopedia.util.ThemeUtils;

import java.util.List;

/**
 * Rows show a question's title and answer, styled with the ThemeUtils title and content styles.
 */
public class RelatedQuestionAdapter extends ArrayAdapter<RelatedQuestion>
{
    private int layoutResId;
    private Context context;

    public RelatedQuestionAdapter(Context context, int layoutResId, List<RelatedQuestion> relatedQuestions)
    {
        super(context, layoutResId, relatedQuestions);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        RelatedQuestion relatedQuestion = getItem(position);
        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            // Init holder object and inflate view
            holder = new ViewHolder();
            // Text styles are applied once, when a row is inflated, not on every bind.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

            // Title
            holder.titleView = convertView.findViewById(R.id.title);
            // Before API 23 setTextAppearance needs a Context; the one-argument form exists only
            // from API 23.
            if (Build.VERSION.SDK_INT < 23)
                holder.titleView.setTextAppearance(context, ThemeUtils.getTitleStyle());
            else
                holder.titleView.setTextAppearance(ThemeUtils.getTitleStyle());

            // Answer
            holder.answerView = convertView.findViewById(R.id.answer);
            if (Build.VERSION.SDK_INT < 23)
                holder.answerView.setTextAppearance(context, ThemeUtils.getContentStyle());
            else
                holder.answerView.setTextAppearance(ThemeUtils.getContentStyle());

            // The holder is kept in the tag, so recycled rows keep their views and styles without
            // another lookup.
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        holder.titleView.setText(relatedQuestion.getTitle());
        holder.answerView.setText(relatedQuestion.getAnswer());

        // Return the completed view to render on screen
        return convertView;

    }

    private static class ViewHolder {
        TextView titleView;
        TextView answerView;
    }

}
