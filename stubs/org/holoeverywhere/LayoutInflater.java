// Stand-in for HoloEverywhere 2.x's LayoutInflater, which is not served: only the members this app
// calls. Plain tags are looked up in the framework packages, as the framework's phone inflater does.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    /**
     * An inflater with the factories of the context's own inflater.
     */
    public static LayoutInflater from(Context context) {
        return new LayoutInflater(android.view.LayoutInflater.from(context), context);
    }

    public View inflate(int resource) {
        return inflate(resource, null, false);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
