/*
 * Collects a check payment (bank, effective date, reference number and amount) and hands it to the
 * POS sale. The askAmount argument chooses the outcome: with "1" the check is only added to the
 * sale's payments, otherwise it replaces every existing payment and the sale is completed with
 * doSale. The bank dialog and the date picker fill selectedBank and datePicker, which getPayment
 * reads after the submit handler has checked both. After submitting, the fragment pops two
 * back-stack entries.
 */
package cl.telsarel.mobile.ui.pos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentMethod;
import cl.telsarel.mobile.ui.utils.Tools;
import cl.telsarel.mobile.utilities.Utils;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CheckPaymentFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so returning to the fragment reuses the same view and
     * listeners are installed only once.
     */
    private View view;
    private TextView refNumTxt, amountTxt;
    /**
     * True only when the askAmount argument is exactly "1".
     */
    private boolean askAmount;
    private IdName selectedBank;
    /**
     * Kept after the picker closes so getPayment can read the chosen day; null until the date
     * button is first pressed.
     */
    private DatePickerDialog datePicker;


    private IPos getPos() {
        return ((MainActivity)this.getActivity()).getPos();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.payment_check_layout, container, false);
            setHasOptionsMenu(true);
            initComponent();
        }

        return view;
    }

    private void initComponent() {


        // fromBundle throws IllegalArgumentException when askAmount is missing or null, so every
        // navigation to this screen must supply it.
        String ask = CheckPaymentFragmentArgs.fromBundle(getArguments()).getAskAmount();
        this.askAmount = ask != null && ask.equals("1");

        this.refNumTxt = view.findViewById(R.id.reference_number);
        this.amountTxt = view.findViewById(R.id.amount);

        view.findViewById(R.id.bt_exp_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDatePickerLight(v);
            }
        });

        view.findViewById(R.id.et_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBanksDialog(v);
            }
        });

        view.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bank, a date and a whole amount are needed; otherwise the check is refused
                // with a message and the screen stays open.
                if (getBank() == null || datePicker == null) {
                    TelsarelApp.getInstance().alert("Debe seleccionar el banco y la fecha del cheque.", getContext());
                    return;
                }
                Payment payment;
                try {
                    payment = getPayment();
                } catch (NumberFormatException e) {
                    TelsarelApp.getInstance().alert("Debe ingresar un monto válido.", getContext());
                    return;
                }
                if (! askAmount) {
                    // Without askAmount the check pays the whole sale: earlier payments are
                    // cleared, this one is added and the sale is performed.
                    getPos().getSale().getPayments().clear();
                    getPos().addPayment(payment);
                    getPos().doSale();
                } else {
                    // With askAmount the check only joins the other payments and no sale is
                    // started.
                    getPos().addPayment(payment);
                }

                Utils.hideSoftKeyboard(getActivity());
                // Two pops leave both this screen and the one before it.
                NavHostFragment.findNavController(CheckPaymentFragment.this).popBackStack();
                NavHostFragment.findNavController(CheckPaymentFragment.this).popBackStack();
            }
        });

    }

    /**
     * getAmount runs first, so a bad amount throws NumberFormatException before bank or date are
     * read.
     */
    private Payment getPayment() {
        Payment payment = new Payment();
        payment.setAmount(getAmount());
        payment.setPaymentMethodType(PaymentMethod.CHECK);
        payment.setReferenceNumber(getCheckNumber());
        // Needs a bank chosen and the date dialog opened (the submit button checks both);
        // selectedBank and datePicker stay null until then.
        payment.setBankId(getBank().getId());
        payment.setBankName(getBank().getName());

        // Builds midnight of the picked day in the default time zone; the month goes to
        // GregorianCalendar unchanged, just as onDateSet passes it to Calendar.MONTH.
        payment.setEffectiveDate(new GregorianCalendar(datePicker.getSelectedDay().getYear(), datePicker.getSelectedDay().getMonth(), datePicker.getSelectedDay().getDay()).getTime());
        return payment;
    }

    public double getAmount() {
        // Same rule as the line dialog: whole numbers only, otherwise NumberFormatException,
        // which the submit button turns into a message.
        return Long.parseLong(this.amountTxt.getText().toString());
    }

    /**
     * Null until a bank is chosen in the dialog.
     */
    public IdName getBank() {
        return this.selectedBank;
    }

    public String getCheckNumber() {
        return this.refNumTxt.getText().toString();
    }


    private void showBanksDialog(View v) {


        // Names are listed in the same order as banks, so the tapped index maps back to the
        // matching IdName.
        final List<IdName> banks = TelsarelApp.getInstance().getBanks();

        final ArrayList<CharSequence> array = new ArrayList<CharSequence>();

        for (IdName bank : banks) {
            array.add(bank.getName());
        }

        final View viewE = v;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("State");
        // -1 starts the dialog with no item checked.
        builder.setSingleChoiceItems(array.toArray(new String[array.size()]), -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditText) viewE).setText((String) array.get(which));

                        // Remembers the chosen bank for getPayment; the cast above needs the
                        // clicked view to be an EditText.
                        selectedBank = banks.get(which);
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    private void dialogDatePickerLight(final View v) {
        final Calendar cur_calender = Calendar.getInstance();
        // Each press creates a new picker that replaces the earlier one; its listener only writes
        // the formatted date into the field, while getPayment reads the day from the picker
        // itself.
        datePicker = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        ((EditText) v).setText(Tools.getFormattedDateShort(calendar.getTimeInMillis()));
                    }
                },
                cur_calender.get(Calendar.YEAR),
                cur_calender.get(Calendar.MONTH),
                cur_calender.get(Calendar.DAY_OF_MONTH)
        );
        //set dark light
        datePicker.setThemeDark(false);

        datePicker.setAccentColor(getResources().getColor(R.color.colorPrimary));
        //set future day
        datePicker.setMinDate(cur_calender);
        // Uses the activity's framework FragmentManager rather than the support one, which is the
        // type this picker's show method is called with here.
        datePicker.show(getActivity().getFragmentManager(), "Expiration Date");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears the menu so the activity's items do not appear on this screen.
        menu.clear();
    }
}
