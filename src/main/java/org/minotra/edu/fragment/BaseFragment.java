/*
 * Gives subclasses one progress dialog, created on first use and reused, that the user cannot
 * cancel, with overloads taking a string resource or plain text, plus ways to update its message
 * and dismiss it.
 */
package org.minotra.edu.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import org.minotra.edu.android.R;

public class BaseFragment extends Fragment {
	
	private ProgressDialog mProgressDialog;
	
	protected void showProgressDialog() {
		showProgressDialog(getString(R.string.please_wait));
	}

	protected void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	protected void showProgressDialog(String message) {
		// One dialog per fragment is kept; later calls only reset the title and message and show
		// it again, so setMessage and dismissProgressDialog do nothing until this has run once.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}

		mProgressDialog.setTitle(null);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	protected void setMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}
	
	protected void setMessage(int resId) {
		setMessage(getString(resId));
	}
	
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
