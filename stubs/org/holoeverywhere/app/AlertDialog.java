// Stand-in for HoloEverywhere 2.x's AlertDialog, which is not served: only the members this app
// calls. The dialog is a plain vertical layout: title, message, then a row of buttons.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Dialog {

    /**
     * The dialog's content; subclasses add their rows to it.
     */
    protected final LinearLayout layout;

    protected AlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, padding);
        setContentView(layout);
    }

    protected int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    private void addText(CharSequence text, float sizeSp) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setPadding(0, 0, 0, dp(8));
        layout.addView(textView);
    }

    /**
     * A button that calls the listener with this dialog and the button's constant, then closes the
     * dialog as the framework's AlertDialog does.
     */
    private Button makeButton(CharSequence text, final DialogInterface.OnClickListener listener,
            final int which) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                dismiss();
            }
        });
        return button;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Like the framework's AlertDialog.Builder, this builder leaves out a button whose text
         * was never set. Unlike it, this builder has no neutral button, list items, custom view or
         * cancel settings. It only lays out the title, the message and the negative and positive
         * buttons.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.addText(title, 20);
            }
            if (message != null) {
                dialog.addText(message, 16);
            }
            if (positiveText != null || negativeText != null) {
                LinearLayout buttons = new LinearLayout(dialog.getContext());
                buttons.setGravity(Gravity.END);
                if (negativeText != null) {
                    buttons.addView(dialog.makeButton(negativeText, negativeListener,
                            DialogInterface.BUTTON_NEGATIVE));
                }
                if (positiveText != null) {
                    buttons.addView(dialog.makeButton(positiveText, positiveListener,
                            DialogInterface.BUTTON_POSITIVE));
                }
                dialog.layout.addView(buttons);
            }
            return dialog;
        }
    }
}
