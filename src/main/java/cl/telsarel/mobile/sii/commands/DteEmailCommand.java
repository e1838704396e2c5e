/*
 * Looks up a company's contact email. execute logs in, then ce_consulta_e posts the company's
 * number and check digit and scrapes the email from the returned HTML. The email is passed to the
 * callback, or null when the page has no match.
 */
package cl.telsarel.mobile.sii.commands;

import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DteEmailCommand extends BaseCommand {
  public DteEmailCommand(String alias) {
    super(alias);
  }

  public void execute(final Rut rutEmpresa, final AsyncCallback<String> callback) {
    login(new BaseCallback<Integer>(callback.getContext()) {
      @Override
      public void onSuccess(Integer result) {
        // Runs only after the session exists, so the query carries the login cookie.
        ce_consulta_e(rutEmpresa, callback);
      }
    });
  }

  public void ce_consulta_e(Rut rut, final AsyncCallback<String> callback) {
    SendPostRequest("https://palena.sii.cl/cvc_cgi/dte/ce_consulta_e",
      params("RUT_EMP", rut.getRut(),
        "DV_EMP", rut.getDv()),
      new BaseCallback<String>(callback.getContext()) {

        @Override
        public void onSuccess(String response) {
          // DOTALL lets .*? cross line breaks. Group 1 is the text after &nbsp; inside the next
          // font element following the label.
          Pattern pattern = Pattern.compile("Mail de contacto.*?<\\/font>.*?<font.*?>.*?&nbsp;(.*?)<\\/font>", Pattern.DOTALL);
          Matcher matcher = pattern.matcher(response);
          // A page without the label is still reported as success, with null, so callers must
          // check for null rather than wait for onFailure.
          if (matcher.find()) {
            String email = matcher.group(1);
            callback.onSuccess(email.trim());
          } else {
            callback.onSuccess(null);
          }

        }
      }
    );
  }
}
