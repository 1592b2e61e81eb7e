/*
 * Shows the static terms screen with a title and an up arrow in the action bar and no options
 * menu; the base activity handles the home press by going back.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.os.Bundle;
import android.view.Menu;

import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;

public class Terms extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);

        setActionBarDisplay();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
