/*
 * Glide bitmap transformation that center-crops an image to the target aspect ratio and draws it
 * with rounded corners, optionally inside a colored ring. transform crops first and scales the
 * dp-based radius into the cropped bitmap's pixels. roundCrop then paints a full-size rounded
 * background in the border color and draws the image in a rectangle inset by the border width.
 */
package com.velvovex.hirecar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Defaults give square corners and no ring.
     */
    private static final int DEFAULT_RADIUS = 0;
    private static final int DEFAULT_BORDER = 0;            //“>0”则表示显示圆环
    private static final int DEFAULT_BORDER_COLOR = 0;      //圆环的色值
    private float mRadius = 0f;
    private float mBorder = 0f;                             //圆环的宽度
    private int mBorderColor = 0;


    public GlideRoundTransform(Context context) {
        this(context, DEFAULT_RADIUS, DEFAULT_BORDER, DEFAULT_BORDER_COLOR);
    }

    public GlideRoundTransform(Context context, int radiusDp, int borderDp) {
        this(context, radiusDp, borderDp, DEFAULT_BORDER_COLOR);
    }

    public GlideRoundTransform(Context context, int radiusDp) {
        this(context, radiusDp, DEFAULT_BORDER, DEFAULT_BORDER_COLOR);
    }

    /**
     * dp values become pixels through the system display density, e.g. radius 8 at density 2.0
     * gives 16 px.
     */
    public GlideRoundTransform(Context context, int radiusDp, int borderDp, int borderColor) {
        super(context);
        this.mRadius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
        this.mBorder = Resources.getSystem().getDisplayMetrics().density * borderDp;
        this.mBorderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Ratios are height over width. Example: output 100x50 (0.5) and image 200x200 (1.0) means
        // the image is too tall, so actualHeight = 100 and rows 50 to 149 are kept.
        double outWidthHeightRatio = (outHeight * 1.0) / (outWidth * 1.0);
        double imgWidthHeightRatio = (toTransform.getHeight() * 1.0 / toTransform.getWidth() * 1.0);

        // 按目标宽高比居中裁剪
        if (imgWidthHeightRatio > outWidthHeightRatio)
        {
            int actualHeight = (int) (toTransform.getWidth() * outWidthHeightRatio);
            toTransform = Bitmap.createBitmap(toTransform, 0, (toTransform.getHeight() - actualHeight) / 2, toTransform.getWidth(), actualHeight, null, true);

        } else if (imgWidthHeightRatio < outWidthHeightRatio)
        {
            int actualWidth = (int) (toTransform.getHeight() / outWidthHeightRatio);
            toTransform = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - actualWidth) / 2, 0, actualWidth, toTransform.getHeight(), null, true);
        }

        // Scales the radius from output pixels to source pixels: in the example the cropped width
        // is 200 for an output width of 100, so a 16 px radius becomes 32.
        float radius = mRadius * toTransform.getWidth() / outWidth;

        return roundCrop(pool, toTransform, radius);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius) {
        if (source == null)
        {
            return null;
        }

        // Reuses a pooled ARGB_8888 bitmap of the source size when one is available, otherwise
        // allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null)
        {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader maps source pixels one to one, so the inset rectangle shows the image minus a
        // border-wide edge rather than shrinking it; with border color 0 the background is
        // transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(mBorder, mBorder, source.getWidth() - mBorder, source.getHeight() - mBorder);

        // 先画圆环底色，再画图片
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(mBorderColor);
        RectF bgRectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(bgRectF, radius, radius, bgPaint);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    public String getId() {
        // Identifies the transformation by class name plus the radius rounded to whole pixels.
        return getClass().getName() + Math.round(mRadius);
    }
}
