// Stand-in for TileView 1.x (com.qozix.tileview, not served): a small map view that draws the
// 256-px asset tiles of the detail level for its scale, the downsample where a tile is missing,
// and pans by dragging.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileView extends View {

    private static final int TILE_SIZE = 256;

    private static class DetailLevel {
        float scale;
        String pattern;
        String downsample;
    }

    private final List<DetailLevel> detailLevels = new ArrayList<DetailLevel>();
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean transitionsEnabled = true;
    private int baseWidth;
    private int baseHeight;
    private double scale = 1.0;
    private double[] bounds;
    private DetailLevel shownLevel;
    private float lastX;
    private float lastY;

    public TileView(Context context) {
        super(context);
    }

    /** Tiles appear at once here, so there is no fade-in to turn off. */
    public void setTransitionsEnabled(boolean enabled) {
        transitionsEnabled = enabled;
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        invalidate();
    }

    public void addDetailLevel(float detailScale, String pattern, String downsample) {
        DetailLevel level = new DetailLevel();
        level.scale = detailScale;
        level.pattern = pattern;
        level.downsample = downsample;
        // Kept in ascending order of detail.
        int i = 0;
        while (i < detailLevels.size() && detailLevels.get(i).scale < detailScale) {
            i++;
        }
        detailLevels.add(i, level);
        invalidate();
    }

    public void setScale(double scale) {
        this.scale = scale;
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    /** The scale in use: the one set, but never so small that the map does not fill the view. */
    private double currentScale() {
        if (baseWidth == 0 || baseHeight == 0) {
            return scale;
        }
        return Math.max(scale, Math.max((double) getWidth() / baseWidth, (double) getHeight() / baseHeight));
    }

    public void defineRelativeBounds(double left, double top, double right, double bottom) {
        // The bounds are only stored and nothing here reads them, whereas TileView uses them to
        // turn relative coordinates into pixels in its methods that take doubles.
        bounds = new double[] { left, top, right, bottom };
    }

    public void slideToAndCenter(Point point) {
        double s = currentScale();
        scrollTo((int) (point.x * s) - getWidth() / 2, (int) (point.y * s) - getHeight() / 2);
    }

    @Override
    public void scrollTo(int x, int y) {
        double s = currentScale();
        int maxX = Math.max(0, (int) (baseWidth * s) - getWidth());
        int maxY = Math.max(0, (int) (baseHeight * s) - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag pans here; TileView also zooms on a pinch or a double tap and
        // keeps scrolling after a fling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                // fall through
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double s = currentScale();
        DetailLevel level = null;
        for (DetailLevel candidate : detailLevels) {
            // The least detailed level that has the detail of the scale; else the most detailed.
            level = candidate;
            if (candidate.scale >= s) {
                break;
            }
        }
        if (level == null || s <= 0) {
            return;
        }
        if (level != shownLevel) {
            // Only the shown level's tiles are kept.
            bitmaps.clear();
            shownLevel = level;
        }
        float factor = (float) (s / level.scale);
        RectF map = new RectF(0, 0, (float) (baseWidth * s), (float) (baseHeight * s));
        int firstCol = (int) (getScrollX() / factor / TILE_SIZE);
        int firstRow = (int) (getScrollY() / factor / TILE_SIZE);
        int lastCol = (int) Math.ceil(baseWidth * level.scale / TILE_SIZE) - 1;
        int lastRow = (int) Math.ceil(baseHeight * level.scale / TILE_SIZE) - 1;
        lastCol = Math.min(lastCol, (int) ((getScrollX() + getWidth()) / factor / TILE_SIZE));
        lastRow = Math.min(lastRow, (int) ((getScrollY() + getHeight()) / factor / TILE_SIZE));
        for (int col = firstCol; col <= lastCol; col++) {
            for (int row = firstRow; row <= lastRow; row++) {
                float left = col * TILE_SIZE * factor;
                float top = row * TILE_SIZE * factor;
                // Tiles are decoded from the assets synchronously inside onDraw, whereas TileView
                // decodes them in a background task and draws each one once it is ready.
                Bitmap tile = load(level.pattern.replace("%col%", Integer.toString(col))
                        .replace("%row%", Integer.toString(row)));
                if (tile != null) {
                    canvas.drawBitmap(tile, null, new RectF(left, top,
                            left + tile.getWidth() * factor, top + tile.getHeight() * factor), paint);
                } else {
                    Bitmap downsample = load(level.downsample);
                    if (downsample != null) {
                        canvas.save();
                        canvas.clipRect(left, top, left + TILE_SIZE * factor, top + TILE_SIZE * factor);
                        canvas.drawBitmap(downsample, null, map, paint);
                        canvas.restore();
                    }
                }
            }
        }
    }

    private Bitmap load(String path) {
        if (!bitmaps.containsKey(path)) {
            Bitmap bitmap = null;
            try {
                InputStream in = getContext().getAssets().open(path);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A missing tile is drawn from the downsample.
            }
            bitmaps.put(path, bitmap);
        }
        return bitmaps.get(path);
    }
}
