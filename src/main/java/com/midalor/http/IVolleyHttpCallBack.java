/*
 * Two-outcome callback that passes success and error results untyped, as Object.
 */
package com.midalor.http;

public interface IVolleyHttpCallBack {

	void onSuccess(Object obj);
	void onError(Object obj);
}
