/*
 * Builds the login screen from the domain and facility list held in the app registry: it shows the
 * company name and logos and lets the user pick a facility and then one of its cash registers.
 * Choosing a facility refills a shared list of cash register options that backs the second
 * spinner, so the register choices follow the facility choice. Submitting checks for a user name
 * and a selected register, then sends the user, password and register id to the authentication
 * service. A successful login is passed to TelsarelApp.onLogin, which then opens the main activity
 * and finishes this one; a failure brings the button back and hides the progress bar.
 */
package cl.telsarel.mobile.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.LoginActivity;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.models.CashRegister;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.Facility;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.AuthenticationService;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment {
    View view;
    /**
     * Backing list of the cash register adapter. It is cleared and refilled in place on each
     * facility selection, so the adapter keeps the same list object and only needs
     * notifyDataSetChanged.
     */
    List<IdName> cashRegistersOptions;
    /**
     * Kept as a field so the Picasso callback can read the loaded drawable back out of this view.
     */
    private ImageView imageViewLogoPrinter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.login_layout, container, false);
        TextView titleView = view.findViewById(R.id.login_title);
        imageViewLogoPrinter = view.findViewById(R.id.imageViewLogoPrinter);

        // Both values are read from the app registry by key and cast, and the facilities cast to
        // List<Facility> is unchecked.
        Domain domain = (Domain) TelsarelApp.getInstance().getRegistry().get("domain");
        List<Facility> facilities = (List<Facility>) TelsarelApp.getInstance().getRegistry().get("facilities");

        titleView.setText(domain.getName());

        ImageView companyLogoView = view.findViewById(R.id.company_logo);
        // The logo URL comes from TelsarelApp.getDomain(), not from the registry domain read above.
        // Empty or null skips loading entirely.
        String logoUrl = TelsarelApp.getInstance().getDomain().getLogo();
        if(logoUrl != null && !logoUrl.isEmpty()){
            // Picasso shows the loading drawable while fetching, then scales the image to 80x80 by
            // cropping its centre.
            Picasso.with(getContext()).
                    load(logoUrl).
                    placeholder(R.drawable.ic_loading).
                    resize(80, 80).
                    centerCrop().
                    into(companyLogoView);
        }

        // Thermal printer logo, skipped when it is the default one
        if(domain != null){
            String logoThermalPrinter = domain.getLogoThermalPrinter();
            // Loads only a non-empty URL that differs from the fixed address in this condition.
            if(logoThermalPrinter != null && !logoThermalPrinter.isEmpty() && !logoThermalPrinter.equals("http://www.logo-host.example/Images/logo2.png")){
                Picasso.with(getContext())
                        .load(logoThermalPrinter)
                        .into(imageViewLogoPrinter, new Callback() {
                            @Override
                            public void onSuccess() {
                                // On success the view holds the loaded image, and its bitmap is
                                // stored on the TelsarelApp instance; the cast expects Picasso to
                                // have set a BitmapDrawable.
                                Bitmap imgLogoThermalPrinter = ((BitmapDrawable) imageViewLogoPrinter.getDrawable()).getBitmap();
                                TelsarelApp.getInstance().setLogoThermalPrinter(imgLogoThermalPrinter);
                            }

                            // A failed load stores no bitmap and leaves the view as it was.
                            @Override
                            public void onError() {

                            }
                        });
            }

        }

        final Spinner facilitiesSpinner = view.findViewById(R.id.login_facilities_spinner);
        final Spinner cashRegistersSpinner = view.findViewById(R.id.login_cash_registers_spinner);

        TextView switchCompanyLink = view.findViewById(R.id.switch_company);
        switchCompanyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the registered domain, then asks the host to show the company registration
                // step; the cast requires the host activity to be LoginActivity.
                TelsarelApp.getInstance().unregisterDomain();
                ((LoginActivity) getActivity()).onRegisterCompany();
            }
        });

        // Fill Facilities Spinner (Filter out non store or warehouse)
        cashRegistersOptions = new ArrayList<>();
        List<IdName> facilityOptions = new ArrayList<>();
        for (Facility facility : facilities) {
            // Only Store and Warehouse facilities become options. Each option keeps the facility
            // id so the selection listener can find the full Facility again.
            if(facility.getType() == Facility.Store ||
                    facility.getType() == Facility.Warehouse)
                facilityOptions.add(new IdName(facility.getId(), facility.getName()));
        }
        // Both spinners use SpinnerAdapter over IdName lists; the cash register adapter starts
        // empty and is filled by the facility listener.
        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, facilityOptions);
        SpinnerAdapter cashRegisterAdapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, cashRegistersOptions);


        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashRegisterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        facilitiesSpinner.setAdapter(adapter);
        cashRegistersSpinner.setAdapter(cashRegisterAdapter);

        // Android also reports the initial selection once the adapter is set, so the register list
        // is filled for the first facility without a tap.
        facilitiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing first means a null selection leaves no registers from the previous
                // facility.
                cashRegistersOptions.clear();
                IdName facilityOption = (IdName) facilitiesSpinner.getSelectedItem();
                if(facilityOption == null) return;
                // Find facility by option Id
                Facility facility = null;
                // Linear search by id: for example, an option with id 7 picks the facility whose
                // id is 7, and if ids repeat, the last match is kept.
                for(Facility f: facilities){
                    if(f.getId() == facilityOption.getId())
                        facility = f;
                }
                // Fill Cash Registers depending on Facility
                for(CashRegister cashRegister : facility.getCashRegisters()){
                    cashRegistersOptions.add(new IdName(cashRegister.getId(), cashRegister.getName()));
                }
                // The list was changed in place, so the adapter must be told; otherwise the
                // spinner keeps showing the old entries.
                cashRegisterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Login Form
        final EditText userTxt = view.findViewById(R.id.login_user);
        final EditText passTxt = view.findViewById(R.id.login_password);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        final Button loginBtn = view.findViewById(R.id.login_submit);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides and the progress bar shows before validation, so each early
                // return below restores both.
                loginBtn.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                String user = userTxt.getText().toString();
                String pass = passTxt.getText().toString();

                // Get Selected Cash Register
                IdName selectedCashRegister = (IdName) cashRegistersSpinner.getSelectedItem();
                // Validate form
                if (user == null || user.isEmpty()) {
                    loginBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    TelsarelApp.getInstance().alert("Debe ingresar el usuario", getActivity());
                    return;
                }
                // A facility with no cash registers leaves nothing selected.
                if (selectedCashRegister == null) {
                    loginBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    TelsarelApp.getInstance().alert("Debe seleccionar una caja", getActivity());
                    return;
                }

                // The chosen register's IdName id is what the login request sends as the register
                // id.
                int posId = selectedCashRegister.getId();
                TelsarelApp.getInstance().
                        getAuthenticationService().
                        login(user, pass, posId, new BaseCallback<AuthenticationService.LoginRsDto>(getActivity()){

                            @Override
                            public void onSuccess(AuthenticationService.LoginRsDto loginRsDto) {
                                // After the server accepts the credentials, the response goes to
                                // TelsarelApp.onLogin, and the main activity starts only when that
                                // callback succeeds.
                                TelsarelApp.getInstance().onLogin(loginRsDto, new BaseCallback<Integer>(getActivity()) {

                                    @Override
                                    public void onSuccess(Integer result) {
                                        // Starts MainActivity from the application context, then
                                        // finishes the login activity so Back does not return to
                                        // it.
                                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String message, Throwable t) {
                                // Runs the base failure handling first, then restores the button
                                // and hides the progress bar so the user can try again.
                                super.onFailure(message,t);
                                loginBtn.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);

                            }
                        });

            }
        });

        return view;
    }
}
