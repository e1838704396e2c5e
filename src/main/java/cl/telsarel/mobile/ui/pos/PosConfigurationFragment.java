/*
 * Lets the user view and change the point-of-sale settings: cash register state, document type,
 * sale channel and salesperson. onCreateView fills the labels from the SaleSettings held by
 * TelsarelApp. It wires each row to a single-choice dialog, and a pick updates the label and is
 * passed to the IPos of MainActivity. The cash register switch opens CashRegisterActivity with
 * request code 105; onActivityResult and onResume set the switch back to the register's actual
 * state. A returned shift id prints that shift's closure report. getPosition turns the current
 * setting into the index preselected in each dialog.
 */
package cl.telsarel.mobile.ui.pos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.CashRegisterActivity;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.SaleSettings;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;
import cl.telsarel.mobile.utilities.HtmlPrint;

import java.util.ArrayList;
import java.util.List;

public class PosConfigurationFragment extends Fragment {
    private View view;

    /**
     * A field so that onActivityResult and onResume can reset it after the register activity
     * returns.
     */
    SwitchCompat cashRegisterSwitch;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    private SaleSettings getSaleSettings(){
        return TelsarelApp.getInstance().getSaleSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pos_settings, container, false);
        setHasOptionsMenu(true);

        cashRegisterSwitch = view.findViewById(R.id.pos_cashregister_state);
        cashRegisterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CashRegisterActivity.class);

                // 105 is the request code onActivityResult checks to recognise this result.
                startActivityForResult(intent, 105);
            }
        });

        // A tap toggles the switch on screen, but its state is always reset to whether the cash
        // register is open, not to what was tapped.
        cashRegisterSwitch.setChecked(TelsarelApp.getInstance().getContext().getCashRegister().isOpen());

        TextView docType = view.findViewById(R.id.pos_document_type);
        // Settings with no document or sale type show none until one is picked.
        docType.setText(getSaleSettings().getDocumentType() != null ? getSaleSettings().getDocumentType().getName() : "");

        TextView saleType = view.findViewById(R.id.pos_sale_type);
        saleType.setText(getSaleSettings().getSaleType() != null ? getSaleSettings().getSaleType().getName() : "");

        TextView user = view.findViewById(R.id.pos_config_user);
        // Assumes the settings always hold a sale user; a null user would throw here.
        user.setText(getSaleSettings().getSaleUser().getUsername());

        LinearLayout docTypeLyt = view.findViewById(R.id.lyt_doc_type);
        final TextView docTypeTxt = docTypeLyt.findViewById(R.id.pos_document_type);
        // The listener is attached only when invoicing is allowed. The flag is checked again
        // inside, so a change after the view was built still blocks the dialog.
        if (TelsarelApp.getInstance().getContext().isCanInvoice()) {
            docTypeLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelsarelApp.getInstance().getContext().isCanInvoice()){
                        return;
                    }

                    final List<DocumentType> types = TelsarelApp.getInstance().getDocumentTypes();
                    final String[] docTypes = getDocTypes();

                    // Falls back to 0 when the current name is not in the list or there is none, so
                    // the first entry is preselected.
                    int position = getPosition(docTypes, getSaleSettings().getDocumentType() != null ? getSaleSettings().getDocumentType().getName() : null);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    List<String> users = getUsers();
                    alertDialog.setTitle("Tipo de documento");
                    alertDialog.setSingleChoiceItems(docTypes, position, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            docTypeTxt.setText(docTypes[which]);
                            // The index which lines up with types because getDocTypes builds its
                            // names from the same list in the same order.
                            getPos().setDocumentType(types.get(which));
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        final LinearLayout saleTypesLyt = view.findViewById(R.id.lyt_sale_type);
        saleTypesLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                String[] saleTypes = getSaleTypes();
                int position = getPosition(saleTypes, getSaleSettings().getSaleType() != null ? getSaleSettings().getSaleType().getName() : null);

                alertDialog.setTitle("Canal de venta");
                alertDialog.setSingleChoiceItems(saleTypes, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloaded inside the callback; the index matches because getSaleTypes
                        // lists descriptions from this list in the same order.
                        List<SaleType> saleTypes = TelsarelApp.getInstance().getSaleTypes();

                        TextView saleType = saleTypesLyt.findViewById(R.id.pos_sale_type);
                        saleType.setText(saleTypes.get(which).getDescription());
                        getPos().setSaleType(saleTypes.get(which));


                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        final LinearLayout salePersonLyt = view.findViewById(R.id.lyt_salesperson);
        salePersonLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                final List<String> users = getUsers();
                String[] usersArr = users.toArray(new String[users.size()]);
                // Preselects the current salesperson, or the first entry if that username is not
                // listed.
                int position = getPosition(usersArr, getSaleSettings().getSaleUser().getUsername());

                alertDialog.setTitle("Vendedor");
                alertDialog.setSingleChoiceItems(usersArr, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView user = salePersonLyt.findViewById(R.id.pos_config_user);
                        user.setText(users.get(which));
                        // Stores the User that findUserByUsername returns for the picked username,
                        // not the string.
                        getPos().setSaleUser(TelsarelApp.getInstance().findUserByUsername(users.get(which)));
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        return view;
    }

    public void onClickLayout(View v){
        v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is ignored.
        boolean status = resultCode == Activity.RESULT_OK;
        if (!status) return;

        if (requestCode == 105){
            // Refreshed first, so the switch is updated even when no report is printed.
            cashRegisterSwitch.setChecked(TelsarelApp.getInstance().getContext().getCashRegister().isOpen());
            String id = data.getStringExtra("shiftId");
            // A missing or empty "shiftId" extra means nothing is printed.
            if (id == null || id.isEmpty())
                return;

            // Print the closure report of the shift that was just closed
            HtmlPrint print = new HtmlPrint(getActivity());
            // For shift id 42 the URL is the domain base URL followed by
            // "/CashRegister/PrintClosure.rails?cashRegisterShiftId=42".
            print.print(TelsarelApp.getInstance().getDomain().getBaseUrl() + "/CashRegister/PrintClosure.rails?cashRegisterShiftId=" + id, null);

            return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the switch in line with the register each time the screen returns to the
        // foreground.
        cashRegisterSwitch.setChecked(TelsarelApp.getInstance().getContext().getCashRegister().isOpen());
    }

    /**
     * Returns the last index whose entry equals type, or 0 when none does or type is null; for
     * ["A","B"], "B" gives 1 and "C" gives 0. Entries must be non-null, because equals is called
     * on them.
     */
    private int getPosition(String[] data, String type){
        int position = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(type))
                position = i;
        }

        return position;
    }

    /**
     * Names are listed in the order getDocumentTypes returns, so a dialog index also indexes that
     * list.
     */
    private String[] getDocTypes(){
        List<DocumentType> docTypes = TelsarelApp.getInstance().getDocumentTypes();
        List<String> docStrings = new ArrayList<>();

        for (DocumentType type: docTypes
        ) {
            docStrings.add(type.getName());
        }

        return docStrings.toArray(new String[docStrings.size()]);
    }

    public IPos getPos(){
        MainActivity activity = (MainActivity) getActivity();
        return activity.getPos();
    }

    private String[] getSaleTypes(){
        List<SaleType> sources = TelsarelApp.getInstance().getSaleTypes();
        List<String> saleStrings = new ArrayList<>();

        for (SaleType saleType: sources
        ) {
            saleStrings.add(saleType.getDescription());
        }

        return saleStrings.toArray(new String[saleStrings.size()]);
    }

    private List<String> getUsers(){
        // The "users" registry entry is cast to List<User> without a check; an element of another
        // type fails only when the loop reads it.
        List<User> users = (List<User>) (List) TelsarelApp.getInstance().getRegistry().get("users");
        List<String> aliases = new ArrayList<>();

        for (User user:
             users) {
            aliases.add(user.getUsername());
        }

        return aliases;
    }
}
