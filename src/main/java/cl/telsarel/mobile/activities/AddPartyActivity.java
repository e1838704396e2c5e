/*
 * Form for creating or editing a customer party, either a person or an organization. An edit loads
 * the party by the "partyId" extra, and a RUT search fills the form from SII data; both go through
 * setParty, which keeps the loaded object as currentParty. getParty writes the form back into that
 * same object, so fields the form does not show survive a save. The comuna field runs a debounced
 * search: each keystroke restarts a 300 ms Handler message, which queries GeoService and replaces
 * the adapter's data, and picking a suggestion sets the party's district directly. Submitting
 * saves the party and returns it as JSON with RESULT_OK.
 */
package cl.telsarel.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.adapters.ComunaSuggestAdapter;
import cl.telsarel.mobile.models.GeoBoundary;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.GeoService;
import cl.telsarel.mobile.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddPartyActivity extends AppCompatActivity {

    /**
     * This is the Message.what code that the debounce Handler acts on. Any other code is ignored.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * This is the quiet period in milliseconds after the last keystroke before a comuna search is
     * sent.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    private Handler handler;
    private ComunaSuggestAdapter adapter;

    private EditText rutTxt, emailTxt, nameTxt, phoneTxt, addressTxt, giroTxt;

    private AppCompatAutoCompleteTextView comunaAcTxt;
    private ToggleButton organizationBtn, personBtn;

    /**
     * This stays null until a party is loaded or getParty first runs, for example on submit or
     * when a comuna is picked. getParty creates it lazily.
     */
    private Party currentParty;
    /**
     * This starts as an empty list for the adapter. Search results later reach the adapter through
     * setData, not through this list.
     */
    private ArrayList<GeoBoundary> comunas = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_add_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rutTxt = findViewById(R.id.party_rut);
        emailTxt = findViewById(R.id.party_email);
        nameTxt = findViewById(R.id.party_name);
        phoneTxt = findViewById(R.id.party_phone);
        addressTxt = findViewById(R.id.party_address);

        giroTxt = findViewById(R.id.party_giro);
        personBtn = findViewById(R.id.party_person);
        organizationBtn = findViewById(R.id.party_company);
        // The two toggles act like a radio pair: checking or unchecking either one calls
        // setPartyType, which sets both. CompoundButton notifies only on a real change, so the
        // chain stops. For example, tapping Person while it is checked unchecks it, which picks
        // ORGANIZATION; Organization's listener then fires with true and calls
        // setPartyType("ORGANIZATION") again, which changes nothing more.
        personBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    setPartyType("PERSON");
                }else{
                    setPartyType("ORGANIZATION");
                }
            }
        });
        organizationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    setPartyType("ORGANIZATION");
                }else{
                    setPartyType("PERSON");
                }
            }
        });
        // The form starts as a person, so giro is hidden and the name hint is the personal one
        // until the type changes.
        setPartyType("PERSON");


        adapter = new ComunaSuggestAdapter(this, android.R.layout.simple_dropdown_item_1line, comunas);
        comunaAcTxt = findViewById(R.id.party_comuna);
        // The dropdown filters only from two characters, while the debounced search below runs for
        // any non-empty text.
        comunaAcTxt.setThreshold(2);
        comunaAcTxt.setAdapter(adapter);

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        final Button partyAddBtn = findViewById(R.id.party_add_btn);
        partyAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onSubmit(progressBar, partyAddBtn);
            }
        });

        // Debounced comuna search while typing
        handler = new Handler(new Handler.Callback() {

            // This runs on the main looper once typing has paused for AUTO_COMPLETE_DELAY. Empty
            // text sends no request and leaves the last suggestions in place.
            @Override public boolean handleMessage(Message msg) {
                if (msg.what == TRIGGER_AUTO_COMPLETE) {
                    if (!TextUtils.isEmpty(comunaAcTxt.getText())) {
                        String query = comunaAcTxt.getText().toString();
                        TelsarelApp.getInstance().getGeoService().SearchComunas(query, new BaseCallback<GeoService.SearchComunasRs>( AddPartyActivity.this) {
                            @Override public void onSuccess(GeoService.SearchComunasRs rs) {
                                List<String> comunaNames = new ArrayList<>();
                                for(GeoBoundary boundary : rs.getItems()){
                                    comunaNames.add(boundary.getName());
                                }
                                // The adapter receives GeoBoundary objects, not names, so
                                // onItemClick can get the whole boundary back with getItem.
                                adapter.setData(rs.getItems());
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
                return false;
            }
        });

        comunaAcTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
            }
        });

        comunaAcTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeoBoundary geo = adapter.getItem(position);
                // getParty also copies every form field into currentParty and creates it if
                // needed. The district is set only here or when a loaded party is applied.
                getParty().setDistrict(geo);
            }
        });

        comunaAcTxt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removing the pending message first means every keystroke cancels the earlier
                // search. Typing "Santi" quickly therefore sends one request, 300 ms after the
                // last letter.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override public void afterTextChanged(Editable editable) {

            }
        });

        rutTxt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // setText fires this watcher again. On that second pass the text already equals its
            // formatted form, so the early return ends the loop. The cursor is then moved to the
            // end, because setText would otherwise reset it.
            @Override public void afterTextChanged(Editable editable) {
                String rut = Utils.formatRUT(editable.toString());
                if(rutTxt.getText().toString().equals(rut)){
                    return;
                }
                rutTxt.setText(rut);
                rutTxt.setSelection(rutTxt.getText().length());
            }
        });

        ImageButton partySearchSiiBtn = findViewById(R.id.party_search_sii);
        partySearchSiiBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The text here has already been formatted by the watcher above before it is
                // parsed into a Rut.
                String rut = rutTxt.getText().toString();
                onSearchParty(rut);
            }
        });

        // A missing extra gives 0, so any id that is not positive opens an empty form for a new
        // party.
        int partyId = getIntent().getIntExtra("partyId",0);
        if(partyId > 0) {
            findParty(partyId);
        }


    }
    private void findParty(int partyId){
        TelsarelApp.getInstance().getPartyService().findParty(partyId, new BaseCallback<Party>( AddPartyActivity.this) {
            @Override public void onSuccess(Party rs) {
                setParty(rs);
            }
        });
    }

    /**
     * Any value other than "PERSON" is handled as an organization, which shows giro and uses the
     * business-name hint.
     */
    private void setPartyType(String partyType) {
        if (partyType.equals("PERSON")) {
            organizationBtn.setChecked(false);
            personBtn.setChecked(true);
            giroTxt.setVisibility(View.GONE);
            nameTxt.setHint(R.string.hint_name);
        }
        else {
            organizationBtn.setChecked(true);
            personBtn.setChecked(false);
            giroTxt.setVisibility(View.VISIBLE);
            nameTxt.setHint(R.string.hint_razonSocial);
        }
    }

    /**
     * The button stays hidden while the save is in flight, so it cannot be pressed twice. It comes
     * back only on failure, because success finishes the activity.
     */
    private void onSubmit(final ProgressBar progressBar, final Button partyAddBtn) {
        progressBar.setVisibility(View.VISIBLE);
        partyAddBtn.setVisibility(View.INVISIBLE);
        TelsarelApp.getInstance().getPartyService().saveParty(getParty(), new BaseCallback<Party>(AddPartyActivity.this) {
            @Override public void onSuccess(Party rs) {
                Intent data = new Intent();
                // The caller gets the saved party as it came back from the service, serialized
                // with toJson under "party".
                data.putExtra("party", rs.toJson());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override public void onFailure(String message, Throwable error) {
                progressBar.setVisibility(View.GONE);
                partyAddBtn.setVisibility(View.VISIBLE);
                // The parent is still called after the controls are restored, so BaseCallback's
                // own failure handling also runs.
                super.onFailure(message, error);
            }
        });
    }

    private void onSearchParty(String rut){
        Rut rutObj = new Rut(rut);
        TelsarelApp.getInstance().getPartyService().findDataFromSII(rutObj, new BaseCallback<Party>( AddPartyActivity.this) {
            @Override public void onSuccess(Party rs) {
                setParty(rs);
            }
        });
    }

    /**
     * The loaded party replaces currentParty. Setting rutTxt passes through the RUT formatting
     * watcher. The type toggle and giro are changed only when the party is an organization; a
     * district name is shown only if a district is present.
     */
    private void setParty(Party party) {
        this.currentParty = party;
        nameTxt.setText(party.getName());
        emailTxt.setText(party.getEmail());
        phoneTxt.setText(party.getPhone());
        rutTxt.setText(party.getRut());
        if(party.getDistrict() != null) {
            comunaAcTxt.setText(party.getDistrict().getName());
        }
        addressTxt.setText(party.getAddress());
        if (party.isOrganization()) {
            organizationBtn.setChecked(true);
            giroTxt.setText(party.getGiro());
        }
    }

    /**
     * Reuses the loaded party, so fields not taken from the form, such as district, are kept. Only
     * rut, name, email, phone, address and the chosen type are copied from the inputs, and the
     * giro too for an organization.
     */
    private Party getParty(){
        if(currentParty == null){
            currentParty = new Party();
        }
        if(rutTxt.getText() != null) {
            currentParty.setRut(rutTxt.getText().toString());
        }
        currentParty.setName(nameTxt.getText().toString());
        currentParty.setEmail(emailTxt.getText().toString());
        currentParty.setPhone(phoneTxt.getText().toString());
        currentParty.setAddress(addressTxt.getText().toString());
        // The type comes from the organization toggle alone, and isOrganization reads it straight
        // back. Giro is written only for an organization, so switching to person keeps any giro
        // already on the object.
        currentParty.setType(organizationBtn.isChecked() ? "ORGANIZATION" : "PERSON");
        if (currentParty.isOrganization()) {
            currentParty.setGiro(giroTxt.getText().toString());
        }

        return  currentParty;
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
