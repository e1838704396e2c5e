package cl.telsarel.mobile.ui.utils;

import android.content.Context;
import android.util.TypedValue;

import cl.telsarel.mobile.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Epoch milliseconds as "05/03/2024".
     */
    public static String getFormattedDateShort(long millis) {
        return new SimpleDateFormat(Utils.DATE_DD_MM_YYYY, Locale.US).format(new Date(millis));
    }
}
