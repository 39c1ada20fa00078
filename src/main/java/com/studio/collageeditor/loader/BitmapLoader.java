/*
 * Decodes one photo into a bitmap in two background passes, then applies its EXIF rotation and, in
 * the mask modes, a downscale. The first pass reads only the image size; the second decodes the
 * pixels at a sample size chosen from a pixel budget. run() calls startDecode, which opens the
 * content URI or file path and starts a StreamDecodeThread or FileDecodeThread for the size pass.
 * That thread calls decodeUriScaled or decodePathScaled, which starts a second thread of the same
 * kind for the pixel pass; it ends in rotateBitmap or applyRotation and then deliver or fail. The
 * threads share the loader's fields: stage picks the pass, bitmap holds the image until deliver
 * moves it into the PhotoItem, and cancelled stops later steps.
 */
package com.studio.collageeditor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obrovio.bitmap.QuramBitmapFactory;
import com.studio.collageeditor.PhotoRetouching.PhotoItem;
import com.studio.collageeditor.util.CollageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class BitmapLoader implements Runnable
{
    /**
     * Receives -3 from fail(), or from deliver() either the overlay's tray index or the item's
     * rotation field.
     */
    interface ResultListener
    {
        public void onResult(int maskImageIndex);
    }

    private ResultListener resultListener = null;

    /**
     * Set in the constructor: a URI takes precedence over a path.
     */
    private boolean fromUri = false;
    private PhotoItem source = null;
    /**
     * Both start true. Each is set false just before its asynchronous pass starts and true once
     * the pass returns, so a watchdog can tell whether that decode is still running.
     */
    private boolean boundsDecoded = true;
    private boolean bitmapDecoded = true;

    /**
     * Cleared when a pass fails or a watchdog gives up; a decode thread that finds its flag false
     * does not start the next step.
     */
    private boolean boundsValid = true;
    private boolean bitmapValid = true;

    private BitmapWatchdog  bitmapWatchdog = null;
    private BoundsWatchdog boundsWatchdog = null;
    /**
     * Written by startDecode, the scaled-decode methods and each decode thread's constructor; a
     * thread's run reads it to choose between the size pass and the pixel pass.
     */
    private int stage = -1;

    private int mode = -1;
    /**
     * Set only by fail(); later steps check it and stop instead of going on.
     */
    private boolean cancelled = false;

    private ContentResolver resolver = null;
    
    private Context context = null;

    /**
     * The decoded image while this loader owns it. deliver() hands it to the item and nulls the
     * field, so a later fail() cannot recycle the delivered image.
     */
    private Bitmap bitmap = null;

    // # of stage
    private final int STAGE_START = 1;
    /**
     * STAGE_START and STAGE_SIZED only mark progress; the decode threads branch on STAGE_DECODE
     * and treat any other value as the size pass.
     */
    private final int STAGE_BOUNDS = 2;
    private final int STAGE_SIZED = 3;
    private final int STAGE_DECODE = 4;
    private final int STAGE_ROTATE = 5;

    /**
     * Links the item back to this loader through source.source, which PhotoLoadTask uses to check
     * and fail pending loaders. With neither a URI nor a path, fromUri stays false and the file
     * route runs with a null path.
     */
    BitmapLoader(Context ctx,
                 PhotoItem item,
                 ResultListener listener,
                 int modeSrc,
                 int indexSrc,
                 PhotoLoadTask.LoadCallback cb)
    {
        context = ctx;
        resolver = ctx.getContentResolver();
        source = item;
        source.source = this;
        resultListener = listener;

        if ( source.uri != null )
        {
            fromUri = true;
        }
        else if ( source.path != null )
        {
            fromUri = false;
        }

        mode = modeSrc;
    }

    @Override
    public void run()
    {
        // Returns as soon as the size-pass thread has started, so the pool thread never waits for
        // the decode; results arrive on the decode threads.
        startDecode();
    }

    private void startDecode()
    {
        stage = STAGE_START;

        if ( fromUri )
        {
            // The constructor already set resolver, so this only retries when it came back null
            // there.
            if ( resolver == null )
            {
                resolver = context.getContentResolver();
                if ( resolver == null )
                {
                    boundsValid = false;
                    fail();
                    return;
                }
            }

            InputStream stream = null;
            try
            {
                if ( resolver != null )
                {
                    stream = resolver.openInputStream(source.uri);
                }
                // A null stream fails this loader, which reports -3.
                if( stream == null )
                {
                    fail();
                    return;
                }
            }
            catch( FileNotFoundException ex )
            {
                fail();
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            boundsDecoded = false;
            boundsValid = true;

            // The size-pass thread takes the opened stream and closes it after the pass; the
            // scaled sizes are 0 because no scaling applies yet.
            StreamDecodeThread thread = new StreamDecodeThread(options, null, stream, STAGE_BOUNDS, 0, 0);
            thread.start();
        }
        else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            boundsDecoded = false;
            boundsValid = true;

            FileDecodeThread thread = new FileDecodeThread(options, null, source.path, STAGE_BOUNDS);
            thread.start();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * True only after deliver(); fail() resets it, so callers treat false as a load that is still
     * pending or has failed.
     */
    public boolean isBitmapDecoded() {
        return source.isRotated;
    }

    /**
     * Ends this loader. It recycles any undelivered bitmap under that bitmap's lock, which
     * rotateBitmap also takes, marks the item, sets cancelled so later steps stop, and reports -3.
     * It can run more than once for one loader, for example after a caught exception and again on
     * the null bitmap, and each run reports -3 again.
     */
    void fail()
    {
        if (bitmap != null) {
            synchronized (bitmap) {
                bitmap = CollageUtils.recycleBitmap(bitmap);
            }
        }

        source.isRotated = false;
        source.isEdited = true;
        cancelled = true;

        if ( resultListener != null )
        {
            resultListener.onResult(-3);
        }

        context = null;
    }

    /**
     * Hands the image to the item and reports which cell it belongs to. With an overlay, the
     * overlay binds the image and its tray index is reported; otherwise the watchdogs are stopped
     * and source.rotation is reported, which PhotoLoadTask.start sets to the item's cell index in
     * the mask modes.
     */
    private void deliver()
    {
        int rotation = 0;
        source.bitmap = bitmap;
        // Nulling the field moves ownership to the item, so a later fail() cannot recycle the
        // image the item now holds.
        bitmap = null;
        source.isRotated = true;
        if ( source.overlay != null )
        {
            source.overlay.bindImage(source, mode);
            rotation = source.overlay.getIndexFromTrayButtonList();
        }
        else {
            if ( bitmapWatchdog != null )
                bitmapWatchdog.cancel();
            if ( boundsWatchdog != null )
                boundsWatchdog.cancel();
            rotation =  source.rotation;
        }

        source.overlay = null;
        if ( resultListener != null )
            resultListener.onResult(rotation);


        context = null;
    }

    /**
     * Upper bound for a mask downscale factor; prepareMatrix lowers any factor between this value
     * and 1 to it.
     */
    private static final float MAX_MASK_ZOOM = 0.999f;
    /**
     * Pixel budgets used by computeSampleSize: 8,000,000 for ordinary decodes and 3,000,000 in the
     * two mask modes.
     */
    private static final int DEFAULT_SOURCE_PIXELS = 8000000;
    private static final int DEFAULT_MASK_PIXELS = 3000000;
    
    /**
     * Second step on the URI route, run on the size-pass thread with the sizes that pass read. It
     * picks a sample size and opens a fresh stream, because the size pass has already consumed the
     * first one, then starts the pixel-pass thread. A zero width or height, a missing resolver or
     * a URI that cannot be opened fails the loader.
     */
    private void decodeUriScaled(int width, int height) throws TimeoutException
    {
        stage = STAGE_SIZED;

        if ( width == 0 || height == 0 )
        {
            boundsValid = false;
            fail();

            return;
        }

        int pixels = width * height;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = height;
        options.outWidth = width;

        int sampleSize = 1;
        if ( mode == PhotoLoadTask.MANAGED_MASK || mode == PhotoLoadTask.MANAGED_MASK_BACKGROUND_PHOTOS )
        {
            sampleSize = computeSampleSize(pixels, DEFAULT_MASK_PIXELS);
        }
        else
        {
        	sampleSize = computeSampleSize(pixels, DEFAULT_SOURCE_PIXELS);
        }

        InputStream stream = null;

        try
        {
            if ( resolver != null &&
                    source.uri != null )
            {
                stream = resolver.openInputStream(source.uri);
            }
            else
            {
                boundsValid = false;
                fail();
                return;
            }
        }
        catch( FileNotFoundException ex )
        {
            boundsValid = false;
            fail();
            return;
        }

        if ( stream == null )
        {
            boundsValid = false;
            fail();
            return;
        }

        /* Decoding properties for JPEG */
        BitmapFactory.Options jpegOptions = new BitmapFactory.Options();
        jpegOptions.inJustDecodeBounds = false;
        jpegOptions.inSampleSize = sampleSize;
        jpegOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        jpegOptions.inMutable = true;

        // Each side shrinks by the square root of the sample size: 4000x3000 with sample size 2
        // gives about 2828x2121. These sizes are passed to the decode thread.
        int scaledw = (int) ((float) width / (float) Math.sqrt(sampleSize));
        int scaledh = (int) ((float) height / (float) Math.sqrt(sampleSize));
        QuramBitmapFactory.b scaledOptions = new QuramBitmapFactory.b();
        scaledOptions.a = 7;
        scaledOptions.g = true;

        // If no thread starts, nothing would own the new stream, so it is closed here before
        // failing.
        if ( cancelled )
        {
            if ( stream != null )
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            fail();
        }
        else
        {
            // Reset just before the pass starts, so a watchdog sees the decode as running.
            bitmapDecoded = false;
            bitmapValid = true;

            StreamDecodeThread thread = new StreamDecodeThread(jpegOptions, scaledOptions, stream, STAGE_DECODE, scaledw, scaledh);
            thread.start();
        }

    }

    /**
     * Doubles a trial size until pixels divided by it is within the limit, then returns the
     * previous trial plus one; pixels at or under the limit give 1. For 12,000,000 pixels against
     * 8,000,000, trial 1 leaves 12,000,000, which is over, and trial 2 leaves 6,000,000, so the
     * previous trial is 1 and the result is 2. For 40,000,000 against 3,000,000 the trials run 1,
     * 2, 4, 8, 16 and the result is 9.
     */
    private int computeSampleSize( int pixels, int limit )
    {
        int sampleSize = 1;
        if ( pixels > limit )
        {
            int prev = 1;
            while (pixels / sampleSize > limit)
            {
                prev = sampleSize;
                sampleSize *= 2;
            }

            sampleSize = prev + 1;
        }
        return sampleSize;
    }

    /**
     * Pixel-pass step on the URI route. It applies the matrix from prepareMatrix under the
     * bitmap's lock and checks isRecycled, because fail() on another thread may have recycled the
     * bitmap. A null copy, from an out-of-memory error or a recycled source, fails the loader.
     * When no rotation or scale is needed, the bitmap is kept as it is.
     */
    private void rotateBitmap()
    {

        if ( bitmap != null )
        {
            stage = STAGE_ROTATE;

            Matrix matrix = new Matrix();
            if ( prepareMatrix(matrix) )
            {
                synchronized (bitmap) {
                    Bitmap dst = null;
                    if (!bitmap.isRecycled()) {
                        try
                        {
                            dst = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                        }
                        catch (OutOfMemoryError ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    if ( dst == null )
                    {
                        fail();
                        return;
                    }
                    // The source is recycled only after the copy exists; if the copy fails, fail()
                    // recycles the source instead.
                    CollageUtils.recycleBitmap(bitmap);
                    bitmap = dst;
                }
            }

            // fail() may have run on another thread during the copy, so cancelled is checked again
            // before delivering.
            if ( cancelled )
            {
                fail();
            }
            else
            {
                deliver();
            }
        }
        else
        {
            bitmapValid = false;
            fail();
        }
    }

    /**
     * File-route counterpart of decodeUriScaled: it picks the sample size and starts the
     * pixel-pass thread on the same path. No stream is opened, because decodeFile reads the path
     * itself.
     */
    private void decodePathScaled(int width, int height)
    {
        stage = STAGE_SIZED;
        if ( width == 0 || height == 0 )
        {
            boundsValid = false;
            fail();
            return;
        }

        int pixels = width * height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = height;
        options.outWidth = width;

        int sampleSize = 1;

        // The mask modes use the smaller budget: a 12,000,000-pixel photo gets sample size 3
        // there, because 12,000,000 divided by 4 is exactly 3,000,000, instead of 2.
        if ( mode == PhotoLoadTask.MANAGED_MASK || mode == PhotoLoadTask.MANAGED_MASK_BACKGROUND_PHOTOS )
        {

            sampleSize = computeSampleSize(pixels, DEFAULT_MASK_PIXELS);
        }
        else
        {
        	sampleSize = computeSampleSize(pixels, DEFAULT_SOURCE_PIXELS);
        }

        /* Decoding properties for JPEG */
        BitmapFactory.Options jpegOptions = new BitmapFactory.Options();
        jpegOptions.inJustDecodeBounds = false;
        jpegOptions.inSampleSize = sampleSize;
        jpegOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        jpegOptions.inMutable = true;
        /* Decoding properties for NON-JPEG */
        QuramBitmapFactory.b normalOptions = new QuramBitmapFactory.b();
        normalOptions.a = 7;
        normalOptions.g = true;

        if ( cancelled )
        {
            fail();
        }
        else
        {
            bitmapDecoded = false;
            bitmapValid = true;

            FileDecodeThread thread = new FileDecodeThread(jpegOptions, normalOptions, source.path, STAGE_DECODE);
            thread.start();
        }
    }

    /**
     * Used by the file path. Same steps as rotateBitmap, but without the lock.
     */
    private void applyRotation()
    {
        if (bitmap != null)
        {
            stage = STAGE_ROTATE;
            Matrix matrix = new Matrix();
            if ( prepareMatrix(matrix) )
            {
                Bitmap dst = null;
                try
                {
                    dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                catch (OutOfMemoryError ex)
                {
                    ex.printStackTrace();
                }

                if ( dst == null )
                {
                    fail();
                    return;
                }
                CollageUtils.recycleBitmap(bitmap);
                bitmap = dst;
            }

            if ( cancelled )
            {
                fail();
            }
            else
            {
                deliver();
            }
        }
        else
        {
            bitmapValid = false;
            fail();
        }
    }

    /**
     * Builds the EXIF rotation and, in the mask modes, a downscale into outMatrix, and returns
     * whether either one applies, so callers skip the bitmap copy when neither does. bitmap must
     * be non-null, as both callers check, because this reads the decoded size.
     */
    private boolean prepareMatrix(Matrix outMatrix)
    {
        int degree = 0;
        if (source.uri != null)
        {
            degree = CollageUtils.getImageRotation(resolver, source.uri);
        }
        else if (source.path != null)
        {
            degree = CollageUtils.getExifRotation(source.path);
        }

        // create rotation matrix for exif orientation
        if (degree == 0)
        {
            // An angle other than 0, 90, 180 or 270 is treated as 0 and adds no rotation.
            outMatrix.postRotate(0);
        }
        else if (degree == 90)
        {
            outMatrix.postRotate(90);
        }
        else if (degree == 180)
        {
            outMatrix.postRotate(180);
        }
        else if (degree == 270)
        {
            outMatrix.postRotate(270);
        } else {
            degree = 0;
        }

        // create scaling matrix for mask source when original image is so big.
        int pixels = bitmap.getWidth()* bitmap.getHeight();
        float zoom = 1.0f;
        // Scales the image so its area fits the mask budget: 4,800,000 pixels give zoom
        // sqrt(0.625), about 0.79. Just over the budget, for example at 3,001,000 pixels, the raw
        // factor is about 0.99983, which is lowered to 0.999.
        if ((mode == PhotoLoadTask.MANAGED_MASK ||
        		mode == PhotoLoadTask.MANAGED_MASK_BACKGROUND_PHOTOS) &&
                pixels > DEFAULT_MASK_PIXELS )
        {
            zoom = (float) Math.sqrt((float) DEFAULT_MASK_PIXELS / pixels);
            if ( zoom > MAX_MASK_ZOOM && zoom < 1.0f )
            {
                zoom = MAX_MASK_ZOOM;
            }
            outMatrix.postScale(zoom, zoom);
        }

        if ( degree != 0 || zoom != 1.0f )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Ticks every 100 ms. The loop ends when cancel() is called, or once the loader is cancelled
     * and either the size is decoded or 600 ticks (about 60 seconds) have passed; while the loader
     * is not cancelled it keeps running. On exit at exactly 600 ticks without a size, it asks the
     * decode to stop through options and fails the loader; otherwise, if the loader is cancelled,
     * it only asks the decode to stop.
     */
    private class BoundsWatchdog extends Thread
    {
        BitmapFactory.Options options = null;
        /**
         * Separate from the loader's own cancelled flag, which the loop reads as
         * BitmapLoader.this.cancelled.
         */
        private  boolean cancelled = false;


        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public void run()
        {

            int delayed = 0;
            do
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                delayed++;
            }
            while ((!boundsDecoded && delayed < 600 || !BitmapLoader.this.cancelled) && !cancelled);

            if (!boundsDecoded && delayed == 600)
            {
                boundsValid = false;
                options.requestCancelDecode();
                fail();
            }
            else if (BitmapLoader.this.cancelled) {
                boundsValid = false;
                options.requestCancelDecode();
            }
        }
    }

    /**
     * Same polling and exit rules as BoundsWatchdog, applied to the pixel pass through
     * bitmapDecoded and bitmapValid.
     */
    private class BitmapWatchdog extends Thread
    {
        BitmapFactory.Options options = null;
        private  boolean cancelled = false;

        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public void run()
        {
            int delayed = 0;

            do
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                delayed++;
            }
            while ((!bitmapDecoded && delayed < 600 || !BitmapLoader.this.cancelled) && !cancelled);

            if (!bitmapDecoded && delayed == 600)
            {
                bitmapValid = false;
                options.requestCancelDecode();
                fail();
            }
            else if (BitmapLoader.this.cancelled)
            {
                bitmapValid = false;
                options.requestCancelDecode();
            }
        }
    }

    /**
     * Runs one pass on a file path, chosen from stage when the thread runs: the size pass hands
     * the sizes to decodePathScaled, and the pixel pass hands the bitmap to applyRotation.
     */
    private class FileDecodeThread extends Thread
    {
        BitmapFactory.Options options = null;
        String path = null;

        public FileDecodeThread(BitmapFactory.Options options, QuramBitmapFactory.b normalOptions, String path, int stage)
        {
            this.options = options;
            this.path = path;
            // Setting stage here, before start(), tells run which pass to perform.
            BitmapLoader.this.stage = stage;
        }

        @Override
        public void run()
        {
            if ( BitmapLoader.this.stage == STAGE_DECODE )
            {
                try
                {
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                catch ( NullPointerException ex )
                {
                    bitmapDecoded = false;
                    ex.printStackTrace();
                    fail();
                }
                catch ( OutOfMemoryError ex )
                {
                    bitmap = null;
                    ex.printStackTrace();
                }
                // An out-of-memory error leaves bitmap null, so that case also fails here.
                if ( bitmap == null )
                {
                    bitmapDecoded = false;
                    fail();
                }
                else
                {
                    bitmapDecoded = true;
                }

                // fail() sets cancelled, so a failed decode stops here instead of rotating.
                if ( cancelled || !bitmapValid )
                {
                }
                else
                {
                    applyRotation();
                }
            }
            else // STAGE_BOUNDS
            {
                try
                {
                    // With inJustDecodeBounds this returns no bitmap; it only fills
                    // options.outWidth and outHeight.
                    BitmapFactory.decodeFile(path, options);
                    boundsDecoded = true;
                }
                catch ( NullPointerException ex )
                {
                    boundsDecoded = false;
                    ex.printStackTrace();
                    fail();
                }

                if ( cancelled || !boundsValid)
                { }
                else
                {
                    decodePathScaled(options.outWidth, options.outHeight);
                }
            }
        }
    }

    /**
     * Stream counterpart of FileDecodeThread. It also closes its stream after either pass, and
     * after the pixel pass it shrinks any image that is still over the ordinary budget.
     */
    private class StreamDecodeThread extends Thread
    {
        BitmapFactory.Options options = null;
        InputStream stream = null;

        public StreamDecodeThread(BitmapFactory.Options options, QuramBitmapFactory.b normalOptions,
                                  InputStream stream, int stage, int scaledw, int scaledh)
        {
            this.options = options;
            this.stream = stream;
            BitmapLoader.this.stage = stage;
        }

        @Override
        public void run()
        {
            if ( BitmapLoader.this.stage == STAGE_DECODE )
            {
                try
                {
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                    if (bitmap != null) {
                        // Checked against the 8,000,000 budget in every mode: a 4000x3000 result
                        // gives sample size 2, and dividing each side by it gives 2000x1500.
                        final int pixels = bitmap.getWidth() * bitmap.getHeight();
                        final int sampleSize = computeSampleSize(pixels, DEFAULT_SOURCE_PIXELS);
                        if (sampleSize > 1) {
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                                    bitmap.getWidth() / sampleSize,
                                    bitmap.getHeight() / sampleSize, true);
                            // The full-size image is recycled as soon as the scaled copy exists.
                            bitmap.recycle();
                            bitmap = scaled;
                        }
                    }
                }
                catch ( NullPointerException ex )
                {
                    bitmapDecoded = false;
                    ex.printStackTrace();
                    fail();
                }
                catch ( OutOfMemoryError ex )
                {
                    bitmap = null;
                    ex.printStackTrace();
                }

                if ( bitmap == null )
                {
                    bitmapDecoded = false;
                    fail();
                }
                else
                {
                    bitmapDecoded = true;
                }

                // An out-of-memory error while rotating drops the bitmap reference and fails the
                // loader.
                try
                {
                    if ( cancelled || !bitmapValid )
                    {
                    }
                    else
                    {
                        rotateBitmap();
                    }
                }
                catch ( NullPointerException ex )
                {
                    ex.printStackTrace();
                }
                catch ( OutOfMemoryError ex )
                {
                    bitmap = null;
                    boundsDecoded = false;
                    ex.printStackTrace();
                    fail();
                }
                // Closed after the pixel pass whatever its outcome, because decodeUriScaled gave
                // this thread the stream.
                if( stream != null )
                {
                    try
                    {
                        stream.close();
                    }
                    catch ( IOException ex )
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else // STAGE_BOUNDS
            {
                try
                {
                    BitmapFactory.decodeStream(stream, null, options);
                }
                catch ( NullPointerException ex )
                {
                    boundsDecoded = false;
                    ex.printStackTrace();
                    fail();
                }
                // Set whatever the outcome; a failure has already set cancelled through fail(), so
                // the check below stops.
                boundsDecoded = true;
                if ( cancelled || !boundsValid)
                { }
                else
                {
                    try
                    {
                        // Runs on this thread and returns once the pixel-pass thread has started
                        // with its own new stream, so this size-pass stream can be closed below.
                        decodeUriScaled(options.outWidth, options.outHeight);
                    }
                    catch ( TimeoutException ex )
                    {
                        boundsDecoded = false;
                        ex.printStackTrace();
                        fail();
                        ex.printStackTrace();
                    }
                }

                if( stream != null )
                {
                    try
                    {
                        stream.close();
                    }
                    catch ( IOException ex )
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
