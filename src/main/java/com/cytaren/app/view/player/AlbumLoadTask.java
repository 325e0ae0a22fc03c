/*
 * Runs off the UI thread. It splits albumInfo as "id,albumId", loads the album art and its blurred
 * copy into the PlayerView's bitmap fields, and then posts AlbumUiUpdateTask to the UI thread.
 */
package com.cytaren.app.view.player;

import android.app.Activity;

import com.cytaren.app.model.file.AlbumArtLoader;
import com.cytaren.app.model.file.BitmapUtil;

final class AlbumLoadTask implements Runnable {
    final PlayerView view;
    private final String albumInfo;
    private final Activity activity;
    
    AlbumLoadTask(PlayerView view,String albumInfo, Activity activity) {
        this.view = view;
        this.albumInfo=albumInfo;
        this.activity=activity;
    }
    
    public final void run() {     
        final String[] ids= albumInfo.split(",");
        if(ids.length==2){
            String id=ids[0];
            String albumId=ids[1];
            view.albumBitmap = AlbumArtLoader.getAlbumArt(activity, Long.parseLong(id), Long.parseLong(albumId), false);
            if (view.albumBitmap != null) 
            {
                view.blurBitmap = BitmapUtil.blurBitmap(view.albumBitmap);
            }
        }
        // This is posted even when the string lacks two parts or no art is found, so the UI step
        // follows each completed attempt.
        activity.runOnUiThread(new AlbumUiUpdateTask(this));       
    }
}
