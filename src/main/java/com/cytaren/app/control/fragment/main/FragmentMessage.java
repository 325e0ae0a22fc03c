package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.PushApi;
import com.cytaren.appwyq.R;

/**
 * Two-tab message screen: page 0 holds notices and page 1 holds letters. A tab's badge icon is
 * visible only while its unread count (unreadNotices for notices, unreadLetters for letters) is
 * non-null.
 */
public class FragmentMessage extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ImageView backgroundImage;
	private RelativeLayout noticeTab;
	private RelativeLayout letterTab;
	ImageView noticeIcon;
	ImageView letterIcon;
	private ViewPager viewPager;
	private MessagePagerAdapter pagerAdapter;
	FragmentMessageNotice noticeFragment;
	FragmentMessageLetter letterFragment;
	int currentPage;
	boolean noticeLoadPending;
	boolean letterLoadPending;

	@Override
	public void readArguments(Bundle arguments) {
		// The child fragments are created here so they already exist when setupViews builds the
		// pager adapter.
		noticeFragment = new FragmentMessageNotice();
		letterFragment = new FragmentMessageLetter();
		noticeFragment.setLoadListener(new NoticeLoadListener(this));
		letterFragment.setLoadListener(new LetterLoadListener(this));
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_message, null);
	}

	@Override
	public void initViews(View view) {
		backgroundImage = (ImageView) view.findViewById(R.id.message_image_background);
		noticeTab = (RelativeLayout) view.findViewById(R.id.message_relative_notice);
		letterTab = (RelativeLayout) view.findViewById(R.id.message_relative_letter);
		noticeIcon = (ImageView) view.findViewById(R.id.message_image_notice);
		letterIcon = (ImageView) view.findViewById(R.id.message_image_letter);
		viewPager = (ViewPager) view.findViewById(R.id.message_pager_main);
	}

	@Override
	public void setupViews(LayoutInflater inflater) {
		backgroundImage.setBackgroundResource(R.drawable.message_notice_left);
		pagerAdapter = new MessagePagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both pages attached, so switching tabs does not tear down either
		// child fragment's view.
		viewPager.setOffscreenPageLimit(2);
		noticeIcon.setVisibility(AppConstants.unreadNotices == null ? View.GONE
				: View.VISIBLE);
		letterIcon.setVisibility(AppConstants.unreadLetters == null ? View.GONE
				: View.VISIBLE);
		// Opens on the letters tab when unreadLetters is set, otherwise on notices. The background
		// is set directly to match, rather than through onPageSelected.
		currentPage = AppConstants.unreadLetters == null ? 0 : 1;
		viewPager.setCurrentItem(currentPage);
		backgroundImage
				.setBackgroundResource(currentPage == 0 ? R.drawable.message_notice_left
						: R.drawable.message_notice_right);
	}

	@Override
	public void initData() {
		noticeTab.setOnClickListener(this);
		letterTab.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void onRefresh(int refreshType) {
		
	}

	@Override
	public void onRefresh(int refreshType, Bundle refreshInfo) {
		// Only type-14 refreshes that carry a "push" string re-read both unread counts and may jump to
		// the letters tab.
		if (refreshType == 14 && refreshInfo.getString("push") != null) {
			noticeIcon.setVisibility(AppConstants.unreadNotices == null ? View.GONE
					: View.VISIBLE);
			letterIcon.setVisibility(AppConstants.unreadLetters == null ? View.GONE
					: View.VISIBLE);
			currentPage = AppConstants.unreadLetters == null ? 0 : 1;
			viewPager.setCurrentItem(currentPage);
		}
	}

	@Override
	public void onPostExecute(int taskType) {
		// The unread count is cleared only after doInBackground has sent it in the badge update.
		// Broadcasting refresh 14 then makes the badge icons re-evaluate.
		if (taskType == 13) {
			AppConstants.unreadNotices = null;
			IntentHelper.sendRefresh(14, null);
		} else if (taskType == 14) {
			AppConstants.unreadLetters = null;
			IntentHelper.sendRefresh(14, null);
		}
	}

	@Override
	public void doInBackground(int taskType) {
		// Each tab sends two badge updates: one with its fixed code, then one with its unread count,
		// which is still set at this point. Both require a logged-in CurrentUser.
		if (taskType == 13) {
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.noticePush);
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.unreadNotices);
		} else if (taskType == 14) {
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.letterPush);
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.unreadLetters);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.message_relative_notice:
			viewPager.setCurrentItem(0);
			break;
		case R.id.message_relative_letter:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		backgroundImage
				.setBackgroundResource(position == 0 ? R.drawable.message_notice_left
						: R.drawable.message_notice_right);
		currentPage = position;
		// A tab's badge is cleared only when its pending flag is set, its page is selected and its
		// unread count is non-null. The icon hides at once, before the task runs.
		if (noticeLoadPending && currentPage == 0
				&& AppConstants.unreadNotices != null) {
			noticeIcon.setVisibility(View.GONE);
			startTask(13, false, null);
		}
		if (letterLoadPending && currentPage == 1
				&& AppConstants.unreadLetters != null) {
			letterIcon.setVisibility(View.GONE);
			startTask(14, false, null);
		}
	}
}
