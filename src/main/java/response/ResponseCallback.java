/*
 * Base for request callbacks. The string onSuccess parses the body into the subclass's type
 * argument, verifies the body's signature, and only then calls the typed onSuccess. A bad
 * signature goes to onFailed with -11, and onFailure turns one specific error into onVpnDisable.
 */
package response;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.Crypto;

import util.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class ResponseCallback<T> {

	public abstract void onSuccess(T result);

	public void onFailed(int code, String message) {
	}

	public void onVpnDisable(int code, T data, String message) {
	}

	// Compares the received signature with one computed over the remaining fields
	private boolean verifySignature(Map<String, Object> data) {
		boolean checkRet = false;
		try {
			String sign = (String) data.get("signature");
			// The signature is removed before signing so it is not part of its own input; this
			// also changes the caller's map.
			data.remove("signature");
			String signStr = Crypto.signResponse(data);
			if (null != sign && sign.equals(signStr)) {
				checkRet = true;
			}
			return checkRet;
		} catch (Exception e) {
			LogUtil.log("IResponse", e.getMessage());
			return false;
		}
	}

	public void onFailure(int what, int code, String data, String message) {
		// Only what 6 with code 20200 is handled; every other failure is ignored by default.
		if (what == 6 && code == 20200) {
			ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
			T response = JSON.parseObject(data, (Class<T>) type.getActualTypeArguments()[0]);
			onVpnDisable(code, response, message);
		}
	}

	public void onSuccess(String result) {
		boolean success ;
		// A subclass must name T concretely, or casting the type argument to Class fails.
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		T response;
		Map<String, Object> data;
		try {
			response = JSON.parseObject(result, (Class<T>) type.getActualTypeArguments()[0]);
			data = (Map<String, Object>) JSON.parse(result);
		} catch (Exception e) {
			// -99 marks a body that could not be parsed, as in JsonResponseListener.
			onFailed(-99, e.getMessage());
			return;
		}

		success = verifySignature(data);

		if (success) {
			onSuccess(response);
		} else {
			onFailed(-11, "signature error");
			Log.e("IResponse onFailed", "signature error");
		}
	}
}
