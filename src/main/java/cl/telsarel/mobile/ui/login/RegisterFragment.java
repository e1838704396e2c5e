/*
 * Registers a new company: it shows the RUT it was given, collects email, password and phone, and
 * sends them with the RUT to TelsarelService.createDomain. The returned domain gets the RUT set on
 * it and is initialised through TelsarelApp.initDomain. When that succeeds, a login response is
 * assembled locally from the registry and passed to onLogin, which on success opens the main
 * activity and finishes this one. The RUT survives recreation through the fragment arguments: the
 * Rut constructor stores its string form, and onCreate rebuilds it when the field is null.
 */
package cl.telsarel.mobile.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.TelsarelContext;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.Facility;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.TelsarelService;
import cl.telsarel.mobile.services.AuthenticationService;

import java.util.List;

public class RegisterFragment extends Fragment {
    View view;
    /**
     * Received through the constructor, and kept in the arguments for a recreated fragment. It is
     * shown on screen and sent with the registration request.
     */
    Rut rut;

    /**
     * The system uses this constructor when it recreates the fragment; rut then stays null until
     * onCreate reads it from the arguments.
     */
    public RegisterFragment()
    {
    }

    public RegisterFragment(Rut rut)
    {
        this.rut = rut;
        Bundle args = new Bundle();
        // Stored as a string, which onCreate parses back with the Rut(String) constructor, so
        // toString and that constructor must produce and accept the same form.
        args.putString("rut", rut.toString());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reaches this with rut null, and it reads the value back from
        // the "rut" argument.
        if (rut == null) {
            rut = new Rut(getArguments().getString("rut"));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.login_register_layout, container, false);

        TextView companyRut = view.findViewById(R.id.party_rut);
        companyRut.setText(rut.toString());
        final EditText emailTxt = view.findViewById(R.id.party_email);
        final EditText passTxt = view.findViewById(R.id.party_pass);
        final EditText phoneTxt = view.findViewById(R.id.party_phone);

        Button registerBtn = view.findViewById(R.id.login_register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rq is final so the nested callbacks can later read its email to use as the
                // username.
                final TelsarelService.CreateDomainRq rq = new TelsarelService.CreateDomainRq();
                rq.setEmail(emailTxt.getText().toString());
                rq.setPhone(phoneTxt.getText().toString());
                rq.setPassword(passTxt.getText().toString());
                rq.setRut(rut.toString());
                TelsarelApp.getInstance()
                        .getTelsarelService().
                        createDomain(rq, new BaseCallback<Domain>(getActivity()) {
                            @Override
                            public void onSuccess(final Domain domain) {
                                // The RUT from this screen is set on the returned domain before it
                                // is initialised.
                                domain.setRut(rut);
                                TelsarelApp.getInstance()
                                    .initDomain(domain, new BaseCallback<Integer>(getActivity()) {

                                        @Override
                                        public void onSuccess(Integer result) {
                                            // The login response is built locally, not returned by
                                            // the server. The username is the registration email,
                                            // the id is the domain id, and the context holds the
                                            // new domain and its first facility and cash register.
                                            AuthenticationService.LoginRsDto passData = new AuthenticationService.LoginRsDto();
                                            passData.setUsername(rq.getEmail());
                                            passData.setId(domain.getId());

                                            TelsarelContext telsarelContext = new TelsarelContext();
                                            telsarelContext.setDomain(domain);
                                            // Takes the first facility in the registry list and
                                            // that facility's first cash register, so both lists
                                            // must be non-empty when this runs.
                                            Facility facility = ((List<Facility>) TelsarelApp.getInstance().getRegistry().get("facilities")).get(0);
                                            telsarelContext.setFacility(facility);
                                            telsarelContext.setCashRegister(facility.getCashRegisters().get(0));

                                            passData.setTelsarelContext(telsarelContext);

                                            // onLogin receives the same response type that the
                                            // server login produces in LoginFragment, so both
                                            // screens end in MainActivity the same way.
                                            TelsarelApp.getInstance()
                                                .onLogin(passData, new BaseCallback<Integer>(getActivity()) {

                                                    @Override
                                                    public void onSuccess(Integer result) {
                                                        // Starts MainActivity and finishes the host activity
                                                        // so it leaves the back stack.
                                                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                                                        startActivity(intent);
                                                        getActivity().finish();
                                                    }
                                                });
                                            }
                                        });
                            }
                        });

            }
        });

        return view;
    }
}
