/*
 * Backs a fast-scroll list of dictionary terms. The adapter keeps its own full and visible lists
 * instead of using ArrayAdapter storage, so count, item lookup and row views all read
 * visibleTerms. DictionaryFilter narrows visibleTerms from allTerms by substring or similarity.
 * The SectionIndexer methods map the '#' and A to Z sections onto the first visible row whose
 * title starts with that character.
 */
package es.selnenix.healthencyclopedia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import es.selnenix.healthencyclopedia.models.DictionaryTerm;
import es.selnenix.healthencyclopedia.util.AppUtils;
import es.selnenix.healthencyclopedia.util.FuzzyMatcher;

import java.util.ArrayList;

public class DictionaryAdapter extends ArrayAdapter implements SectionIndexer {

    private Context context;
    private ArrayList<DictionaryTerm> allTerms;
    /**
     * Starts as a copy of the constructor's list; after filtering it is the filter's result list,
     * or allTerms itself when the constraint is empty.
     */
    private ArrayList<DictionaryTerm> visibleTerms = new ArrayList<>();
    private DictionaryFilter filter;
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public DictionaryAdapter (Context context, ArrayList<DictionaryTerm> termsArrayList) {

        // No list is given to the superclass, so every method that reads data is overridden to use
        // visibleTerms.
        super(context, android.R.layout.simple_list_item_1);

        this.allTerms = termsArrayList;
        this.visibleTerms.addAll(termsArrayList);
        this.context = context;

    }

    public DictionaryTerm getTermAt(int position) {

        return visibleTerms.get(position);

    }

    @Override public int getCount() {

        return visibleTerms.size();

    }

    @Override public Filter getFilter() {

        if (filter == null)
            filter = new DictionaryFilter();

        return filter;

    }

    @Override public Object getItem(int position) {

        return getTermAt(position);

    }

    @Override public long getItemId(int position) {

        return 0;

    }

    @Override public int getPositionForSection(int sectionIndex) {

        // Scans from the requested section back towards '#' and returns the first row whose
        // title's first character matches. For example, with index 3 ('C'), no C terms and a B
        // term at row 5, nothing matches at i=3 and row 5 is returned at i=2. Section 0 matches
        // any digit 0 to 9. Every title must be non-empty, since charAt(0) is read.
        for (int i = sectionIndex; i >= 0; i--) {

            for (int j = 0; j < getCount(); j++) {

                if (i == 0) {

                    for (int k = 0; k <= 9; k++) {

                        if (FuzzyMatcher.matchesSubsequence(String.valueOf(getTermAt(j).getTitle().charAt(0)), String.valueOf(k)))
                            return j;

                    }

                }
                else {

                    if (FuzzyMatcher.matchesSubsequence(String.valueOf(getTermAt(j).getTitle().charAt(0)), String.valueOf(alphabet.charAt(i))))
                        return j;

                }

            }

        }

        // Reached only when no section at or before the requested one has a matching row.
        return 0;

    }

    @Override public int getSectionForPosition(int position) {

        return 0;

    }

    @Override public Object[] getSections() {

        String[] chars = new String[alphabet.length()];

        for (int i = 0; i < alphabet.length(); i++)
            chars[i] = String.valueOf(alphabet.charAt(i));

        return chars;

    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView termView = (TextView) rowView.findViewById(android.R.id.text1);
        // Set on every bind, so recycled rows also get 22dp text.
        termView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // Get the data item for this position
        termView.setText(visibleTerms.get(position).getTitle());

        return rowView;

    }

    private class DictionaryFilter extends Filter {

        @Override protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() != 0) {

                ArrayList<DictionaryTerm> results = new ArrayList<>();
                for (DictionaryTerm term : allTerms) {

                    // A term is kept when its filtered title contains the lower-cased constraint,
                    // or when AppUtils.similarityPercent rates it above 70.
                    if (term.getFilteredTitle().contains(constraint.toString().toLowerCase()) ||
                        AppUtils.similarityPercent(term.getFilteredTitle(), constraint) > 70.0)
                        results.add(term);

                }

                filterResults.values = results;
                filterResults.count = results.size();

            }
            else {

                filterResults.values = allTerms;
                filterResults.count = allTerms.size();

            }

            return filterResults;

        }

        @Override protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            visibleTerms = (ArrayList<DictionaryTerm>)filterResults.values;

            // An empty result invalidates the list instead of just reporting a change.
            if (filterResults.count > 0)
                DictionaryAdapter.this.notifyDataSetChanged();
            else
                DictionaryAdapter.this.notifyDataSetInvalidated();

        }

    }

}
