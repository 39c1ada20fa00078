/*
 * Loads a list of picked photos in parallel and shows a progress dialog while they decode. start()
 * adds an ImageCropper cell per photo in the mask modes, creates a pool with one thread per photo,
 * and runs this task on that pool so onPreExecute shows the dialog. It then submits one
 * BitmapLoader per photo. Each loader reports to decodeListener on its decode thread: -3 shows a
 * toast and finishes the activity, while other results go to onItemDone and, outside the
 * background-photos mode, to the UI thread. When every result is in, onItemDone hands results on
 * by mode, clears the list and dismisses the dialog.
 */
package com.studio.collageeditor.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching.PhotoItem;
import com.studio.collageeditor.assistant.PanelHost;
import com.studio.collageeditor.multigrid.CellList;
import com.studio.collageeditor.multigrid.ImageCropper;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter.PhotoPickListener;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PhotoLoadTask extends AsyncTask<Void, Integer, Void>
{
    // photo loading callback.
    public interface  LoadCallback
    {
        // called after each decode result has been handled.
        public void onFinished();
        // called with 0 when loading goes on, -1 when it is cancelled or failed.
        public void onProgress(int index);
    };

    /**
     * Created in start() and shut down in release(); it runs this task and the loaders, and each
     * loader starts its own decode threads outside the pool.
     */
    private ExecutorService executor = null;

    // parameters of execute
    private ArrayList<PhotoItem>    photos = null;
    /**
     * Fails every loader whose item has not been delivered and posts finishTask. The result
     * listener calls it directly with a null dialog.
     */
    private DialogInterface.OnCancelListener   cancelListener = null;

    private ProgressDialog progressDialog = null;
    private boolean allSupported = true;

    private PanelHost resultListener = null;

    // calling context (based on activity)
    private Context context = null;

    // callback and callback parameter.
    private PhotoPickListener bitmapCallback = null;

    // for watching photo loading done.
    private LoadCallback loadCallback = null;

    /**
     * Posted to the UI thread when every loader was cancelled or the load is cancelled. It shows
     * the unsupported toast only when allSupported is false, reports -1 and dismisses the dialog.
     */
    private Runnable finishTask = new Runnable()
    {
        @Override
        public void run()
        {
            if ( !allSupported )
            {
                CollageUtils.showShortToast(context,
                        R.string.the_selected_files_are_not_supported_on_this_studio_select_other_files_and_try_again);
            }

            if ( loadCallback != null )
                loadCallback.onProgress(-1);

            if ( progressDialog != null )
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    /**
     * Only ever incremented, so one task handles a single start().
     */
    private int doneCount = 0; // number of done count

    private CellList cellList = null;

    /**
     * Mode values shared with BitmapLoader, which decodes under the 3,000,000-pixel budget and may
     * downscale in either mode.
     */
    public static final int MANAGED_MASK = 5;
    public static final int MANAGED_MASK_BACKGROUND_PHOTOS = 7;

    private int mode;

    private boolean unsupportedNotified = false;
    
    
    public PhotoLoadTask(Context ctx, CellList cellList, ArrayList<PhotoItem> selected, PhotoPickListener cb,
                      int modeSrc)
    {
        context = ctx;
        resultListener = null;
        mode = modeSrc;
        bitmapCallback = cb;
        photos = selected;
        this.cellList = cellList;
        cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Resetting allSupported keeps finishTask from showing its toast. Each pending
                // loader is then failed, and each such fail() reports -3 to decodeListener.
                allSupported = true;

                for (int i = 0; i < photos.size(); i++)
                {
                    PhotoItem item = photos.get(i);
                    if (item.source != null &&
                            !item.source.isBitmapDecoded())
                    {
                        item.source.fail();
                    }
                }

                ((Activity)context).runOnUiThread(finishTask);
            }
        };
    }



    /**
     * Without a PhotoPickListener, bitmapCallback stays null, so the background-photos mode hands
     * nothing back.
     */
    public PhotoLoadTask(Context ctx, ArrayList<PhotoItem> selected,
                      CellList cellList, int modeSrc)
    {
        context = ctx;
        resultListener = null;
        this.cellList = cellList;
        mode = modeSrc;
        photos = selected;
        cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                allSupported = true;

                for (int i = 0; i < photos.size(); i++)
                {
                    PhotoItem item = photos.get(i);
                    if (item.source != null &&
                            !item.source.isBitmapDecoded())
                    {
                        item.source.fail();
                    }
                }

                ((Activity)context).runOnUiThread(finishTask);
            }
        };
    }

    public void setLoadCallback(LoadCallback cb)
    {
        loadCallback = cb;
    }

    /**
     * After this, photos is null, so neither start() nor release() may be called again on this
     * task. It holds the lock onItemDone takes, so a loader finishing meanwhile waits for it.
     */
    public synchronized void release()
    {
        for ( int i = 0; i < photos.size(); i++ )
        {
            PhotoItem item = photos.get(i);

            // Pending loaders are failed first, so their own in-progress bitmaps are recycled
            // before the items are cleared.
            if ( item.source != null &&
                    !item.source.isBitmapDecoded() )
            {
                item.source.fail();
            }

            item.bitmap = CollageUtils.recycleBitmap(item.bitmap);
            item.thumbnail = CollageUtils.recycleBitmap(item.thumbnail);
            item.source = null;
            item.overlay = null;
        }

        photos.clear();
        photos = null;

        cellList = null;
        progressDialog = null;

        System.gc();

        if ( executor != null )
        {
            try
            {
                executor.shutdown();
                // Waits at most one second. The decode threads are plain threads outside the pool,
                // so this shutdown does not stop them.
                executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
            }
            catch ( InterruptedException ex )
            {
                ex.printStackTrace();
            }
            finally
            {
                executor = null;
            }

        }
    }

    /* executing point */
    public void start()
    {
        // An empty list does nothing: no cells, no pool and no dialog.
        if ( photos.size() > 0 )
        {
            switch ( mode )
            {
                // The mask modes add a cell per photo before decoding starts, so the cells exist
                // when the results arrive.
                case MANAGED_MASK:
                case MANAGED_MASK_BACKGROUND_PHOTOS:
                {
                    for (int i = 0; i < photos.size(); i++)
                    {
                        PhotoItem item = photos.get(i);
                        // Records the index the item's cell takes: with 2 cells already present,
                        // three photos get 2, 3 and 4. BitmapLoader.deliver reports this value
                        // when the item has no overlay, and the UI code passes it on to hasBitmap
                        // and select.
                        item.rotation = cellList.size();

                        ImageCropper img = new ImageCropper(context);
                        img.setPhotoItem(item);
                        cellList.add(img);

                        ((Activity)context).invalidateOptionsMenu();
                    }

                }
                break;
            }

            // One pool thread per photo; each loader's run only starts its own decode thread and
            // returns, so the pool thread is soon free.
            executor = Executors.newFixedThreadPool(photos.size());

            BitmapLoader.ResultListener decodeListener = new BitmapLoader.ResultListener()
            {
                @Override
                public void onResult(int result)
                {
                    // A -3 is not counted in onItemDone; the toast is posted and the activity is
                    // finished instead.
                    if (result == -3) {
                        if (context != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Many loaders can report -3, and one loader can report it
                                    // more than once; this flag keeps the toast to a single
                                    // showing.
                                    if (!unsupportedNotified) {
                                        CollageUtils.showLongToast(context,
                                                R.string.the_selected_files_are_not_supported_on_this_studio_select_other_files_and_try_again);
                                        unsupportedNotified = true;
                                        CollageUtils.ready = false;
                                    }
                                }
                            });

                            ((Activity)context).finish();
                        }

                        return;
                    }

                    // Runs on the delivering decode thread. The UI work below is posted, so it may
                    // run after onItemDone has already cleared the list.
                    onItemDone(result);

                    // In the background-photos mode the only handoff is bitmapCallback, called in
                    // onItemDone.
                    if (mode != MANAGED_MASK_BACKGROUND_PHOTOS) {
                        if (resultListener != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultListener.select(result);
                                }
                            });
                        }

                        if (cellList != null)
                        {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A negative result other than -3 cancels the whole load,
                                    // reports -1 and releases all photos; a later one finds
                                    // them released and does nothing.
                                    if (result < 0 )
                                    {
                                        if (photos == null)
                                            return;
                                        cancelListener.onCancel(null);
                                        loadCallback.onProgress(-1);
                                        release();
                                        return;
                                    }

                                    // hasBitmap is called only once the list holds at least
                                    // DEFAULT_SPAN cells.
                                    if (cellList != null && cellList.size() >= CellList.DEFAULT_SPAN)
                                    {
                                        cellList.hasBitmap(result);
                                    }

                                    loadCallback.onProgress(0);
                                }
                            });
                        }
                    }

                    // Called on the decode thread for every result except -3, after the UI work
                    // has been posted but not necessarily after it has run.
                    if (loadCallback != null)
                    {
                        loadCallback.onFinished();
                    }
                }
            };

            // AsyncTask requires this call on the UI thread. doInBackground does nothing, so the
            // run mainly performs onPreExecute, which builds the progress dialog; it comes before
            // the loaders, whose last one clears that dialog from its own thread.
            this.executeOnExecutor(executor);

            for (int i = 0; i < photos.size(); i++)
            {
                PhotoItem item = photos.get(i);
                // Each loader ties itself to its item through item.source, which release() and the
                // cancel handler use to reach it.
                BitmapLoader loader = new BitmapLoader(
                        context, item, decodeListener, mode, i, loadCallback);

                executor.execute(loader);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return doInBackgroundImpl(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onPostExecuteImpl(result);
    }

    /**
     * Returns at once; the task is executed only so that its pre-execute and post-execute steps
     * run.
     */
    protected Void doInBackgroundImpl(Void... params)
    {
        return  null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Any dialog left from an earlier run is dismissed before a new one is made.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // prepare and show the progress dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(CollageUtils.getStringResource(context, R.string.processing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        // Neither a touch nor the back key cancels the dialog, so only finishTask or onItemDone
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // task post running process.
    protected void onPostExecuteImpl(Void result)
    {
        super.onPostExecute(result);
    }

    // image loading callback; loader threads call it one at a time, so no count is lost
    private synchronized void onItemDone(int index)
    {
        // Incremented before the null check, so results that arrive after release still raise the
        // count.
        doneCount++;
        if (photos == null ||
                photos.size() == 0)
        {
            return;
        }

        for (int i = 0; i < photos.size(); i++)
        {
            PhotoItem item = photos.get(i);
            if (item != null && item.isRotated)
            {
            }
        }

        // Reached when the last result other than -3 arrives; -3 results never reach here, so a
        // single such failure keeps the count short.
        if ( doneCount == photos.size() )
        {
            int cancelled = 0;
            for ( int i = 0; i < photos.size(); i++ )
            {
                BitmapLoader loader = photos.get(i).source;
                if ( loader != null && loader.isCancelled() )
                    cancelled += 1;
            }

            // Counts loaders whose cancelled flag fail() set; finishTask runs only when every
            // loader failed.
            if ( cancelled == photos.size() ) // cancelled case
            {
                ((Activity)context).runOnUiThread(finishTask);
            }
            else
            {
                switch ( mode )
                {
                    case MANAGED_MASK:
                    {
                        // loadCallback is not checked for null here, so MANAGED_MASK needs
                        // setLoadCallback before start().
                        loadCallback.onProgress(0);
                    }
                    break;

                    case MANAGED_MASK_BACKGROUND_PHOTOS:
                    {
                        // Only the first photo is handed back, and clearing bitmapCallback keeps
                        // it from being called again.
                        PhotoItem item = photos.get(0);
                        if (bitmapCallback != null)
                        {
                            bitmapCallback.onPhotoPicked(item, item.bitmap);
                        }
                        bitmapCallback = null;

                    }
                    break;

                    default:
                        break;
                }
            }

            // Item bitmaps are left in place; only thumbnails are recycled and the loaders
            // detached. After clear(), later calls return early at the empty-list check.
            for ( int i = 0; i < photos.size(); i++ )
            {
                PhotoItem item = photos.get(i);
                item.thumbnail = CollageUtils.recycleBitmap(item.thumbnail);
                item.source = null;
            }
            photos.clear();

            if ( resultListener != null )
                resultListener.reset();

            // Dismissed from the decode thread that delivered the last result.
            if ( progressDialog != null )
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
