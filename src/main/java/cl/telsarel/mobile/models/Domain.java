/*
 * Holds the settings of one tenant: its identity, logos, party, license, tax id, cash register and
 * admin host. getBaseUrl turns the stored admin host into a base URL, adding an http scheme when
 * the host has none, so callers get a URL even from a bare host name.
 */
package cl.telsarel.mobile.models;

public class Domain {
    int id;
    String name, logo, logoThermalPrinter;
    /**
     * Defaults to a full https URL, so getBaseUrl returns it unchanged unless setAdminHostName
     * replaces it.
     */
    String adminHostName = "https://admin.shop.example";
    Party party;
    IdName license;
    private Rut rut;
    /**
     * cashRegisterId and demo have getters but no setters here, so they keep whatever value was
     * placed in the field, 0 and false by default.
     */
    private int cashRegisterId;
    private boolean demo;
    private String telsarelWhatsApp;

    /**
     * Plan key held as a string, separate from the numeric constant in License.
     */
    public static final String PLAN_BOLETA_GRATIS = "boletagratis";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAdminHostName() {
        return adminHostName;
    }

    public void setAdminHostName(String adminHostName) {
        this.adminHostName = adminHostName;
    }

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    /**
     * License is an id and name pair here, not an instance of the License class of constants.
     */
    public IdName getLicense() {return license;}
    public void setLicense(IdName license) {this.license = license;}

    public void setRut(Rut rut) {
        this.rut = rut;
    }

    public Rut getRut() {
        return rut;
    }

    public int getCashRegisterId() {
        return cashRegisterId;
    }

    public boolean isDemo() {
        return demo;
    }

    public String getTelsarelWhatsApp() {
        return telsarelWhatsApp;
    }

    public void setTelsarelWhatsApp(String telsarelWhatsApp) {
        this.telsarelWhatsApp = telsarelWhatsApp;
    }

    public String getBaseUrl() {
        String adminHost = getAdminHostName();

        if (!adminHost.startsWith("http")) {
            adminHost = "http://" + adminHost;
        }
        return  adminHost;
    }

    public String getLogoThermalPrinter() {
        return logoThermalPrinter;
    }

    public void setLogoThermalPrinter(String logoThermalPrinter) {
        this.logoThermalPrinter = logoThermalPrinter;
    }
}
