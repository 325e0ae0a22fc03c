/*
 * Lists liked songs, marking the row being played and each song's download state. setInfoList
 * supplies SongInfo entries and setPlayState moves the playing marker; both trigger a redraw.
 * After that, getView binds each row from the current isPlaying and playIndex and attaches a
 * MineLikeClickListener to the row's more area. getPlayIndex reads back the last index set.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.fragment.detail.FragmentMineLike;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class MineLikeAdapter extends BaseAdapter {
	// 数据
	private SongInfo currentItem;
	private List infoList;
	// 布局
	private MineLikeViewHolder viewHolder;
	private LayoutInflater inflater;
	// 异步图片
	private ListImageLoader imageLoader;
	// 状态图标
	private List statusIcons;
	/**
	 * Package-private so MineLikeClickListener can reach showItemMenu through the adapter.
	 */
	FragmentMineLike fragment;
	// 播放状态
	private boolean isPlaying;
	private int playIndex;

	public MineLikeAdapter(FragmentMineLike fragment, LayoutInflater inflater) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
		// 状态图标初始化
		statusIcons = new ArrayList();
		// The order matters because the index is downloadState - 1: 1 gives downloaded, 2
		// downloading, 3 queued.
		statusIcons.add(R.drawable.like_status_downloaded_19x18);
		statusIcons.add(R.drawable.like_status_downloading_19x18);
		statusIcons.add(R.drawable.like_status_queue_19x18);
		this.imageLoader = new ListImageLoader(fragment.getActivity());
		// 播放状态
		isPlaying = false;
		// -1 matches no row position, so no playing marker shows until setPlayState supplies an
		// index.
		playIndex = -1;
	}

	// 刷新
	public final void setPlayState(boolean isPlaying, int playIndex) {
		this.isPlaying = isPlaying;
		this.playIndex = playIndex;
		// Redraws the visible rows so the old playing row loses its marker and the new one gains
		// it.
		notifyDataSetChanged();
	}

	// 获取数量
	@Override
	public final int getCount() {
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

	// 获取播放位置
	public final int getPlayIndex() {
		// Returns the index last passed to setPlayState, or -1 if it was never called; the index
		// is returned even when isPlaying is false.
		return playIndex;
	}

	// 获取View
	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_mine_item_like, null);
			viewHolder = new MineLikeViewHolder(this, (byte) 0);
			viewHolder.background = (RelativeLayout) convertView
					.findViewById(R.id.detailminelikeitem_relative_background);
			viewHolder.albumIcon = (ImageView) convertView
					.findViewById(R.id.detailminelikeitem_image_album);
			viewHolder.playingIcon = (ImageView) convertView
					.findViewById(R.id.detailminelikeitem_image_playing);
			viewHolder.statusIcon = (ImageView) convertView
					.findViewById(R.id.detailminelikeitem_image_status);
			viewHolder.songView = (TextView) convertView
					.findViewById(R.id.detailminelikeitem_text_song);
			viewHolder.singerView = (TextView) convertView
					.findViewById(R.id.detailminelikeitem_text_singer);
			viewHolder.moreView = (LinearLayout) convertView
					.findViewById(R.id.detailminelikeitem_linear_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MineLikeViewHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.albumIcon.getTag() == null) {
			viewHolder.albumIcon.setTag(viewHolder.albumIcon);
		}
		// Tagging albumIcon with itself makes cachedAlbum the same ImageView; the tag is set once
		// and survives recycling.
		viewHolder.cachedAlbum = (ImageView) viewHolder.albumIcon.getTag();
		currentItem = (SongInfo) infoList.get(position);
		// 背景
		viewHolder.background
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
						: R.drawable.list_selector_gray);
		// 正在播放
		viewHolder.playingIcon.setVisibility(isPlaying && position == playIndex ? View.VISIBLE
				: View.GONE);
		// 状态图标
		if (currentItem.downloadState == 0 || currentItem.downloadState == 4) {
			// Setting GONE here also clears a status icon that a recycled row may still show.
			viewHolder.statusIcon.setVisibility(View.GONE);
		} else {
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			// statusIcons holds autoboxed Integers, so the entry is cast back and unboxed; for
			// example, downloadState 3 reads index 2, the last entry.
			viewHolder.statusIcon.setBackgroundResource(((Integer) statusIcons
					.get(currentItem.downloadState - 1)).intValue());
		}
		viewHolder.songView.setText(currentItem.musicName);
		viewHolder.singerView.setText(currentItem.singerName);
		// The default art is set first and stays when image is null.
		viewHolder.cachedAlbum.setImageResource(R.drawable.default_album_100x100);
		// 专辑
		if (currentItem.image != null) {
			imageLoader.displayImage(currentItem.image, viewHolder.cachedAlbum);
		}
		// 设置监听
		viewHolder.moreView.setOnClickListener(new MineLikeClickListener(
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
		// Goes through the overridden notifyDataSetChanged, which only forwards to BaseAdapter.
		notifyDataSetChanged();
	}
}
