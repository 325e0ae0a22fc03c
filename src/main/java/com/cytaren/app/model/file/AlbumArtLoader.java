/*
 * Returns a track's cover art from the Android media store, falling back to the song's own art or
 * a bundled default image. getAlbumArt is the entry point. With no album id it goes to
 * loadAlbumArtOrSong by song id. Otherwise it streams the album art URI, and if that stream cannot
 * be opened it retries through a file descriptor. loadDefaultArt supplies the bundled image only
 * when the caller allows it; otherwise a miss yields null.
 */
package com.cytaren.app.model.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cytaren.appwyq.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取专辑封面
 */
public final class AlbumArtLoader {
	/**
	 * Base URI for album art; the album id is appended as a path segment, so album 42 gives
	 * .../albumart/42.
	 */
	private static final Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");
	/**
	 * Shared decode options that the shown code never changes, so album-stream decodes use the
	 * decoder's default settings.
	 */
	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
    /**
     * 读取默认的专辑封面
     * @param context 上下文语境
     * @return 默认的专辑封面
     */
    private static Bitmap loadDefaultArt(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        
        InputStream in = context.getResources().openRawResource(R.drawable.default_album_100x100);
        Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
        try {
            in.close();
        } catch (IOException e) {
        }
        return bm;
    }
    
    
    /**
     * 加载专辑或歌曲的封面
     * @param context 上下文语境
     * @param songid 歌曲ID
     * @param albumid 专辑ID
     * @return 图片
     */
    private static Bitmap loadAlbumArtOrSong(Context context, long songid, long albumid) {
        // A negative id is treated as absent, so at least one of the two ids must be non-negative.
        if(albumid < 0 && songid < 0){
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            // A negative album id selects the song's own albumart URI. Otherwise the album art URI
            // is used, even when a song id is also given.
            if(albumid < 0){
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid+ "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if(pfd != null){
                    FileDescriptor fd = pfd.getFileDescriptor();
                    Bitmap bm = BitmapFactory.decodeFileDescriptor(fd);
                    // The descriptor is closed only after decoding has finished reading from it.
                    pfd.close();
                    return bm;
                }
            } else {
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if(pfd != null){
                    FileDescriptor fd = pfd.getFileDescriptor();
                    Bitmap bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                    return bm;
                }
            }
        } catch (IOException ex){
           // 没有封面时返回null
        }
        // Reached when the provider returns no descriptor, or when opening fails with an
        // IOException, including FileNotFoundException.
        return null;
    }
    
    /**
     * 获取专辑封面
     * @param context 上下文语境
     * @param songid 歌曲ID
     * @param albumid 专辑ID
     * @param allowDefaultArt 是否允许内部默认的专辑封面
     * @return 封面图片
     */
    public static Bitmap getAlbumArt(Context context, long songid, long albumid, boolean allowDefaultArt) {
        ContentResolver contentResolver = null;
        Uri uri = null;
        InputStream ins = null;
        // 如果没有专辑Id
        if (albumid < 0) {
            // 但是有音乐Id
            if (songid >= 0) {
            	// 通过音乐id进行图片的读取
            	// 将返回的内容直接返回
                Bitmap bm = loadAlbumArtOrSong(context, songid, -1); 
                if (bm != null) {
                    return bm;
                }
            }
            // Without an album id, the order is: the song's art, then the default if allowed, else
            // null.
            if (allowDefaultArt) {
                return loadDefaultArt(context);
            }
            return null;
        }
        
        contentResolver = context.getContentResolver();
        
        // 连接专辑id到albumArtUri
        uri = ContentUris.withAppendedId(albumArtUri, albumid);
        if (uri == null) {
            return null;
        }
        
        try {
        	// Whichever path returns, the stream opened here is closed in the finally block.
        	ins = contentResolver.openInputStream(uri);
        	
        	// BitmapFactory.decodeStream提供了一个方法，该方法可以对流进行分析处理，创建相应的位图对象。 
        	Bitmap bm = BitmapFactory.decodeStream(ins, null, decodeOptions);
            
            return bm;
        } catch (FileNotFoundException ex) {
            // 打不开专辑封面流时，改用文件描述符直接读取
            Bitmap bm = loadAlbumArtOrSong(context, songid, albumid);
            if (bm != null) {
                // A bitmap whose config is unknown (getConfig returns null) is copied into
                // RGB_565. If that copy fails, the default is returned when allowed, otherwise
                // null.
                if (bm.getConfig() == null) {
                    bm = bm.copy(Bitmap.Config.RGB_565, false);
                    
                    if (bm == null && allowDefaultArt) {
                        return loadDefaultArt(context);
                    }
                }
            } else if (allowDefaultArt) {
                bm = loadDefaultArt(context);
            }
            return bm;
        } finally {
        	if (ins != null) {
        		try {
                    ins.close();
                } catch (IOException ex) {
                }
        	}
        }
    }
}
