package com.cytaren.app.view.player;

import android.app.Activity;

import com.cytaren.app.model.file.AlbumArtLoader;
import com.cytaren.app.model.file.BitmapUtil;

/**
 * Runs on a worker thread: decodes local album art from "id,albumId" plus a blurred copy into the
 * view's fields, then posts AlbumUiUpdateTask to the UI thread.
 */
final class AlbumLoadTask implements Runnable {
    final PlayerView view;
    private final String range;
    private final Activity activity;
    
    AlbumLoadTask(PlayerView view,String albumInfo, Activity activity) {
        this.view = view;
        this.range=albumInfo;
        this.activity=activity;
    }
    
    public final void run() {     
        final String[] s= range.split(",");
        // Any other format decodes nothing, but the UI update is still posted.
        if(s.length==2){
            String id=s[0];
            String albumId=s[1];
            view.albumBitmap = AlbumArtLoader.getAlbumArt(activity, Long.parseLong(id), Long.parseLong(albumId), false);
            if (view.albumBitmap != null) 
            {
                view.blurBitmap = BitmapUtil.blurBitmap(view.albumBitmap);
            }
        }
        activity.runOnUiThread(new AlbumUiUpdateTask(this));       
    }
}
