/*
 * Wraps the server calls made before and at sign-in: finding a domain by company Rut, finding the
 * demo domain, and logging in. Each method builds a GET URL and passes it, with the caller's
 * callback, to the inherited execute, which parses the JSON reply into Domain or LoginRsDto.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.TelsarelContext;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.AsyncCallback;

public class AuthenticationService extends BaseService {

    public void findDomainByCompanyRut(Rut rut, AsyncCallback<Domain> callback) {
        // The path is prefixed with the app's own URL, not the domain host. If that URL begins
        // with "http", execute uses it unchanged, so no domain needs to be set yet.
        execute(TelsarelApp.getInstance().getTelsarelUrl() + "/Domain/FindDomainByCompanyRut.rails?rut=" + rut.toString(), callback);
    }

    public void findDemoDomain(AsyncCallback<Domain> callback) {
        execute(TelsarelApp.getInstance().getTelsarelUrl() + "/Domain/FindDemoDomain.rails", callback);
    }

    public void login(String user, String password, int cashRegisterId, AsyncCallback<LoginRsDto> callback) {
        // This is a relative path, so getBaseUrl reads the current domain, and a domain must be
        // set before login is called.
        execute("/InventoryJSON/Login.rails?username=" + encode(user) + "&pass=" + encode(password) + "&cashRegisterId=" + cashRegisterId, callback);
    }

    public static class LoginRsDto {
        private int id;
        private String username;
        private String jwt;
        private TelsarelContext telsarelContext;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getJwt() {
            return jwt;
        }

        public TelsarelContext getTelsarelContext() {
            return telsarelContext;
        }

        public void setTelsarelContext(TelsarelContext telsarelContext) {
            this.telsarelContext = telsarelContext;
        }

        public void setJwt(String jwt) {
            this.jwt = jwt;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
