/*
 * Base for typed callbacks. It captures the result class from the subclass's generic argument and
 * turns a Volley error into a readable message. On failure it dismisses an optional progress
 * dialog, builds a message from the throwable, logs it with the stack trace and shows it through
 * the app's alert. Subclasses supply onSuccess.
 */
package cl.telsarel.mobile.rpc;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import cl.telsarel.mobile.activities.TelsarelApp;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class BaseCallback<T> implements AsyncCallback<T> {
	private Class<T> type;
	Context context;
	ProgressDialog dialog;

	/**
	 * The type is read from the generic superclass of the direct subclass. An anonymous subclass
	 * such as new BaseCallback<Invoice>(ctx){...} yields Invoice.class. If the direct superclass
	 * is not a parameterized BaseCallback with a concrete class argument, the casts throw
	 * ClassCastException during construction.
	 */
	public BaseCallback(Context context){
		this.context = context;
		type =  (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public BaseCallback(Context context, ProgressDialog dialog){
		this.context = context;
		this.dialog = dialog;
		type =  (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}


	@Override
	public Class<T> getType() {
		return type;
	}

	public Context getContext(){
		return this.context;
	}

	/**
	 * The body is decoded with the charset named in the response headers. If that charset is
	 * unsupported, decoding falls back to the platform default.
	 */
	Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
	/**
	 * A ServerError yields its body text, or null if it has no response. A TimeoutError yields
	 * "Timeout". Any other error yields its message, or its toString when the message is empty.
	 */
	protected String getMessage(Throwable error) {
		String message = null;
		if (error == null) return null;
		if (error != null) {
			if(error instanceof ServerError) {
				ServerError srvError = (ServerError)error;
				if(srvError.networkResponse != null) {
					message = parseNetworkResponse(srvError.networkResponse).result;
				}
			}else if (error instanceof TimeoutError){
				message = "Timeout";
			}else{
				message = error.getMessage();
				if(message == null || message.isEmpty()) {
					message = error.toString();
				}
			}
		}

		// A JSON body with an "error" key replaces the raw message
		try {
			// Text such as {"error":"No stock"} becomes "No stock". Any other outcome leaves the
			// message unchanged: a null message, non-JSON text or a non-string error value each
			// throws here and is swallowed by the empty catch.
			Map<String, Object> body = new Gson().fromJson(message, new TypeToken<Map<String,Object>>(){}.getType());
			if(body.containsKey("error")) {
				message = (String)body.get("error");
			}
		}catch(Throwable ex) {
		}
		Log.e("ERROR", ""+message);

		return message;
	}

	@Override
	public void onFailure(String message, Throwable caught) {
		if(dialog != null)
			dialog.dismiss();
		if(message == null || message.isEmpty())
			message = "ERROR INESPERAD";
		String messageResp = getMessage(caught);
		if(messageResp != null && !messageResp.isEmpty()){
			message = messageResp;
		}

		Log.e("ERROR", ""+message);
		if(caught != null) {
			StringWriter sw = new StringWriter();
			caught.printStackTrace(new PrintWriter(sw));
			Log.e("ERROR", "" + sw.toString());
		}

		if(context!=null)
			TelsarelApp.getInstance().alert(message, context);
	}
}
