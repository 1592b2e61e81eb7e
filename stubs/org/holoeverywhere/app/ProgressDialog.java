// Stand-in for HoloEverywhere 2.x's ProgressDialog, which is not served: only the members this app
// calls. One row: a progress spinner and the message.
package org.holoeverywhere.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(getContext());
        messageView = new TextView(getContext());
        messageView.setPadding(dp(16), 0, 0, 0);
        row.addView(progressBar);
        row.addView(messageView);
        layout.addView(row);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
