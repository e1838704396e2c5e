/*
 * Builds a settings screen that shows the receipt type, the admin host without its scheme, the
 * license plan name and the app version. Picking a receipt type from a single-choice dialog saves
 * it to the app-wide sale settings at once. Tapping the switch starts enrolment: the user picks a
 * private key alias from the system KeyChain, EnrolaUsuarioCommand runs with it, and only on
 * success is the activation process started on the service. When activation starts, status 1 and
 * the alias are stored and saved. Throughout the flow, setOnLoading swaps the progress bar and the
 * switch, and the options menu is emptied for this screen.
 */
package cl.telsarel.mobile.ui.settings;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.models.SaleSettings;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.sii.commands.EnrolaUsuarioCommand;
import cl.telsarel.mobile.utilities.ReceiptFactory;

import java.util.List;

public class SettingsFragment extends Fragment {


    /**
     * Assigned in onCreateView and used later by the enrolment callbacks, so they must be bound
     * before onEnable runs.
     */
    ProgressBar progressBar;
    SwitchCompat enableSiiSwitch;
    TextView siiStatus;

    /**
     * Reads the app-wide settings on each call, so a change made through them is seen at once.
     */
    private SaleSettings getSaleSettings() {
        return TelsarelApp.getInstance().getSaleSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);

        setHasOptionsMenu(true);

        progressBar = root.findViewById(R.id.progress_bar);
        siiStatus = root.findViewById(R.id.sii_status_txt);
        enableSiiSwitch = root.findViewById(R.id.enable_sii_switch);
        // A click starts enrolment. The switch's checked state is never read.
        enableSiiSwitch.setOnClickListener(v -> onEnable());

        final LinearLayout receiptType = root.findViewById(R.id.lyt_receipt_type);
        final TextView receptTypeTxt = root.findViewById(R.id.receipt_type_txt);

        // Requires a receipt type to be set already; its name is read directly.
        receptTypeTxt.setText(getSaleSettings().getReceiptType().getName());

        TextView domainUrlTxt = root.findViewById(R.id.domain_url_txt);

        String hostName = TelsarelApp.getInstance().getDomain().getAdminHostName();
        if (hostName.startsWith("http")) {
            hostName = hostName.replace("https://", "").replace("http://", "");
        }

        domainUrlTxt.setText(hostName);

        TextView planTxt = root.findViewById(R.id.plan_txt);

        planTxt.setText(TelsarelApp.getInstance().getDomain().getLicense().getName());


        // If the package lookup throws, this initial value is what the version field shows.
        String versionName = "";
        try {
            versionName = getActivity().getBaseContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }


        TextView versionText = root.findViewById(R.id.version_txt);
        versionText.setText(versionName);

        receiptType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Fetched on every tap, so the dialog reflects the list at that moment.
                final List<IdName> receiptTypes = ReceiptFactory.getReceiptTypes();

                // Names are kept in the same order as receiptTypes, so the chosen index maps straight
                // back to its IdName.
                final String[] receiptTypeNames = new String[receiptTypes.size()];
                for (int i = 0; i < receiptTypes.size(); i++) {
                    receiptTypeNames[i] = receiptTypes.get(i).getName();
                }

                // Preselects the current type. If its name is not in the list, entry 0 is checked.
                int p = getPosition(receiptTypeNames, getSaleSettings().getReceiptType().getName());
                // Alert Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Tipo de recibo");
                // Set the alert dialog single choice items.
                builder.setSingleChoiceItems(receiptTypeNames, p, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update the text box value
                        receptTypeTxt.setText(receiptTypeNames[which]);
                        // The choice is stored and saved as soon as it is tapped, with no confirm
                        // step, then the dialog closes.
                        getSaleSettings().setReceiptType(receiptTypes.get(which));
                        TelsarelApp.getInstance().saveSaleSettings();
                        dialog.dismiss();
                    }
                });
                // Display the alert dialog
                builder.show();
            }
        });
        return root;
    }

    /**
     * Returns the last index whose name equals receiptType, or 0 when none does.
     */
    private int getPosition(String[] receiptTypeNames, String receiptType) {
        // For example, names {"A","B","A"} with "A" set index to 0 and then 2, and 2 is returned.
        int index = 0;
        for (int i = 0; i < receiptTypeNames.length; i++) {
            if (receiptTypeNames[i].equals(receiptType)) {
                index = i;
            }
        }
        return index;
    }

    public void onEnable() {
        // Loading is shown before the key picker opens, so the switch cannot be tapped again while
        // the flow runs.
        setOnLoading(true);
        // Offers RSA and DSA keys from any issuer, host and port. The chosen alias arrives in the
        // callback below.
        KeyChain.choosePrivateKeyAlias(this.getActivity(), new KeyChainAliasCallback() {
                    public void alias(final String alias) {
                        // A null alias comes when no key is chosen. The loading state is cleared
                        // before the dialog appears.
                        if (alias == null) {
                            // alias() runs on a binder thread, so the views are touched on the UI
                            // thread.
                            getActivity().runOnUiThread(() -> {
                                setOnLoading(false);
                                new android.app.AlertDialog.Builder(getActivity())
                                        .setTitle("Error")
                                        .setMessage("Usted no tiene un certificado registrado en su disposito. ¿Desea comprar un certificado?")
                                        .setNegativeButton(android.R.string.no, null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }

                                        })
                                        .setNegativeButton(android.R.string.no, null).show();
                            });
                            return;
                        }

                        // The company rut comes from the domain and is captured for the later
                        // activation call.
                        final Rut rutEmpresa = TelsarelApp.getInstance().getDomain().getRut();
                        //TODO pedir rut del usuario
                        final Rut rutUsuario = new Rut("11111111-1");

                        EnrolaUsuarioCommand emrolamiento = new EnrolaUsuarioCommand(alias);
                        // Only a successful enrolment goes on to the activation request. This
                        // callback has no failure override.
                        emrolamiento.execute(rutUsuario, rutEmpresa, new BaseCallback<Integer>(getActivity()) {
                            @Override
                            public void onSuccess(Integer responseCode) {
                                TelsarelApp.getInstance().getTelsarelService().beginActivationProcess(rutEmpresa, new BaseCallback<Integer>(getActivity()) {
                                    @Override
                                    public void onSuccess(Integer responseCode) {
                                        setOnLoading(false);
                                        // setOnLoading(false) made the switch visible, so it is
                                        // hidden again here. The net result is that the progress
                                        // bar and switch are gone and the status text shows
                                        // instead.
                                        progressBar.setVisibility(View.GONE);
                                        enableSiiSwitch.setVisibility(View.GONE);
                                        siiStatus.setVisibility(View.VISIBLE);
                                        siiStatus.setText("En proceso");
                                        // Status 1 and the chosen alias are stored together, then
                                        // saved through saveSaleSettings.
                                        TelsarelApp.getInstance().getSaleSettings().setActivationStatus(1);
                                        TelsarelApp.getInstance().getSaleSettings().setAlias(alias);
                                        TelsarelApp.getInstance().saveSaleSettings();
                                        new android.app.AlertDialog.Builder(getActivity())
                                                .setTitle("Proces de activación")
                                                .setMessage("El proceso de activación ha iniciado y su cuenta puede demorar algunas horas en activarse.")
                                                .setNegativeButton(android.R.string.ok, null).setIcon(R.drawable.ic_check_circle).show();

                                    }

                                    @Override
                                    public void onFailure(String message, Throwable t) {
                                        // The base failure handling runs first. Then loading is
                                        // cleared so the switch reappears for another try.
                                        super.onFailure(message, t);
                                        setOnLoading(false);
                                    }
                                });
                            }
                        });

                    }
                }, new String[]

                        {"RSA", "DSA"},

                null /* Any issuers. */,

                null /* Any host. */,

                -1 /* Any port. */,

                ""
        );

    }

    private void setOnLoading(boolean isLoading) {

        // Progress bar and switch are always in opposite visibility states.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        enableSiiSwitch.setVisibility(isLoading ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, including items added by other owners, so this
        // screen shows no options.
        menu.clear();
    }
}
