package com.jalvibex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * Base of every screen: its name, its JSON (the app's current screen when it is made), a progress
 * dialog and an alert.
 */
public class BT_fragment extends Fragment {
	public String fragmentName = getClass().getSimpleName();
	/**
	 * runs when the fragment is constructed, so the current screen must already be set;
	 * BT_activity_start sets it first
	 */
	public BT_item screenData = jalvibex_appDelegate.rootApp.getCurrentScreenData();
	
	private ProgressDialog progressDialog;
	
	public void showProgress(String title, String message) {
		// true makes the dialog indeterminate
		progressDialog = ProgressDialog.show(getActivity(), title, message, true);
	}
	
	public void hideProgress() {
		// does nothing when showProgress was never called
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void showAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
