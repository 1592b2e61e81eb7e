// Stand-in for HoloEverywhere 2.x's Spinner, which is not served: the framework Spinner under the class
// name that the layouts and the code use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
