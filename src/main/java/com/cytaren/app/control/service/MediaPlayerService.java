/*
 * Background service that owns the MusicPlayer and turns each start command into a play, pause,
 * seek or fresh load. Callers only send startService with a "url" extra, through playUrl.
 * onStartCommand reads PlaybackController.playState to decide whether the command pauses, resumes
 * or loads the song, then updates that state and broadcasts MEDIA_CHANGED. onCreate registers the
 * call listener and a one-second ProgressTimerTask. onDestroy cancels the timer, releases the
 * player, abandons focus and unregisters the listener.
 */
package com.cytaren.app.control.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cytaren.app.MeizuFlags;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.MainMeizuActivity;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.notify.NotificationHelper;
import com.cytaren.appwyq.R;

import java.util.Timer;

public class MediaPlayerService extends Service {

	/**
	 * 用户播放操作
	 * 设置播放计时器
	 * 针对不同播放模式执行不同播放操作（本地、在线）
	 */
	public static int playMode = 1;
    /**
     * Fixed at 50 here and sent as "vol" in every progress broadcast.
     */
    int volume = 50;
    /**
     * Together with duration and downloadProgress, holds the last values ProgressTimerTask read
     * while playing; they are rebroadcast unchanged while not playing.
     */
    public int position;
    public int duration;
	public int downloadProgress;
    /**
     * Set by CallStateListener when a call interrupts playback, and cleared by AudioFocusListener
     * once focus returns and playback resumes.
     */
    boolean pausedForCall = false;

    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private CallStateListener phoneListener;
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);//音频焦点监听，对非正常引起的音频播放变化做出响应
    private Timer progressTimer;

    public MusicPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
		phoneListener = new CallStateListener(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(player==null){
			player = new MusicPlayer();
		}
		if(progressTimer==null){
			progressTimer = new Timer();
			// The first tick comes after one second and then every second, on the Timer's own
			// thread.
			progressTimer.schedule(new ProgressTimerTask(this), 1000, 1000);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		NotificationHelper.cancelAndRelease();
		if(progressTimer!=null){
			progressTimer.cancel();
		}
		releasePlayer();
		if(audioManager!=null){
			audioManager.abandonAudioFocus(focusListener);
		}
		if(telephonyManager!=null){
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	
	/**
	 * finishPlayback runs before release, and the field is nulled so the timer task and focus
	 * listener see no player.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.finishPlayback();
			player.release();
			player = null;
		}
	}

	/**
	 * 响应用户行为
	 * 在离线与非离线模式以及播放模式、播放状态之间判断调度
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        String songName = null;
        String artist = null;
		try {
			// Focus is requested on every command, including pause and seek, for both the music
			// and the system stream.
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
			// The literal "seek" in the url extra is a seek command with a percentage in the
			// "seek" extra. It is ignored unless playing, and it returns before the MEDIA_CHANGED
			// broadcast.
			if(intent.getStringExtra("url").equals("seek")){
				if(PlaybackController.playState==PlaybackController.IS_PLAYING){
					int seekPer = intent.getIntExtra("seek", 0);
					if (player != null) {
						player.seekByPercent(seekPer);
					}
				}
				return super.onStartCommand(intent, flags, startId);
			}else{
				if (PlaybackController.playState==PlaybackController.IS_PLAYING) {//如果当前是正在播放的状态，则变更为暂停播放操作
					NotificationHelper.cancelAndRelease();
					pausePlayer();
					PlaybackController.playState=PlaybackController.IS_PAUSED;
				} else {//如果当前不是正在播放的状态
					if (PlaybackController.playMode != 5) {//播放模式不是5时，获取电源锁并显示通知
						songName = PlaybackController.currentSong.musicName;
						artist = PlaybackController.currentSong.singerName;
						NotificationHelper.cancelAndRelease();
						if (NotificationHelper.powerManager == null) {
							NotificationHelper.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
						}
						NotificationHelper.wakeLock = NotificationHelper.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
						NotificationHelper.wakeLock.acquire();
						if (NotificationHelper.notificationManager == null) {
							NotificationHelper.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						}
						// The notification is only built when both name and artist are non-empty,
						// but the wake lock above is taken either way.
						if (!"".equals(artist) && !"".equals(songName)) {
							NotificationHelper.notification = new Notification(R.drawable.app_icon_smail, "《" + songName + "》-" + artist, System.currentTimeMillis());//初始化通知
							NotificationHelper.notification.flags = Notification.FLAG_NO_CLEAR;
							NotificationHelper.notification.flags |= Notification.FLAG_ONGOING_EVENT;
							Intent toActivity = new Intent();
							if(Build.BRAND.equalsIgnoreCase("meizu")&&"wandoujia".equals("meizu")){
								MeizuFlags.isMeizu = true;
							}else{
								MeizuFlags.isMeizu = false;
							}
							// Tapping the notification opens the main activity with type "play".
							// NEW_TASK is set because the activity is started from a service
							// context.
							toActivity.setClass(this, MeizuFlags.isMeizu?MainMeizuActivity.class:MainActivity.class);
							toActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							toActivity.putExtra("type", "play");
							PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
									toActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							NotificationHelper.notification.setLatestEventInfo(this, "当前播放-" + songName, artist, contentIntent);
							NotificationHelper.notificationManager.notify(13, NotificationHelper.notification);
						}
					} else {
						NotificationHelper.cancelAndRelease();
					}
					if (PlaybackController.playState==PlaybackController.IS_PAUSED) {//如果当前是非播放状态则直接播放
						try {
							if (player != null) {
								player.start();
								player.reportPlay();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The state becomes IS_PLAYING even if start threw, because that exception
						// is caught just above.
						PlaybackController.playState=PlaybackController.IS_PLAYING;
					} else {
						if (PlaybackController.playState==PlaybackController.IS_STOPPED || PlaybackController.playState==PlaybackController.IS_PREPARING) {
							// releasePlayer nulls the field, so a new MusicPlayer is built for
							// each load.
							releasePlayer();
							String url = intent.getStringExtra("url");
							if (player==null){
								player = new MusicPlayer();
							} else {
								player.reset();
							}
							if (playMode==1) {//如果是本地播放模式，则直接调用本地播放引擎
								if (PlaybackController.currentSong.sourceType!=3) {
									MusicDbHelper.updateMusicStatus(CytarenApplication.getAppContext(), PlaybackController.currentSong.musicCode, 1);//先更新歌曲状态
								}
								player.song = PlaybackController.currentSong.copy();
								player.playLocal(url,PlaybackController.currentSong.musicCode);//再播放

							}
							if (playMode == 2) {//如果是在线播放模式，则直接调用在线播放引擎
								player.song = PlaybackController.currentSong.copy();
								player.playOnline(url,PlaybackController.currentSong.musicCode);
							}

						} else {
							if (PlaybackController.playState==PlaybackController.IS_ERROR) {//如果当前是出错状态
								// IS_ERROR only releases the player; the state stays IS_ERROR.
								releasePlayer();
							}
						}

					}

				}

			}
			///发送媒体播放状态改变广播
            CytarenApplication.getAppContext().sendBroadcast(new Intent("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED"));
		} catch (Exception e) {
			// Any exception, such as a missing "url" extra making getStringExtra return null, is
			// printed and skips the MEDIA_CHANGED broadcast.
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called directly by AudioFocusListener. It only pauses and reports, and leaves playState for
	 * the caller to set.
	 */
	public final void pausePlayer() {
		try {
			if (player != null) {
				player.pause();
				player.reportPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放指定url的音频（播放音乐，文件路径onStartCommand中的intent得到）
	 */
	public static void playUrl(String url) {
		// Every command goes through this intent. Because onStartCommand toggles on IS_PLAYING,
		// the same call pauses a song that is playing.
		Intent intent = new Intent(CytarenApplication.getAppContext(),MediaPlayerService.class);
		intent.putExtra("url", url);
		CytarenApplication.getAppContext().startService(intent);
	}

	/**
	 * 停止服务
	 */
	public static void stopPlayback() {
		// Stopping the service triggers onDestroy, which releases the player and the listeners.
		Intent intent = new Intent(CytarenApplication.getAppContext(),MediaPlayerService.class);
		CytarenApplication.getAppContext().stopService(intent);
	}

}
