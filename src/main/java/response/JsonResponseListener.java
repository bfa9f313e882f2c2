/*
 * Adapts a request's string response to a ResponseCallback. A body with status success passes its
 * data string to the callback's string onSuccess, which parses it further; any other status goes
 * to onFailure with the request's what and the server's code. Transport failures go to onFailed
 * with the HTTP response code. The progress dialog is shown when a request starts and hidden once
 * RequestManager's queue is idle.
 */
package response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Objects;

import util.LogUtil;

import request.RequestManager;

public class JsonResponseListener implements OnResponseListener<String> {

	private ResponseCallback callback;

	public JsonResponseListener() {

	}

	public JsonResponseListener(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart(int what) {
		if (null != MF.mProgressDialog && !MF.mProgressDialog.isShowing()) {
			MF.mProgressDialog.show();
		}
	}

	@Override
	public void onSucceed(int what, Response<String> response) {
		LogUtil.log( "response: ", response.get());
		ApiResponse<String> resp;
		try {
			resp = Objects.requireNonNull(JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
			}), "empty body");
		} catch (Exception e) {
			// -99 marks a body that could not be parsed, or an empty one.
			callback.onFailed(-99, e.getMessage());
			return;
		}
		if (null != resp.status && resp.status.equals("success")) {
			callback.onSuccess(resp.data);
		} else {
			// data is still a raw string here; ResponseCallback parses it only for the failure
			// case it recognises.
			callback.onFailure(what, resp.messageCode, resp.data, resp.message);
		}
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		LogUtil.log("onFailed:", what+"--------"+response.get());
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
		callback.onFailed(response.responseCode(), response.get());
	}

	@Override
	public void onFinish(int what) {
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
	}
}
