/*
 * A Picasso transformation that draws a player image into a fixed 200×200 ARGB bitmap. First a
 * white disc is painted, then the source is scaled and centred and painted through a circular mask
 * on top of it. The source bitmap is recycled, and the new bitmap is returned.
 */
package com.renvivex.sports.draftkit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CirclePlayerBadge implements Transformation {
    @Override public Bitmap transform(Bitmap source) {
        // Canvas and image size are both fixed at 200 px, so every badge comes out 200×200
        // whatever the input size.
        int circleSize = 200;
        int imageSize = 200;
        int offset = 0;
        Bitmap compoundImage = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(compoundImage);
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
        // The white disc of radius 100 at (100,100) stays visible wherever the scaled image leaves
        // transparent pixels.
        canvas.drawCircle(circleSize / 2f, circleSize / 2f, imageSize/2, paint);

        RectF sourceRectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        RectF targetRectF = new RectF(offset, offset, imageSize, imageSize);

        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio. For example, a 400×200 source scales by 0.5 to 200×100
        // and is placed 50 px down. CLAMP then repeats its edge pixels into the rest of the
        // circle.
        matrix.setRectToRect(sourceRectF, targetRectF, Matrix.ScaleToFit.CENTER);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        canvas.drawCircle(circleSize / 2f, circleSize / 2f, imageSize/2, imagePaint);
        // Picasso expects the source to be recycled when a transformation returns a different
        // bitmap.
        source.recycle();
        return compoundImage;
    }
    /**
     * Picasso puts this key into its cache key, so every image with this transformation shares the
     * "circle" suffix.
     */
    @Override public String key() {
        return "circle";
    }
}
