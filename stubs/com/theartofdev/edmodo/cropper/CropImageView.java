/*
 * A small replacement for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which
 * cannot be had here: an ImageView that shows a picture, turns it, lets a drag choose the crop
 * rectangle (in image pixels, outlined over the picture) and saves that part as a JPEG.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint outlinePaint = new Paint();
    private Uri imageUri;
    private Bitmap image;
    private int rotatedDegrees;
    private final Rect cropRect = new Rect();
    private float downX, downY;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(Color.WHITE);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Decodes the image off the main thread, then shows it. */
    public void setImageUriAsync(Uri uri) {
        imageUri = uri;
        // This stub decodes the whole image at full size, and a failed load just leaves the view
        // empty. The library instead samples large images down and reports a load error to its
        // OnSetImageUriCompleteListener.
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap decoded = BitmapFactory.decodeStream(in);
                mainHandler.post(() -> show(decoded));
            } catch (Exception e) {
                mainHandler.post(() -> show(null));
            }
        }).start();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    private void show(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
        resetCropRect();
    }

    public void resetCropRect() {
        cropRect.set(getWholeImageRect());
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (image == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        rotatedDegrees = (rotatedDegrees + degrees) % 360;
        show(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * In this stub the whole image rectangle, the crop rectangle and the crop points are in pixels
     * of the turned image. The library gives them in the source bitmap's own unturned pixels.
     */
    public Rect getWholeImageRect() {
        return image == null ? new Rect() : new Rect(0, 0, image.getWidth(), image.getHeight());
    }

    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    public float[] getCropPoints() {
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    /** A view point in image pixels. */
    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * In this stub a drag draws a new crop rectangle from where the finger went down. In the
     * library the crop window is instead moved and resized by its edges and corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) return false;
        float[] point = toImage(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = point[0];
            downY = point[1];
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            RectF dragged = new RectF(downX, downY, point[0], point[1]);
            dragged.sort();
            dragged.round(cropRect);
            if (!cropRect.intersect(getWholeImageRect())) cropRect.setEmpty();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) return;
        RectF outline = new RectF(cropRect);
        getImageMatrix().mapRect(outline);
        canvas.drawRect(outline, outlinePaint);
    }

    /**
     * Cuts the crop rectangle out of the turned image and writes it as a JPEG to uri off the main
     * thread, then hands the result, or the error, to the listener on the main thread.
     */
    public void saveCroppedImageAsync(Uri uri) {
        Bitmap source = image;
        Rect rect = getCropRect();
        float[] points = getCropPoints();
        Rect whole = getWholeImageRect();
        int rotation = rotatedDegrees;
        new Thread(() -> {
            Exception error = null;
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                error = e;
            }
            CropResult result = new CropResult(imageUri, error == null ? uri : null, error, points, rect, rotation, whole, 1);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    /** What a crop gave: the written image's uri, or the error and no uri. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final Rect wholeImageRect;
        private final int sampleSize;

        CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                   int rotation, Rect wholeImageRect, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.wholeImageRect = wholeImageRect;
            this.sampleSize = sampleSize;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
