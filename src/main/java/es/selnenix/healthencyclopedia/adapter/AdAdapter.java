package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Ad;

import java.util.List;

/**
 * Passes 0 as the resource to super because getView inflates layoutResId itself. That layout must
 * contain ad_name and ad_especialty.
 */
public class AdAdapter extends ArrayAdapter<Ad> {
    private int layoutResId;

    public AdAdapter(Context context, int layoutResId, List<Ad> ads) {
        super(context, 0, ads);
        this.layoutResId = layoutResId;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        Ad ad = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Child views are looked up on every bind, whether the row is new or recycled.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // Lookup view for data population
        TextView name = convertView.findViewById(R.id.ad_name);
        TextView especialty = convertView.findViewById(R.id.ad_especialty);

        // Populate the data into the template view using the data object
        name.setText(ad.getName());
        especialty.setText(ad.getEspecialty());

        // Return the completed view to render on screen
        return convertView;
    }

}
