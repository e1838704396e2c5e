package cl.telsarel.mobile.utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormatUtil {

    private static final Map<String, String> DOCUMENT_ABBR = new HashMap<>();

    static {
        DOCUMENT_ABBR.put("BOLETA", "BOL");
        DOCUMENT_ABBR.put("BOLETA_EXENTA", "BEX");
        DOCUMENT_ABBR.put("FACTURA", "FAC");
        DOCUMENT_ABBR.put("PROFORMA", "NV");
        DOCUMENT_ABBR.put("NOTA_CREDITO", "NC");
    }

    /**
     * Chilean pesos: "$" prefix, "." thousands separator and no decimals, e.g. 12500 gives
     * "$12.500" and -5000 gives "-$5.000". longValue reads this text back.
     */
    public static String fmtMoney(double amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat format = new DecimalFormat("$#,##0", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }

    /**
     * Keeps only the digits of a money text, so "$12.500" gives 12500. Text without digits gives 0.
     */
    public static long longValue(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static String formatDate(Date date) {
        return Utils.formatDate(date, Utils.DATE_DD_MM_YYYY);
    }

    /**
     * Short badge for a document type code, e.g. "NOTA_CREDITO" gives "NC". Unknown codes are
     * returned unchanged.
     */
    public static String documentAbbr(String type) {
        String abbr = DOCUMENT_ABBR.get(type);
        return abbr != null ? abbr : type;
    }
}
