/*
 * Passes the raw response body to the callback's string onSuccess, where any parsing and signature
 * checking happen. It also manages the shared progress dialog, showing it on start and hiding it
 * after success, failure or finish once RequestManager's queue is idle.
 */
package response;

import com.dropbox.mfsdk.base.MF;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import util.LogUtil;

import request.RequestManager;

public class StringResponseListener implements OnResponseListener<String> {

	private ResponseCallback callback;

	public StringResponseListener(ResponseCallback callback) {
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
		callback.onSuccess(response.get());
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		// The failure code passed is the request's what, not an HTTP status.
		callback.onFailed(what, response.get());
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
	}

	@Override
	public void onFinish(int what) {
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
	}
}
