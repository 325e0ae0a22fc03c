/*
 * Holds the playlist and playback state as static fields and decides what to play next.
 * setPlaylist calls playNext, which moves playlistIndex according to playOrder and calls
 * playOrLoad. From a stopped state, playOrLoad reaches playSelected, which plays a local file or a
 * cached mp3, or in online mode starts MusicUrlLoadThread to fetch stream URLs that are then tried
 * one by one. Playback itself is delegated to MediaPlayerService.playUrl, which toggles play and
 * pause based on playState, so playState must be set before each call.
 */
package com.cytaren.app.control.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.load.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PlaybackController {

    /**
     * 播放列表操作
     * 列表播放顺序：本地——缓存——在线
     */

    public static int playMode = -1;

    /**
     * Candidate stream URLs for the current song, filled by MusicUrlLoadThread and tried in order by
     * playSelected.
     */
    static List musicUrls = new ArrayList();

    /**
     * -1 when no URL list is in use; otherwise the index of the next URL to try in musicUrls.
     */
    public static int musicUrlIndex = -1;

    /**
     * The path or stream URL last sent to the service; for sourceType 3 songs it is the song's
     * musicCode.
     */
    public static String currentUrl = "";

    public static List playlist = new ArrayList();

    /**
     * Stays -1 until setPlaylist supplies an index.
     */
    public static int playlistIndex = -1;

    public static SongInfo currentSong = null;

    /**
     * Set by setPlaylist so that the next playNext plays the given index instead of advancing.
     */
    private static boolean skipAdvance = false;

    public static int playState = PlaybackController.IS_STOPPED;

    /**
     * 0 is random, 1 repeats the current song, and 2 loops through the list; 2 is the default.
     */
    public static int playOrder = 2;

    public static String lastSongId = "";

    /**
     * Reset to 0 whenever a different song id is reached; above 3, it stops playNext for orders 1
     * and 2.
     */
    public static int failCount = 0;

    public static int lyricsState = PlaybackController.lyricsInitial;//代表当前媒体服务播放过程中的歌词状态，0、1、2分别代表：未请求、请求中、请求后

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one.
     */
    static Handler lyricsHandler = new LyricsHandler();

    public static void playNext() {
        if (isPlaylistEmpty())
            return;
        lyricsState = lyricsInitial;
        // While a URL list is in use, the index stays put and playSelected tries the list's next
        // URL.
        if (musicUrlIndex == -1) {
            if (skipAdvance) {
                skipAdvance = false;
            } else {
                if (playOrder == 0) {//如果播放顺序是随机播放
                    // Picks a position by taking the absolute value of a random int modulo the
                    // list size.
                    playlistIndex = Math.abs(new Random().nextInt()) % playlist.size();
                } else if (playOrder == 1) {//如果播放顺序是循环播放
                    if (failCount > 3)
                        return;
                    if (playlistIndex < 0){
                        playlistIndex = 0;
                    }
                } else if (playOrder == 2) {//如果播放顺序是列表循环播放
                    if (failCount > 3)
                        return;
                    // With 3 songs, index 1 goes to 2, and index 2 wraps to 0 because 3 > 3 is
                    // false.
                    if (playlist.size() > playlistIndex + 1){
                        playlistIndex++;
                    } else{
                        playlistIndex = 0;
                    }
                }
            }
            // IS_STOPPED makes playOrLoad go on to playSelected instead of toggling the service.
            playState = IS_STOPPED;
            playOrLoad();
        } else {
            playState = IS_STOPPED;
            playOrLoad();
        }
    }



    /**
     * 设置播放列表
     * @param playMode 设置播放模式
     * @param playlist 设置播放列表（音乐文件集合）
     * @param index 设置播放列表中播放项的序号
     */
    public static void setPlaylist(int playMode, List playlist, int index) {
        PlaybackController.playMode = playMode;
        // A null or empty list keeps the old playlist, but the index and skipAdvance are still
        // applied.
        if (playlist != null && playlist.size() > 0) {
            PlaybackController.playlist.clear();
            for (int i = 0; i < playlist.size(); i++) {
                SongInfo song = (SongInfo)playlist.get(i);
                PlaybackController.playlist.add(song.copy());
            }
        }
        PlaybackController.playlistIndex = index;
        PlaybackController.musicUrlIndex = -1;
        PlaybackController.skipAdvance = true;
        PlaybackController.playNext();
    }

    /**
     * 播放当前操作（播放或者暂停）
     */
    public static void playOrLoad() {
        // Any other state, such as IS_ERROR, falls through every branch and does nothing.
        try {
            if (playState == IS_PLAYING) {//当前如果是播放状态，则启动媒体播放服务（由服务暂停）
                MediaPlayerService.playUrl(currentUrl);
            } else if (playState == IS_PAUSED) {//当前如果是暂停状态，则启动媒体播放服务
                MediaPlayerService.playUrl(currentUrl);
            } else if (playState == IS_STOPPED || playState == IS_PREPARING) {
                //当前如果是停止状态，则置为加载状态，并调用播放方法
                playState = IS_PREPARING;
                playSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停状态下恢复播放操作
     */
    public static void resumeIfPaused() {
        try {
            if (playState == IS_PAUSED) {
                MediaPlayerService.playUrl(currentUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseIfPlaying() {
        try {
            // Sends the same command as resumeIfPaused; only the state guard differs, and the
            // service turns the command into a pause.
            if (playState == IS_PLAYING) {
                MediaPlayerService.playUrl(currentUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSelected() {
        // Takes the next URL from the list. When the list is exhausted, clears musicUrlIndex and moves
        // on to the next song.
        if (musicUrlIndex != -1) {
            // With two URLs and index 0, the first call plays URL 0 and sets the index to 1, the
            // second plays URL 1 and sets it to 2, and the third finds 2 > 2 false and moves on to
            // the next song.
            if (musicUrls.size() > musicUrlIndex) {
                currentUrl = (String)musicUrls.get(musicUrlIndex);
                musicUrlIndex++;
                MediaPlayerService.playUrl(currentUrl);
                lyricsState = lyricsInitial;
                // Each URL attempt restarts the lyric download for the song.
                DownloadManager.getInstance().downloadSongs(lyricsHandler, currentSong.musicCode, "lrc");
            } else {
                musicUrlIndex = -1;
                playNext();
            }
        } else if (!isPlaylistEmpty()) {//当列表不为空时
            playState = IS_PREPARING;
            // An index past the end stops without playing anything.
            if (playlistIndex >= playlist.size()) {
                playState = IS_STOPPED;
            } else {
                currentSong = (SongInfo)playlist.get(playlistIndex);

                // A sourceType 3 song plays straight from its musicCode in local mode.
                if (currentSong.sourceType == 3) {
                    MediaPlayerService.playMode = 1;
                    currentUrl = currentSong.musicCode;
                    if (!lastSongId.equals(currentSong.musicCode)) {
                        lastSongId = currentSong.musicCode;
                        failCount = 0;
                    }
                    lyricsState = lyricsDownloading;
                    MediaPlayerService.playUrl(currentUrl);
                } else {
                    String cachePath = FileUtil.getCacheDirPath();
                    String songId = currentSong.musicCode;
                    // The cache dir path must end with a separator.
                    cachePath = cachePath + "music/" + songId + ".mp3";
                    // A cached file at <cache>/music/<id>.mp3 plays locally; lyrics are downloaded
                    // only if no lrc file exists yet.
                    if ((new File(cachePath)).exists()) {
                        if (!lastSongId.equals(currentSong.musicCode)) {
                            lastSongId = currentSong.musicCode;
                            failCount = 0;
                        }
                        currentUrl = cachePath;
                        MediaPlayerService.playMode = 1;
                        MediaPlayerService.playUrl(currentUrl);
                        if ((new File(DownloadManager.getInstance().getFilePath(currentSong.musicCode, "lrc"))).exists()) {
                            lyricsState = lyricsOK;
                        } else {
                            lyricsState = lyricsInitial;
                            DownloadManager.getInstance().downloadSongs(lyricsHandler, currentSong.musicCode, "lrc");
                        }
                    } else if (AppConstants.onlineMode) {
                        NetworkInfo network = ((ConnectivityManager) CytarenApplication.getAppContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        // No active or connected network counts as "no", wifi as "wifi", and
                        // anything else as "mobile".
                        AppConstants.networkType = network == null || !network.isConnected() ? "no"
                                : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
                        if (AppConstants.networkType.equals("mobile"))
                            Toast.makeText(CytarenApplication.getAppContext(), "您正在使用移动流量", Toast.LENGTH_SHORT).show();
                        // Without a network nothing is loaded, and playState stays IS_PREPARING.
                        if (AppConstants.networkType.equals("no")) {
                            Toast.makeText(CytarenApplication.getAppContext(), "没有可用的网络，只能播放本地和已缓存歌曲", Toast.LENGTH_SHORT).show();
                        } else {
                            (new MusicUrlLoadThread()).start();
                        }
                    } else {
                        // Offline mode likewise only shows a toast and leaves playState at
                        // IS_PREPARING.
                        Toast.makeText(CytarenApplication.getAppContext(), "当前是离线模式，只能播放本地和已缓存歌曲", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private static boolean isPlaylistEmpty() {
        return playlist.size() == 0;
    }

    /**
     * No lyrics have been requested yet for the current song.
     */
    public static final int lyricsInitial = 0;

    public static final int lyricsDownloading = 1;//歌词下载中

    public static final int lyricsOK = 2;//歌词下载完毕
    //歌曲播放状态常量
    public static final int IS_STOPPED = 0;

    public static final int IS_PLAYING = 1;

    public static final int IS_PAUSED = 3;

    public static final int IS_PREPARING = 2;

    public static final int IS_ERROR = -1;

}
