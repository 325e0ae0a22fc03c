package com.cytaren.app.control;

import com.cytaren.app.model.dialog.DialogUtils;

/**
 * Worker-thread half of BaseFragment.startTask. The fragment's doInBackground hook runs here, off
 * the UI thread.
 */
final class FragmentTaskRunnable implements Runnable 
{
    final BaseFragment fragment;
    private final int taskId;
    private final boolean showLoading;
    
    FragmentTaskRunnable(final BaseFragment fragment, final int taskId, final boolean showLoading) {
        super();
        this.fragment = fragment;
        this.taskId = taskId;
        this.showLoading = showLoading;
    }
    
    @Override
    public final void run() {
        // Exceptions are swallowed so the UI-thread step is still posted.
        try {
            this.fragment.doInBackground(this.taskId);
        }
        catch (Exception ex) {}
        try {
            // If the fragment is detached, getActivity() returns null and the UI-thread step is
            // skipped; the catch still dismisses the dialog.
            this.fragment.getActivity().runOnUiThread(new FragmentPostRunnable(this, this.showLoading, this.taskId));
        }
        catch (Exception e) {
            e.printStackTrace();
            if (this.showLoading) {
                DialogUtils.dismissProgress();
            }
        }
    }
}
