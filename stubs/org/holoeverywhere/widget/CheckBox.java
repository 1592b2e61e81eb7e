// Stand-in for HoloEverywhere 2.x's CheckBox, which is not served: the framework CheckBox under the class
// name that the layouts and the code use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
