/*
 * Collects a company RUT as a number field and a separate verifying-digit field, checks it, and
 * hands the resulting Rut to LoginActivity. AwesomeValidation runs the format checks first: the
 * number must be digits only, and the digit field must contain a non-whitespace character. Only
 * after that are the two strings joined and checked with Rut.isValid. An invalid result shows an
 * error dialog, and a valid one builds a Rut and passes it to LoginActivity.setCompanyRut.
 */
package cl.telsarel.mobile.ui.login;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.LoginActivity;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.ui.dialogs.ErrorDialog;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

public class RegisterCompanyFragment extends Fragment {
    View view;

    AwesomeValidation awesomeValidation;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.company_rut_layout, container, false);

        final EditText rut = view.findViewById(R.id.txt_rut);
        // A PasswordTransformationMethod whose transformation returns the source unchanged, so the
        // text is displayed exactly as typed.
        rut.setTransformationMethod(
                new PasswordTransformationMethod()
                {
                    @Override
                    public CharSequence getTransformation(CharSequence source, View view) {
                        return source;
                    }
                }
        );
        final EditText dv = view.findViewById(R.id.txt_dv);

        Button rutCont = view.findViewById(R.id.company_rut_continue_btn);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The digit field needs a non-whitespace character after any leading whitespace, so "K"
        // passes and "  " fails. The number field allows digits only, for example "76123456".
        awesomeValidation.addValidation(getActivity(), R.id.txt_dv, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.login_dv_invalid);
        awesomeValidation.addValidation(getActivity(), R.id.txt_rut, "[0-9]+", R.string.login_rut_invalid);

        rutCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(awesomeValidation.validate()) {
                    String rutNumber = rut.getText().toString();
                    String verifyingDigit = dv.getText().toString();
                    // Number and digit are joined with no separator, for example "76123456" and
                    // "K" give "76123456K", and that string is what Rut.isValid checks.
                    String fullRut = rutNumber + verifyingDigit;
                    boolean valid = Rut.isValid(fullRut);
                    if(!valid){
                        ErrorDialog errorDialog = new ErrorDialog();
                        errorDialog.showDialog(getActivity(), "Rut invalido");
                    }else {
                        // Only the first character of the digit field is used. Integer.parseInt
                        // throws for digit strings above 2147483647. The local rut shadows the
                        // EditText of the same name.
                        Rut rut = new Rut(Integer.parseInt(rutNumber), verifyingDigit.charAt(0));
                        //transition into another fragment, sending the rut info
                        ((LoginActivity) getActivity()).setCompanyRut(rut);
                    }
                }
            }
        });

        return view;
    }
}
