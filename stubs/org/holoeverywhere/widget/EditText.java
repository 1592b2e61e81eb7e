// Stand-in for HoloEverywhere 2.x's EditText, which is not served: the framework EditText under the class
// name that the layouts and the code use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
