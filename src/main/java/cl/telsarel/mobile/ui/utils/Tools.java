/*
 * Small UI helpers: dpToPx converts dp to pixels for the current display, and
 * getFormattedDateShort formats epoch milliseconds through Utils.
 */
package cl.telsarel.mobile.ui.utils;

import android.content.Context;
import android.util.TypedValue;

import cl.telsarel.mobile.utilities.Utils;

import java.util.Date;

public class Tools {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.0 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Epoch milliseconds as "05/03/2024".
     */
    public static String getFormattedDateShort(long millis) {
        return Utils.formatDate(new Date(millis), Utils.DATE_DD_MM_YYYY);
    }
}
