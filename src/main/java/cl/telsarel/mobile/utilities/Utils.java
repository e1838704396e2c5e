package cl.telsarel.mobile.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import cl.telsarel.mobile.models.IdName;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Date patterns. DATE_YYYY_MM_DD and DATE_YYYY_MM_DD_mm_ss are the server's: receipt "date",
     * invoice "registeredDate", Date fields of responses (DateDeserializer) and the from/to filters
     * (convertToServerDate). The dd/MM ones are for display and the date inputs.
     */
    public static final String DATE_DD_MM = "dd/MM";
    public static final String DATE_DD_MM_YYYY = "dd/MM/yyyy";
    public static final String DATE_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_YYYY_MM_DD_mm_ss = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Formats a RUT as "12.345.678-5": every character but digits and K is dropped, so formatting
     * an already formatted RUT gives the same text. Fewer than two characters are returned bare.
     */
    public static String formatRUT(String rut) {
        String clean = rut.replaceAll("[^0-9kK]", "").toUpperCase();
        if (clean.length() < 2) return clean;
        String body = clean.substring(0, clean.length() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            if (i > 0 && (body.length() - i) % 3 == 0) sb.append('.');
            sb.append(body.charAt(i));
        }
        return sb.append('-').append(clean.charAt(clean.length() - 1)).toString();
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Re-formats a date text from one pattern to another. Text that does not parse is returned as
     * it is.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            return formatDate(new SimpleDateFormat(fromPattern, Locale.US).parse(date), toPattern);
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }

    /**
     * "05/03/2024" (DATE_DD_MM_YYYY, as the date inputs show it) gives "2024-03-05"; text that
     * does not parse gives null.
     */
    public static String convertToServerDate(String date) {
        try {
            return formatDate(new SimpleDateFormat(DATE_DD_MM_YYYY, Locale.US).parse(date), DATE_YYYY_MM_DD);
        } catch (ParseException e) {
            return null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from.
        if (activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Selects the spinner item with the same id. The spinner holds IdName copies, so items are
     * matched by id, not by equals.
     */
    public static void selectSpinnerItemByValue(Spinner spinner, IdName value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((IdName) spinner.getItemAtPosition(i)).getId() == value.getId()) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Renders the SII electronic stamp (TED) as a PDF417 symbol with error correction level 5.
     * At most 18 columns keep it, at one dot per module, within 384 dots, the width of a 48 mm
     * printer at 203 dpi; the rows grow instead (a full TED is about 200 dots high).
     */
    public static Bitmap getBarCodeBitmap(String ted) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, 5);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(1, 18, 3, 90));
        BitMatrix matrix;
        try {
            matrix = new PDF417Writer().encode(ted, BarcodeFormat.PDF_417, 384, 256, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("No se pudo generar el timbre: " + e.getMessage(), e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Removes accents for printers without those characters, e.g. "Número" gives "Numero" and
     * "ñ" gives "n".
     */
    public static String cleanAccentMarks(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
