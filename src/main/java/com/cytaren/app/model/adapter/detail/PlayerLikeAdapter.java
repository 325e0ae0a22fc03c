/*
 * Shows one avatar row per SongInfo entry, each row holding a single image. setInfoList stores the
 * list and redraws. getView inflates or reuses a row, keeps its avatar view in a PlayerLikeHolder
 * on the row tag, and loads userAvatar over a placeholder. getInfoList hands back the same list
 * reference that was last set.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class PlayerLikeAdapter extends BaseAdapter {
	// 数据
	private SongInfo currentItem;
	private List infoList;
	// 布局
	private PlayerLikeHolder viewHolder;
	private LayoutInflater inflater;
	// 异步图片
	private ListImageLoader imageLoader;

	public PlayerLikeAdapter(LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		this.imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
	}

	// list的大小
	@Override
	public final int getCount() {
		// A null list gives 0; an empty list gives its size, which is also 0.
		return infoList == null ? 0 : infoList.size();
	}

	// 获取数据
	public final List getInfoList() {
		return infoList;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position boxed, not the SongInfo.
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
			convertView = inflater.inflate(R.layout.detail_player_like_item,
					null);
			viewHolder = new PlayerLikeHolder(this, (byte) 0);
			viewHolder.userIcon = (ImageView) convertView
					.findViewById(R.id.likeitem_image_popuser);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlayerLikeHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.userIcon.getTag() == null) {
			viewHolder.userIcon.setTag(viewHolder.userIcon);
		}
		// cachedIcon is read back from userIcon's tag. That tag is userIcon itself unless
		// something else set it.
		viewHolder.cachedIcon = (ImageView) viewHolder.userIcon.getTag();
		currentItem = (SongInfo) infoList.get(position);
		// 头像
		viewHolder.cachedIcon.setImageResource(R.drawable.player_likepop_userbg);
		// The placeholder set just above replaces a recycled row's old avatar until displayImage
		// loads userAvatar.
		imageLoader.displayImage(currentItem.userAvatar, viewHolder.cachedIcon);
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
		// Keeps the caller's list by reference, so getInfoList returns that same object.
		notifyDataSetChanged();
	}
}
