// Backend stand-in used by the tests only (not part of the app): the in-memory store of BackendStub, seeded from
// stubs/backend/seed.json. Start the stand-in with BackendStub.start().
package cl.telsarel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Everything the stand-in knows, as Gson trees: db holds the seed lists plus invoices and shifts. */
public class Store {
    public static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final Map<String, String> LABELS = Map.of("invoices", "el documento", "clients", "el cliente", "guias", "la guía",
            "counts", "el conteo", "products", "el producto", "shifts", "el turno");

    public final JsonObject db;
    /** Login token (the "jwt" the app sends back as Authorization) → {userId, facilityId, cashRegisterId}. */
    public final Map<String, JsonObject> sessions = new HashMap<>();
    final String url;
    int seq = 1;

    Store(String seedPath, String url) throws IOException {
        this.url = url;
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"invoices", "shifts", "emails", "images"}) if (!db.has(k)) db.add(k, new JsonArray());
        for (JsonElement e : list("guias")) {
            dated(e.getAsJsonObject());
            for (JsonElement j : e.getAsJsonObject().getAsJsonArray("journal")) dated(j.getAsJsonObject());
        }
        for (JsonElement e : list("counts")) dated(e.getAsJsonObject());
    }

    private static void dated(JsonObject o) {
        if (o.has("daysAgo")) o.addProperty("date", fmt(new Date(System.currentTimeMillis() - o.remove("daysAgo").getAsLong() * 86400000L)));
    }

    public JsonArray list(String name) { return db.getAsJsonArray(name); }
    public JsonObject find(String list, int id) { return byKey(list(list), "id", id); }

    static JsonObject byKey(JsonArray arr, String key, Object value) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return o;
        }
        return null;
    }

    int newId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    // ---- JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static int i(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : (int) o.get(k).getAsDouble(); }
    static double d(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble(); }
    static String s(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString(); }
    static boolean b(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }
    static JsonArray a(JsonObject o, String k) { return o == null || !o.has(k) || !o.get(k).isJsonArray() ? new JsonArray() : o.getAsJsonArray(k); }
    static String fmt(Date d) { return new SimpleDateFormat(DATE, Locale.US).format(d); }

    static Date parse(String s) { return new SimpleDateFormat(DATE, Locale.US).parse(s, new ParsePosition(0)); }

    static String norm(String s) { return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(); }

    static boolean words(String text, String sword) {
        for (String w : norm(sword).trim().split("\\s+")) if (!norm(text).contains(w)) return false;
        return true;
    }

    /** "12.345.678-5" / "12345678-5" / "123456785" → "123456785" (upper-case K). */
    static String rutKey(String rut) { return rut == null ? "" : rut.replaceAll("[^0-9kK]", "").toUpperCase(); }

    static boolean validRut(String rut) {
        String k = rutKey(rut);
        if (k.length() < 2 || !k.substring(0, k.length() - 1).matches("\\d+")) return false;
        int sum = 0, m = 2;
        for (int p = k.length() - 2; p >= 0; p--, m = m < 7 ? m + 1 : 2) sum += (k.charAt(p) - '0') * m;
        int r = 11 - sum % 11;
        return k.charAt(k.length() - 1) == (r == 10 ? 'K' : r == 11 ? '0' : (char) ('0' + r));
    }

    static String fmtRut(String rut) {
        String k = rutKey(rut), body = k.substring(0, k.length() - 1);
        return String.format(Locale.US, "%,d", Long.parseLong(body)).replace(',', '.') + "-" + k.charAt(k.length() - 1);
    }

    // ---- lookups and output shapes ----
    JsonObject domain() { return list("domains").get(0).getAsJsonObject(); }

    /** models.Domain as the app reads it; adminHostName points back at this stand-in (under hostPath for a registered company). */
    JsonObject domainOut(JsonObject dom) {
        return o("id", i(dom, "id"), "name", s(dom, "name"), "logo", url + s(dom, "logo"),
                "logoThermalPrinter", url + s(dom, "logoThermalPrinter"), "adminHostName", url.substring(7) + (dom.has("hostPath") ? s(dom, "hostPath") : ""),
                "license", dom.get("license"), "rut", dom.get("rut"), "demo", b(dom, "demo"), "telsarelWhatsApp", s(dom, "telsarelWhatsApp"));
    }

    JsonObject user(int id) { return find("users", id); }
    JsonObject facility(int id) { return find("facilities", id); }

    String facilityName(int id) { return facility(id) == null ? "" : s(facility(id), "name"); }

    JsonObject cashRegister(int id) {
        for (JsonElement f : list("facilities")) {
            JsonObject cr = byKey(a(f.getAsJsonObject(), "cashRegisters"), "id", id);
            if (cr != null) {
                cr.addProperty("facilityId", i(f.getAsJsonObject(), "id"));
                return cr;
            }
        }
        return null;
    }

    JsonObject openShift(int cashRegisterId) {
        for (JsonElement e : list("shifts")) {
            JsonObject sh = e.getAsJsonObject();
            if (i(sh, "cashRegisterId") == cashRegisterId && b(sh, "open")) return sh;
        }
        return null;
    }

    JsonObject cashRegisterOut(JsonObject cr) { return o("id", i(cr, "id"), "name", s(cr, "name"), "open", openShift(i(cr, "id")) != null); }

    JsonObject facilityOut(JsonObject f) {
        JsonArray crs = new JsonArray();
        for (JsonElement cr : a(f, "cashRegisters")) crs.add(cashRegisterOut(cr.getAsJsonObject()));
        return o("id", i(f, "id"), "name", s(f, "name"), "type", i(f, "type"), "cashRegisters", crs);
    }

    JsonObject product(int id) { return find("products", id); }

    /** A product item with "productId" filled in, or null. */
    JsonObject item(int productItemId) {
        for (JsonElement p : list("products")) {
            JsonObject it = byKey(a(p.getAsJsonObject(), "items"), "id", productItemId);
            if (it != null) {
                it.addProperty("productId", i(p.getAsJsonObject(), "id"));
                return it;
            }
        }
        return null;
    }

    String brandName(int id) { return find("brands", id) == null ? "" : s(find("brands", id), "name"); }

    String features(JsonObject it) {
        StringBuilder sb = new StringBuilder();
        for (String f : new String[]{"colors", "sizes"}) {
            JsonObject v = find(f, i(it, f.equals("colors") ? "colorId" : "sizeId"));
            if (v != null) sb.append(sb.length() > 0 ? " / " : "").append(s(v, "name"));
        }
        return sb.toString();
    }

    String itemName(JsonObject it) {
        String f = features(it);
        return s(product(i(it, "productId")), "name") + (f.isEmpty() ? "" : " " + f);
    }

    double stock(JsonObject it, int facilityId) { return d(it.getAsJsonObject("stock"), "" + facilityId); }

    void addStock(JsonObject it, int facilityId, double delta) {
        if (!it.has("stock")) it.add("stock", new JsonObject());
        it.getAsJsonObject("stock").addProperty("" + facilityId, stock(it, facilityId) + delta);
    }

    JsonArray idNames(String list, String key, JsonObject product) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a(product, "items")) {
            JsonObject v = find(list, i(e.getAsJsonObject(), key));
            if (v != null && !r.contains(v)) r.add(v);
        }
        return r;
    }

    /** models.Product (list rows). */
    JsonObject productOut(JsonObject p) {
        return o("id", i(p, "id"), "productName", s(p, "name"), "brandName", brandName(i(p, "brandId")), "image", s(p, "image"),
                "price", d(p, "price"), "sizes", idNames("sizes", "sizeId", p), "colors", idNames("colors", "colorId", p),
                "fullName", s(p, "name") + " " + brandName(i(p, "brandId")));
    }

    /** models.ProductItem. */
    JsonObject productItemOut(JsonObject it) {
        JsonObject p = product(i(it, "productId"));
        double price = d(p, "price");
        return o("productItemId", i(it, "id"), "productId", i(p, "id"), "productName", s(p, "name"), "brandName", brandName(i(p, "brandId")),
                "fullName", s(p, "name") + " " + brandName(i(p, "brandId")), "featuresDesc", features(it), "image", s(p, "image"),
                "price", price, "netPrice", (double) Math.round(price / 1.19), "totalSaleTaxesPercent", 19, "fromQuantity", 1,
                "aggregateData", new JsonObject());
    }

    /** models.GuiaItem for a product item. */
    JsonObject guiaItemOut(JsonObject it, double quantity, double counted) {
        JsonObject p = product(i(it, "productId"));
        return o("name", s(p, "name"), "fullName", itemName(it), "price", d(p, "price"), "cost", d(p, "cost"), "quantity", quantity,
                "counted", counted, "productItemId", i(it, "id"), "type", "PRODUCT", "image", s(p, "image"), "barCode1", s(it, "barcode"));
    }

    JsonObject get(String list, int id) {
        JsonObject o = find(list, id);
        if (o == null) throw new BackendStub.Err(404, "No existe " + LABELS.getOrDefault(list, list) + " " + id);
        return o;
    }

    /** models.Party (a client); its accounts stay server-side. */
    JsonObject partyOut(JsonObject c) {
        JsonObject r = c.deepCopy();
        r.remove("accounts");
        JsonObject com = find("comunas", i(c, "comunaId"));
        if (com != null) r.add("district", com);
        return r;
    }

    JsonObject clientByRut(String rut) {
        for (JsonElement e : list("clients")) if (rutKey(s(e.getAsJsonObject(), "rut")).equals(rutKey(rut))) return e.getAsJsonObject();
        return null;
    }

    void journal(JsonObject doc, String username, String reason, String comment, int takeCountId) {
        if (!doc.has("journal")) doc.add("journal", new JsonArray());
        doc.getAsJsonArray("journal").add(o("date", fmt(new Date()), "username", username, "reason", reason, "comment", comment, "takeCountId", takeCountId));
    }
}
