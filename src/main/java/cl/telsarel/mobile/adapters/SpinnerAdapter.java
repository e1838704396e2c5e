package cl.telsarel.mobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import cl.telsarel.mobile.models.IdName;

import java.util.List;

/**
 * Spinner of IdName entries, each shown by its name (IdName.toString). The list is the caller's
 * own reference, so a caller that changes it in place only has to call notifyDataSetChanged().
 */
public class SpinnerAdapter extends ArrayAdapter<IdName> {

    public SpinnerAdapter(Context context, int resource, List<IdName> items) {
        super(context, resource, items);
    }
}
