/*
 * Draws an animated navigation icon: three horizontal bars that morph into an arrow as progress
 * moves from 0 to 1. The constructor reads stroke, size and spacing settings from the theme. Each
 * setter stores a value and calls invalidateSelf only when the value actually changes. Each draw
 * call rebuilds one stroked path from the current progress by linear interpolation, then places
 * and rotates it on the canvas. The mode field and the layout direction decide which way the arrow
 * points.
 */
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.view.View;

public class DrawerArrowDrawable extends Drawable
{
    /**
     * Diagonal angle of the arrow head, also used to shrink the stroke offset in setThickness.
     */
    private static final float ARROW_ANGLE = (float) Math.toRadians(45);
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * Only reverses the spin direction; it has no effect when spin is false.
     */
    private boolean mirror = false;
    /**
     * The field starts false, but the constructor sets it from the theme, where it defaults to
     * true.
     */
    private boolean spin;
    private float barLength;
    private float gapBetweenBars;
    /**
     * Derived from the stroke width in setThickness, never set directly.
     */
    private float halfBarOffset;
    /**
     * Not clamped, so values outside 0..1 extrapolate every lerp in draw.
     */
    private float progress;
    private float arrowHeadLength;
    private float arrowShaftLength;
    private final int drawableSize;
    // 0 and 1 force the direction, 3 inverts the layout direction, and any other value follows it.
    private int mode = 2;

    /**
     * Returns a when t is 0 and b when t is 1; for example, lerp(0, 180, 0.5) gives 90.
     */
    private static float lerp(final float a, final float b, final float t)
    {
        return a + t * (b - a);
    }

    /**
     * Creates a DrawerArrowDrawable with default indicator paint, and with the default drawable size read
     * from the passed Theme.
     *
     * @param themedContext the themed context from which the drawable's theme attributes are derived.
     */
    public DrawerArrowDrawable(final Context themedContext)
    {
        super();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);

        // Missing attributes fall back first to the drawerArrowStyle theme attribute, then to the
        // base style; the TypedArray must be recycled once read.
        final TypedArray a = themedContext.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        setColor(a.getColor(R.styleable.DrawerArrowToggle_color, 0));
        // A new Paint has a stroke width of 0, so a themed thickness of 0 skips the setter's
        // branch and leaves halfBarOffset at 0.
        setThickness(a.getDimension(R.styleable.DrawerArrowToggle_thickness, 0));
        setSpin(a.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        setGapBetweenBars(Math.round(a.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0)));
        this.drawableSize = a.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        // Bar and head lengths are rounded to whole pixels; the shaft length is kept fractional.
        this.barLength = Math.round(a.getDimension(R.styleable.DrawerArrowToggle_barLength, 0));
        this.arrowHeadLength = Math.round(a.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0));
        this.arrowShaftLength = a.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
        a.recycle();
    }

    public void setColor(final int color)
    {
        if(color != paint.getColor())
        {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    public void setSpin(final boolean spin)
    {
        if(this.spin != spin)
        {
            this.spin = spin;
            invalidateSelf();
        }
    }

    public void setThickness(final float thickness)
    {
        // For example, a thickness of 2 gives halfBarOffset = 1 × cos 45° ≈ 0.707.
        if(paint.getStrokeWidth() != thickness)
        {
            paint.setStrokeWidth(thickness);
            // The stroke's center line needs to be offset by half the width. Also, the half width
            // needs to be multiplied by cos(ARROW_ANGLE) in order to consider the crop from the
            // rotation.
            halfBarOffset = (float) (thickness / 2 * Math.cos(ARROW_ANGLE));
            invalidateSelf();
        }
    }

    public void setFlip(final boolean flip)
    {
        if(mirror != flip)
        {
            mirror = flip;
            invalidateSelf();
        }
    }

    public void setGapBetweenBars(final float gap)
    {
        if(gap != gapBetweenBars)
        {
            gapBetweenBars = gap;
            invalidateSelf();
        }
    }

    public void setProgress(final float progress)
    {
        if(this.progress != progress)
        {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(final Canvas canvas)
    {
        final Rect bounds = getBounds();
        final boolean rtl;
        switch(mode)
        {
            case 0:
                rtl = false;
                break;
            case 1:
                rtl = true;
                break;
            case 3:
                rtl = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
                break;
            default:
                rtl = DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
                break;
        }
        // Length of each outer bar at full progress, arrowHeadLength × √2; for example, a head
        // length of 8 gives about 11.31.
        final float arrowHeadBarLength = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2);
        final float arrowAndShaftLength = lerp(barLength, arrowHeadBarLength, progress);
        final float middleBarSize = lerp(barLength, arrowShaftLength, progress);
        // Trims the middle bar at both ends, since the rLineTo below subtracts it twice; it grows
        // from 0 to a rounded halfBarOffset.
        final float arrowOffset = Math.round(lerp(0, halfBarOffset, progress));
        final float angle = lerp(0, ARROW_ANGLE, progress);
        // Left to right, rotation runs from -180 to 0; right to left, from 0 to 180. At progress
        // 0.5 left to right, it is -90.
        final float rotation = lerp(rtl ? 0 : -180, rtl ? 180 : 0, progress);
        final float arrowWidth = Math.round(arrowAndShaftLength * Math.cos(angle));
        final float arrowHeight = Math.round(arrowAndShaftLength * Math.sin(angle));
        // Clears the previous frame's contours so the same Path object can be reused.
        path.rewind();
        // Vertical start of the outer bars. With gap 3, stroke 2 and halfBarOffset 0.707, it is 5
        // at progress 0 (bars at ±5) and -0.707 at progress 1, so the two diagonals start just
        // past the center line.
        final float topBottomArrowSize = lerp(gapBetweenBars + paint.getStrokeWidth(), -halfBarOffset, progress);
        // The middle bar is centered on x = 0, so its left end also anchors both diagonals.
        final float arrowEdge = -middleBarSize / 2;
        // Draw the middle bar.
        path.moveTo(arrowEdge + arrowOffset, 0);
        path.rLineTo(middleBarSize - arrowOffset * 2, 0);
        // The top and bottom bars mirror each other about y = 0; at progress 0, arrowHeight is 0,
        // so they lie flat.
        path.moveTo(arrowEdge, topBottomArrowSize);
        path.rLineTo(arrowWidth, arrowHeight);
        path.moveTo(arrowEdge, -topBottomArrowSize);
        path.rLineTo(arrowWidth, -arrowHeight);
        path.close();
        // Saving and restoring keeps this translate and rotate from affecting the caller's canvas.
        canvas.save();
        // Rotate the whole canvas if spinning, if not, just turn it over when pointing the other way.
        final float strokeWidth = paint.getStrokeWidth();
        // Centers the bar stack vertically, truncating the free space to whole pixels. For height
        // 24, stroke 2 and gap 3: (24 - 6 - 6) / 4 × 2 = 6, plus 3 + 3, gives 12.
        float yOffset = (float) ((int) (bounds.height() - 3 * strokeWidth - gapBetweenBars * 2) / 4 * 2 + (1.5 * strokeWidth + gapBetweenBars));
        canvas.translate(bounds.centerX(), yOffset);
        if(spin)
        {
            // Flipping negates the rotation, so a mirrored icon turns the opposite way.
            canvas.rotate(rtl ^ mirror ? -rotation : rotation);
        }
        else if(rtl)
        {
            canvas.rotate(180);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(final int alpha)
    {
        if(alpha != paint.getAlpha())
        {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter)
    {
        // Always invalidates, with no change check, unlike the other setters.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Anti-aliased strokes leave partly covered and empty pixels inside the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight()
    {
        // The icon is square, so the width and height both return the themed size.
        return drawableSize;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return drawableSize;
    }
}
