package cl.telsarel.mobile.utilities;

import cl.telsarel.mobile.models.IdName;

import java.util.List;

public class CollectionUtil {

    /**
     * Returns the first item with the given id, or null. A null list (e.g. registry data not yet
     * loaded) also gives null.
     */
    public static <T extends IdName> T findById(List<T> items, int id) {
        if (items == null) return null;
        for (T item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /**
     * Joins the values with the separator, e.g. [1, 2, 3] and "," give "1,2,3". A null list gives
     * "".
     */
    public static String implode(List<Integer> values, String separator) {
        if (values == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Integer value : values) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(value);
        }
        return sb.toString();
    }
}
