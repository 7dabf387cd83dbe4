/*
 * Records the user's answer from the selection dialog. Confirming saves acceptance and finishes
 * the main activity; cancelling saves refusal and leaves the activity running.
 */
package app.ui.callbacks;

import app.core.prefs.CommonPrefs;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

public class SelectionCallback implements SelectionFragment.SelectionListener {

	public final MainActivity activity;

	public SelectionCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		CommonPrefs.setPolicyAccepted(true);
		this.activity.finish();
	}

	@Override
	public void onCancel() {
		CommonPrefs.setPolicyAccepted(false);
	}
}
