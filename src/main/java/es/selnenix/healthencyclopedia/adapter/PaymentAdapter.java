package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.R;
import es.selnenix.healthencyclopedia.models.Payment;

import java.util.List;

/**
 * Always inflates activity_list_payments, which must contain payment_date and payment_total.
 */
public class PaymentAdapter extends ArrayAdapter<Payment> {

    public PaymentAdapter(Context context, List<Payment> payments) {
        super(context, 0, payments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Payment payment = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached; the list attaches
            // the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_list_payments, parent, false);
        }
        // Lookup view for data population
        TextView date = (TextView) convertView.findViewById(R.id.payment_date);
        TextView total = (TextView) convertView.findViewById(R.id.payment_total);
        // Populate the data into the template view using the data object
        date.setText(payment.getDate());
        total.setText(payment.getTotal());
        // Return the completed view to render on screen
        return convertView;
    }
}
