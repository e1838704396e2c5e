/*
 * Callback contract for an asynchronous call: a failure path, a typed success path, the result
 * class and a context.
 */
package cl.telsarel.mobile.rpc;

import android.content.Context;

public interface AsyncCallback<T> {
	void onFailure(String message, Throwable throwable);
	void onSuccess(T data);
	Class<T> getType();
	Context getContext();
}
