// Backend stand-in used by the tests only (not part of the app): catalogue, stock, images, guías and inventory
// counts of BackendStub (start it with BackendStub.start()).
package cl.telsarel.stub;

import static cl.telsarel.stub.Store.*;

import cl.telsarel.stub.BackendStub.Err;
import cl.telsarel.stub.BackendStub.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StockApi {
    static final List<String> STATES = Arrays.asList("Ingresado", "Cerrado", "Enviado", "Recibido", "Anulado", "NoFacturado");

    static void register(BackendStub b) {
        b.on("/InventoryJSON/CategoryTree.rails", r -> categoryOut(r.st, r.st.db.getAsJsonObject("categories"), "true".equals(r.s("onlyWithItems"))));
        b.on("/Product/ListLeafCategories.rails", r -> {
            JsonArray out = new JsonArray();
            flatten(r.st, r.st.db.getAsJsonObject("categories"), "true".equals(r.s("isLeaf")), out);
            return o("categories", out);
        });
        b.on("/Pos/ListBrands.rails", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.st.list("brands")) out.add(brandOut(r.st, e.getAsJsonObject(), r.st.list("products")));
            return o("brands", out);
        });
        b.on("/Pos/ListProductsPaged.rails", StockApi::listProducts);
        b.on("/Pos/FindProductItem.rails", r -> {
            JsonObject p = r.st.get("products", r.i("productId"));
            for (JsonElement e : a(p, "items")) {
                JsonObject it = e.getAsJsonObject();
                if (fits(p, it, "colorId", r.i("colorId")) && fits(p, it, "sizeId", r.i("sizeId"))) return r.st.productItemOut(r.st.item(i(it, "id")));
            }
            throw new Err(404, "No existe " + s(p, "name") + " con ese color y talla");
        });
        b.on("/InventoryJSON/SearchProducts.rails", r -> {
            JsonArray exact = new JsonArray(), text = new JsonArray();
            String sword = r.s("sword").trim();
            for (JsonElement pe : r.st.list("products")) {
                for (JsonElement e : a(pe.getAsJsonObject(), "items")) {
                    JsonObject it = r.st.item(i(e.getAsJsonObject(), "id"));
                    if (sword.equals(s(it, "barcode"))) exact.add(r.st.productItemOut(it));
                    else if (!sword.isEmpty() && words(r.st.itemName(it) + " " + r.st.brandName(i(pe.getAsJsonObject(), "brandId")), sword)) text.add(r.st.productItemOut(it));
                }
            }
            return o("products", exact.size() > 0 ? exact : text);
        });
        b.on("/InventoryJSON/FindImages.rails", StockApi::findImages);
        b.on("/InventoryJSON/DownloadImageFromUrl.rails", r -> {
            String purl = r.s("purl");
            if (!purl.startsWith("http")) throw new Err(400, "URL de imagen no válida");
            String path = purl.startsWith(r.st.url + "/images/") ? purl.substring(r.st.url.length()) : "/images/dl-" + Integer.toHexString(purl.hashCode()) + ".png";
            JsonObject img = o("imageId", "img-" + (r.st.list("images").size() + 1), "imageURL", path, "source", purl, "width", r.i("width"));
            r.st.list("images").add(img);
            return o("imageURL", path, "imageId", s(img, "imageId"));
        });
        b.on("/InventoryJSON/AddProduct.rails", StockApi::addProduct);
        b.on("/InventoryJSON/Inventory.rails", StockApi::inventory);
        b.on("/InventoryJSON/ProductInventory.rails", StockApi::productInventory);
        b.on("/InventoryJSON/ListTransferDocuments.rails", StockApi::listGuias);
        b.on("/InventoryJSON/FindGuia.rails", r -> guiaOut(r.st, r.st.get("guias", r.i("guiaId"))));
        b.on("/InventoryJSON/ChangeGuiaStatus.rails", StockApi::changeGuiaStatus);
        b.on("/Sale/ListInvoiceJournal.rails", r -> {
            JsonObject doc = r.st.find("guias", r.i("invoiceId"));
            return o("entries", a(doc != null ? doc : r.st.get("invoices", r.i("invoiceId")), "journal"));
        });
        b.on("/InventoryJSON/TakeInventory.rails", StockApi::takeInventory);
        b.on("/InventoryJSON/FindInventoryCount.rails", r -> {
            JsonObject c = r.st.get("counts", r.i("id"));
            JsonArray items = new JsonArray();
            for (JsonElement e : a(c, "items")) {
                JsonObject ci = e.getAsJsonObject(), it = r.st.item(i(ci, "productItemId"));
                if (it != null) items.add(r.st.guiaItemOut(it, d(ci, "quantity"), d(ci, "counted")));
            }
            return o("id", i(c, "id"), "status", i(c, "status"), "criteria", c.get("criteria"), "items", items);
        });
        b.on("/InventoryJSON/ListInventoryAudits.rails", r -> {
            JsonArray all = r.st.list("counts"), out = new JsonArray();
            for (int k = all.size() - 1 - r.i("offset"); k >= 0 && out.size() < (r.p.containsKey("limit") ? r.i("limit") : 50); k--) {
                out.add(auditOut(r.st, all.get(k).getAsJsonObject()));
            }
            return o("items", out, "offset", r.i("offset"), "totalCount", all.size());
        });
    }

    static boolean fits(JsonObject p, JsonObject it, String key, int wanted) { return wanted == 0 || !it.has(key) || i(it, key) == wanted; }

    static JsonObject findCategory(JsonObject node, int id) {
        if (i(node, "id") == id) return node;
        for (JsonElement c : a(node, "children")) {
            JsonObject f = findCategory(c.getAsJsonObject(), id);
            if (f != null) return f;
        }
        return null;
    }

    static Set<Integer> subtree(JsonObject node, Set<Integer> into) {
        into.add(i(node, "id"));
        for (JsonElement c : a(node, "children")) subtree(c.getAsJsonObject(), into);
        return into;
    }

    static boolean inCategory(Store st, JsonObject p, int categoryId) {
        JsonObject node = findCategory(st.db.getAsJsonObject("categories"), categoryId);
        return categoryId == 0 || (node != null && subtree(node, new HashSet<>()).contains(i(p, "categoryId")));
    }

    static int countIn(Store st, JsonObject node) {
        int n = 0;
        for (JsonElement p : st.list("products")) if (inCategory(st, p.getAsJsonObject(), i(node, "id"))) n++;
        return n;
    }

    /** models.ProductCategory, recursive, with product counts (onlyWithItems drops empty branches). */
    static JsonObject categoryOut(Store st, JsonObject node, boolean onlyWithItems) {
        JsonArray children = new JsonArray();
        for (JsonElement c : a(node, "children")) {
            if (!onlyWithItems || countIn(st, c.getAsJsonObject()) > 0) children.add(categoryOut(st, c.getAsJsonObject(), onlyWithItems));
        }
        return o("id", i(node, "id"), "name", s(node, "name"), "count", countIn(st, node), "imageURL", "/images/category-" + i(node, "id") + ".png", "children", children);
    }

    static void flatten(Store st, JsonObject node, boolean leavesOnly, JsonArray out) {
        for (JsonElement c : a(node, "children")) {
            JsonObject child = c.getAsJsonObject();
            if (!leavesOnly || a(child, "children").size() == 0) out.add(o("id", i(child, "id"), "name", s(child, "name"), "count", countIn(st, child)));
            flatten(st, child, leavesOnly, out);
        }
    }

    static JsonObject brandOut(Store st, JsonObject br, Iterable<JsonElement> products) {
        int n = 0;
        for (JsonElement p : products) if (i(p.getAsJsonObject(), "brandId") == i(br, "id")) n++;
        return o("id", i(br, "id"), "name", s(br, "name"), "logo", "/images/brand-" + i(br, "id") + ".png", "count", n);
    }

    static Object listProducts(Req r) {
        Store st = r.st;
        List<JsonObject> found = new ArrayList<>();
        if (!r.s("productsIds").isEmpty()) {
            for (String id : r.s("productsIds").split(",")) {
                JsonObject p = st.product(Integer.parseInt(id.trim()));
                if (p != null && !found.contains(p)) found.add(p);
            }
        } else {
            for (JsonElement e : st.list("products")) {
                JsonObject p = e.getAsJsonObject();
                StringBuilder text = new StringBuilder(s(p, "name") + " " + st.brandName(i(p, "brandId")));
                for (JsonElement it : a(p, "items")) text.append(" ").append(s(it.getAsJsonObject(), "barcode"));
                if ((r.i("brandId") == 0 || r.i("brandId") == i(p, "brandId")) && inCategory(st, p, r.i("categoryId")) && words(text.toString(), r.s("sword"))) found.add(p);
            }
        }
        JsonArray products = new JsonArray(), brands = new JsonArray(), categories = new JsonArray(), all = new JsonArray();
        int offset = r.i("offset"), limit = r.p.containsKey("limit") ? r.i("limit") : 10;
        for (int k = 0; k < found.size(); k++) {
            JsonObject p = found.get(k);
            all.add(p);
            if (k >= offset && k < offset + limit) products.add(st.productOut(p));
        }
        Set<Integer> seenB = new HashSet<>(), seenC = new HashSet<>();
        for (JsonObject p : found) {
            if (seenB.add(i(p, "brandId")) && st.find("brands", i(p, "brandId")) != null) brands.add(brandOut(st, st.find("brands", i(p, "brandId")), all));
            JsonObject cat = findCategory(st.db.getAsJsonObject("categories"), i(p, "categoryId"));
            if (seenC.add(i(p, "categoryId")) && cat != null) categories.add(o("id", i(cat, "id"), "name", s(cat, "name"), "count", countIn(st, cat), "imageURL", "/images/category-" + i(cat, "id") + ".png"));
        }
        return o("offset", offset, "totalCount", found.size(), "products", products, "categories", categories, "brands", brands);
    }

    /** Images found in the stand-in's own catalogue (products, brands, categories), plus one made for the words searched. */
    static Object findImages(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json");
        String sword = s(rq, "sword") == null ? "" : s(rq, "sword");
        List<String> paths = new ArrayList<>();
        for (JsonElement e : st.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (words(s(p, "name") + " " + st.brandName(i(p, "brandId")), sword)) paths.add(s(p, "image"));
        }
        for (JsonElement e : st.list("brands")) if (words(s(e.getAsJsonObject(), "name"), sword)) paths.add("/images/brand-" + i(e.getAsJsonObject(), "id") + ".png");
        paths.add("/images/search-" + norm(sword).trim().replaceAll("[^a-z0-9]+", "-") + ".png");
        JsonArray images = new JsonArray();
        int offset = i(rq, "offset"), limit = rq.has("limit") ? i(rq, "limit") : 50;
        for (int k = offset; k < paths.size() && k < offset + limit; k++) {
            images.add(o("imageUrl", st.url + paths.get(k), "thumbnailUrl", st.url + paths.get(k), "contextLink", st.url + paths.get(k),
                    "width", 16, "height", 16, "thumbnailWidth", 16, "thumbnailHeight", 16));
        }
        return o("images", images, "offset", offset, "totalCount", paths.size());
    }

    static int nextItemId(Store st) {
        int max = 0;
        for (JsonElement p : st.list("products")) for (JsonElement it : a(p.getAsJsonObject(), "items")) max = Math.max(max, i(it.getAsJsonObject(), "id"));
        return max + 1;
    }

    /** AddProductRq (form field prodjson): creates the product (or updates it when id > 0), its brand/category if named, one item per barcode. */
    static Object addProduct(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("prodjson"), root = st.db.getAsJsonObject("categories");
        String name = s(rq, "name") == null ? "" : s(rq, "name").trim(), brandName = s(rq, "brandName"), catName = s(rq, "categoryName");
        JsonArray prices = a(rq, "priceComponents");
        int brandId = i(rq, "brandId"), categoryId = s(rq, "categoriesIds") == null || s(rq, "categoriesIds").isEmpty() ? 0 : Integer.parseInt(s(rq, "categoriesIds").split(",")[0].trim());
        if (name.isEmpty()) throw new Err(400, "Debe ingresar el nombre del producto");
        if (prices.size() == 0 || d(prices.get(0).getAsJsonObject(), "price") <= 0) throw new Err(400, "Debe ingresar el precio");
        if (brandId > 0 && st.find("brands", brandId) == null) throw new Err(400, "La marca " + brandId + " no existe");
        if (categoryId > 0 ? findCategory(root, categoryId) == null : catName == null || catName.trim().isEmpty()) throw new Err(400, "Debe indicar una categoría válida");
        JsonObject p = i(rq, "id") > 0 ? st.get("products", i(rq, "id")) : null;
        List<String> codes = new ArrayList<>();
        for (JsonElement e : a(rq, "productItems")) {
            String code = s(e.getAsJsonObject(), "barcode1") == null ? "" : s(e.getAsJsonObject(), "barcode1").trim();
            for (JsonElement other : st.list("products")) {
                if (!code.isEmpty() && other != p && byKey(a(other.getAsJsonObject(), "items"), "barcode", code) != null) throw new Err(400, "El código de barras " + code + " ya existe");
            }
            if (!code.isEmpty() && byKey(a(p, "items"), "barcode", code) == null) codes.add(code);
        }
        if (brandId == 0 && brandName != null && !brandName.trim().isEmpty()) {
            JsonObject br = byKey(st.list("brands"), "name", brandName.trim());
            if (br == null) st.list("brands").add(br = o("id", st.newId("brands"), "name", brandName.trim()));
            brandId = i(br, "id");
        }
        if (categoryId == 0) {
            for (int id : subtree(root, new HashSet<>())) categoryId = Math.max(categoryId, id + 1);
            root.getAsJsonArray("children").add(o("id", categoryId, "name", catName.trim()));
        }
        if (p == null) st.list("products").add(p = o("id", st.newId("products"), "image", "/images/product-" + st.newId("products") + ".png", "items", new JsonArray()));
        p.addProperty("name", name);
        p.addProperty("description", s(rq, "description"));
        p.addProperty("brandId", brandId);
        p.addProperty("categoryId", categoryId);
        p.addProperty("price", d(prices.get(0).getAsJsonObject(), "price"));
        for (JsonElement e : a(rq, "images")) {
            JsonObject img = byKey(st.list("images"), "imageId", s(e.getAsJsonObject(), "imageId"));
            if (img != null) p.addProperty("image", s(img, "imageURL"));
        }
        for (String code : codes) p.getAsJsonArray("items").add(o("id", nextItemId(st), "barcode", code, "stock", new JsonObject()));
        if (a(p, "items").size() == 0) p.getAsJsonArray("items").add(o("id", nextItemId(st), "stock", new JsonObject()));
        return o("id", i(p, "id"));
    }

    /** InventoryRq: stock rows (GuiaItem) of a facility filtered by brand/category, or a guía's items. */
    static Object inventory(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json");
        if (i(rq, "invoiceId") > 0) return o("inventory", guiaOut(st, st.get("guias", i(rq, "invoiceId"))).get("items"));
        int fac = i(rq, "facilityId") > 0 ? i(rq, "facilityId") : r.facilityId();
        JsonArray out = new JsonArray();
        for (JsonElement pe : st.list("products")) {
            JsonObject p = pe.getAsJsonObject();
            if ((i(rq, "brandId") > 0 && i(rq, "brandId") != i(p, "brandId")) || !inCategory(st, p, i(rq, "categoryId"))) continue;
            for (JsonElement e : a(p, "items")) {
                JsonObject it = st.item(i(e.getAsJsonObject(), "id"));
                out.add(st.guiaItemOut(it, st.stock(it, fac), 0));
            }
        }
        return o("inventory", out);
    }

    /** ProductInventory tree: one entry per facility (level 0) with one child per product item (level 1). */
    static Object productInventory(Req r) {
        Store st = r.st;
        JsonObject p = st.get("products", r.i("productId"));
        JsonArray entries = new JsonArray();
        for (JsonElement fe : st.list("facilities")) {
            JsonObject f = fe.getAsJsonObject();
            JsonArray children = new JsonArray();
            double total = 0;
            for (JsonElement e : a(p, "items")) {
                JsonObject it = st.item(i(e.getAsJsonObject(), "id"));
                total += st.stock(it, i(f, "id"));
                String feat = st.features(it);
                children.add(o("name", s(p, "name"), "feature", feat.isEmpty() ? s(it, "barcode") : feat, "level", 1, "quantity", st.stock(it, i(f, "id")),
                        "image", s(p, "image"), "child", true, "children", new JsonArray()));
            }
            entries.add(o("name", s(p, "name"), "feature", s(f, "name"), "level", 0, "quantity", total, "image", s(p, "image"), "child", false, "children", children));
        }
        return o("entries", entries);
    }



    static double guiaTotal(Store st, JsonObject g) {
        double t = 0;
        for (JsonElement e : a(g, "items")) t += d(e.getAsJsonObject(), "quantity") * d(st.product(i(st.item(i(e.getAsJsonObject(), "productItemId")), "productId")), "price");
        return t;
    }

    static boolean finished(JsonObject g) {
        String st = s(g, "status");
        return st.equals("Recibido") || st.equals("Anulado") || (i(g, "destinationId") == 0 && st.equals("Enviado"));
    }

    /** models.Guia. */
    static JsonObject guiaOut(Store st, JsonObject g) {
        JsonArray items = new JsonArray();
        for (JsonElement e : a(g, "items")) {
            JsonObject gi = e.getAsJsonObject();
            items.add(st.guiaItemOut(st.item(i(gi, "productItemId")), d(gi, "quantity"), d(gi, "counted")));
        }
        JsonObject c = st.find("clients", i(g, "receivedById")), dom = st.domain();
        JsonObject company = o("id", i(dom, "id"), "name", s(dom, "name")), of = st.facility(i(g, "originId")), df = st.facility(i(g, "destinationId"));
        return o("id", i(g, "id"), "number", i(g, "number"), "date", s(g, "date"), "type", s(g, "type"), "status", s(g, "status"),
                "reasonGuiaId", i(g, "reasonGuiaId"), "originId", i(g, "originId"), "destinationId", i(g, "destinationId"),
                "origin", st.facilityName(i(g, "originId")), "destination", st.facilityName(i(g, "destinationId")),
                "receivedBy", c == null ? company : o("id", i(c, "id"), "name", s(c, "name")), "emittedBy", company, "currency", "CLP",
                "comment", s(g, "comment"), "originAddress", of == null ? null : o("id", i(of, "id"), "address", s(of, "address")),
                "destinationAddress", df == null ? (c == null ? null : o("id", i(c, "id"), "address", s(c, "address"))) : o("id", i(df, "id"), "address", s(df, "address")),
                "total", guiaTotal(st, g), "items", items);
    }

    /** ListGuiasRq; transferState 1 received, 2 not yet received, 3 not invoiced (NoFacturado), 4 invoiced (GUIA_TRIBUTARIA). */
    static Object listGuias(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json");
        Date from = SalesApi.day(s(rq, "from"), false), to = SalesApi.day(s(rq, "to"), true);
        JsonArray out = new JsonArray();
        for (JsonElement e : st.list("guias")) {
            JsonObject g = e.getAsJsonObject();
            Date date = parse(s(g, "date"));
            String status = s(g, "status");
            int ts = i(rq, "transferState");
            boolean stateOk = ts == 0 || (ts == 1 && status.equals("Recibido")) || (ts == 2 && !finished(g))
                    || (ts == 3 && status.equals("NoFacturado")) || (ts == 4 && "GUIA_TRIBUTARIA".equals(s(g, "type")) && !status.equals("NoFacturado"));
            if (!stateOk || (from != null && date.before(from)) || (to != null && !date.before(to))
                    || (s(rq, "number") != null && !s(rq, "number").trim().isEmpty() && !("" + i(g, "number")).contains(s(rq, "number").trim()))
                    || (i(rq, "origin") > 0 && i(rq, "origin") != i(g, "originId")) || (i(rq, "destination") > 0 && i(rq, "destination") != i(g, "destinationId"))) continue;
            out.add(o("id", i(g, "id"), "type", s(g, "type"), "status", status, "reason", s(g, "reason"), "origin", st.facilityName(i(g, "originId")),
                    "destination", st.facilityName(i(g, "destinationId")), "folio", "" + i(g, "number"), "total", guiaTotal(st, g),
                    "fecha", s(g, "date"), "isProcessFinished", finished(g)));
        }
        return o("totalCount", out.size(), "guias", out);
    }

    /** Form guiaId, status, comment (the app URL-encodes it once before the form encoding). Moves stock on Enviado/Recibido. */
    static Object changeGuiaStatus(Req r) {
        Store st = r.st;
        JsonObject g = st.get("guias", r.i("guiaId"));
        String status = r.s("status"), comment = URLDecoder.decode(r.s("comment"), StandardCharsets.UTF_8);
        if (!STATES.contains(status)) throw new Err(400, "Estado no válido: " + status);
        if (s(g, "status").equals("Anulado")) throw new Err(400, "La guía está anulada");
        boolean sent = s(g, "status").equals("Enviado") || s(g, "status").equals("Recibido");
        for (JsonElement e : a(g, "items")) {
            JsonObject it = st.item(i(e.getAsJsonObject(), "productItemId"));
            double q = d(e.getAsJsonObject(), "quantity");
            if (status.equals("Enviado") && !sent && i(g, "originId") > 0) st.addStock(it, i(g, "originId"), -q);
            if (status.equals("Recibido") && i(g, "destinationId") > 0) st.addStock(it, i(g, "destinationId"), q);
        }
        g.addProperty("status", status);
        st.journal(g, r.username(), "CAMBIO ESTADO: " + status, comment, 0);
        return o("id", i(g, "id"), "status", status);
    }

    /** TakeInventoryRq: saves (or updates) a count; status 2 closes it and, for a plain facility count, sets the stock to what was counted. */
    static Object takeInventory(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json"), crit = rq.has("criteria") ? rq.getAsJsonObject("criteria") : new JsonObject();
        JsonObject c = i(rq, "id") > 0 ? st.get("counts", i(rq, "id")) : null, g = i(crit, "invoiceId") > 0 ? st.get("guias", i(crit, "invoiceId")) : null;
        if (c != null && i(c, "status") == 2) throw new Err(400, "El conteo ya está cerrado");
        int fac = i(rq, "facilityId") > 0 ? i(rq, "facilityId") : g != null && i(g, "destinationId") > 0 ? i(g, "destinationId")
                : g != null ? i(g, "originId") : r.facilityId();
        for (JsonElement e : a(rq, "items")) {
            if (st.item(i(e.getAsJsonObject(), "productItemId")) == null) throw new Err(400, "El producto " + i(e.getAsJsonObject(), "productItemId") + " no existe");
        }
        if (c == null) st.list("counts").add(c = o("id", st.newId("counts"), "date", fmt(new Date()), "userId", i(r.session, "userId")));
        crit.addProperty("facilityId", fac);
        c.addProperty("facilityId", fac);
        c.addProperty("status", i(rq, "status"));
        c.addProperty("comment", s(rq, "comment"));
        c.add("criteria", crit);
        c.add("items", a(rq, "items"));
        if (i(rq, "status") == 2 && g == null) {
            for (JsonElement e : a(rq, "items")) {
                JsonObject it = st.item(i(e.getAsJsonObject(), "productItemId"));
                st.addStock(it, fac, d(e.getAsJsonObject(), "counted") - st.stock(it, fac));
            }
        }
        if (g != null) st.journal(g, r.username(), "CONTEO N° " + i(c, "id"), s(rq, "comment"), i(c, "id"));
        return o("id", i(c, "id"), "name", "Conteo N° " + i(c, "id"));
    }

    /** GuiasService.AuditItem. */
    static JsonObject auditOut(Store st, JsonObject c) {
        JsonObject crit = c.getAsJsonObject("criteria"), g = st.find("guias", i(crit, "invoiceId"));
        boolean diff = false;
        for (JsonElement e : a(c, "items")) diff |= d(e.getAsJsonObject(), "quantity") != d(e.getAsJsonObject(), "counted");
        String desc = g != null ? "Guía N° " + i(g, "number") : "Inventario" + (i(crit, "brandId") > 0 ? " marca " + st.brandName(i(crit, "brandId")) : "")
                + (i(crit, "categoryId") > 0 ? " categoría " + s(findCategory(st.db.getAsJsonObject("categories"), i(crit, "categoryId")), "name") : "");
        return o("id", i(c, "id"), "facility", st.facilityName(i(c, "facilityId")), "date", s(c, "date"), "comment", s(c, "comment"),
                "invoiceId", i(crit, "invoiceId"), "invoiceNumber", i(g, "number"), "status", i(c, "status"), "description", desc,
                "user", s(st.user(i(c, "userId")), "username"), "areDifferences", diff);
    }
}
