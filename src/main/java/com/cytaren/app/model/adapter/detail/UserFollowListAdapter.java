/*
 * Binds UserInfo entries to user rows that show sex, verification mark, name, text, avatar, and
 * either a plus or an arrow icon. setInfoList stores the list and redraws. getView inflates or
 * reuses a row, keeps its views in a UserFollowViewHolder on the row tag, and fills them from the
 * current entry. Each bind attaches a UserItemClickListener to the plus icon, which reports the
 * row position to followUser on the fragment.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class UserFollowListAdapter extends BaseAdapter {
	// 数据
	private UserInfo currentItem;
	private List infoList;
	// 布局
	private UserFollowViewHolder viewHolder;
	private LayoutInflater inflater;
	// 异步图片
	private ListImageLoader imageLoader;
	/**
	 * Package-private so UserItemClickListener can reach followUser through the adapter.
	 */
	FragmentUser fragment;

	public UserFollowListAdapter(FragmentUser fragment, LayoutInflater inflater) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
		imageLoader = new ListImageLoader(fragment.getActivity());
	}

	// 获取数量
	@Override
	public final int getCount() {
		// Null and empty lists both give 0, so getView is not asked for rows while infoList is
		// unset.
		return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position boxed, not the UserInfo.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	// 获取View
	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_item_user, null);
			viewHolder = new UserFollowViewHolder(this, (byte) 0);
			viewHolder.background = (RelativeLayout) convertView
					.findViewById(R.id.useritem_relative_background);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.useritem_image_icon);
			viewHolder.vipView = (ImageView) convertView
					.findViewById(R.id.useritem_image_vip);
			viewHolder.sexView = (ImageView) convertView
					.findViewById(R.id.useritem_image_sex);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.useritem_text_name);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.useritem_text_content);
			viewHolder.enterView = (ImageView) convertView
					.findViewById(R.id.useritem_image_enter);
			viewHolder.addView = (ImageView) convertView
					.findViewById(R.id.useritem_image_add);
			viewHolder.newView = (ImageView) convertView
					.findViewById(R.id.useritem_image_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserFollowViewHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.icon.getTag() == null) {
			// Tagging icon with itself makes cachedIcon the same ImageView; the tag is set once
			// and survives recycling.
			viewHolder.icon.setTag(viewHolder.icon);
		}
		viewHolder.cachedIcon = (ImageView) viewHolder.icon.getTag();
		currentItem = (UserInfo) infoList.get(position);
		// newView is hidden on every bind, so it never shows in this list, even on recycled rows.
		viewHolder.newView.setVisibility(View.GONE);
		// 背景
		viewHolder.background
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
						: R.drawable.list_selector_gray);
		// 性别
		viewHolder.sexView.setImageResource(currentItem.sex == 0 ? R.drawable.user_sex_man
				: R.drawable.user_sex_woman);
		// 认证
		viewHolder.vipView.setVisibility(currentItem.level == 0 ? View.GONE : View.VISIBLE);
		// The mark is shown only when level is not 0. A value of 1 gets the blue mark; any
		// other value gets the red one.
		viewHolder.vipView.setImageResource(currentItem.level == 1 ? R.drawable.user_bluev
				: R.drawable.user_redv);
		// 昵称、个性/故事
		viewHolder.nameView.setText(currentItem.nickname);
		viewHolder.contentView.setText(currentItem.levelDesc);
		// 头像
		viewHolder.cachedIcon.setImageBitmap(AppConstants.placeholderBitmap);
		// The placeholder bitmap just set covers a recycled row's previous avatar until
		// displayImage loads avatarUrl.
		imageLoader.displayImage(currentItem.avatarUrl, viewHolder.cachedIcon);
		// +、>：关系状态码为空或为0010、0012时显示+
		if (currentItem.relationState == null || currentItem.relationState.equals("0010")
				|| currentItem.relationState.equals("0012")) {
			// Reached when relationState is null, "0010" or "0012". Null is tested first, so equals
			// never runs on null.
			viewHolder.addView.setVisibility(View.VISIBLE);
			// The plus and the arrow exclude each other: this branch shows the plus and hides the
			// arrow, and the other branch does the reverse. For example, relationState "0011"
			// takes the else branch and shows only the arrow.
			viewHolder.enterView.setVisibility(View.GONE);
		} else {
			viewHolder.addView.setVisibility(View.GONE);
			viewHolder.enterView.setVisibility(View.VISIBLE);
		}
		// 设置监听
		viewHolder.addView.setOnClickListener(new UserItemClickListener(
				this, position));
		return convertView;
	}

	// 数据刷新
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// 设置数据
	public final void setInfoList(List infoList) {
		this.infoList = infoList;
		// Calls the superclass notify directly; the override only forwards there, so the effect is
		// the same.
		super.notifyDataSetChanged();
	}
}
