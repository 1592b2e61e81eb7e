/*
 * Shows and removes a single, non-cancelable loading dialog that is looked up by a fixed fragment
 * tag. showProgress creates it with that tag and stores the activity, and dismissProgress finds it
 * by the same tag and dismisses it. Pressing back does not close it. Instead the activity's
 * pending web requests are cancelled and a RequestsCancelledEvent is posted on the event bus, for
 * other code to react to.
 */
package com.alrarex.qbeacon.sweden2014.android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.event.RequestsCancelledEvent;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.ProgressDialog;

public class ProgressDialogFragment extends CommitSafeDialogFragment {

	private BaseActivity activity;

	public static void showProgress(BaseActivity activity) {
		if (activity != null) {
			try {
				ProgressDialogFragment frag = new ProgressDialogFragment();
				frag.setCancelable(false);
				// The activity must be set before show, because the back-key handler passes it to
				// cancelRequests.
				frag.setActivity(activity);
				// The tagged two-argument show is not the overridden one, so an
				// IllegalStateException is caught here instead.
				frag.show(activity.getSupportFragmentManager(), "progress_dialog_fragment");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public static void dismissProgress(BaseActivity activity) {
		if (activity != null) {
			// The lookup uses the same tag as showProgress; when no dialog is showing, this does
			// nothing.
			Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
			if (frag != null) {
				DialogFragment progressDialog = (DialogFragment) frag;
				try {
					progressDialog.dismiss();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP runs the cancellation once per back press, not once on
				// key down and again on key up.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					App.getWebService().cancelRequests(activity);
					App.getEventBus().post(new RequestsCancelledEvent());
				}
				// The key is not consumed, but the dialog is not cancelable, so it stays open
				// until dismissProgress runs.
				return false;
			}
		});
		return progressDialog;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}
}
