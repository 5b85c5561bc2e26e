package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Badge;

import java.util.List;

/**
 * Each row shows a badge icon and description. The layout must contain the ids icon and
 * description.
 */
public class BadgeAdapter extends ArrayAdapter<Badge>
{
    private int layoutResId;

    public BadgeAdapter(Context context, int layoutResId, List<Badge> badges)
    {
        // The layout id also goes to super, but getView inflates it itself.
        super(context, layoutResId, badges);
        this.layoutResId = layoutResId;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        Badge badge = getItem(position);
        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.descriptionView = convertView.findViewById(R.id.description);
            // The holder is kept in the tag, so a recycled row reuses the views looked up when it
            // was inflated.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        holder.iconView.setImageResource(badge.getIcon());
        holder.descriptionView.setText(badge.getDescription());

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView descriptionView;
    }

}
