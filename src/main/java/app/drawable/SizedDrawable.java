/*
 * Wraps another drawable and reports the fixed width and height given to the constructor as its
 * intrinsic size, while DrawableWrapper passes drawing and state to the wrapped drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import android.graphics.drawable.DrawableWrapper;

public final class SizedDrawable extends DrawableWrapper {
    public final int width;
    public final int height;

    public SizedDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores the wrapped drawable's own size, so layouts that size views from intrinsic
     * dimensions use these fixed values.
     */
    @Override public final int getIntrinsicWidth() {
        return this.width;
    }

    @Override public final int getIntrinsicHeight() {
        return this.height;
    }
}
