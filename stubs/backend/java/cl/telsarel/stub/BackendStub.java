// Backend stand-in used by the tests only (not part of the app): one local HTTP server playing both the company's
// admin server (Domain.adminHostName = hostName()) and the vendor's server (TelsarelApp.setTelsarelUrl(url())).
// Start it with BackendStub.start() from the project root (it reads stubs/backend/seed.json); stop it with stop().
package cl.telsarel.stub;

import static cl.telsarel.stub.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendStub {
    public final Store store;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths the app calls before login (no token yet) and pages opened outside Volley. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/InventoryJSON/Login.rails",
            "/Sale/ListSalesChannels.rails", "/InventoryJSON/ListFacilities.rails", "/InventoryJSON/CategoryTree.rails",
            "/InventoryJSON/ListBanks.rails", "/Domain/FindDomainByCompanyRut.rails", "/Domain/FindDemoDomain.rails",
            "/Domain/CreateDomain.rails", "/Domain/BeginActivationProcess.rails", "/InventoryJSON/PrintDocument.rails",
            "/CashRegister/PrintClosure.rails"));

    /** A registered company's admin host: this server under /empresa/<domain id> (see createDomain). */
    private static final Pattern COMPANY = Pattern.compile("/empresa/(\\d+)(/.*)");

    interface Handler { Object handle(Req r) throws Exception; }

    /** An answer with an HTTP error status and body {"error": message}. */
    static class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query and form parameters merged, plus the session of its Authorization token. */
    static class Req {
        final Store st;
        final Map<String, String> p = new HashMap<>();
        JsonObject session;
        /** The registered company the request's host belongs to; 0 for the seed company. */
        int domainId;

        Req(Store st) { this.st = st; }
        String s(String k) { return p.getOrDefault(k, ""); }
        int i(String k) { return s(k).isEmpty() ? 0 : (int) Double.parseDouble(s(k)); }
        JsonObject user() { return st.user(Store.i(session, "userId")); }
        String username() { return session == null ? "sistema" : Store.s(user(), "username"); }
        int facilityId() { return Store.i(session, "facilityId"); }

        JsonObject json(String k) {
            if (!p.containsKey(k)) throw new Err(400, "Falta el parámetro " + k);
            return JsonParser.parseString(p.get(k)).getAsJsonObject();
        }
    }

    public static BackendStub start() {
        try {
            return new BackendStub();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store = new Store("stubs/backend/seed.json", url());
        on("/InventoryJSON/Login.rails", this::login);
        on("/Pos/ListUsersByFacility.rails", r -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.has("facilityIds") || a(u, "facilityIds").contains(GSON.toJsonTree(r.i("facilityId")))) {
                    users.add(o("id", Store.i(u, "id"), "username", Store.s(u, "username")));
                }
            }
            return o("users", users);
        });
        on("/InventoryJSON/ListFacilities.rails", r -> {
            JsonArray fs = new JsonArray();
            for (JsonElement f : store.list("facilities")) {
                if (Store.i(f.getAsJsonObject(), "domainId") == r.domainId) fs.add(store.facilityOut(f.getAsJsonObject()));
            }
            return o("facilities", fs);
        });
        // An unknown company is answered with JSON null: LoginActivity then opens the registration form.
        on("/Domain/FindDomainByCompanyRut.rails", r -> domainByRut(r.s("rut"), false) == null ? null : store.domainOut(domainByRut(r.s("rut"), false)));
        on("/Domain/FindDemoDomain.rails", r -> {
            JsonObject dom = byKey(store.list("domains"), "demo", true);
            if (dom == null) throw new Err(404, "No hay una empresa de demostración");
            return store.domainOut(dom);
        });
        on("/Domain/CreateDomain.rails", this::createDomain);
        on("/Domain/BeginActivationProcess.rails", r -> {
            JsonObject dom = domainByRut(r.s("rut"), true);
            dom.addProperty("activationStatus", 1);
            return 1;
        });
        SalesApi.register(this);
        StockApi.register(this);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    void on(String path, Handler h) { routes.put(path, h); }
    public String url() { return "http://" + hostName(); }
    public String hostName() { return "127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req r = new Req(store);
        Matcher company = COMPANY.matcher(path);
        if (company.matches()) {
            r.domainId = Integer.parseInt(company.group(1));
            path = company.group(2);
        }
        try {
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            parse(ex.getRequestURI().getRawQuery(), r.p);
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                parse(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Handler h = routes.get(path);
            if (h == null) throw new Err(404, "No existe el servicio " + path);
            Object res;
            synchronized (store) {
                if (!PUBLIC.contains(path)) {
                    String token = ex.getRequestHeaders().getFirst("Authorization");
                    r.session = store.sessions.get(token == null ? "" : token);
                    if (r.session == null) throw new Err(401, "Sesión no válida, ingrese nuevamente");
                }
                res = h.handle(r);
            }
            if (res instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Err e) {
            send(ex, e.code, "application/json; charset=utf-8", GSON.toJson(o("error", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o("error", "Error interno: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x16 PNG whose colour follows its name, for every /images/... path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Object login(Req r) {
        JsonObject u = byKey(store.list("users"), "username", r.s("username"));
        if (u == null || !Store.s(u, "password").equals(r.s("pass"))) throw new Err(400, "Usuario o contraseña incorrectos");
        JsonObject cr = store.cashRegister(r.i("cashRegisterId"));
        if (cr == null) throw new Err(400, "La caja " + r.i("cashRegisterId") + " no existe");
        int facilityId = Store.i(cr, "facilityId");
        if (u.has("facilityIds") && !a(u, "facilityIds").contains(GSON.toJsonTree(facilityId))) {
            throw new Err(400, "El usuario no tiene acceso a " + store.facilityName(facilityId));
        }
        String jwt = "tk-" + UUID.randomUUID();
        store.sessions.put(jwt, o("userId", Store.i(u, "id"), "facilityId", facilityId, "cashRegisterId", Store.i(cr, "id")));
        JsonObject ctx = o("domain", store.domainOut(store.domain()), "facility", store.facilityOut(store.facility(facilityId)),
                "cashRegister", store.cashRegisterOut(cr), "validateCredit", false, "canInvoice", b(u, "canInvoice"), "posMode", 0);
        return o("id", Store.i(u, "id"), "username", Store.s(u, "username"), "jwt", jwt, "telsarelContext", ctx);
    }

    private JsonObject domainByRut(String rut, boolean required) {
        for (JsonElement e : store.list("domains")) {
            JsonObject rt = e.getAsJsonObject().getAsJsonObject("rut");
            if (rutKey(Store.i(rt, "rut") + Store.s(rt, "dv")).equals(rutKey(rut))) return e.getAsJsonObject();
        }
        if (required) throw new Err(404, "No hay una empresa registrada con el RUT " + rut);
        return null;
    }

    /**
     * Vendor registration: a new domain for the RUT with its admin host (/empresa/<id>), a facility with a cash
     * register, and a user (the e-mail) with the given password. RegisterFragment then builds its login itself and
     * has no jwt to send (an empty or absent Authorization), so the registering user's session is kept under "".
     */
    private Object createDomain(Req r) {
        JsonObject rq = r.p.containsKey("json") ? r.json("json") : o("email", r.s("email"), "phone", r.s("phone"), "password", r.s("password"), "rut", r.s("rut"));
        String rut = Store.s(rq, "rut"), email = Store.s(rq, "email");
        if (!validRut(rut)) throw new Err(400, "RUT no válido");
        if (email == null || !email.contains("@")) throw new Err(400, "Email no válido");
        if (Store.s(rq, "password") == null || Store.s(rq, "password").isEmpty()) throw new Err(400, "Debe ingresar una contraseña");
        if (domainByRut(rut, false) != null) throw new Err(400, "La empresa " + rut + " ya está registrada");
        if (byKey(store.list("users"), "username", email) != null) throw new Err(400, "El usuario " + email + " ya existe");
        String k = rutKey(rut);
        JsonObject dom = o("id", store.newId("domains"), "name", "Empresa " + fmtRut(rut),
                "rut", o("rut", Integer.parseInt(k.substring(0, k.length() - 1)), "dv", k.substring(k.length() - 1)),
                "license", o("id", 10, "name", "boletagratis"), "logo", "/images/logo-" + k + ".png",
                "logoThermalPrinter", "/images/logo-print-" + k + ".png", "demo", false, "phone", Store.s(rq, "phone"),
                "issuer", o("rut", fmtRut(rut), "name", "Empresa " + fmtRut(rut), "address", "", "phone", Store.s(rq, "phone"), "giro", ""),
                "hostPath", "/empresa/" + store.newId("domains"));
        int facilityId = store.newId("facilities"), userId = store.newId("users");
        store.list("domains").add(dom);
        store.list("facilities").add(o("id", facilityId, "name", "Casa Matriz", "type", 0, "domainId", Store.i(dom, "id"),
                "cashRegisters", Arrays.asList(o("id", facilityId, "name", "Caja 1", "initialCash", 0))));
        store.list("users").add(o("id", userId, "username", email, "password", Store.s(rq, "password"), "canInvoice", true,
                "facilityIds", Arrays.asList(facilityId)));
        store.sessions.put("", o("userId", userId, "facilityId", facilityId, "cashRegisterId", facilityId));
        return store.domainOut(dom);
    }
}
