/*
 * Base for commands that talk to a remote site over HTTPS, presenting a client certificate taken
 * from the Android KeyChain. The constructor builds an SSL socket factory from that certificate.
 * getRequestQueue lazily wraps the factory in a Volley queue that every request of the instance
 * shares. Subclasses call login first, which resets the process-wide cookie store and opens a
 * session. Then, inside its success callback, they send form POSTs through SendPostRequest,
 * building the form fields with params.
 */
package cl.telsarel.mobile.sii.commands;

import android.security.KeyChain;
import android.util.Log;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.rpc.AsyncCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class BaseCommand {
  private RequestQueue mRequestQueue;
  protected final SSLSocketFactory socketFactory;

  /**
   * Loads the private key and certificate chain stored under the given alias. KeyChain lookups may
   * block, so this must not run on the main thread. Any failure, including a missing alias, is
   * rethrown as an AssertionError, which is an Error rather than an Exception.
   */
  public BaseCommand(String alias) {
    try {
      PrivateKey privateKey = KeyChain.getPrivateKey(TelsarelApp.getInstance(), alias);
      X509Certificate[] certificateChain = KeyChain.getCertificateChain(TelsarelApp.getInstance(), alias);

      final KeyStore keyStore = KeyStore.getInstance("PKCS12");
      // Loading with null input creates an empty in-memory key store; setKeyEntry would throw on a
      // store that was never loaded.
      keyStore.load(null, null);
      KeyFactory.getInstance(privateKey.getAlgorithm());
      keyStore.setKeyEntry(alias, privateKey,"1234".toCharArray(), certificateChain);

      final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore, null);

      final SSLContext sslContext = SSLContext.getInstance("TLS");
      // Only key managers are supplied, so the client presents the certificate while server trust
      // and randomness fall back to the platform defaults.
      sslContext.init(kmf.getKeyManagers(), null, null);

      socketFactory = sslContext.getSocketFactory();

    } catch (Exception err) {
      throw new AssertionError(err);
    }
  }

  /**
   * Returns the {@link com.android.volley.RequestQueue}, created on first use with the client certificate socket factory.
   */
  public RequestQueue getRequestQueue() {
    // The queue is built once per instance and reused, so every request of one command goes out
    // through the same client-certificate stack.
    if (mRequestQueue == null) {
      mRequestQueue = Volley.newRequestQueue(TelsarelApp.getInstance(),
        new HurlStack(null, socketFactory));
    }
    return mRequestQueue;
  }

  /**
   * Opens a session by requesting the consultation page. The callback receives 0 on any successful
   * response, regardless of its body, or the error when the request fails.
   */
  protected void login(final AsyncCallback<Integer> callback) {
    // Replaces the JVM-wide default cookie handler on each login, dropping cookies from earlier
    // sessions. HttpURLConnection, which HurlStack uses, stores the session cookie here and sends
    // it on the later POSTs.
    CookieHandler.setDefault(new CookieManager());
    StringRequest loginRequest = new StringRequest("https://palena.sii.cl/cvc_cgi/dte/ce_consulta_rut",
      new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          callback.onSuccess(0);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Log.e("ERROR", error.getMessage(),error);
          callback.onFailure(error.getMessage(), error);
        }
      });

    // Ten-second timeout, with Volley's default retry count and backoff multiplier.
    loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
      DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    getRequestQueue().add(loginRequest);
  }

  /**
   * Sends the map as a form-encoded POST body and passes the raw response body to the callback, or
   * the Volley error on failure. The session cookie comes from the shared cookie handler, so login
   * must have succeeded first.
   */
  protected void SendPostRequest(final String url, final Map<String, String> parametrs,
                              final AsyncCallback<String> callback) {
    StringRequest postReq = new StringRequest(
      Request.Method.POST, url,
      new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
          callback.onSuccess(response);
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          callback.onFailure(error.getMessage(), error);
        }
      }) {

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        headers.put("Referer", "www.vendor.example");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept-Language", "es-cl");
        // No Accept-Encoding: HttpURLConnection asks for gzip itself and then unzips the body.
        return headers;
      }

      @Override
      protected Map<String, String> getParams() {
        // Volley URL-encodes this map into the request body.
        return parametrs;
      }
    };
    // Zero retries: a timed-out POST is reported to the callback once instead of being sent again.
    postReq.setRetryPolicy(new DefaultRetryPolicy(10000,
      0,
      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    getRequestQueue().add(postReq);
  }

  /**
   * Turns alternating key/value arguments into a map. Each value is converted with string
   * concatenation, so null becomes "null". For example, params("A", 1, "B", null) gives A="1",
   * B="null". A repeated key keeps its last value. HashMap does not keep argument order.
   */
  protected Map<String, String> params(Object... params) {
    // An odd count means a key without a value.
    if (params.length % 2 != 0){
      throw new RuntimeException("newParamsMap debe ser llamado con llave/valor");
    }
    Map<String, String> result = new HashMap<String, String>();
    for (int index = 0; index < params.length; index+=2) {
      Object key = params[index];
      Object value = params[index+1];
      if (!(key instanceof String)){
        throw new RuntimeException("Key should be string");
      }
      result.put((String)key, value + "");
    }
    return result;
  }
}
