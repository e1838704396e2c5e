/*
 * Shows a one-column list of guias fetched from the guias service and lets the user narrow it
 * through a filter panel held in the activity's end-side drawer. onCreateView builds the recycler,
 * then the filter panel, then calls refresh. That order matters because refresh reads the panel's
 * text fields and spinners through getSearchCriteria and closes the drawer found there. Each
 * refresh sends the current criteria and, on success, replaces the adapter's items with the
 * response. Tapping a row opens GuiaActivity and the count action opens CountActivity, both given
 * the guia id under the key "invoiceId".
 */
package cl.telsarel.mobile.ui.guias;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.activities.GuiaActivity;
import cl.telsarel.mobile.adapters.GuiasRecyclerAdapter;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.models.Facility;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.guias.ListGuiasRq;
import cl.telsarel.mobile.services.dtos.guias.ListGuiasRs;
import cl.telsarel.mobile.utilities.ItemOffsetDecoration;
import cl.telsarel.mobile.utilities.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

public class GuiasFragment extends Fragment implements GuiasRecyclerAdapter.IGuiasListener
{

    /**
     * Inflated root, kept so initRecycler can find the recycler after onCreateView assigns it.
     */
    View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GuiasRecyclerAdapter adapter;

    private EditText docNumTxt;
    private EditText fromTxt;
    private Spinner facilitiesSpinner;
    private Spinner destinationSpinner;
    private Spinner stateSpinner;
    private EditText toTxt;
    private View applyBtn;
    private View closeDrawerBtn;

    /**
     * Taken from the hosting activity rather than this fragment's layout, so all filter views are
     * looked up through it; it is set in initFilterPanel, and refresh uses it, so refresh cannot
     * run before that.
     */
    DrawerLayout drawer;

    /**
     * Holds the most recent date dialog; each tap on a date field replaces it with a new one.
     */
    private DatePickerDialog picker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.guias_layout, container, false);

        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The swipe gesture is off, so the indicator only shows while code drives it during a
        // request.
        this.swipeRefreshLayout.setEnabled(false);

        // Without this, onCreateOptionsMenu is not called and the filter button never appears.
        this.setHasOptionsMenu(true);
        ((MainActivity) this.getActivity()).setActionBarTitle("Guias");

        this.initRecycler();
        this.initFilterPanel();
        this.refresh();

        return this.view;
    }

    /**
     * Opens a date dialog prefilled from the text in txt, parsed with Utils.DATE_DD_MM_YYYY. If
     * the text does not parse, selectedDate keeps its initial value, so the dialog starts on
     * today. The chosen date is written back as zero-padded day and month with slashes, e.g. day 5
     * with month index 2 becomes "05/03/" followed by the year.
     */
    private void onDatePicker(final EditText txt) {
        // date picker dialog
        Date selectedDate = new Date();
        try {
            selectedDate = new SimpleDateFormat(Utils.DATE_DD_MM_YYYY).parse(txt.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(selectedDate);
        int day = cal1.get(Calendar.DAY_OF_MONTH);
        int month = cal1.get(Calendar.MONTH);
        int year = cal1.get(Calendar.YEAR);

        picker = new DatePickerDialog(this.getContext(), R.style.primaryDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String sDay = new Formatter().format("%02d", dayOfMonth).toString();
                        // DatePicker months are zero-based, so one is added: monthOfYear 2 gives
                        // "03".
                        String sMonth = new Formatter().format("%02d", monthOfYear+1).toString();
                        txt.setText(sDay + "/" + sMonth + "/" + year);
                    }
                }, year, month, day);
        picker.show();
    }

    /**
     * Closes the drawer, shows the indicator and requests the list built from the current filter
     * values. On success the adapter's own list is cleared and refilled in place, then the adapter
     * is notified. On failure only the indicator stops, and the rows already shown stay.
     */
    public void refresh() {
        this.drawer.closeDrawer(GravityCompat.END);
        this.swipeRefreshLayout.setRefreshing(true);
        TelsarelApp.getInstance().getGuiasService().list(this.getSearchCriteria(), new BaseCallback<ListGuiasRs>(this.getActivity()) {
            @Override
            public void onSuccess(ListGuiasRs rs) {
                swipeRefreshLayout.setRefreshing(false);
                ((GuiasRecyclerAdapter) recyclerView.getAdapter()).getItems().clear();
                ((GuiasRecyclerAdapter) recyclerView.getAdapter()).getItems().addAll(rs.guias);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public ListGuiasRq getSearchCriteria() {
        ListGuiasRq criteria = new ListGuiasRq();
        String from = Utils.convertToServerDate(fromTxt.getText().toString());
        String to = Utils.convertToServerDate(toTxt.getText().toString());
        String docNum = docNumTxt.getText().toString();
        if(from != null && !from.isEmpty() )  criteria.setFrom(from);
        if(to != null && !to.isEmpty() ) criteria.setTo(to);
        if(docNum != null && !docNum.isEmpty() ) criteria.setNumber(docNum);

        if(this.facilitiesSpinner.getSelectedItem() != null)  criteria.setOrigin(((IdName)this.facilitiesSpinner.getSelectedItem()).getId());
        if(this.destinationSpinner.getSelectedItem() != null)  criteria.setDestination(((IdName)this.destinationSpinner.getSelectedItem()).getId());
        if(this.stateSpinner.getSelectedItem() != null)  criteria.setTransferState(((IdName)this.stateSpinner.getSelectedItem()).getId());

        return criteria;
    }

    /**
     * Sets up a one-column grid with offset decoration and an item animator. The adapter is
     * created without items; refresh later fills the list returned by its getItems.
     */
    public void initRecycler() {
        this.recyclerView = view.findViewById(R.id.guias_recycler);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.item_offset));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new GuiasRecyclerAdapter(getActivity(), null, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Finds the filter views inside the activity's drawer and wires apply, which re-runs the
     * query, and close. It also seeds the date range and binds the three spinners. Both date
     * fields open the date dialog when tapped, so their text is always in the dialog's format.
     */
    public void initFilterPanel() {
        this.drawer = this.getActivity().findViewById(R.id.drawer_layout);
        this.docNumTxt = this.drawer.findViewById(R.id.editTextNumberDocument);

        this.closeDrawerBtn = this.drawer.findViewById(R.id.btnCloseFilter);
        this.fromTxt = this.drawer.findViewById(R.id.editTextDateFrom);
        this.toTxt = this.drawer.findViewById(R.id.editTextDateTo);

        this.applyBtn = this.drawer.findViewById(R.id.btn_apply);
        this.applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        this.closeDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.END);
            }
        });

        // "To" is today and "from" is two days earlier, so the first load spans three calendar
        // days. For example, if today is the 10th, from becomes the 8th.
        Calendar calendar = Calendar.getInstance();
        String toDate = Utils.formatDate(calendar.getTime(), Utils.DATE_DD_MM_YYYY);
        this.toTxt.setText(toDate);
        calendar.add(Calendar.DATE, -2);
        String fromDate = Utils.formatDate(calendar.getTime(),  Utils.DATE_DD_MM_YYYY);
        this.fromTxt.setText(fromDate);

        this.fromTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDatePicker(fromTxt);
            }
        });

        this.toTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDatePicker(toTxt);
            }
        });

        this.facilitiesSpinner = this.drawer.findViewById(R.id.facilitiesSpinner);
        this.destinationSpinner = this.drawer.findViewById(R.id.desinationSpinner);
        // Origin and destination get separate adapters built from the same filtered facility list.
        this.bindFacilitiesSpinner(this.facilitiesSpinner);
        this.bindFacilitiesSpinner(this.destinationSpinner);

        this.stateSpinner = this.drawer.findViewById(R.id.stateSpinner);
        List<IdName> states = new ArrayList<>();
        states.add(new IdName(0, "Todos"));
        states.add(new IdName(1, "Recibidos"));
        states.add(new IdName(2, "Aun no recibidos"));
        states.add(new IdName(3, "No facturados"));
        states.add(new IdName(4, "Facturados"));
        SpinnerAdapter stateAdapter = new SpinnerAdapter( this.getContext(), android.R.layout.simple_spinner_item, states );
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.stateSpinner.setAdapter(stateAdapter);
    }

    private void bindFacilitiesSpinner(Spinner spinner) {
        List<Facility> facilities = (List<Facility>) TelsarelApp.getInstance().getRegistry().get("facilities");
        List<IdName> items = new ArrayList<>();
        items.add(new IdName(0, "Todos"));
        for( Facility f: facilities ) {
            if(f.getType() == Facility.Store || f.getType() == Facility.Warehouse) items.add(new IdName(f.getId(), f.getName()));
        }
        SpinnerAdapter selectorAdapter = new SpinnerAdapter( this.getContext(), android.R.layout.simple_spinner_item, items );
        selectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(selectorAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so it holds only the entries from sale_list.
        menu.clear();
        inflater.inflate(R.menu.sale_list, menu);

        MenuItem item = menu.findItem(R.id.btnFilter);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the drawer from the end edge, the same side that refresh and the close
                // button close.
                drawer.openDrawer(GravityCompat.END);
                return true;
            }
        });
    }

    @Override
    public void onSelectDetail(ListGuiasRs.Guia guia) {
        Intent intent = new Intent(getContext(), GuiaActivity.class);
        intent.putExtra("invoiceId", guia.id);
        startActivity(intent);
    }

    @Override
    public void onPrint(ListGuiasRs.Guia guia) {

    }

    @Override
    public void onDelete(ListGuiasRs.Guia guia) {

    }

    @Override
    public void onCount(ListGuiasRs.Guia guia) {
        Intent intent = new Intent(getActivity(), CountActivity.class);
        intent.putExtra("invoiceId", guia.id);
        this.startActivityForResult(intent, 108);
    }
}
