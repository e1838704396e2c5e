package cl.telsarel.mobile.services;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.AsyncCallback;

import com.google.gson.Gson;

/**
 * Vendor-level calls. They run before any domain or login exists, so they go by GET to the vendor
 * host (a POST would need the auth token of a context).
 */
public class TelsarelService extends BaseService {

    public void createDomain(CreateDomainRq rq, AsyncCallback<Domain> callback) {
        execute(TelsarelApp.getInstance().getTelsarelUrl() + "/Domain/CreateDomain.rails?json=" + encode(new Gson().toJson(rq)), callback);
    }

    public void beginActivationProcess(Rut rut, AsyncCallback<Integer> callback) {
        execute(TelsarelApp.getInstance().getTelsarelUrl() + "/Domain/BeginActivationProcess.rails?rut=" + rut.toString(), callback);
    }

    public static class CreateDomainRq {
        private String email;
        private String phone;
        private String password;
        private String rut;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRut(String rut) {
            this.rut = rut;
        }
    }
}
