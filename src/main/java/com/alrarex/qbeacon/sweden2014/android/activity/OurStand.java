/*
 * Displays a large tiled map image in a zoomable TileView built in code rather than from a layout.
 * It also adds an action-bar item whose tap zooms to full scale and slides to one fixed point. The
 * map is set up in onCreate, before the menu exists, so the click handler can act on it.
 */
package com.alrarex.qbeacon.sweden2014.android.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;

import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.base.BaseActivity;
import com.qozix.tileview.TileView;

import org.holoeverywhere.widget.TextView;

public class OurStand extends BaseActivity implements View.OnClickListener {

    private TileView tileView;

    private TextView visitUsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarDisplay();
        tileView = new TileView(this);
        tileView.setTransitionsEnabled(false);
        tileView.setSize(1567, 3292);
        // Each detail level pairs a scale with a tile path in which %col% and %row% are filled
        // with the tile's column and row; all four levels share one downsample image.
        tileView.addDetailLevel(1.0f, "tiles/1000_%col%_%row%.png", "downsamples/map.png");
        tileView.addDetailLevel(0.5f, "tiles/500_%col%_%row%.png", "downsamples/map.png");
        tileView.addDetailLevel(0.25f, "tiles/250_%col%_%row%.png", "downsamples/map.png");
        tileView.addDetailLevel(0.125f, "tiles/125_%col%_%row%.png", "downsamples/map.png");
        tileView.setScale(0.0);
        tileView.defineRelativeBounds(0.0, 0.0, 1.0, 1.0);
        setContentView(tileView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.our_stand, menu);

        // The text view sits inside the menu item's action view, so it can only be found here
        // after inflation, not in onCreate.
        visitUsView = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.menuOurStandInfo))
                .findViewById(R.id.visitUsText);
        visitUsView.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.visitUsText:
                if (tileView != null) {
                    tileView.setScale(1.0);
                    tileView.slideToAndCenter(new Point(680, 510));
                }
                break;
        }
    }

}
