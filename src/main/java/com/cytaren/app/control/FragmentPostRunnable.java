package com.cytaren.app.control;

import com.cytaren.app.model.dialog.DialogUtils;

/**
 * UI-thread half of BaseFragment.startTask. Because the fragment's onPostExecute hook runs here
 * on the UI thread, it may touch views.
 */
final class FragmentPostRunnable implements Runnable 
{
    final FragmentTaskRunnable owner;
    private final boolean showLoading;
    private final int taskId;
    
    FragmentPostRunnable(final FragmentTaskRunnable task, final boolean showLoading, final int taskId) {
        super();
        this.owner = task;
        this.showLoading = showLoading;
        this.taskId = taskId;
    }
    
    @Override
    public final void run() {
        if (this.showLoading) {
            DialogUtils.dismissProgress();
        }
        this.owner.fragment.onPostExecute(this.taskId);
    }
}
