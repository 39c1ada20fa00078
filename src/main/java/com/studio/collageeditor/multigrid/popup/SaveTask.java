package com.studio.collageeditor.multigrid.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.util.CollageUtils;

/**
 * <code>SaveTask</code> class is an <code>AsyncTask</code> to prevent interruption on the
 * main thread while the saving process runs in the background.
 */
public class SaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * The <code>SaveTask</code> instantiates <code>ProgressDialog</code> instance.
     */
    private ProgressDialog progressDialog = null;

    /**
     * The save task requester Activity context instance.
     */
    private Context context = null;

    /**
     * The <code>SaveTask</code> callback for UI(GUI) changes notifications
     * requester Activity.
     */
    private SaveTaskCallback callback = null;

    /**
     * Instantiates a new save task.
     *
     * @param context  <code>Context</code> for which Activity requested for save task process.
     * @param callback the callback
     */
    public SaveTask(Context context, SaveTaskCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // start the progress dialog here
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(CollageUtils.getStringResource(context,
                R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Process image.
     *
     * @param params The image process params
     * @return The result of processing
     */
    protected Void processImage(Void... params) {

        if (callback != null) {
            // This runs on the AsyncTask worker thread, so onWorkStart must not touch views.
            callback.onWorkStart();
        }

        return null;
    }

    /*
     * Runs processImage(Void...) in the background.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return processImage(params);
    }

    /*
     * Passes the result of processImage() to handleResult(Void).
     */
    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    /**
     * Handle result.
     *
     * @param result the result
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (context != null) {
            if (context instanceof MultiGridActivity) {
                // The toast appears only when the task was started from MultiGridActivity, with
                // "Studio" filling the placeholder.
                String text = String.format(context.getResources().getString(
                                R.string.Image_saved_in_ps),
                        "Studio");
                CollageUtils.showShortToast(context, text);
            }
        }

        if (callback != null) {
            callback.onWorkDone();
        }

        // The context is dropped so the finished task holds no activity.
        context = null;
    }

    /**
     * <code>SaveTaskCallback</code> interface to notify UI(GUI) changes
     * enclosing Activity.
     */
    public interface SaveTaskCallback {
        void onWorkStart();

        void onWorkDone();
    }

    /**
     * Release the instances and free the objects and references.
     */
    public void release() {
        // The dialog is dismissed here; after release, handleResult skips the dismiss, the toast
        // and onWorkDone.
        callback = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        context = null;
    }
}
