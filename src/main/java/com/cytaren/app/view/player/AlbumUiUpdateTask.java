/*
 * On the UI thread, shows the bitmaps that AlbumLoadTask stored on its PlayerView, skipping each
 * one that is null.
 */
package com.cytaren.app.view.player;

final class AlbumUiUpdateTask implements Runnable {
    final AlbumLoadTask loadTask;
    AlbumUiUpdateTask(AlbumLoadTask loadTask) {
        this.loadTask = loadTask;
    }
    public final void run() {
        if (loadTask.view.albumBitmap != null) {
            loadTask.view.albumView.setImageBitmap(loadTask.view.albumBitmap);
        }
        if (loadTask.view.blurBitmap != null)
            loadTask.view.backgroundView.setImageBitmap(loadTask.view.blurBitmap);
    }
}
