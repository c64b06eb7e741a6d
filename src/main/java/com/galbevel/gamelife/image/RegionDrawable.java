/*
 * Shows one rectangular region of a wrapped drawable as a drawable of its own, reporting the
 * region's size as its intrinsic size. The region's top-left corner becomes a draw offset. When
 * bounds change, the wrapped drawable and that offset are scaled together so the region covers the
 * new bounds. Drawing clips to the bounds and shifts the canvas by the offset. Alpha, color
 * filter, visibility, state and mutation pass through to the wrapped drawable.
 */
package com.galbevel.gamelife.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RegionDrawable extends Drawable {
    private final Rect mRegion = new Rect();
    private Drawable mDrawable;

    private int mDrawableIntrinsicWidth;
    private int mDrawableIntrinsicHeight;
    private float mDrawableDrawX;
    private float mDrawableDrawY;
    private boolean mMutated;

    public RegionDrawable(Drawable drawable, int left, int top, int right, int bottom){
        mDrawable = drawable;
        setRegionBounds(left, top, right, bottom);
    }

    public void setRegionBounds(int left, int top, int right, int bottom) {
        mRegion.set(left, top, right, bottom);

        mDrawableIntrinsicWidth = mDrawable.getIntrinsicWidth();
        mDrawableIntrinsicHeight = mDrawable.getIntrinsicHeight();
        // A wrapped drawable with no intrinsic size (zero or negative) is laid out at the region's
        // size instead.
        if (mDrawableIntrinsicWidth <= 0) mDrawableIntrinsicWidth = mRegion.width();
        if (mDrawableIntrinsicHeight <= 0) mDrawableIntrinsicHeight = mRegion.height();
        mDrawable.setBounds(0, 0, mDrawableIntrinsicWidth, mDrawableIntrinsicHeight);

        mDrawableDrawX = mRegion.left;
        mDrawableDrawY = mRegion.top;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving both clip and matrix lets restore undo the clipRect and translate below.
        canvas.save(Canvas.CLIP_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);

        final Rect bounds = getBounds();
        canvas.clipRect(bounds);
        // Example: with bounds.left 10 and a draw offset of 50, the canvas shifts by -40, so the
        // region's left edge lands at x 10.
        canvas.translate(bounds.left - mDrawableDrawX, bounds.top - mDrawableDrawY);
        mDrawable.draw(canvas);

        canvas.restore();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The larger ratio wins, so the region fills the bounds. Example: a 100x50 region in
        // 200x60 bounds gives max(2.0, 1.2) = 2.0, which doubles the wrapped size and the offset.
        float scale = Math.max((float)bounds.width()/ mRegion.width(), (float)bounds.height()/ mRegion.height());
        if (scale > 0) {
            mDrawable.setBounds(0, 0, (int)(mDrawableIntrinsicWidth* scale), (int)(mDrawableIntrinsicHeight* scale));
            mDrawableDrawX = mRegion.left*scale;
            mDrawableDrawY = mRegion.top*scale;
        }
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | mDrawable.getChangingConfigurations();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        mDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        return mRegion.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mRegion.height();
    }

    @Override
    public Drawable mutate() {
        // The wrapped drawable is mutated at most once, and only when the base mutate returns this
        // instance.
        if (!mMutated && super.mutate() == this) {
            mDrawable.mutate();
            mMutated = true;
        }
        return this;
    }
}
