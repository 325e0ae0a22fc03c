/*
 * Binds ChatMessage entries to chat rows, each of which contains two alternative layouts. getView
 * inflates or reuses a row and keeps its views in a LetterViewHolder on the row tag. It then picks
 * a layout by comparing the message's userId with the UserInfo passed to the constructor. Only
 * rows for other senders get a name, drawn in fake bold, and an avatar loaded through
 * ListImageLoader; rows for the current user show only the date and the text.
 */
package com.cytaren.app.model.adapter.detail;

import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.ChatMessage;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * Chat messages. A message goes on the "me" side when its userId equals currentUser.userId, and on
 * the "other" side otherwise.
 */
public final class LetterListAdapter extends BaseAdapter {
	// 用户信息
	private UserInfo currentUser;
	// 数据
	private ChatMessage currentItem;
	private List infoList;
	// 布局
	private LetterViewHolder viewHolder;
	private LayoutInflater inflater;
	// 异步图片
	private ListImageLoader imageLoader;
	// 粗体
	private TextPaint boldPaint;

	public LetterListAdapter(LayoutInflater inflater, UserInfo currentUser) {
		super();
		this.inflater = inflater;
		this.currentUser = currentUser;
		this.imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
	}

	// 获取数量
	@Override
	public final int getCount() {
		// Null and empty lists both give 0, so no row is requested and infoList is never indexed
		// while it is unset.
		return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, boxed, rather than the ChatMessage.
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
			convertView = inflater.inflate(R.layout.detail_letter_item, null);
			viewHolder = new LetterViewHolder(this, (byte) 0);
			viewHolder.meLayout = (RelativeLayout) convertView
					.findViewById(R.id.letteritem_relative_me);
			viewHolder.otherLayout = (RelativeLayout) convertView
					.findViewById(R.id.letteritem_linear_other);
			viewHolder.meDate = (TextView) convertView
					.findViewById(R.id.letteritem_text_medate);
			viewHolder.meContent = (TextView) convertView
					.findViewById(R.id.letteritem_text_mecontent);
			viewHolder.otherName = (TextView) convertView
					.findViewById(R.id.letteritem_text_othername);
			viewHolder.otherDate = (TextView) convertView
					.findViewById(R.id.letteritem_text_otherdate);
			viewHolder.otherContent = (TextView) convertView
					.findViewById(R.id.letteritem_text_othercontent);
			viewHolder.otherIcon = (ImageView) convertView
					.findViewById(R.id.letteritem_image_othericon);
			// Bold is set on otherName's own paint at inflation only; the setting stays with that
			// TextView when the row is recycled, so rebinding does not repeat it.
			boldPaint = viewHolder.otherName.getPaint();
			boldPaint.setFakeBoldText(true);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LetterViewHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.otherIcon.getTag() == null) {
			// Tagging the avatar view with itself makes cachedIcon the same ImageView as
			// otherIcon; the tag is set once and survives recycling.
			viewHolder.otherIcon.setTag(viewHolder.otherIcon);
		}
		viewHolder.cachedIcon = (ImageView) viewHolder.otherIcon.getTag();
		currentItem = (ChatMessage) infoList.get(position);
		// 布局
		viewHolder.meLayout.setVisibility(currentUser.userId == currentItem.userId ? View.VISIBLE
				: View.GONE);
		// Exactly one of the two layouts is visible, since both use the same userId comparison.
		viewHolder.otherLayout
				.setVisibility(currentUser.userId == currentItem.userId ? View.GONE
						: View.VISIBLE);
		// 内容
		if (currentUser.userId == currentItem.userId) {
			viewHolder.meDate.setText(AppUtils.formatRelativeTime(currentItem.insertTime
					+ ":00"));
			viewHolder.meContent.setText(currentItem.content);
		} else {
			viewHolder.otherName.setText(currentItem.userNickname);
			viewHolder.otherDate.setText(AppUtils.formatRelativeTime(currentItem.insertTime
					+ ":00"));
			viewHolder.otherContent.setText(currentItem.content);
			// 头像
			viewHolder.cachedIcon.setImageResource(R.drawable.default_avatar_240x240);
			// The default avatar set just above covers a reused row's previous avatar until
			// displayImage loads userImage; rows for the current user skip the avatar entirely.
			imageLoader.displayImage(currentItem.userImage, viewHolder.cachedIcon);
		}
		return convertView;
	}

	// 数据刷新
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// 设置数据
	public final void setInfoList(List infoList) {
		// Keeps the caller's list by reference and redraws at once through the superclass notify.
		this.infoList = infoList;
		super.notifyDataSetChanged();
	}
}
