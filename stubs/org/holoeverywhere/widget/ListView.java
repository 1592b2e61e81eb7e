// Stand-in for HoloEverywhere 2.x's ListView, which is not served: the framework ListView under the class
// name that the layouts and the code use.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
