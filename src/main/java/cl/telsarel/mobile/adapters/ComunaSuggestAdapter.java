package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cl.telsarel.mobile.models.GeoBoundary;

import java.util.ArrayList;
import java.util.List;

/**
 * Comuna suggestions for an AutoCompleteTextView. The search itself is done by the server, so the
 * filter never narrows the list: it hands back whatever setData last stored.
 */
public class ComunaSuggestAdapter extends ArrayAdapter<GeoBoundary> implements Filterable {

    private List<GeoBoundary> items;

    public ComunaSuggestAdapter(Context context, int resource, ArrayList<GeoBoundary> items) {
        super(context, resource, items);
        this.items = items;
    }

    /**
     * Replaces the suggestions in place; the caller then calls notifyDataSetChanged().
     */
    public void setData(List<GeoBoundary> data) {
        items.clear();
        items.addAll(data);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
