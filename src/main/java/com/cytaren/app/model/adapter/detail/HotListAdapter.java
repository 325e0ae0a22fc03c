/*
 * Supplies user rows to a list view from a list of UserInfo entries. setInfoList stores the list
 * and redraws. getView inflates or reuses a row, keeps its views in a HotViewHolder on the row
 * tag, fills in the name, text, avatar and plus icon, and attaches a HotItemClickListener that
 * holds the row position. currentItem and viewHolder are fields overwritten on each getView call,
 * so they hold only the row bound most recently.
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
import com.cytaren.app.control.fragment.detail.FragmentHot;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class HotListAdapter extends BaseAdapter {
	// 数据
	private UserInfo currentItem;
	private List infoList;
	// 布局
	private HotViewHolder viewHolder;
	private LayoutInflater inflater;
	// 异步图片
	private ListImageLoader imageLoader;
	/**
	 * Package-private so HotItemClickListener can reach follow through the adapter.
	 */
	FragmentHot fragment;

	public HotListAdapter(FragmentHot fragment, LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		this.fragment = fragment;
		this.imageLoader = new ListImageLoader(fragment.getActivity());
	}

	// 获取数量
	@Override
	public final int getCount() {
		// Null and empty lists both give 0, so no rows are requested and the unchecked
		// infoList.get in getView is not reached while the list is unset.
		return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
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
			viewHolder = new HotViewHolder(this, (byte) 0);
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
			viewHolder = (HotViewHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.icon.getTag() == null) {
			// Tagging the avatar view with itself makes cachedIcon below the same ImageView as
			// icon; the tag is set once and survives recycling.
			viewHolder.icon.setTag(viewHolder.icon);
		}
		viewHolder.cachedIcon = (ImageView) viewHolder.icon.getTag();
		currentItem = (UserInfo) infoList.get(position);
		// 隐藏性别、认证、>等图标
		viewHolder.newView.setVisibility(View.GONE);
		// These views and newView above are set to GONE on every bind, so this adapter never shows
		// them.
		viewHolder.sexView.setVisibility(View.GONE);
		viewHolder.vipView.setVisibility(View.GONE);
		viewHolder.enterView.setVisibility(View.GONE);
		// 背景
		viewHolder.background
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
						: R.drawable.list_selector_gray);
		// 昵称、个性/故事
		viewHolder.nameView.setText(currentItem.nickname);
		// A null levelDesc becomes an empty string, which also clears text left from an earlier
		// binding of a recycled row.
		viewHolder.contentView.setText(currentItem.levelDesc == null ? "" : currentItem.levelDesc);
		// +：不是当前用户本人，且关系状态码为空或为0010、0012时显示
		if (CurrentUser.currentUser.userId != currentItem.userId
				&& (currentItem.relationState == null || currentItem.relationState.equals("0010") || currentItem.relationState
						.equals("0012"))) {
			// CurrentUser.currentUser must be non-null. The current user's own row never gets the
			// plus, whatever relationState holds.
			viewHolder.addView.setVisibility(View.VISIBLE);
		} else {
			// Setting GONE here matters because a recycled row may still show the plus from the
			// row it was bound to before.
			viewHolder.addView.setVisibility(View.GONE);
		}
		// 头像
		viewHolder.cachedIcon.setImageBitmap(AppConstants.placeholderBitmap);
		// The placeholder bitmap set just above covers a reused row's previous avatar until
		// displayImage fills in the one for avatarUrl.
		imageLoader.displayImage(currentItem.avatarUrl, viewHolder.cachedIcon);
		// 设置监听
		viewHolder.addView.setOnClickListener(new HotItemClickListener(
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
		// The caller's list is kept by reference, not copied, so later changes to it show after
		// the next notifyDataSetChanged.
		this.infoList = infoList;
		super.notifyDataSetChanged();
	}
}
