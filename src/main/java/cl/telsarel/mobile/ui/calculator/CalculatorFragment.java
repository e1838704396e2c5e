/*
 * Runs the quick-sale calculator screen: keypad buttons forward presses to a CalculatorImpl, which
 * writes the expression and value back through setFormula and setValue. The displayed result,
 * truncated to a whole number by getTotal, becomes the single line of a Boleta sale built by
 * getSale. That line's Afecto or Exento flag comes from a spinner whose choice is persisted in the
 * shared SaleSettings. The print button either opens the payment-type screen or calls doSale
 * directly, which posts the sale and, on success, prints the returned invoice. Printer callbacks
 * restore the print button and progress bar, and a successful print resets the calculator.
 */
package cl.telsarel.mobile.ui.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.adapters.SpinnerAdapter;
import cl.telsarel.mobile.listeners.PrinterListener;
import cl.telsarel.mobile.models.DocumentType;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Party;
import cl.telsarel.mobile.models.Payment;
import cl.telsarel.mobile.models.PaymentTerm;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.models.ReturnItem;
import cl.telsarel.mobile.models.Sale;
import cl.telsarel.mobile.models.SaleSettings;
import cl.telsarel.mobile.models.SaleType;
import cl.telsarel.mobile.models.User;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.pos.Invoice;
import cl.telsarel.mobile.ui.dialogs.ErrorDialogPrinter;
import cl.telsarel.mobile.ui.pos.IPos;
import cl.telsarel.mobile.ui.pos.PosFragmentDirections;
import cl.telsarel.mobile.utilities.HtmlPrint;
import cl.telsarel.mobile.utilities.ReceiptFactory;
import cl.telsarel.mobile.utilities.calculator.Calculator;
import cl.telsarel.mobile.utilities.calculator.CalculatorImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CalculatorFragment extends Fragment implements Calculator, PrinterListener, IPos {
    /**
     * Inflated once and kept across onCreateView calls, so binding and listener setup run only the
     * first time.
     */
    View view;
    Button btn_plus, btn_minus, btn_multiply, btn_divide, btn_percent, btn_power;
    /**
     * Replaced on every onCreateView; listeners read this field at click time, so they always
     * reach the newest instance.
     */
    CalculatorImpl calc;
    private int storedTextColor = 0; // For storing the text color
    /**
     * Never changed in this class, so checkHaptic gives feedback on every call.
     */
    private boolean vibrateOnButtonPress = true;
    Button btn_negative, btn_reset, btn_decimal, btn_parenthesis, btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_root;
    /**
     * Holds the decimal key and digits 0 to 9; all share one listener that passes the pressed
     * button's id to numpadClicked.
     */
    ArrayList<Button> btns_number = new ArrayList<>();
    TextView formula;
    TextView result;
    Button btn_equals;
    ImageView img_del;
    Button btn_print;
    ProgressBar progressBar;
    Button btn_close;
    ImageView img_other_operations;
    Spinner spinnerWithTax;
    /**
     * Built lazily by getSale and set to null after a successful addSale, so payments added before
     * a sale stay on it until then.
     */
    Sale sale;
    FrameLayout containerModalPrint;
    /**
     * Null until the first successful sale; retryPrint and printPdf both read its invoice.
     */
    Invoice lastInvoice;

    public CalculatorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A returning fragment keeps its old view, so views are found and listeners attached only
        // once, and the demo title is also set only on first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.calculator_fragment, container, false);
            bind();
            bindToolBar();
            setUpListener();
            setHasOptionsMenu(true);

            if (TelsarelApp.getInstance().isDemo()) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Demo");
            }
        }

        ((MainActivity) getActivity()).setPos(this);

        // Runs on every call, like the setPos call before it that hands this fragment to the
        // activity as its IPos; the impl gets this fragment as its Calculator so it can call
        // setValue and setFormula.
        calc = new CalculatorImpl(this, getContext());

        return view;
    }

    private void bind() {
        btn_plus = view.findViewById(R.id.btn_plus);
        btn_minus = view.findViewById(R.id.btn_minus);
        btn_multiply = view.findViewById(R.id.btn_multiply);
        btn_divide = view.findViewById(R.id.btn_divide);
        btn_percent = view.findViewById(R.id.btn_percent);
        btn_power = view.findViewById(R.id.btn_power);
        btn_root = view.findViewById(R.id.btn_root);
        btn_negative = view.findViewById(R.id.btn_negative);
        btn_reset = view.findViewById(R.id.btn_reset);
        btn_decimal = view.findViewById(R.id.btn_decimal);
        btn_parenthesis = view.findViewById(R.id.btn_parenthesis);
        // The decimal key is handled as a number key, not as an operation.
        btns_number.add(btn_decimal);
        btns_number.add(btn_0 = view.findViewById(R.id.btn_0));
        btns_number.add(btn_1 = view.findViewById(R.id.btn_1));
        btns_number.add(btn_2 = view.findViewById(R.id.btn_2));
        btns_number.add(btn_3 = view.findViewById(R.id.btn_3));
        btns_number.add(btn_4 = view.findViewById(R.id.btn_4));
        btns_number.add(btn_5 = view.findViewById(R.id.btn_5));
        btns_number.add(btn_6 = view.findViewById(R.id.btn_6));
        btns_number.add(btn_7 = view.findViewById(R.id.btn_7));
        btns_number.add(btn_8 = view.findViewById(R.id.btn_8));
        btns_number.add(btn_9 = view.findViewById(R.id.btn_9));
        formula = view.findViewById(R.id.formula);
        result = view.findViewById(R.id.result);
        btn_equals = view.findViewById(R.id.btn_equals);
        btn_print = view.findViewById(R.id.btn_print);
        progressBar = view.findViewById(R.id.progress_bar);
        btn_close = view.findViewById(R.id.btn_close);
        img_del = view.findViewById(R.id.img_del);
        img_other_operations = view.findViewById(R.id.img_other_operations);
        containerModalPrint = view.findViewById(R.id.containerModalPrint);
        bindSpinnerWithTax();
    }

    // static definition, 1 object forever.
    private static final IdName Afecto = new IdName(0, "Afecto");
    /**
     * Each id equals the item's spinner position, 0 for Afecto and 1 for Exento, which getSale and
     * the selection listener rely on.
     */
    private static final IdName Exento = new IdName(1, "Exento");

    private void bindSpinnerWithTax() {
        spinnerWithTax = view.findViewById(R.id.spinnerWithTax);
        List<IdName> itemList = new ArrayList<>();
        itemList.add(Afecto);
        itemList.add(Exento);
        SpinnerAdapter spinnerAdapterWithTax = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, itemList);
        spinnerAdapterWithTax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWithTax.setAdapter(spinnerAdapterWithTax);
        // A selection is saved to settings at once, so the choice survives leaving the screen;
        // position 1 stores true.
        spinnerWithTax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSaleSettings().setBoletaRapidaExento(position == 1);
                TelsarelApp.getInstance().saveSaleSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before the stored choice is applied, so any callback from
        // setSelection saves back the value just read.
        boolean is_exento = getSaleSettings().isBoletaRapidaExento();
        if (is_exento) {
            spinnerWithTax.setSelection(1);
        } else {
            spinnerWithTax.setSelection(0);
        }
    }

    private void setUpListener() {
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("plus");
                checkHaptic(view);
            }
        });

        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("minus");
                checkHaptic(view);

            }
        });

        btn_multiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("multiply");
                checkHaptic(view);

            }
        });

        btn_divide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("divide");
                checkHaptic(view);

            }
        });

        btn_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("percent");
                checkHaptic(view);

            }
        });

        btn_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("power");
                checkHaptic(view);

            }
        });

        btn_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("root");
                checkHaptic(view);

            }
        });

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleOperation("negative");
                checkHaptic(view);

            }
        });

        for (Button btn : btns_number) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calc.numpadClicked(view.getId());
                    checkHaptic(view);
                }
            });
        }

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleReset();
                checkHaptic(view);

            }
        });

        btn_reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                calc.handleOperation("root");
                checkHaptic(view);
                return true;

            }
        });

        formula.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyToClipboard(false);
                return true;
            }
        });

        result.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyToClipboard(true);
                return true;

            }
        });

        btn_equals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleEquals();
                checkHaptic(view);

            }
        });


        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With askForPayment on, the payment-type screen is opened with isMultiPayment
                    // set to "0" instead of sending the sale here. Any throwable, such as a
                    // NumberFormatException from getTotal on non-numeric result text, is only
                    // printed.
                    if (TelsarelApp.getInstance().getSaleSettings().isAskForPayment()){
                        CalculatorFragmentDirections.ActionNavCalculatorToPaymentsTypeFragment fragment = CalculatorFragmentDirections.actionNavCalculatorToPaymentsTypeFragment("0");
                        NavHostFragment.findNavController(CalculatorFragment.this).navigate(fragment);
                    }else{
                        doSale();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });


        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleClear();
            }
        });

        img_other_operations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Percent visibility decides the state: when it is gone, percent and parenthesis
                // appear and root and power hide; pressing again swaps them back.
                if (btn_percent.getVisibility() == View.GONE) {
                    btn_percent.setVisibility(View.VISIBLE);
                    btn_parenthesis.setVisibility(View.VISIBLE);
                    btn_root.setVisibility(View.GONE);
                    btn_power.setVisibility(View.GONE);
                } else {
                    btn_percent.setVisibility(View.GONE);
                    btn_parenthesis.setVisibility(View.GONE);
                    btn_root.setVisibility(View.VISIBLE);
                    btn_power.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_parenthesis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calc.handleParenthesis();
                checkHaptic(view);
            }
        });
    }

    private void closeFragment() {
        getActivity().onBackPressed();
    }

    /**
     * The same Sale object is reused on every call until a sale succeeds, and its header fields
     * are overwritten each time. getTotal throws if the result text is not a number.
     */
    @Override
    public Sale getSale() {
        double total = getTotal();

        if (sale == null) {
            sale = new Sale();
        }

        // Both ids take the facility id.
        sale.setCashRegisterId(TelsarelApp.getInstance().getContext().getFacility().getId());
        sale.setFacilityId(TelsarelApp.getInstance().getContext().getFacility().getId());
        sale.setDocumentType(DocumentType.Boleta.getIdName());

        sale.setSaleTypeId(SaleType.Store);
        sale.setUser(getSaleSettings().getSaleUser().getUsername());
        sale.setPaymentTermId(PaymentTerm.PagoAlContado);
        // The selected item's id, not the spinner position, sets the line's last argument, which
        // is true for Afecto (id 0).
        IdName exento = (IdName) spinnerWithTax.getSelectedItem();

        // Clearing first keeps a single line even though the same Sale is rebuilt on every call,
        // for example from addPayment and setPayments.
        sale.getItems().clear();
        sale.addLine("Boleta rápida", 1, total, exento.getId() == 0);

        return sale;
    }

    private SaleSettings getSaleSettings(){
        return TelsarelApp.getInstance().getSaleSettings();
    }

    private void checkHaptic(View view) {
        if (vibrateOnButtonPress) {
            // Provide haptic feedback
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * The clip is set even when the text is empty; the return value only reports whether there was
     * text.
     */
    private boolean copyToClipboard(boolean isResult) {

        String formula = String.valueOf(this.formula.getText());

        String result = String.valueOf(this.result.getText());

        // Choose which value to copy based on the isResult parameter
        String textToCopy = isResult ? result : formula;
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(isResult ? "result" : "formula", textToCopy));

        // Tells whether there is text to copy
        return !textToCopy.isEmpty();
    }

    private void onDoPay() {
        PosFragmentDirections.ActionNavPosToPaymentsFragment fragment = PosFragmentDirections.actionNavPosToPaymentsFragment("0");
        NavHostFragment.findNavController(this).navigate(fragment);
    }

    /**
     * Called back by the calculator impl; the context argument is not used here.
     */
    @Override
    public void setValue(String value, Context context) {
        this.result.setText(value);
    }

    /**
     * The value reaches the impl as its string form, for example 12 becomes "12.0", and the last
     * key is recorded as a digit.
     */
    @Override
    public void setValueDouble(double value) {
        this.calc.setValue(String.valueOf(value));
        this.calc.setLastKey("digit");
    }

    @Override
    public void setFormula(String value, Context context) {
        this.formula.setText(value);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items already in the menu so only the settings_menu items show.
        menu.clear();
        inflater.inflate(R.menu.settings_menu, menu);
    }

    private void bindToolBar() {

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_setting) {
                    NavDirections action = CalculatorFragmentDirections.actionNavCalculatorToCalculatorSettingsFragment();
                    NavHostFragment.findNavController(CalculatorFragment.this).navigate(action);
                }
                // Returning false, even for the settings item, reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * The dialog receives this fragment; the print button and progress bar are restored so the
     * screen is usable again.
     */
    @Override
    public void onPrinterBluetoothError(String message) {
        new ErrorDialogPrinter(this).showDialog(getContext(), message);
        btn_print.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void printPdf() {
        // Prints the server document for lastInvoice, then calls printSuccess at once without
        // waiting for the print job, which resets the calculator.
        new HtmlPrint(getActivity()).print(TelsarelApp.getInstance().getDomain().getBaseUrl() +  "/InventoryJSON/PrintDocument.rails?pageType=1&id=" + lastInvoice.invoiceId, null);
        printSuccess();
    }

    @Override
    public void retryPrint() {
        // Reprints lastInvoice through the printer service and hides the print button while it
        // runs, as doSale does.
        ReceiptFactory.getPrintService(getContext(), getActivity(), this).printInvoice(lastInvoice);
        btn_print.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void printSuccess() {
        btn_print.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Resetting clears the displayed total, so the next sale needs a new amount.
        calc.handleReset();
    }

    private void showPrintViewxxx() throws IOException {
    }

    @Override
    public double getTotal() {
        // Commas are stripped, the text parsed as a double and cast to int, dropping decimals:
        // "1,234.56" gives 1234.0. Empty or non-numeric text throws NumberFormatException.
        return (int) Double.valueOf(result.getText().toString().replace(",", "")).doubleValue();
    }

    /**
     * Goes through getSale, so the total is reread and the line rebuilt before the payments are
     * set.
     */
    @Override
    public void setPayments(List<Payment> payments) {
        getSale().setPayments(payments);
    }

    @Override
    public void doSale() {
        // Totals under 1 also stop here because of truncation: "0.5" reads as 0, so nothing is
        // sent and the button stays visible.
        if (getTotal() <= 0) {
            return;
        }
        // The print button stays hidden until printSuccess, onPrinterBluetoothError or a failed
        // request shows it again.
        btn_print.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Sale sale = getSale();
        // Inside the callback, this names the callback, so the fragment is captured here to serve
        // as the printer listener.
        CalculatorFragment printListener = this;
        TelsarelApp.getInstance().getPosService().addSale(sale, new BaseCallback<Invoice>(getActivity()) {
            @Override
            public void onSuccess(Invoice data) {
                // Kept so retryPrint and printPdf can reprint it if printing fails.
                CalculatorFragment.this.lastInvoice = data;
                // The next sale starts with no payments.
                CalculatorFragment.this.sale = null;
                ReceiptFactory.getPrintService(getContext(), CalculatorFragment.this.getActivity(), printListener).printInvoice(data);
            }

            @Override
            public void onFailure(String message, Throwable error) {
                super.onFailure(message, error);
                // The print button comes back so the sale can be sent again.
                btn_print.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * IPos members this screen does not use; they do nothing, and getSaleType returns null.
     */
    @Override
    public void setDocumentType(DocumentType documentType) {
    }

    @Override
    public void setSaleType(SaleType saleType) {
    }

    @Override
    public IdName getSaleType() {
        return null;
    }

    @Override
    public void setSaleUser(User user) {

    }

    @Override
    public void setClient(Party client) {

    }

    @Override
    public void addProductItem(ProductItem productItem) {

    }

    /**
     * Goes through getSale, which rereads the total and throws if the result text is not a number;
     * the payment stays on the reused Sale until a sale succeeds.
     */
    @Override
    public void addPayment(Payment payment) {
        getSale().addPayment(payment);
    }

    @Override
    public void returnItems(int invoiceId, List<ReturnItem> returnItems) {

    }
}
