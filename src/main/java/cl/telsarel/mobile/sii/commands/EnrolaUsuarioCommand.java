/*
 * Registers a user under a company on the remote site. Registration takes three requests in a
 * fixed order: login, then eu_confirma_usuario, then eu_graba_usuario. The second request returns
 * a hidden form key that the third request must send back. The callback gets 0 when a new user is
 * recorded, or USUARIO_EXISTE when the site reports the user is already registered.
 */
package cl.telsarel.mobile.sii.commands;

import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnrolaUsuarioCommand extends BaseCommand  {
  /**
   * Result code for an already registered user, distinct from the 0 returned after a new
   * registration.
   */
  private static final Integer USUARIO_EXISTE = 100;

  public EnrolaUsuarioCommand(String alias) {
    super(alias);
  }

  public void execute(final Rut rutUsuario, final Rut rutEmpresa, final AsyncCallback<Integer> callback) {
    login(new BaseCallback<Integer>(callback.getContext()) {
      @Override
      public void onSuccess(Integer result) {
        eu_confirma_usuario(rutEmpresa, rutUsuario,
          new BaseCallback<String>(callback.getContext()) {
            @Override
            public void onSuccess(String key) {
              // eu_confirma_usuario signals an existing registration with a null key, so the save
              // request is skipped.
              if (key == null) {
                callback.onSuccess(USUARIO_EXISTE);
                return;
              } else {
                eu_graba_usuario(rutEmpresa, rutUsuario, key,
                  new BaseCallback<Integer>(callback.getContext()) {
                    @Override
                    public void onSuccess(Integer result) {
                      callback.onSuccess(0);
                    }
                  }
                );
              }
            }
          }
        );
      }
    });
  }

  private void eu_graba_usuario(Rut rutEmpresa, Rut rutUsuario, String key, final AsyncCallback<Integer> callback) {
    // Saves the user with the key from the confirmation page. Each permission flag is sent as "S"
    // and SUP_USU as "N".
    SendPostRequest("https://palena.sii.cl/cvc_cgi/dte/eu_graba_usuario",
      params(
        "RUT_USU", rutUsuario.getRut(),
        "DV_USU", rutUsuario.getDv(),
        "RUT", rutEmpresa.getRut(),
        "DV", rutEmpresa.getDv(),
        "key", key,
        "SUP_USU", "N",
        "OBTENER", "S",
        "ANULAR", "S",
        "FIRMAR", "S",
        "ENVIAR", "S",
        "CONSULTAR", "S",
        "TIPO", "INS",
        "GRABAR", "Grabar+Usuario"),
      new BaseCallback<String>(callback.getContext()) {
        @Override
        public void onSuccess(String response) {
          // Success is judged only by whether the expected page heading appears. Any other page
          // becomes a failure with a null throwable.
          if (!response.contains("INGRESO DE USUARIOS AUTORIZADOS")) {
            callback.onFailure("Unexpected result from SII", null);
            return;
          }
          callback.onSuccess(0);
        }
      });
  }

  private void eu_confirma_usuario(Rut rutEmpresa, Rut rutUsuario,
                                   final AsyncCallback<String> callback) {
    SendPostRequest("https://palena.sii.cl/cvc_cgi/dte/eu_confirma_usuario",
      params(
             "RUT_USU", rutUsuario.getRut(),
             "DV_USU", rutUsuario.getDv(),
             "OBTENER", "1",
             "ANULAR", "1",
             "FIRMAR", "1",
             "ENVIAR", "1",
             "CONSULTAR", "1",
             "RUT", rutEmpresa.getRut(),
             "DV", rutEmpresa.getDv(),
             "GRABAR", "Aceptar"),
      new BaseCallback<String>(callback.getContext()) {

        @Override
        public void onSuccess(String response) {
          // The already-registered message is checked first, because that page has no key to
          // extract.
          if (response.contains("El usuario ya se encuentra registrado")) {
            callback.onSuccess(null);
            return;
          }
          // Captures the value attribute of the hidden input named key, then trims it. If the
          // input is missing, the step fails instead of passing null on, since null already means
          // an existing user.
          Pattern pattern = Pattern.compile("input name=\"key\" type=\"hidden\" value=\"(.*?)\">", Pattern.DOTALL);
          Matcher matcher = pattern.matcher(response);
          if (matcher.find()) {
            String key = matcher.group(1);
            callback.onSuccess(key.trim());
          } else {
            callback.onFailure("Unexpected reply from SII", null);
          }
        }
      });
  }
}
