// Stand-in for HoloEverywhere 2.x's Toast, which is not served: the app uses only what
// android.widget.Toast has (makeText, LENGTH_*, show).
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
