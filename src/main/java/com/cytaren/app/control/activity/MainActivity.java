package com.cytaren.app.control.activity;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.MeizuFlags;
import com.cytaren.app.bean.Badge;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.fragment.main.FragmentMine;
import com.cytaren.app.control.fragment.main.FragmentMore;
import com.cytaren.app.control.receiver.AutoCloseReceiver;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.BitmapUtil;
import com.cytaren.app.model.load.update.UpdateManager;
import com.cytaren.appwyq.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Main screen with four tabs (home, mine, message, more). Each tab is a fragment that is added
 * once and then hidden or shown, so it keeps its state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private BaseFragment currentFragment;
	private BaseFragment targetFragment;

	/**
	 * -1 means no tab yet, so the first switchTab call always goes through.
	 */
	private int currentTab;

	private BaseFragment homeFragment;
	private BaseFragment mineFragment;
	private BaseFragment messageFragment;
	private BaseFragment moreFragment;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private ImageView homeIcon;
	private ImageView mineIcon;
	private ImageView messageIcon;
	private ImageView moreIcon;

	private ImageView playImage;
	private ImageView newIcon;
	private AnimationDrawable playAnimation;

	private RelativeLayout homeTab;
	private RelativeLayout mineTab;
	private RelativeLayout messageTab;
	private RelativeLayout moreTab;

	private LinearLayout playLayout;
	private LinearLayout searchLayout;
	private TextView titleText;

	private String type;

	@Override
	public final void bindViews() {
		searchLayout = (LinearLayout) findViewById(R.id.main_linear_search);
		playLayout = (LinearLayout) findViewById(R.id.main_linear_play);
		titleText = (TextView) this.findViewById(R.id.main_text_title);

		playImage = (ImageView) findViewById(R.id.main_image_play);

		homeTab = (RelativeLayout) findViewById(R.id.main_relative_home);
		mineTab = (RelativeLayout) findViewById(R.id.main_relative_mine);
		messageTab = (RelativeLayout) findViewById(R.id.main_relative_message);
		moreTab = (RelativeLayout) findViewById(R.id.main_relative_more);

		homeIcon = (ImageView) findViewById(R.id.main_image_home);
		mineIcon = (ImageView) findViewById(R.id.main_image_mine);
		messageIcon = (ImageView) findViewById(R.id.main_image_message);
		moreIcon = (ImageView) findViewById(R.id.main_image_more);

		newIcon = (ImageView) this.findViewById(R.id.main_image_new);

		// The cast requires the layout's play image to hold an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		playAnimation = (AnimationDrawable) playImage.getDrawable();
	}

	@Override
	public final void bindListeners() {
		homeTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);
		messageTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);

		searchLayout.setOnClickListener(this);
		playLayout.setOnClickListener(this);
	}

	@Override
	public final void doInBackground(int token) {
		// Token -1 refreshes the unread badge counts. With no user logged in, all three are
		// cleared and pendingCount is zeroed. A null or empty response leaves the caches as they
		// were.
		if (token == -1) {
			if (CurrentUser.currentUser == null) {
				AppConstants.unreadNotices = null;
				AppConstants.unreadLetters = null;
				AppConstants.unreadFans = null;
				AppConstants.pendingCount = 0;
			} else {
				List<Badge> list = ResponseParser.parseCategories(HttpHelper
						.fetchText("http://www.musicapp.example/svc.do?from=" + CurrentUser.currentUser.userId
								+ "&token=xxx&source=android&type=08&action=02&cursor=0&offset=100&dv=Android_wandoujia&vr=3.0.0"));
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Each badge of a known type sets that unread count to its subcount,
						// with "0" stored as null. Later matches overwrite earlier ones, and
						// unmatched badges are ignored.
						if (list.get(i).type == AppConstants.noticeBadgeType) {
							if (list.get(i).subcount.equals("0")) {
								AppConstants.unreadNotices = null;
							} else {
								AppConstants.unreadNotices = list.get(i).subcount;
							}
						}
						if (list.get(i).type == AppConstants.letterBadgeType) {
							if (list.get(i).subcount.equals("0")) {
								AppConstants.unreadLetters = null;
							} else {
								AppConstants.unreadLetters = list.get(i).subcount;
							}
						}
						if (list.get(i).type == AppConstants.fansBadgeType) {
							if (list.get(i).subcount.equals("0")) {
								AppConstants.unreadFans = null;
							} else {
								AppConstants.unreadFans = list.get(i).subcount;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onRefresh(int token) {
		// The "added" toast is suppressed while a search is running.
		if (token == 9) {
			if (!FragmentSearch.searching) {
				Toast.makeText(this, "添加成功!", Toast.LENGTH_SHORT).show();
			}
		} else if (token == 11) {
			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
		} else if (token == 1) {
			// Token 1 re-runs the badge fetch.
			startTask(-1, false, null);
		} else if (token == 14) {
			// Token 14 is sent after each fetch. The new-message icon depends only on the notice and
			// letter counts, never fans.
			if (AppConstants.unreadNotices == null && AppConstants.unreadLetters == null) {
				newIcon.setVisibility(View.GONE);
			} else {
				newIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onPreExecute(int token) {
		if (token == -1) {
			// Hidden before the fetch. Token 14, sent from onPostExecute, then decides whether to
			// show it.
			newIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onPostExecute(int token) {
		if (token == -1) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("push", "");
			IntentHelper.sendRefresh(14, params);
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		// Home is attached first, then the "type" extra may open a detail screen on top.
		// "friend.weibo" and "fans" both open type 13, and other values open nothing.
		switchTab(TAB_INDEX_HOME);
		if (type != null) {
			if (type.equals("play")) {
				IntentHelper.openDetail(MainActivity.this, 5, null);
			} else if (type.equals("friend.weibo")) {
				IntentHelper.openDetail(MainActivity.this, 13, null);
			} else if (type.equals("fans")) {
				IntentHelper.openDetail(MainActivity.this, 13, null);
			}
		}
	}

	@Override
	public final void preInit() {
		// setupViews reads the "type" field and the tab fragments that are assigned in this
		// method.
		AutoCloseReceiver.scheduleAutoClose(MainActivity.this);
		new UpdateManager(this).checkUpdate(false);

		// Screen size is cached as strings and measured only when either value is missing. A zero
		// reading falls back to 480 or 800 and is not stored, so it is measured again next time. A
		// stored non-numeric value makes parseInt throw.
		String width = PropertyStore.getInstance().getString("width");
		String height = PropertyStore.getInstance().getString("height");
		if (width == null || height == null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = String.valueOf(dm.widthPixels);
			height = String.valueOf(dm.heightPixels);
			if (width.equals("0")) {
				width = "480";
			} else {
				PropertyStore.getInstance().putString("width", width);
			}
			if (height.equals("0")) {
				height = "800";
			} else {
				PropertyStore.getInstance().putString("height", height);
			}
		}
		AppConstants.screenWidth = Integer.parseInt(width);
		AppConstants.screenHeight = Integer.parseInt(height);
		AppConstants.macAddress = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// Shared avatar placeholder. releaseResources recycles it and sets it to null, so readers
		// must handle null.
		AppConstants.placeholderBitmap = BitmapUtil.roundBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.default_avatar_240x240));

		type = getIntent().getStringExtra("type");

		fragmentManager = this.getSupportFragmentManager();
		// Reset so the first switchTab adds the home fragment instead of hiding a previous one.
		currentTab = -1;
		currentFragment = null;

		homeFragment = new FragmentHome();
		mineFragment = new FragmentMine();
		messageFragment = new FragmentMessage();
		moreFragment = new FragmentMore();
	}

	private static final int TAB_INDEX_HOME = 0;
	private static final int TAB_INDEX_MINE = 1;
	private static final int TAB_INDEX_MESSAGE = 2;
	private static final int TAB_INDEX_MORE = 3;

	@Override
	protected final void onMediaChanged() {
		// playing and preparing keep the animation running
		if (PlaybackController.playState == PlaybackController.IS_PLAYING || PlaybackController.playState == PlaybackController.IS_PREPARING) {
			if (!playAnimation.isRunning()) {
				playAnimation.start();
			}
		} else {
			if (playAnimation.isRunning()) {
				playAnimation.stop();
			}
		}
	}

	/**
	 * Back never finishes this screen directly. OK exits the app, "hide" finishes all activities,
	 * and cancel just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("你确定退出你听吗?");
		builder.setPositiveButton("确定", new ExitConfirmListener(this));
		builder.setNeutralButton("隐藏", new HideAppListener(this));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_relative_home:
			switchTab(TAB_INDEX_HOME);
			break;
		case R.id.main_relative_mine:
			switchTab(TAB_INDEX_MINE);
			break;
		case R.id.main_relative_message:
			newIcon.setVisibility(View.GONE);
			switchTab(TAB_INDEX_MESSAGE);
			break;
		case R.id.main_relative_more:
			switchTab(TAB_INDEX_MORE);
			break;
		case R.id.main_linear_search:
			FragmentSearch.openScene(this, -1, "");
			break;
		case R.id.main_linear_play:
			IntentHelper.openDetail(this, 5, null);
			break;
		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.main;
	}

	@Override
	public final void releaseResources() {
		if (AppConstants.placeholderBitmap != null && !AppConstants.placeholderBitmap.isRecycled()) {
			AppConstants.placeholderBitmap.recycle();
			AppConstants.placeholderBitmap = null;
		}
	}

	/**
	 * Repeated taps on the current tab are ignored. currentTab is updated before the range check.
	 */
	public final void switchTab(int tab) {
		if (currentTab != tab) {
			currentTab = tab;
			switch (tab) {
			case TAB_INDEX_HOME:
				targetFragment = homeFragment;
				break;
			case TAB_INDEX_MINE:
				targetFragment = mineFragment;
				break;
			case TAB_INDEX_MESSAGE:
				targetFragment = messageFragment;
				break;
			case TAB_INDEX_MORE:
				targetFragment = moreFragment;
				break;
			default:
				return;
			}

			transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// A tab's first visit adds its fragment and later visits show it. The previous tab is
			// only hidden. The container depends on MeizuFlags.isMeizu at the time of each add.
			if (currentFragment == null) {
				transaction.add(MeizuFlags.isMeizu ? R.id.main_frame_mainmeizu : R.id.main_frame_main, targetFragment);
			} else {
				if (!targetFragment.isAdded()) {
					transaction.hide(currentFragment);
					transaction.add(MeizuFlags.isMeizu ? R.id.main_frame_mainmeizu : R.id.main_frame_main, targetFragment);
				} else {
					transaction.hide(currentFragment);
					transaction.show(targetFragment);
				}
			}
			transaction.commit();

			// Recorded after commit so the next switch hides this fragment.
			currentFragment = targetFragment;

			// The default branch styles the home tab. The mine title shows the user's nickname
			// when someone is logged in.
			switch (tab) {
			case TAB_INDEX_MINE:
				titleText.setText(CurrentUser.currentUser == null ? "我的音乐" : CurrentUser.currentUser.nickname);
				searchLayout.setVisibility(View.VISIBLE);
				playLayout.setVisibility(View.VISIBLE);
				homeIcon.setBackgroundResource(R.drawable.main_home);
				mineIcon.setBackgroundResource(R.drawable.main_mine_on);
				messageIcon.setBackgroundResource(R.drawable.main_message);
				moreIcon.setBackgroundResource(R.drawable.main_more);
				break;
			case TAB_INDEX_MESSAGE:
				titleText.setText("消息");
				searchLayout.setVisibility(View.GONE);
				playLayout.setVisibility(View.GONE);
				homeIcon.setBackgroundResource(R.drawable.main_home);
				mineIcon.setBackgroundResource(R.drawable.main_mine);
				messageIcon.setBackgroundResource(R.drawable.main_message_on);
				moreIcon.setBackgroundResource(R.drawable.main_more);
				break;
			case TAB_INDEX_MORE:
				titleText.setText("更多");
				searchLayout.setVisibility(View.GONE);
				playLayout.setVisibility(View.GONE);
				homeIcon.setBackgroundResource(R.drawable.main_home);
				mineIcon.setBackgroundResource(R.drawable.main_mine);
				messageIcon.setBackgroundResource(R.drawable.main_message);
				moreIcon.setBackgroundResource(R.drawable.main_more_on);
				break;
			default:
				titleText.setText("你听音乐");
				searchLayout.setVisibility(View.VISIBLE);
				playLayout.setVisibility(View.VISIBLE);
				homeIcon.setBackgroundResource(R.drawable.main_home_on);
				mineIcon.setBackgroundResource(R.drawable.main_mine);
				messageIcon.setBackgroundResource(R.drawable.main_message);
				moreIcon.setBackgroundResource(R.drawable.main_more);
				break;
			}
		}
	}

	/**
	 * MobclickAgent session tracking needs onPause and onResume to stay paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
