// Stand-in for HoloEverywhere 2.x's Button, which is not served: the framework Button under the class
// name that the layouts and the code use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
