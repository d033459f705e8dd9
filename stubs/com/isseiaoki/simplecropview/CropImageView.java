// Small replacement for the crop library (com.isseiaoki.simplecropview), written here from its callers.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows its image whole (fit centre) and, while cropping is enabled, a crop
 * frame over it that the user drags: a touch near a corner moves that corner, any other touch
 * moves the nearest edge. The frame is kept in the shown image's pixels and starts as the whole
 * image each time the image changes. crop(Uri) cuts the image stored at a Uri to the frame and
 * save(Bitmap) writes a bitmap to a Uri, both off the main thread, answering on it.
 */
public class CropImageView extends ImageView {

    /**
     * Only FREE exists here; the library's CropMode also has fixed ratios such as SQUARE.
     */
    public enum CropMode {
        FREE
    }

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CropImageView");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean cropEnabled = true;
    private CropMode cropMode = CropMode.FREE;
    /** The crop frame in the shown image's pixels; null while no image is shown. */
    private RectF frame;
    private int dragEdges = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0x99000000);
        framePaint.setColor(0xFFF08C00); // the orange of a selected tool, seen on white and on the dimming
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(0xFFF08C00);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    /**
     * The mode is stored but nothing here reads it, so the frame stays free; in the library a mode
     * with a ratio reshapes the frame.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            frame = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            frame = null;
        }
    }

    /** The frame mapped onto the view. */
    private RectF frameOnView() {
        RectF onView = new RectF(frame);
        getImageMatrix().mapRect(onView);
        onView.offset(getPaddingLeft(), getPaddingTop());
        return onView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled || frame == null) {
            return;
        }
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        RectF f = frameOnView();
        // Dim the image outside the frame.
        canvas.drawRect(image.left, image.top, image.right, f.top, overlayPaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, overlayPaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, overlayPaint);
        canvas.drawRect(f, framePaint);
        float radius = 6 * density;
        canvas.drawCircle(f.left, f.top, radius, handlePaint);
        canvas.drawCircle(f.right, f.top, radius, handlePaint);
        canvas.drawCircle(f.left, f.bottom, radius, handlePaint);
        canvas.drawCircle(f.right, f.bottom, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled || frame == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = nearestHandle(x, y);
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = NONE;
                return true;
            default:
                return true;
        }
    }

    /** The corner within touch reach of (x, y), or else the frame edge nearest to it. */
    private int nearestHandle(float x, float y) {
        RectF f = frameOnView();
        float reach = 24 * density;
        float best = Float.MAX_VALUE;
        int edges = NONE;
        float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
        int[] cornerEdges = {LEFT | TOP, RIGHT | TOP, LEFT | BOTTOM, RIGHT | BOTTOM};
        for (int i = 0; i < corners.length; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= reach && d < best) {
                best = d;
                edges = cornerEdges[i];
            }
        }
        if (edges != NONE) {
            return edges;
        }
        float clampedX = Math.max(f.left, Math.min(x, f.right));
        float clampedY = Math.max(f.top, Math.min(y, f.bottom));
        float[] distances = {
                (float) Math.hypot(x - f.left, y - clampedY),
                (float) Math.hypot(x - clampedX, y - f.top),
                (float) Math.hypot(x - f.right, y - clampedY),
                (float) Math.hypot(x - clampedX, y - f.bottom)};
        int[] sides = {LEFT, TOP, RIGHT, BOTTOM};
        for (int i = 0; i < sides.length; i++) {
            if (distances[i] < best) {
                best = distances[i];
                edges = sides[i];
            }
        }
        return edges;
    }

    /** Moves the dragged edges by a finger movement on the view, within the image. */
    private void moveFrame(float dxView, float dyView) {
        Matrix matrix = getImageMatrix();
        float scale = matrix.mapRadius(1f);
        if (scale <= 0) {
            return;
        }
        float dx = dxView / scale;
        float dy = dyView / scale;
        float width = getDrawable().getIntrinsicWidth();
        float height = getDrawable().getIntrinsicHeight();
        float minSize = Math.min(32 * density / scale, Math.min(width, height));
        if ((dragEdges & LEFT) != 0) {
            frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - minSize));
        }
        if ((dragEdges & RIGHT) != 0) {
            frame.right = Math.min(width, Math.max(frame.right + dx, frame.left + minSize));
        }
        if ((dragEdges & TOP) != 0) {
            frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - minSize));
        }
        if ((dragEdges & BOTTOM) != 0) {
            frame.bottom = Math.min(height, Math.max(frame.bottom + dy, frame.top + minSize));
        }
    }

    /** A crop of the image stored at sourceUri to the current frame. */
    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    /** A save of bitmap, PNG unless compressFormat says otherwise. */
    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /**
         * Decodes the image at the Uri and cuts out the frame, scaled from the shown image to the
         * decoded one, then hands the result to callback on the main thread.
         */
        public void execute(final CropCallback callback) {
            Drawable shown = getDrawable();
            final RectF cropFrame = frame == null ? null : new RectF(frame);
            final int shownWidth = shown == null ? 0 : shown.getIntrinsicWidth();
            final int shownHeight = shown == null ? 0 : shown.getIntrinsicHeight();
            EXECUTOR.execute(() -> {
                try {
                    Bitmap source;
                    try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
                        source = BitmapFactory.decodeStream(in);
                    }
                    if (source == null) {
                        throw new IllegalStateException("No image at " + sourceUri);
                    }
                    Bitmap cropped = source;
                    if (cropFrame != null && shownWidth > 0 && shownHeight > 0) {
                        float sx = (float) source.getWidth() / shownWidth;
                        float sy = (float) source.getHeight() / shownHeight;
                        int left = clamp(Math.round(cropFrame.left * sx), 0, source.getWidth() - 1);
                        int top = clamp(Math.round(cropFrame.top * sy), 0, source.getHeight() - 1);
                        int right = clamp(Math.round(cropFrame.right * sx), left + 1, source.getWidth());
                        int bottom = clamp(Math.round(cropFrame.bottom * sy), top + 1, source.getHeight());
                        cropped = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
                    }
                    final Bitmap result = cropped;
                    mainHandler.post(() -> callback.onSuccess(result));
                } catch (final Exception e) {
                    Logger.i("crop failed: " + e);
                    mainHandler.post(() -> callback.onError(e));
                }
            });
        }
    }

    public class SaveRequest {
        private final Bitmap bitmap;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the bitmap to outputUri, then tells callback on the main thread. */
        public void execute(final Uri outputUri, final SaveCallback callback) {
            EXECUTOR.execute(() -> {
                try {
                    try (OutputStream out = openOutputStream(outputUri)) {
                        if (out == null || !bitmap.compress(format, 100, out)) {
                            throw new IllegalStateException("Could not write " + outputUri);
                        }
                    }
                    mainHandler.post(() -> callback.onSuccess(outputUri));
                } catch (final Exception e) {
                    Logger.i("save failed: " + e);
                    mainHandler.post(() -> callback.onError(e));
                }
            });
        }
    }

    /** A file Uri is written as that file; any other goes through the content resolver. */
    private OutputStream openOutputStream(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return getContext().getContentResolver().openOutputStream(uri);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
