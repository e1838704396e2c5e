/*
 * Central application object that other classes reach through getInstance, which only returns a
 * value once onCreate has run. Login (onLogin) and domain setup (initDomain) fill the shared
 * state. They store the context, domain and sale settings, and start service requests whose
 * results go into the registry map under fixed keys. Typed getters such as getSaleTypes, getUsers
 * and getBanks read those keys back. Context, domain and settings are loaded lazily from
 * preferences, so they survive a process restart; the registry is memory-only and is empty until
 * its requests complete. Volley requests share one lazily created queue and are tagged so they can
 * be cancelled together.
 */
package cl.telsarel.mobile.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cl.telsarel.mobile.listeners.SaleSettingModifiedListener;
import cl.telsarel.mobile.models.TelsarelContext;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.models.SaleSettings;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.TelsarelService;
import cl.telsarel.mobile.services.AuthenticationService;
import cl.telsarel.mobile.services.CashRegisterService;
import cl.telsarel.mobile.services.DocumentsService;
import cl.telsarel.mobile.services.GeoService;
import cl.telsarel.mobile.services.GuiasService;
import cl.telsarel.mobile.services.InventoryService;
import cl.telsarel.mobile.services.PartyService;
import cl.telsarel.mobile.services.ProductService;
import cl.telsarel.mobile.services.SecurityService;
import cl.telsarel.mobile.services.dtos.pos.ListBanksRs;
import cl.telsarel.mobile.services.dtos.pos.PosService;
import cl.telsarel.mobile.ui.dialogs.ErrorDialog;
import cl.telsarel.mobile.utilities.CollectionUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.mazenrashed.printooth.Printooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application singleton that holds the service instances, an in-memory registry and the cached
 * context, domain and sale settings. The last three are stored as Gson JSON under the "telsarel"
 * SharedPreferences file.
 */
public class TelsarelApp extends Application {
    public static final String TAG = TelsarelApp.class.getSimpleName();


    private AuthenticationService authenticationService = new AuthenticationService();
    private ProductService productService = new ProductService();
    private PosService posService = new PosService();
    private InventoryService inventoryService = new InventoryService();
    private PartyService partyService = new PartyService();
    private SecurityService securityService = new SecurityService();
    private DocumentsService documentsService = new DocumentsService();
    private GeoService geoService = new GeoService();
    private TelsarelService telsarelService = new TelsarelService();
    private CashRegisterService cashRegisterService = new CashRegisterService();
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static TelsarelApp mInstance;
    private Bitmap logoThermalPrinter;
    private ProductCategory productCategoryTree;
    /**
     * Untyped store whose keys are "domain", "saleTypes", "facilities", "banks", "document_types"
     * and "users". Getters cast the values back to their types, so each key must always hold the
     * same kind of object.
     */
    public HashMap<String, Object> mRegistry = new HashMap<>();
    private RequestQueue mRequestQueue;
    private String authToken;
    TelsarelContext context;
    private Domain domain;
    private String telsarelUrl = "https://admin.vendor.example";
    SaleSettings settings;
    private GuiasService guiasService = new GuiasService();


    /**
     * Registro en memoria de datos compartidos (dominio, tipos de venta, usuarios, etc.)
     */
    public HashMap<String, Object> getRegistry() {
        return mRegistry;
    }

    public void setContext(TelsarelContext context) {
        this.context = context;
    }

    /**
     * On the first read after a restart, the context is parsed from the "context" preference. An
     * empty or missing value leaves it null, as it is after logout.
     */
    public TelsarelContext getContext() {
        if (this.context != null) {
            return this.context;
        } else {
            SharedPreferences sharedPreferences = this.getSharedPreferences("telsarel", Context.MODE_PRIVATE);
            String contextJson = sharedPreferences.getString("context", "");
            if (contextJson != null && !contextJson.equals("")) {
                this.context = new Gson().fromJson(contextJson, TelsarelContext.class);

            } else {
                this.context = null;
            }

        }
        return this.context;
    }

    public void onCreate() {
        super.onCreate();

        mInstance = this;

        Printooth.INSTANCE.init(this);
    }

    public static synchronized TelsarelApp getInstance() {
        return mInstance;
    }

    /**
     * The queue is built on the application context, so it does not hold a reference to any
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, which matches what the one-argument overload uses;
     * cancelPendingRequests(TAG) therefore covers both.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue was never created and there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    public ProductService getProductService() {
        return productService;
    }

    /**
     * Requires a logged-in context, because getContext returns null before login and after logout.
     */
    public String getAuthToken() {
        return getContext().getAuthToken();
    }

    public void setProductCategoryTree(ProductCategory productCategoryTree) {
        this.productCategoryTree = productCategoryTree;
    }

    public ProductCategory getProductCategoryTree() {
        return productCategoryTree;
    }

    public PartyService getPartyService() {
        return partyService;
    }

    public void alert(String value, Context context) {
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.showDialog(context, value);
    }

    public PosService getPosService() {
        return posService;
    }

    public CashRegisterService getCashRegisterService() {
        return cashRegisterService;
    }

    public DocumentsService getDocumentsService() {
        return documentsService;
    }

    public InventoryService getInventoryService() {
        return inventoryService;
    }

    public TelsarelService getTelsarelService() {
        return telsarelService;
    }

    /**
     * The domain is saved to preferences, the registry and the field before the four requests
     * start, and those requests run in parallel. The caller's callback fires only after the
     * facilities arrive. It does not wait for sale types, categories or banks, so those registry
     * entries may still be missing when the caller continues.
     */
    public void initDomain(Domain domain, AsyncCallback<Integer> callback) {
        this.saveAppPreferences("domain", domain);
        this.getRegistry().put("domain", domain);


        this.domain = domain;

        getInstance().getPosService().listSaleTypes(new BaseCallback<PosService.ListSaleTypesRs>(callback.getContext()) {
            @Override
            public void onSuccess(PosService.ListSaleTypesRs rs) {

                List<SaleType> list = new ArrayList();

                for (SaleType type : rs.getItems()) {
                    // Sale types with id 0 are dropped. For example, ids 0, 1 and 2 produce a
                    // registry list of 1 and 2.
                    if (type.getId() == 0) {
                        continue;
                    }
                    list.add(type);
                }

                TelsarelApp.getInstance().getRegistry().put("saleTypes", list);
            }
        });

        getInstance().getInventoryService().listFacilities(new BaseCallback<InventoryService.ListFacilitiesRs>(callback.getContext()) {
            @Override
            public void onSuccess(InventoryService.ListFacilitiesRs rs) {

                TelsarelApp.getInstance().getRegistry().put("facilities", rs.getFacilities());

                callback.onSuccess(0);

            }
        });

        getInstance().getProductService().listCategories(new BaseCallback<ProductCategory>(callback.getContext()) {
            @Override
            public void onSuccess(ProductCategory rs) {
                TelsarelApp.getInstance().setProductCategoryTree(rs);

            }
        });

        // The banks request is bound to the application's base context rather than the caller's
        // context.
        getInstance().getPosService().listBanks(new BaseCallback<ListBanksRs>(this.getBaseContext()) {
            @Override
            public void onSuccess(ListBanksRs rs) {
                TelsarelApp.this.getRegistry().put("banks", rs.banks);

            }
        });

        // Unlike the other registry entries, the document types are a fixed list of Boleta,
        // Factura and NotaVenta, available as soon as this method runs.
        List<DocumentType> documentTypeList = new ArrayList<>();
        documentTypeList.add(DocumentType.Boleta);
        documentTypeList.add(DocumentType.Factura);
        documentTypeList.add(DocumentType.NotaVenta);


        getRegistry().put("document_types", documentTypeList);

        //Si es boleta gratis
        if ("boletagratis".equals(domain.getLicense())) {

        }
    }

    public void unregisterDomain() {
        this.domain = null;
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences("telsarel", Context.MODE_PRIVATE);
        // Writing null removes the "domain" key, so a later getDomain finds nothing and returns
        // null.
        this.saveAppPreferences("domain", null);
    }

    /**
     * Parsed once from the "domain" preference and cached; it stays null while no domain is
     * stored.
     */
    public Domain getDomain() {

        if (this.domain == null) {

            SharedPreferences sharedPreferences = getInstance().getSharedPreferences("telsarel", Context.MODE_PRIVATE);
            String domainJson = sharedPreferences.getString("domain", "");

            if (domainJson != null && !domainJson.isEmpty()) {

                this.domain = new Gson().fromJson(domainJson, Domain.class);
            }
        }
        return this.domain;
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public List<SaleType> getSaleTypes() {
        return (List<SaleType>) this.getRegistry().get("saleTypes");
    }

    public GeoService getGeoService() {
        return geoService;
    }

    public void onLogin(AuthenticationService.LoginRsDto rs, AsyncCallback<Integer> callback) {
        User user = new User();
        user.setId(rs.getId());
        user.setUsername(rs.getUsername());

        this.setContext(rs.getTelsarelContext());
        // The context must be set first; both the token and the user are written into it, and
        // getSaleSettings below reads the current user from it.
        this.getContext().setAuthToken(rs.getJwt());

        this.getContext().setUser(user);

        this.saveAppPreferences("context", this.getContext());

        // Saving calls getSaleSettings, which loads the settings or creates defaults, so the
        // settings field is non-null on the next line.
        this.saveSaleSettings();
        this.settings.setSaleUser(user);

        // If the context does not allow invoicing, the document type is forced to NotaVenta
        // whatever was saved.
        if (!this.getContext().isCanInvoice()) {
            this.settings.setDocumentType(DocumentType.NotaVenta);
        }
        this.initLogin(callback);
    }

    public void initLogin(AsyncCallback<Integer> callback) {
        // Needs the context's facility. It loads that facility's users into "users" and only then
        // reports success to the caller.
        getInstance().getSecurityService().listUsers(this.getContext().getFacility().getId(), new BaseCallback<SecurityService.ListUsersRs>(callback.getContext()) {
            @Override
            public void onSuccess(SecurityService.ListUsersRs rs) {
                TelsarelApp.getInstance().getRegistry().put("users", rs.getUsers());
                callback.onSuccess(0);
            }
        });
    }

    public List<User> getUsers() {
        return (List<User>) getInstance().getRegistry().get("users");
    }

    /**
     * Compares usernames case-insensitively, so "Ana" finds "ana". It needs the "users" list
     * already loaded by initLogin.
     */
    public User findUserByUsername(String text) {

        if (text == null) {
            return null;
        }
        for (User user : this.getUsers()) {
            if (user.getUsername().toLowerCase().equals(text.toLowerCase())) {
                return user;
            }
        }

        return null;
    }

    public List<DocumentType> getDocumentTypes() {
        return (List<DocumentType>) this.getRegistry().get("document_types");
    }

    public User getCurrentUser() {
        return this.getContext().getUser();
    }

    /**
     * The sale user is set to whoever logs in (onLogin, or here when the settings are loaded); the
     * cached instance keeps the salesperson chosen since.
     */
    public SaleSettings getSaleSettings() {

        if (this.settings != null) {
            return this.settings;
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("telsarel", Context.MODE_PRIVATE);
        String settings = sharedPreferences.getString("settings", "");
        if (settings != null && !settings.equals("")) {
            this.settings = new Gson().fromJson(settings, SaleSettings.class);
        } else {
            this.settings = new SaleSettings();
            this.settings.setDocumentType(DocumentType.Boleta);
            this.settings.setSaleUser(this.getCurrentUser());
            this.settings.setSaleType(CollectionUtil.findById(getSaleTypes(), SaleType.Store));
        }

        // Applied on both paths, so saved settings never keep an old salesperson when they are
        // first loaded.
        this.settings.setSaleUser(this.getCurrentUser());

        this.settings.setModifiedListener(new SaleSettingModifiedListener() {
            @Override
            public void onModified(SaleSettings settings) {
                TelsarelApp.this.saveAppPreferences("settings", settings);
            }
        });

        return this.settings;
    }



    public void saveSaleSettings() {
        this.saveAppPreferences("settings", this.getSaleSettings());
    }

    /**
     * A null object removes the key; anything else is stored as Gson JSON. commit writes
     * synchronously on the calling thread.
     */
    public void saveAppPreferences(String key, Object object) {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences("telsarel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object == null) {
            editor.putString(key, null);
        } else {
            editor.putString(key, new Gson().toJson(object));

        }
        editor.commit();
    }

    public void setTelsarelUrl(String telsarelUrl) {
        this.telsarelUrl = telsarelUrl;
    }

    public String getTelsarelUrl() {
        return telsarelUrl;
    }

    /**
     * Only the context is cleared. The domain, sale settings and registry stay in place for the
     * next login.
     */
    public void logout() {
        this.context = null;
        this.saveAppPreferences("context", null);
    }

    public List<IdName> getBanks() {
        return (List<IdName>) this.getRegistry().get("banks");
    }

    /**
     * Requires a stored domain; getDomain returns null when none is saved.
     */
    public boolean isDemo() {
        return this.getDomain().isDemo();
    }

    public GuiasService getGuiasService() {
        return this.guiasService;
    }

    public void setGuiasService(GuiasService guiasService) {
        this.guiasService = guiasService;
    }

    public Bitmap getLogoThermalPrinter() {
        return this.logoThermalPrinter;
    }

    public void setLogoThermalPrinter(Bitmap logoThermalPrinter) {
        this.logoThermalPrinter = logoThermalPrinter;
    }

    public void setLogoThermalPrinter(String logo) {
        this.logoThermalPrinter = this.logoThermalPrinter;
    }
}
