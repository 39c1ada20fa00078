/*
 * The setters only store fields; each show() call builds a new EditText and AlertDialog from them,
 * so no state carries over from one dialog to the next.
 */
package com.studio.collageeditor.util.sticker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Text editor for a bubble: show() opens a dialog holding the target's text, and OK hands the new
 * text to the listener. Nothing is built or shown before show().
 */
public class StickerMenu {
    private final Context context;
    private TextListener listener;
    private BubbleTextView target;

    public StickerMenu(Context context) {
        this.context = context;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    public void setTarget(BubbleTextView target) {
        this.target = target;
    }

    public void show() {
        // The target is copied into a final local, so a setTarget call made while the dialog is
        // open cannot redirect that dialog's OK; with no target at show(), OK does nothing.
        final BubbleTextView bubble = target;
        final EditText input = new EditText(context);
        // With no target, the field starts empty.
        if (bubble != null) {
            input.setText(bubble.getText());
        }
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read when OK is clicked, not when show() runs, so a
                        // listener set after show() still receives the text.
                        if (listener != null && bubble != null) {
                            listener.onTextChanged(bubble, input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface TextListener {
        void onTextChanged(View bubble, String text);
    }
}
