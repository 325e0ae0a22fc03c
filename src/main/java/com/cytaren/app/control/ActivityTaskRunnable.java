/*
 * Worker-thread half of BaseActivity.startTask: it runs doInBackground, then posts an
 * ActivityPostRunnable to the UI thread.
 */
package com.cytaren.app.control;

final class ActivityTaskRunnable implements Runnable {
	final BaseActivity activity;
	private final boolean showLoading;
	private final int taskId;

	ActivityTaskRunnable(BaseActivity activity, int taskId, boolean showLoading) {
		this.activity = activity;
		this.taskId = taskId;
		this.showLoading = showLoading;
	}

	@Override
	public final void run() {
		// Exceptions from doInBackground are swallowed, so onPostExecute and the dialog dismissal
		// still happen.
		try {
			this.activity.doInBackground(this.taskId);
		} catch (Exception e) {
		}
		try {
			this.activity.runOnUiThread(new ActivityPostRunnable(this,
					this.showLoading, this.taskId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
