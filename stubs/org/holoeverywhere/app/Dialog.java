// Stand-in for HoloEverywhere 2.x's Dialog, which is not served: the app uses it only as a type.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context) {
        super(context);
    }
}
