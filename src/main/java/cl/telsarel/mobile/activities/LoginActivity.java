package cl.telsarel.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.ui.login.LoginFragment;
import cl.telsarel.mobile.ui.login.RegisterCompanyFragment;
import cl.telsarel.mobile.ui.login.RegisterFragment;

/**
 * Asks for the company RUT until a domain is registered, then shows the login form. A RUT with no
 * domain goes to the registration form. The fragments open MainActivity themselves.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_frame);

        Domain domain = TelsarelApp.getInstance().getDomain();
        if (domain == null) {
            onRegisterCompany();
        } else if (TelsarelApp.getInstance().getRegistry().get("facilities") == null) {
            // LoginFragment reads "domain" and "facilities" from the registry; initDomain calls back
            // once both are there.
            initDomain(domain);
        } else {
            show(new LoginFragment());
        }
    }

    public void onRegisterCompany() {
        show(new RegisterCompanyFragment());
    }

    /**
     * A known company goes on to the login form; for an unknown one the server answers no domain
     * (JSON null) and the registration form opens.
     */
    public void setCompanyRut(final Rut rut) {
        TelsarelApp.getInstance().getAuthenticationService().findDomainByCompanyRut(rut, new BaseCallback<Domain>(this) {
            @Override
            public void onSuccess(Domain domain) {
                if (domain == null) {
                    show(new RegisterFragment(rut));
                } else {
                    // As in RegisterFragment, the entered rut is kept on the domain.
                    domain.setRut(rut);
                    initDomain(domain);
                }
            }
        });
    }

    private void initDomain(Domain domain) {
        TelsarelApp.getInstance().initDomain(domain, new BaseCallback<Integer>(this) {
            @Override
            public void onSuccess(Integer rs) {
                show(new LoginFragment());
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
