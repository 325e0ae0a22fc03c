/*
 * Lists local songs with a source icon, a playing marker and album art. setInfoList supplies
 * SongInfo entries and setPlayState moves the playing marker; both redraw, and getView binds each
 * row from the current isPlaying and playIndex. Album art comes by one of two paths chosen by
 * sourceType: through the image loader for value 2, or otherwise through AlbumArtLoader with two
 * numbers parsed from image. Each bind attaches a MineLocalClickListener to the row's more area.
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
import com.cytaren.app.control.fragment.detail.FragmentMineLocal;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.model.file.AlbumArtLoader;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class MineLocalAdapter extends BaseAdapter {
	// 数据
	private SongInfo currentItem;
	private List infoList;
	/**
	 * Scratch array that getView reuses for the split image value; it holds only the parts of the
	 * row bound most recently.
	 */
	private String[] parts;
	// 布局
	private MineLocalViewHolder viewHolder;
	private LayoutInflater inflater;
	/**
	 * Two icons indexed by sourceType - 2, so sourceType 2 picks the download icon and 3 picks the
	 * second icon.
	 */
	private List sourceIcons;
	// 异步图片
	private ListImageLoader imageLoader;
	/**
	 * Package-private so MineLocalClickListener can call showOperateDialog through the adapter.
	 */
	FragmentMineLocal fragment;
	// 播放状态
	private boolean isPlaying;
	private int playIndex;

	public MineLocalAdapter(FragmentMineLocal fragment, LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		this.fragment = fragment;
		// 来源图标初始化
		sourceIcons = new ArrayList();
		sourceIcons.add(R.drawable.local_from_download_17x19);
		sourceIcons.add(R.drawable.local_from_ipod_17x19);
		this.imageLoader = new ListImageLoader(fragment.getActivity());
		// 播放状态
		isPlaying = false;
		// -1 matches no position, so no playing marker shows until setPlayState gives an index.
		playIndex = -1;
	}

	// 刷新
	public final void setPlayState(boolean isPlaying, int playIndex) {
		this.isPlaying = isPlaying;
		this.playIndex = playIndex;
		// Redraws the visible rows so the marker moves from the old playing row to the new one.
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
		return playIndex;
	}

	// 获取View
	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_mine_item_local,
					null);
			viewHolder = new MineLocalViewHolder(this, (byte) 0);
			viewHolder.background = (RelativeLayout) convertView
					.findViewById(R.id.detailminelocalitem_relative_background);
			viewHolder.albumIcon = (ImageView) convertView
					.findViewById(R.id.detailminelocalitem_image_album);
			viewHolder.playingIcon = (ImageView) convertView
					.findViewById(R.id.detailminelocalitem_image_playing);
			viewHolder.fromIcon = (ImageView) convertView
					.findViewById(R.id.detailminelocalitem_image_from);
			viewHolder.songView = (TextView) convertView
					.findViewById(R.id.detailminelocalitem_text_song);
			viewHolder.singerView = (TextView) convertView
					.findViewById(R.id.detailminelocalitem_text_singer);
			viewHolder.moreView = (LinearLayout) convertView
					.findViewById(R.id.detailminelocalitem_linear_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MineLocalViewHolder) convertView.getTag();
		}
		// 缓存图片设置Tag
		if (viewHolder.albumIcon.getTag() == null) {
			viewHolder.albumIcon.setTag(viewHolder.albumIcon);
		}
		// Tagging albumIcon with itself makes cachedAlbum the same ImageView; the tag is set once
		// and stays across recycling.
		viewHolder.cachedAlbum = (ImageView) viewHolder.albumIcon.getTag();
		currentItem = (SongInfo) infoList.get(position);
		// 背景
		viewHolder.background
				.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white
						: R.drawable.list_selector_gray);
		// 正在播放
		viewHolder.playingIcon.setVisibility(isPlaying && position == playIndex ? View.VISIBLE
				: View.GONE);
		// 来源
		viewHolder.fromIcon.setBackgroundResource(((Integer) sourceIcons
				.get(currentItem.sourceType - 2)).intValue());
		viewHolder.songView.setText(currentItem.musicName);
		viewHolder.singerView.setText(currentItem.singerName);
		// The default art is set first and stays when image is null or does not split into two
		// parts.
		viewHolder.cachedAlbum.setImageResource(R.drawable.default_album_100x100);
		// 专辑
		if (currentItem.image != null) {
			// For sourceType 2, image goes to the image loader. Otherwise it holds two
			// comma-separated numbers.
			if (currentItem.sourceType == 2) {
				// 下载的
				imageLoader.displayImage(currentItem.image, viewHolder.cachedAlbum);
			} else {
				// 来自ipod的，格式为“两个数字以逗号分隔”
				parts = currentItem.image.split(",");
				// Only an exact two-part split is used: "12,34" passes 12 and 34 as longs to
				// AlbumArtLoader, while "12" or "1,2,3" leaves the default art. A part that is not
				// a whole number makes Long.parseLong throw NumberFormatException.
				if (parts.length == 2) {
					viewHolder.cachedAlbum.setImageBitmap(AlbumArtLoader
							.getAlbumArt(fragment.getActivity(),
									Long.parseLong(parts[0]),
									Long.parseLong(parts[1]), true));
				}
			}
		}
		// 设置监听
		viewHolder.moreView.setOnClickListener(new MineLocalClickListener(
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
