package com.valdelix.fragment;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.valdelix.helpers.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's dialogs. Service tasks registered with addAsyncTask are cancelled when the
 * dialog leaves its activity, so their callbacks do not reach a detached dialog.
 */
public abstract class MyBaseSupportBlurDialogFragment extends DialogFragment {

    private final List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<>();

    protected void addAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        asyncTasks.add(asyncTask);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (AsyncTask<?, ?, ?> asyncTask : asyncTasks)
            ServiceHelper.cancelService(asyncTask);
        asyncTasks.clear();
    }
}
