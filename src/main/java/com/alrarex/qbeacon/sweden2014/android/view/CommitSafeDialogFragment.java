/*
 * Wraps the one-argument show so that an IllegalStateException is printed and null is returned
 * instead of being thrown.
 */
package com.alrarex.qbeacon.sweden2014.android.view;

import android.support.v4.app.FragmentManager;

import org.holoeverywhere.app.DialogFragment;

public abstract class CommitSafeDialogFragment extends DialogFragment {

	@Override
	public DialogTransaction show(FragmentManager manager) {
		try {
			return super.show(manager);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
