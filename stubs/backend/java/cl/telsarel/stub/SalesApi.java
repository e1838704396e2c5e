// Backend stand-in used by the tests only (not part of the app): sales, clients and cash-register services of
// BackendStub (start it with BackendStub.start()).
package cl.telsarel.stub;

import static cl.telsarel.stub.Store.*;

import cl.telsarel.stub.BackendStub.Err;
import cl.telsarel.stub.BackendStub.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

class SalesApi {
    /** App DocumentType ids (ListInvoiceRequest.documentTypesIds) → type code, and SII codes for the TED. */
    static final String[][] TYPES = {{"0", "BOLETA", "39"}, {"1", "FACTURA", "33"}, {"9", "PROFORMA", ""},
            {"5", "NOTA_CREDITO", "61"}, {"15", "BOLETA_EXENTA", "41"}};
    static final String[] METHODS = {"Efectivo", "Cheque", "Tarjeta de Credito", "Tarjeta de Debito", "Transferencia"};
    static final JsonObject GENERIC = o("rut", "66.666.666-6", "name", "Cliente genérico", "address", "", "phone", "", "giro", "");

    static void register(BackendStub b) {
        b.on("/InventoryJSON/SaveInvoice.rails", SalesApi::saveInvoice);
        b.on("/InventoryJSON/ListInvoices.rails", SalesApi::listInvoices);
        b.on("/InventoryJSON/FindInvoice.rails", r -> invoiceOut(r.st, r.st.get("invoices", r.i("invoiceId")), true));
        b.on("/InventoryJSON/VoidInvoice.rails", SalesApi::voidInvoice);
        b.on("/InventoryJSON/DeleteInvoice.rails", SalesApi::deleteInvoice);
        b.on("/Pos/ReturnItems.rails", SalesApi::returnItems);
        b.on("/Pos/AnalyzeSale.rails", SalesApi::analyzeSale);
        b.on("/InventoryJSON/AddCoupon.rails", SalesApi::addCoupon);
        b.on("/GiftCard/FindGiftCard.rails", r -> {
            JsonObject gc = byKey(r.st.list("giftCards"), "number", r.s("number").trim());
            if (gc == null) throw new Err(404, "Gift card " + r.s("number") + " no existe");
            if (b(gc, "active")) throw new Err(400, "Gift card " + r.s("number") + " ya fue vendida");
            return giftCardItem(gc);
        });
        b.on("/InventoryJSON/ListBanks.rails", r -> o("banks", r.st.list("banks")));
        b.on("/Sale/ListSalesChannels.rails", r -> o("items", r.st.list("saleTypes")));
        b.on("/InventoryJSON/EmailDTE.rails", r -> {
            JsonObject rq = r.json("json");
            if (s(rq, "to") == null || !s(rq, "to").contains("@")) throw new Err(400, "Email no válido");
            r.st.list("emails").add(rq);
            return o("sent", true, "to", s(rq, "to"));
        });
        b.on("/InventoryJSON/PrintDocument.rails", SalesApi::printDocument);
        // clients
        b.on("/Pos/SearchClients.rails", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : r.st.list("clients")) {
                JsonObject c = e.getAsJsonObject();
                boolean byRut = r.s("sword").matches("[0-9.kK-]{3,}") && rutKey(s(c, "rut")).contains(rutKey(r.s("sword")));
                if (byRut || words(s(c, "name") + " " + s(c, "email"), r.s("sword"))) found.add(r.st.partyOut(c));
            }
            return o("clients", found);
        });
        b.on("/Contact/FindByRut.rails", r -> {
            JsonObject c = r.st.clientByRut(r.s("rut"));
            if (c == null) throw new Err(404, "El RUT " + r.s("rut") + " no está registrado en el SII");
            return r.st.partyOut(c);
        });
        b.on("/Contact/FindContact.rails", r -> r.st.partyOut(r.st.get("clients", r.i("id"))));
        b.on("/InventoryJSON/SaveClient.rails", SalesApi::saveClient);
        b.on("/Sale/ListAccounts.rails", r -> o("accounts", a(r.st.get("clients", r.i("clientId")), "accounts")));
        b.on("/Shipment/SearchCommune.rails", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : r.st.list("comunas")) if (words(s(e.getAsJsonObject(), "name"), r.s("sword"))) items.add(e);
            return o("items", items);
        });
        // cash register
        b.on("/CashRegister/GetCashRegisterBalance.rails", r -> {
            int cr = r.i("cashRegisterId"), m = r.i("paymentMethodTypeId");
            JsonObject sh = r.st.openShift(cr);
            double expected = sh != null ? d(balance(r.st, sh, m), "expectedAmount") : m == 0 ? carryOver(r.st, cr) : 0;
            return o("cashRegisterId", cr, "cashRegisterShiftId", i(sh, "id"), "shiftStart", s(sh, "shiftStart"),
                    "currency", r.s("currency"), "expectedAmount", expected, "paymentMethodId", m);
        });
        b.on("/CashRegister/StartCashRegisterShift.rails", r -> {
            int cr = r.i("cashRegisterId");
            if (r.st.cashRegister(cr) == null) throw new Err(400, "La caja " + cr + " no existe");
            if (r.st.openShift(cr) != null) throw new Err(400, "La caja ya está abierta");
            JsonObject sh = o("id", r.st.newId("shifts"), "cashRegisterId", cr, "userId", i(r.session, "userId"), "open", true,
                    "shiftStart", fmt(new Date()), "initialBalance", carryOver(r.st, cr), "startComment", "");
            r.st.list("shifts").add(sh);
            return o("id", i(sh, "id"), "shiftStart", s(sh, "shiftStart"), "startComment", "");
        });
        b.on("/CashRegister/CashRegisterCloseReport.rails", r -> closeReport(r.st, openShift(r.st, r.i("cashRegisterId"))));
        b.on("/CashRegister/EndCashRegisterShift.rails", SalesApi::endShift);
        b.on("/CashRegister/PrintClosure.rails", SalesApi::printClosure);
    }

    static String code(String type, int col) {
        for (String[] t : TYPES) if (t[1].equals(type) || t[0].equals(type)) return t[col];
        return null;
    }

    static double discount(JsonObject disc, double base) {
        if (disc == null) return 0;
        String t = s(disc, "type");
        return "$".equals(t) ? d(disc, "amount") : "%".equals(t) ? base * d(disc, "amount") / 100.0 : 0;
    }

    static Object saveInvoice(Req r) {
        Store st = r.st;
        JsonObject sale = r.json("invoiceJson");
        String type = s(sale, "documentType");
        if (type == null || code(type, 1) == null) throw new Err(400, "Tipo de documento no válido: " + type);
        JsonObject fac = st.facility(i(sale, "facilityId"));
        if (fac == null) throw new Err(400, "El local " + i(sale, "facilityId") + " no existe");
        if (st.find("saleTypes", i(sale, "saleTypeId")) == null) throw new Err(400, "Canal de venta no válido");
        JsonObject user = byKey(st.list("users"), "username", s(sale, "user"));
        if (user == null) user = r.user();
        JsonObject client = i(sale, "receivedBy") > 0 ? st.get("clients", i(sale, "receivedBy")) : null;
        if (type.equals("FACTURA") && client == null) throw new Err(400, "Para emitir una factura debe indicar el cliente");
        if (a(sale, "items").size() == 0) throw new Err(400, "La venta no tiene productos");
        int facId = i(fac, "id");
        JsonArray items = new JsonArray();
        double afecto = 0, exento = 0, lineDiscounts = 0, points = 0;
        boolean hasDiscountLine = false;
        for (JsonElement e : a(sale, "items")) {
            JsonObject line = e.getAsJsonObject();
            String t = s(line, "type");
            double q = d(line, "quantity"), price = d(line, "price"), disc = discount(line.getAsJsonObject("discount"), price * q);
            double sub = price * q - disc;
            if ("COMMENT".equals(t)) continue;
            if ("DISCOUNT".equals(t)) {
                hasDiscountLine = true;
                lineDiscounts -= sub;
                continue;
            }
            String name = s(line, "comment");
            boolean taxable = true;
            JsonObject it = null;
            if ("PRODUCT".equals(t)) {
                it = st.item(i(line, "productItemId"));
                JsonObject gc = byKey(st.list("giftCards"), "productItemId", i(line, "productItemId"));
                if (it == null && gc == null) throw new Err(400, "El producto " + i(line, "productItemId") + " no existe");
                name = it != null ? st.itemName(it) : "Gift card " + s(gc, "number");
                taxable = it != null && !b(st.product(i(it, "productId")), "exempt");
            } else if ("OTHER".equals(t)) {
                taxable = b(line, "taxable");
            } else if ("EXCHANGE_POINTS".equals(t)) {
                points -= sub;
            }
            if ("BOLETA_EXENTA".equals(type)) taxable = false;
            if (name == null || name.isEmpty()) name = t;
            items.add(o("id", st.seq++, "type", t, "productItemId", i(line, "productItemId"), "productId", it == null ? 0 : i(it, "productId"),
                    "name", name, "description", name, "quantity", q, "amount", price, "discount", disc, "subtotal", sub, "taxable", taxable, "returned", 0));
            if (taxable) afecto += sub; else exento += sub;
        }
        double before = afecto + exento;
        double discount = hasDiscountLine ? lineDiscounts : discount(sale.getAsJsonObject("discount"), before);
        double f = before == 0 ? 0 : 1 - discount / before;
        double afectoTotal = Math.round(afecto * f), exentoTotal = Math.round(exento * f), net = Math.round(afectoTotal / 1.19);
        JsonObject account = client == null ? null : byKey(a(client, "accounts"), "type", 0);
        if (points > 0 && (account == null || d(account, "balance") < points)) throw new Err(400, "El cliente no tiene puntos suficientes");
        // validated: apply effects
        if (points > 0) account.addProperty("balance", d(account, "balance") - points);
        int referencesId = a(sale, "referenceDocuments").size() > 0 ? i(a(sale, "referenceDocuments").get(0).getAsJsonObject(), "id") : 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject it = st.item(i(item, "productItemId"));
            if (it != null && "PRODUCT".equals(s(item, "type"))) st.addStock(it, facId, -d(item, "quantity"));
            JsonObject gc = byKey(st.list("giftCards"), "productItemId", i(item, "productItemId"));
            if (gc != null && d(item, "quantity") > 0) gc.addProperty("active", true);
            JsonObject ref = referencesId > 0 ? st.find("invoices", referencesId) : null;
            JsonObject sold = ref == null || d(item, "quantity") >= 0 ? null : byKey(a(ref, "items"), "productItemId", i(item, "productItemId"));
            if (sold != null) sold.addProperty("returned", d(sold, "returned") - d(item, "quantity"));
        }
        double total = afectoTotal + exentoTotal;
        JsonArray pays = new JsonArray();
        double paid = 0;
        for (JsonElement e : a(sale, "payments")) {
            JsonObject p = e.getAsJsonObject();
            int m = i(p, "paymentMethodType");
            JsonObject bank = st.find("banks", i(p, "bankId"));
            Date eff = new Date();
            try {
                if (p.has("effectiveDate")) eff = GSON.fromJson(p.get("effectiveDate"), Date.class);
            } catch (RuntimeException ignored) {
            }
            paid += d(p, "amount");
            pays.add(o("id", st.seq++, "amount", d(p, "amount"), "amountApplied", d(p, "amount"), "referenceNumber", s(p, "referenceNumber"),
                    "paymentRefNum", s(p, "referenceNumber"), "effectiveDate", fmt(eff), "paymentMethodType", m < METHODS.length ? METHODS[m] : "" + m,
                    "paymentMethodTypeId", m, "paymentMethodTypeName", m < METHODS.length ? METHODS[m] : "" + m,
                    "bankId", i(p, "bankId"), "bankName", s(p, "bankName") != null ? s(p, "bankName") : s(bank, "name")));
        }
        double change = paid - total;
        for (int k = pays.size() - 1; k >= 0 && change > 0; k--) {
            JsonObject p = pays.get(k).getAsJsonObject();
            if (i(p, "paymentMethodTypeId") != 0) continue;
            double applied = Math.max(0, d(p, "amount") - change);
            change -= d(p, "amount") - applied;
            p.addProperty("amountApplied", applied);
        }
        JsonObject folios = st.db.getAsJsonObject("folios");
        folios.addProperty(type, i(folios, type) + 1);
        JsonObject shift = st.openShift(i(sale, "cashRegisterId"));
        String now = fmt(new Date());
        JsonObject inv = o("id", st.newId("invoices"), "number", "" + i(folios, type), "type", type, "status", "EMITIDA", "date", now,
                "registeredDate", now, "facilityId", facId, "cashRegisterId", i(sale, "cashRegisterId"), "shiftId", i(shift, "id"),
                "saleTypeId", i(sale, "saleTypeId"), "userId", i(user, "id"), "receivedById", i(client, "id"), "referencesId", referencesId,
                "paymentTermId", i(sale, "paymentTermId"), "items", items, "payments", pays, "paid", paid, "discount", discount,
                "netDiscount", (double) Math.round(discount / 1.19), "netTotal", net + exentoTotal, "iva", afectoTotal - net, "total", total,
                "totalAfecto", net, "totalExento", exentoTotal);
        if (!type.equals("PROFORMA")) inv.addProperty("ted", ted(st, inv, client));
        st.journal(inv, s(user, "username"), "EMISION", type + " N° " + s(inv, "number"), 0);
        st.list("invoices").add(inv);
        return invoiceOut(st, inv, false);
    }

    /** A stand-in for the SII stamp: the DD block and a SHA-1 digest of it in place of the signature. */
    static String ted(Store st, JsonObject inv, JsonObject client) {
        // The SII's DD block also carries the receiver's name (RSR), the first item (IT1), the CAF
        // and a timestamp (TSTED). This one stops at the amount (MNT).
        String dd = "<DD><RE>" + rutKey(s(st.domain().getAsJsonObject("issuer"), "rut")) + "</RE><TD>" + code(s(inv, "type"), 2)
                + "</TD><F>" + s(inv, "number") + "</F><FE>" + s(inv, "date").substring(0, 10) + "</FE><RR>"
                + rutKey(client == null ? s(GENERIC, "rut") : s(client, "rut")) + "</RR><MNT>" + Math.round(d(inv, "total")) + "</MNT></DD>";
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(dd.getBytes(StandardCharsets.UTF_8));
            return "<TED version=\"1.0\">" + dd + "<FRMT algoritmo=\"SHA1withRSA\">" + Base64.getEncoder().encodeToString(h) + "</FRMT></TED>";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** dtos.pos.Invoice (SaveInvoice, key invoiceId) or, with find, FindInvoiceResponse (key id, payments, ...). */
    static JsonObject invoiceOut(Store st, JsonObject inv, boolean find) {
        JsonObject c = st.find("clients", i(inv, "receivedById"));
        JsonObject cr = st.cashRegister(i(inv, "cashRegisterId")), u = st.user(i(inv, "userId"));
        JsonObject r = o(find ? "id" : "invoiceId", i(inv, "id"), "number", s(inv, "number"), "ted", s(inv, "ted"),
                "cashRegister", cr == null ? null : o("id", i(cr, "id"), "name", s(cr, "name")),
                "saleType", st.find("saleTypes", i(inv, "saleTypeId")), "facility", o("id", i(inv, "facilityId"), "name", st.facilityName(i(inv, "facilityId"))),
                "receivedBy", c == null ? GENERIC : st.partyOut(c), "clientName", c == null ? s(GENERIC, "name") : s(c, "name"),
                "user", o("id", i(u, "id"), "username", s(u, "username")), "paymentTerm", o("id", i(inv, "paymentTermId"), "name", "Pago al contado"),
                "emittedBy", st.domain().get("issuer"), "items", a(inv, "items"));
        for (String k : new String[]{"status", "type", "date", "referencesId", "total", "discount", "netDiscount", "netTotal", "iva", "totalAfecto", "totalExento"}) {
            r.add(k, inv.get(k));
        }
        r.addProperty("referencedById", i(inv, "creditNoteId"));
        if (find) {
            JsonArray assoc = new JsonArray();
            for (JsonElement e : st.list("invoices")) if (i(e.getAsJsonObject(), "referencesId") == i(inv, "id")) assoc.add(row(st, e.getAsJsonObject()));
            for (String k : new String[]{"registeredDate", "payments", "paid", "saleTypeId"}) r.add(k, inv.get(k));
            r.addProperty("rut", c == null ? s(GENERIC, "rut") : s(c, "rut"));
            r.add("associatedDocuments", assoc);
        }
        return r;
    }

    /** models.Invoice (a ListInvoices row). */
    static JsonObject row(Store st, JsonObject inv) {
        JsonObject c = st.find("clients", i(inv, "receivedById")), nc = st.find("invoices", i(inv, "creditNoteId"));
        return o("id", i(inv, "id"), "number", s(inv, "number"), "type", s(inv, "type"), "status", s(inv, "status"), "total", d(inv, "total"),
                "paid", d(inv, "paid"), "registeredDate", s(inv, "registeredDate"), "facility", st.facilityName(i(inv, "facilityId")),
                "receivedById", i(inv, "receivedById"), "clientName", c == null ? s(GENERIC, "name") : s(c, "name"), "rut", s(c, "rut"),
                "user", s(st.user(i(inv, "userId")), "username"), "saleType", s(st.find("saleTypes", i(inv, "saleTypeId")), "description"),
                "emittedById", i(st.domain(), "id"), "emittedByName", s(st.domain(), "name"), "creditNoteId", i(inv, "creditNoteId"),
                "creditNoteNumber", nc == null ? 0 : Integer.parseInt(s(nc, "number")));
    }

    static Date day(String s, boolean end) {
        if (s == null || s.trim().length() < 8) return null;
        for (String pattern : new String[]{"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                Date d = f.parse(s.trim().substring(0, 10));
                return end ? new Date(d.getTime() + 86400000L) : d;
            } catch (Exception ignored) {
            }
        }
        throw new Err(400, "Fecha no válida: " + s);
    }

    static Object listInvoices(Req r) {
        JsonObject rq = r.json("json");
        Date from = day(s(rq, "from"), false), to = day(s(rq, "to"), true);
        JsonArray types = a(rq, "documentTypesIds"), rows = new JsonArray();
        int total = 0, offset = i(rq, "offset"), limit = rq.has("limit") ? i(rq, "limit") : 50;
        JsonArray all = r.st.list("invoices");
        for (int k = all.size() - 1; k >= 0; k--) {
            JsonObject inv = all.get(k).getAsJsonObject();
            Date reg = parse(s(inv, "registeredDate"));
            boolean typeOk = types.size() == 0;
            for (JsonElement t : types) typeOk |= s(inv, "type").equals(code("" + i(t.getAsJsonObject(), "id"), 1));
            boolean brandOk = i(rq, "brandId") == 0;
            for (JsonElement it : a(inv, "items")) brandOk |= i(r.st.product(i(it.getAsJsonObject(), "productId")), "brandId") == i(rq, "brandId");
            if (!typeOk || !brandOk || (from != null && reg.before(from)) || (to != null && !reg.before(to))
                    || (s(rq, "number") != null && !s(rq, "number").isEmpty() && !s(rq, "number").trim().equals(s(inv, "number")))
                    || (i(rq, "facilityId") > 0 && i(rq, "facilityId") != i(inv, "facilityId"))
                    || (i(rq, "saleTypeId") > 0 && i(rq, "saleTypeId") != i(inv, "saleTypeId"))
                    || (i(rq, "receivedById") > 0 && i(rq, "receivedById") != i(inv, "receivedById"))) continue;
            if (total >= offset && total < offset + limit) rows.add(row(r.st, inv));
            total++;
        }
        return o("invoices", rows, "totalCount", total);
    }

    static Object voidInvoice(Req r) {
        Store st = r.st;
        JsonObject inv = st.get("invoices", r.i("id"));
        if (i(inv, "creditNoteId") > 0) throw new Err(400, "El documento ya fue anulado");
        if (!s(inv, "type").startsWith("BOLETA") && !s(inv, "type").equals("FACTURA")) throw new Err(400, "No se puede anular un documento " + s(inv, "type"));
        JsonObject folios = st.db.getAsJsonObject("folios");
        folios.addProperty("NOTA_CREDITO", i(folios, "NOTA_CREDITO") + 1);
        String now = fmt(new Date());
        JsonObject nc = inv.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement e : a(inv, "items")) {
            JsonObject it = e.getAsJsonObject().deepCopy();
            it.addProperty("id", st.seq++);
            items.add(it);
            JsonObject pi = st.item(i(it, "productItemId"));
            if (pi != null) st.addStock(pi, i(inv, "facilityId"), d(it, "quantity") - d(it, "returned"));
        }
        for (String k : new String[]{"journal", "ted", "creditNoteId"}) nc.remove(k);
        JsonObject sh = st.openShift(i(inv, "cashRegisterId"));
        nc.add("items", items);
        nc.add("payments", new JsonArray());
        for (Object[] kv : new Object[][]{{"id", st.newId("invoices")}, {"number", "" + i(folios, "NOTA_CREDITO")}, {"type", "NOTA_CREDITO"},
                {"date", now}, {"registeredDate", now}, {"referencesId", i(inv, "id")}, {"paid", 0}, {"userId", i(r.session, "userId")}, {"shiftId", i(sh, "id")}}) {
            nc.add((String) kv[0], GSON.toJsonTree(kv[1]));
        }
        nc.addProperty("ted", ted(st, nc, st.find("clients", i(inv, "receivedById"))));
        st.journal(nc, r.username(), "EMISION", "Anula " + s(inv, "type") + " N° " + s(inv, "number"), 0);
        st.list("invoices").add(nc);
        inv.addProperty("status", "ANULADA");
        inv.addProperty("creditNoteId", i(nc, "id"));
        st.journal(inv, r.username(), "ANULACION", "Nota de crédito N° " + s(nc, "number"), 0);
        return o("id", i(inv, "id"), "creditNote", o("id", i(nc, "id"), "number", Integer.parseInt(s(nc, "number"))));
    }

    static Object deleteInvoice(Req r) {
        JsonObject inv = r.st.get("invoices", r.i("id"));
        if ("true".equals(r.s("validateDate")) && !s(inv, "date").startsWith(fmt(new Date()).substring(0, 10))) {
            throw new Err(400, "Solo se pueden eliminar documentos emitidos hoy");
        }
        JsonObject ref = r.st.find("invoices", i(inv, "referencesId"));
        for (JsonElement e : a(inv, "items")) {
            JsonObject it = e.getAsJsonObject(), pi = r.st.item(i(it, "productItemId"));
            JsonObject sold = ref == null || d(it, "quantity") >= 0 ? null : byKey(a(ref, "items"), "productItemId", i(it, "productItemId"));
            if (pi != null) r.st.addStock(pi, i(inv, "facilityId"), d(it, "quantity") - d(it, "returned"));
            if (sold != null) sold.addProperty("returned", d(sold, "returned") + d(it, "quantity"));
        }
        r.st.list("invoices").remove(inv);
        return o("id", i(inv, "id"));
    }

    static Object returnItems(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json"), inv = st.get("invoices", i(rq, "invoiceId"));
        if (i(inv, "creditNoteId") > 0) throw new Err(400, "El documento está anulado");
        JsonArray lines = new JsonArray();
        for (JsonElement e : a(rq, "items")) {
            JsonObject ri = e.getAsJsonObject(), sold = byKey(a(inv, "items"), "id", i(ri, "invoiceItemId"));
            if (sold == null) throw new Err(400, "El ítem " + i(ri, "invoiceItemId") + " no es parte del documento");
            double q = d(ri, "quantity");
            if (q <= 0 || q > d(sold, "quantity") - d(sold, "returned")) throw new Err(400, "Cantidad a devolver no válida para " + s(sold, "name"));
            JsonObject it = st.item(i(sold, "productItemId"));
            double unit = d(sold, "subtotal") / d(sold, "quantity");
            JsonObject line = o("type", it == null ? "OTHER" : "PRODUCT", "price", unit, "netAmount", (double) Math.round(unit / 1.19),
                    "productId", i(sold, "productId"), "productItemId", i(sold, "productItemId"), "quantity", -q, "taxable", b(sold, "taxable"),
                    "comment", "Devolución: " + s(ri.getAsJsonObject("reason"), "name"), "uid", "ret-" + i(sold, "id"), "position", lines.size() + 1);
            if (it != null) line.add("productItem", st.productItemOut(it));
            lines.add(line);
        }
        JsonObject c = st.find("clients", i(inv, "receivedById"));
        return o("invoiceId", i(inv, "id"), "items", lines, "party", c == null ? null : st.partyOut(c));
    }

    /** Promotion rules of the seed: a DISCOUNT line (one free unit per minQuantity) placed after the product's last line. */
    static Object analyzeSale(Req r) {
        JsonObject sale = r.json("json");
        JsonArray out = new JsonArray(), lines = a(sale, "items");
        for (JsonElement pe : r.st.list("promotions")) {
            JsonObject promo = pe.getAsJsonObject();
            double q = 0, price = 0;
            int last = 0;
            for (int k = 0; k < lines.size(); k++) {
                JsonObject l = lines.get(k).getAsJsonObject();
                if ("PRODUCT".equals(s(l, "type")) && i(l, "productId") == i(promo, "productId")) {
                    q += d(l, "quantity");
                    price = d(l, "price");
                    last = k + 1;
                }
            }
            int free = (int) (q / i(promo, "minQuantity"));
            if (free > 0) {
                out.add(o("uid", s(promo, "uid"), "type", "DISCOUNT", "comment", s(promo, "comment"), "price", -price * free,
                        "quantity", 1, "position", last + 1, "isCreatedByRule", true));
            }
        }
        return o("items", out);
    }

    static Object addCoupon(Req r) {
        JsonObject coupon = byKey(r.st.list("coupons"), "code", r.s("couponName").trim());
        if (coupon == null) throw new Err(404, "El cupón " + r.s("couponName") + " no existe");
        double base = 0;
        for (JsonElement e : a(r.json("json"), "items")) {
            JsonObject l = e.getAsJsonObject();
            if ("PRODUCT".equals(s(l, "type"))) base += d(l, "price") * d(l, "quantity") - discount(l.getAsJsonObject("discount"), d(l, "price") * d(l, "quantity"));
        }
        if (base <= 0) throw new Err(400, "El cupón requiere productos en la venta");
        double price = -Math.round(base * d(coupon, "percent") / 100.0);
        return o("couponId", i(coupon, "couponId"), "couponName", s(coupon, "code"), "name", s(coupon, "name"), "quantity", 1, "price", price,
                "netPrice", (double) Math.round(price / 1.19), "iva", price - Math.round(price / 1.19), "totalSaleTaxesPercent", 19, "status", 1,
                "taxable", true, "type", "COUPON");
    }

    static JsonObject giftCardItem(JsonObject gc) {
        return o("productItemId", i(gc, "productItemId"), "productId", 0, "productName", "Gift card", "fullName", "Gift card " + s(gc, "number"),
                "featuresDesc", s(gc, "number"), "image", "/images/giftcard.png", "price", d(gc, "amount"), "netPrice", d(gc, "amount"),
                "aggregateData", o("giftCardNumber", s(gc, "number")));
    }

    static Object saveClient(Req r) {
        Store st = r.st;
        JsonObject rq = r.json("json");
        if (!validRut(s(rq, "rut"))) throw new Err(400, "RUT no válido: " + s(rq, "rut"));
        if (s(rq, "name") == null || s(rq, "name").trim().isEmpty()) throw new Err(400, "Debe ingresar el nombre");
        JsonObject c = i(rq, "id") > 0 ? st.get("clients", i(rq, "id")) : st.clientByRut(s(rq, "rut"));
        if (c == null) {
            String k = rutKey(s(rq, "rut"));
            c = o("id", st.newId("clients"), "type", Long.parseLong(k.substring(0, k.length() - 1)) >= 50000000 ? "ORGANIZATION" : "PERSON",
                    "giro", "", "accounts", new JsonArray());
            c.getAsJsonArray("accounts").add(o("type", 0, "balance", 0, "authorizedAmount", 0));
            st.list("clients").add(c);
        }
        for (String k : new String[]{"name", "email", "phone", "address", "giro", "type"}) if (s(rq, k) != null) c.add(k, rq.get(k));
        c.addProperty("rut", fmtRut(s(rq, "rut")));
        if (i(rq, "comunaId") > 0 && st.find("comunas", i(rq, "comunaId")) == null) throw new Err(400, "Comuna no válida");
        if (i(rq, "comunaId") > 0) c.addProperty("comunaId", i(rq, "comunaId"));
        return st.partyOut(c);
    }

    static JsonObject openShift(Store st, int cashRegisterId) {
        JsonObject sh = st.openShift(cashRegisterId);
        if (sh == null) throw new Err(400, "La caja no está abierta");
        return sh;
    }

    /** Cash left in the register by its last closed shift (counted minus withdrawn), or the seed's initialCash. */
    static double carryOver(Store st, int cashRegisterId) {
        JsonObject last = null;
        for (JsonElement e : st.list("shifts")) if (i(e.getAsJsonObject(), "cashRegisterId") == cashRegisterId && !b(e.getAsJsonObject(), "open")) last = e.getAsJsonObject();
        if (last == null) return d(st.cashRegister(cashRegisterId), "initialCash");
        JsonObject cash = byKey(a(last, "balances"), "paymentMethodId", 0);
        return d(cash, "actualAmount") - d(cash, "withdrawalAmount");
    }

    /** Balance of one payment method in a shift, from the payments of its documents (cash includes the opening amount). */
    static JsonObject balance(Store st, JsonObject shift, int method) {
        JsonArray payments = new JsonArray();
        double sum = method == 0 ? d(shift, "initialBalance") : 0;
        for (JsonElement e : st.list("invoices")) {
            if (i(e.getAsJsonObject(), "shiftId") != i(shift, "id")) continue;
            for (JsonElement pe : a(e.getAsJsonObject(), "payments")) {
                JsonObject p = pe.getAsJsonObject();
                if (i(p, "paymentMethodTypeId") != method) continue;
                sum += d(p, "amountApplied");
                payments.add(o("amount", d(p, "amountApplied"), "paymentMethodType", method, "referenceNumber", s(p, "referenceNumber"),
                        "bankId", i(p, "bankId"), "bankName", s(p, "bankName"), "effectiveDate", s(p, "effectiveDate")));
            }
        }
        return o("paymentMethodId", method, "paymentMethodName", METHODS[method], "currency", "CLP", "actualAmount", 0, "withdrawalAmount", 0,
                "expectedAmount", sum, "payments", payments);
    }

    static JsonObject closeReport(Store st, JsonObject shift) {
        JsonArray balances = new JsonArray();
        for (int m = 0; m < METHODS.length; m++) balances.add(balance(st, shift, m));
        double cash = d(balances.get(0).getAsJsonObject(), "expectedAmount");
        return o("cashRegisterId", i(shift, "cashRegisterId"), "shiftStart", s(shift, "shiftStart"), "currency", "CLP",
                "openUser", s(st.user(i(shift, "userId")), "username"), "totalWithdrawals", 0, "totalPayments", cash - d(shift, "initialBalance"),
                "initialBalance", d(shift, "initialBalance"), "expectedBalance", cash, "balances", balances);
    }

    static Object endShift(Req r) {
        JsonObject rq = r.json("json"), sh = openShift(r.st, i(rq, "cashRegisterId"));
        JsonArray balances = closeReport(r.st, sh).getAsJsonArray("balances");
        for (JsonElement e : balances) {
            JsonObject bal = e.getAsJsonObject(), given = byKey(a(rq, "balances"), "paymentMethodId", i(bal, "paymentMethodId"));
            bal.addProperty("actualAmount", given != null ? d(given, "actualAmount") : d(bal, "expectedAmount"));
            bal.addProperty("withdrawalAmount", d(given, "withdrawalAmount"));
        }
        sh.add("balances", balances);
        sh.addProperty("open", false);
        sh.addProperty("shiftEnd", fmt(new Date()));
        sh.addProperty("comment", s(rq, "comment"));
        sh.addProperty("closeUserId", i(r.session, "userId"));
        return o("cashRegisterShiftId", i(sh, "id"));
    }

    static String page(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static Object printDocument(Req r) {
        Store st = r.st;
        JsonObject inv = st.get("invoices", r.i("id")), out = invoiceOut(st, inv, true), issuer = out.getAsJsonObject("emittedBy");
        StringBuilder sb = new StringBuilder("<p>" + s(issuer, "name") + " RUT " + s(issuer, "rut") + "<br>" + s(issuer, "address") + "</p><p>Fecha: "
                + s(inv, "date") + "<br>Local: " + st.facilityName(i(inv, "facilityId")) + "<br>Cliente: " + s(out.getAsJsonObject("receivedBy"), "name")
                + "</p><table>");
        for (JsonElement e : a(inv, "items")) {
            JsonObject it = e.getAsJsonObject();
            sb.append("<tr><td>").append(s(it, "name")).append("</td><td>").append(d(it, "quantity")).append("</td><td>").append(Math.round(d(it, "subtotal"))).append("</td></tr>");
        }
        sb.append("</table><p>Neto: ").append(Math.round(d(inv, "totalAfecto"))).append("<br>IVA: ").append(Math.round(d(inv, "iva")))
                .append("<br>Exento: ").append(Math.round(d(inv, "totalExento"))).append("<br><b>Total: ").append(Math.round(d(inv, "total"))).append("</b></p>");
        return page(s(inv, "type") + " N° " + s(inv, "number"), sb);
    }

    static Object printClosure(Req r) {
        JsonObject sh = r.st.get("shifts", r.i("cashRegisterShiftId"));
        StringBuilder sb = new StringBuilder("<p>Caja: " + s(r.st.cashRegister(i(sh, "cashRegisterId")), "name") + "<br>Apertura: " + s(sh, "shiftStart")
                + "<br>Cierre: " + s(sh, "shiftEnd") + "<br>Saldo inicial: " + Math.round(d(sh, "initialBalance")) + "</p><table>");
        for (JsonElement e : a(sh, "balances")) {
            JsonObject bal = e.getAsJsonObject();
            sb.append("<tr><td>").append(s(bal, "paymentMethodName")).append("</td><td>").append(Math.round(d(bal, "expectedAmount")))
                    .append("</td><td>").append(Math.round(d(bal, "actualAmount"))).append("</td></tr>");
        }
        return page("Cierre de caja N° " + i(sh, "id"), sb.append("</table>"));
    }
}
