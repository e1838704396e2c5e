package cl.telsarel.mobile.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's dates in GET responses: "2024-03-05T15:04:05" (Utils.DATE_YYYY_MM_DD_mm_ss,
 * the same text the POST Gson of BaseService accepts) or a plain "2024-03-05". Trailing text such
 * as milliseconds or a zone is ignored. JSON null stays null (Gson skips the deserializer).
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String value = json.getAsString();
        String pattern = value.length() > 10 ? Utils.DATE_YYYY_MM_DD_mm_ss : Utils.DATE_YYYY_MM_DD;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            // JsonSyntaxException is what BaseService.execute catches and reports as a failure.
            throw new JsonSyntaxException("Fecha inválida: " + value, e);
        }
    }
}
