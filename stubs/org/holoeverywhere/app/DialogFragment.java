// Stand-in for HoloEverywhere 2.x's DialogFragment, which is not served: only the members this app
// calls, over the support library's DialogFragment.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * What show(FragmentManager) did: the tag, the manager and the id of the committed transaction.
     */
    public static final class DialogTransaction {
        public String dialogTag;
        public FragmentManager fragmentManager;
        public int transactionId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /**
     * Adds the dialog in a new transaction, tagged with the class name.
     */
    public DialogTransaction show(FragmentManager fragmentManager) {
        DialogTransaction transaction = new DialogTransaction();
        transaction.dialogTag = getClass().getName();
        transaction.fragmentManager = fragmentManager;
        transaction.transactionId = show(fragmentManager.beginTransaction(), transaction.dialogTag);
        return transaction;
    }
}
