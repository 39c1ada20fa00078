// Stand-in for the ad network's "more apps" dialog: no app list to fetch, so it says so, with an OK button.
package com.aes.aesadsnetwork;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MoreAppsDialog extends DialogFragment {

    public MoreAppsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("More apps")
                .setMessage("There are no more apps to show.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
