/*
 * Builds a Holo alert dialog from values packed into the fragment arguments and forwards button
 * clicks and cancellation to the host activity when it implements AlertDialogListener. newInstance
 * or showDialog stores title, message, button labels, the dialog type as an enum ordinal, an extra
 * Bundle and a cancelable flag. onCreateDialog unpacks them into the dialogType and dialogData
 * fields, which the click handlers and onCancel then pass back, so the caller can tell which
 * dialog answered. Showing goes through the commit-safe show of the base class.
 */
package com.alrarex.qbeacon.sweden2014.android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alrarex.qbeacon.sweden2014.android.AppConstants.DialogType;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

/**
 * AlertDialog that implements Holo Theme.
 * 
 */
public class AlertDialogHolo extends CommitSafeDialogFragment {

	/**
	 * Filled in onCreateDialog and handed back unchanged to every listener callback.
	 */
	private DialogType dialogType;
	private Bundle dialogData;

	/**
	 * Interface for callbacks when user clicks on the positive button, negative button or cancels the dialog.
	 * 
	 */
	public interface AlertDialogListener {
		public void onPositiveClick(DialogFragment dialog, DialogType dialogType, Bundle data);

		public void onNegativeClick(DialogFragment dialog, DialogType dialogType, Bundle data);

		public void onDialogCancel(DialogFragment dialog, DialogType dialogType, Bundle data);
	}

	public static AlertDialogHolo newInstance(String title, CharSequence message, String positiveButtonTitle,
			String negativeButtonTitle, DialogType dialogType, Bundle data, boolean cancelable) {
		AlertDialogHolo newFragment = new AlertDialogHolo();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putCharSequence("message", message);
		args.putString("positiveButtonTitle", positiveButtonTitle);
		args.putString("negativeButtonTitle", negativeButtonTitle);
		// Stored as an ordinal and mapped back with DialogType.values(), so the mapping relies on
		// the enum's declaration order.
		args.putInt("dialogId", dialogType.ordinal());
		args.putBundle("data", data);
		args.putBoolean("cancelable", cancelable);
		newFragment.setArguments(args);
		return newFragment;
	}

	public static void showDialog(BaseActivity baseActivity, String title, CharSequence message,
			String positiveButtonTitle, String negativeButtonTitle, DialogType dialogType, Bundle data,
			boolean cancelable) {
		AlertDialogHolo alertDialogHolo = newInstance(title, message, positiveButtonTitle,
				negativeButtonTitle, dialogType, data, cancelable);
		// Uses the overridden one-argument show, so a show during an illegal fragment state is
		// caught rather than thrown.
		alertDialogHolo.show(baseActivity.getSupportFragmentManager());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		CharSequence message = getArguments().getCharSequence("message");
		String positiveButtonTitle = getArguments().getString("positiveButtonTitle");
		String negativeButtonTitle = getArguments().getString("negativeButtonTitle");
		int dialogTypeId = getArguments().getInt("dialogId");
		dialogType = DialogType.values()[dialogTypeId];
		dialogData = getArguments().getBundle("data");
		boolean cancelable = getArguments().getBoolean("cancelable");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null title, message or button label skips that part, so a dialog can have zero, one or
		// two buttons.
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (positiveButtonTitle != null) {
			builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When the host activity handles the positive click, the fragment does not
					// call dismiss itself here; it only dismisses when there is no listener.
					if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
						((AlertDialogListener) getActivity()).onPositiveClick(AlertDialogHolo.this, dialogType,
								dialogData);
					} else {
						AlertDialogHolo.this.dismiss();
					}
				}
			});
		}
		if (negativeButtonTitle != null) {
			builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
						((AlertDialogListener) getActivity()).onNegativeClick(AlertDialogHolo.this, dialogType,
								dialogData);
					}
					// The negative button always dismisses, whether or not a listener was
					// notified.
					AlertDialogHolo.this.dismiss();
				}
			});
		}

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		// Cancelability is applied at three levels: on the fragment, on outside touches, and, when
		// not cancelable, by the key listener below.
		setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		if (!cancelable) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Returning true consumes the back key, so it neither cancels nor
						// dismisses the dialog.
						return true; // This is required to disable back button press
					}
					return false;
				}
			});
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancellation reaches the listener only after the base fragment handles it, and only when
		// the host implements AlertDialogListener.
		super.onCancel(dialog);
		if (getActivity() != null && getActivity() instanceof AlertDialogListener) {
			((AlertDialogListener) getActivity()).onDialogCancel(AlertDialogHolo.this, dialogType, dialogData);
		}
	}
}
