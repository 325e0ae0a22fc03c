/*
 * UI-thread half of BaseActivity.startTask, posted by ActivityTaskRunnable after doInBackground.
 * It closes the progress dialog if one was shown, then calls onPostExecute.
 */
package com.cytaren.app.control;

import com.cytaren.app.model.dialog.DialogUtils;

final class ActivityPostRunnable implements Runnable {
	final ActivityTaskRunnable owner;
	private final boolean showLoading;
	private final int taskId;

	ActivityPostRunnable(ActivityTaskRunnable task, boolean showLoading,
			int taskId) {
		this.owner = task;
		this.showLoading = showLoading;
		this.taskId = taskId;
	}

	@Override
	public final void run() {
		if (this.showLoading) {
			DialogUtils.dismissProgress();
		}
		// Reaches the activity through the owning task, so both halves act on the same activity.
		this.owner.activity.onPostExecute(this.taskId);
	}
}
