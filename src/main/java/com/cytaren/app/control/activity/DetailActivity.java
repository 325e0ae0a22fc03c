package com.cytaren.app.control.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.dialog.ImageDialogActivity;
import com.cytaren.app.control.fragment.detail.FragmentAbout;
import com.cytaren.app.control.fragment.detail.FragmentFeedback;
import com.cytaren.app.control.fragment.detail.FragmentGuide;
import com.cytaren.app.control.fragment.detail.FragmentHot;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.control.fragment.detail.FragmentMineDynamic;
import com.cytaren.app.control.fragment.detail.FragmentMineLike;
import com.cytaren.app.control.fragment.detail.FragmentMineLocal;
import com.cytaren.app.control.fragment.detail.FragmentMineScene;
import com.cytaren.app.control.fragment.detail.FragmentPerson;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.fragment.detail.FragmentReg;
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.control.fragment.detail.FragmentScenePrivate;
import com.cytaren.app.control.fragment.detail.FragmentScenePublic;
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.control.fragment.detail.FragmentSetup;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.appwyq.R;

/**
 * Hosts one detail fragment, chosen by the "fragment_type" extra, under a title bar with back and
 * play buttons.
 */
public class DetailActivity extends ImageDialogActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private int fragmentType;
	private LinearLayout playLayout;
	private LinearLayout searchLayout;

	private ImageView playImage;
	private AnimationDrawable playAnimation;

	private BaseFragment fragment;
	public TextView titleText;

	/**
	 * Set to the most recently created instance in onCreate and never cleared in this class.
	 */
	public static DetailActivity currentInstance;

	/**
	 * Uses playAnimation from onCreate, which stays null when the play image's drawable is not an
	 * AnimationDrawable.
	 */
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

	@Override
	public void onBackPressed() {
		// While FragmentPerson is uploading on type 10, back runs task 6 with a progress message
		// instead of leaving. The back button in onClick applies the same rule, so keep both paths
		// in step.
		if (FragmentPerson.isUploading && fragmentType == 10) {
			fragment.startTask(6, true, "正在更新资料");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detail_linear_back:
			if (FragmentPerson.isUploading && fragmentType == 10) {
				fragment.startTask(6, true, "正在更新资料");
			} else {
				this.finish();
			}
			break;
		case R.id.detail_linear_play:
			// The play button does nothing when this screen already shows the player (type 5), so
			// player screens do not stack.
			if (fragmentType != 5) {
				IntentHelper.openDetail(this, 5, null);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail);
		backLayout = (LinearLayout) this.findViewById(R.id.detail_linear_back);
		titleText = (TextView) this.findViewById(R.id.detail_text_title);
		playLayout = (LinearLayout) this.findViewById(R.id.detail_linear_play);
		playImage = (ImageView) this.findViewById(R.id.detail_image_play);
		searchLayout = (LinearLayout) this.findViewById(R.id.detail_linear_search);
		// Assigned before the type check, so even an instance that finishes on an unknown type
		// becomes current.
		currentInstance = this;
		if (playImage.getDrawable() instanceof AnimationDrawable) {
			playAnimation = (AnimationDrawable) playImage.getDrawable();
		}
		backLayout.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		// Play and search start hidden. Only the cases below re-show the play button, and search
		// stays hidden for every type.
		playLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);

		backLayout.setVisibility(View.VISIBLE);
		// A missing extra reads as 0. That matches no case, so the default branch shows a toast,
		// finishes and returns before any transaction.
		fragmentType = this.getIntent().getIntExtra("fragment_type", 0);
		Bundle bundle = getIntent().getBundleExtra("fragment_bundle");
		fragment = null;
		switch (fragmentType) {
		case 11:
			fragment = new FragmentAbout();
			break;
		case 12:
			fragment = new FragmentFeedback();
			break;
		case 4:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentUser();
			break;
		case 7:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentHot();
			break;
		case 8:
			fragment = new FragmentLetter();
			break;
		case 10:
			fragment = new FragmentPerson();
			break;
		case 5:
			playLayout.setVisibility(View.VISIBLE);
			// playAnimation still holds the drawable captured above, not this new image. Refresh 7
			// is sent before the player fragment exists.
			playImage.setImageResource(R.drawable.player_top_41x35);
			IntentHelper.sendRefresh(7, null);
			fragment = new FragmentPlayer();
			break;
		case 1:
			fragment = new FragmentReg();
			break;
		case 3:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentScenePrivate();
			break;
		case 2:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentScenePublic();
			break;
		case 6:
			fragment = new FragmentSearch();
			break;
		case 9:
			fragment = new FragmentSetup();
			break;
		case 13:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentRelation();
			break;
		case 14:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentMineDynamic();
			break;
		case 15:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentMineScene();
			break;
		case 16:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentMineLike();
			break;
		case 17:
			playLayout.setVisibility(View.VISIBLE);
			fragment = new FragmentMineLocal();
			break;
		case 18:
			playLayout.setVisibility(View.GONE);
			fragment = new FragmentGuide();
			break;
		default:
			Toast.makeText(this, "加载错误!", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		// A missing "fragment_bundle" extra leaves the arguments null.
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace rather than add, so a fragment restored by super.onCreate on recreation is
		// swapped out rather than stacked under the new one.
		fragmentTransaction.replace(R.id.detail_frame_main, fragment);
		fragmentTransaction.commit();
	}
}
