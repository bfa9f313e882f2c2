/*
 * Forwards the raw response body to the callback with no JSON or status handling and never shows
 * the progress dialog. It only hides the dialog, after success, failure and finish, once
 * RequestManager's queue is idle.
 */
package response;

import com.dropbox.mfsdk.base.MF;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import util.LogUtil;

import request.RequestManager;

public class ProgressResponseListener implements OnResponseListener<String> {

	private ResponseCallback callback;

	public ProgressResponseListener(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onStart(int what) {
	}

	@Override
	public void onSucceed(int what, Response<String> response) {
		LogUtil.log( "response: ", response.get());
		callback.onSuccess(response.get());
		dismissProgress();
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		LogUtil.log("onFailed:", what+"--------"+response.get());
		// Unlike JsonResponseListener, the failure code passed here is what, not the HTTP response
		// code.
		callback.onFailed(what, response.get());
		dismissProgress();
	}

	@Override
	public void onFinish(int what) {
		dismissProgress();
	}

	public void dismissProgress() {
		if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
			MF.mProgressDialog.dismiss();
		}
	}
}
