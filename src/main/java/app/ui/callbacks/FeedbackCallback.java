/*
 * Reacts to the result of a feedback submission. Success shows a toast and closes the activity
 * when JsonUtils.isContextValid accepts it; failure reports the code and message through
 * ApiRequest.postError on the UI thread.
 */
package app.ui.callbacks;

import app.launcher.JsonUtils;
import app.net.http.ApiRequest;
import app.vpn.request.FeedbackListener;

import com.valtavo.ss.activity.FeedbackActivity;

import free.vpn.siavpn.R;

public class FeedbackCallback implements FeedbackListener {

	public final FeedbackActivity activity;

	public FeedbackCallback(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		JsonUtils.log();
		this.activity.showToast(R.string.feedback_success);

		if (JsonUtils.isContextValid(this.activity)) {
			this.activity.close();
		}
	}

	@Override
	public void onFailure(final int code, final String message) {
		this.activity.runOnUiThread(() -> {
			JsonUtils.log();
			ApiRequest.postError(code, message, null);
		});
	}
}
