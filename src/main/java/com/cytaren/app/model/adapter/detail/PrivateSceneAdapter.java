/*
 * Shows a list of SongInfo records behind a fixed first row, so list row n shows song n - 1. Row 0
 * is a separate entry, shown or hidden by showFirstItem. Every inflated view holds both the
 * first-row layout and the song layout, and getView switches their visibility by position.
 * setPlaying and setInfoList store state and rebind. The line images and the playing marker follow
 * playing and playIndex, where playIndex counts list rows including row 0.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.appwyq.R;

import java.util.List;

public final class PrivateSceneAdapter extends BaseAdapter {
    private SongInfo currentInfo;
    private LayoutInflater inflater;
    private PrivateSceneHolder holder;
    private List infoList;
    private boolean playing;
    private int playIndex;
    /**
     * When false, row 0 still counts as a row but its first-row layout is hidden, so that row
     * shows neither layout.
     */
    private boolean showFirstItem;

    public PrivateSceneAdapter(LayoutInflater layoutInflater, boolean firstItem) {
        inflater = layoutInflater;
        showFirstItem = firstItem;
        playing = false;
        playIndex = -1;
    }

    /**
     * playIndex is compared with list rows, so the song at infoList index k matches playIndex k +
     * 1.
     */
    public final void setPlaying(boolean startPlaying, int position) {
        playing = startPlaying;
        playIndex = position;
        notifyDataSetChanged();
    }

    public final boolean isPlaying() {
        return playing;
    }

    // Row 0 is the search entry, songs follow from row 1.
    public final int getCount() {
        // Example: a null or empty list gives 1 row, and three songs give 4 rows.
        return (infoList == null || infoList.size() <= 0) ? 1 : infoList.size() + 1;
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getPlayIndex() {
        return playIndex;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        int playingVisibility = View.VISIBLE;
        holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.detail_sceneprivate_item, null);
            holder = new PrivateSceneHolder(this, (byte) 0);
            holder.searchLayout = (RelativeLayout) convertView.findViewById(R.id.sceneprivateitem_relative_search);
            holder.dynamicLayout = (RelativeLayout) convertView.findViewById(R.id.sceneprivateitem_relative_dynamic);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.sceneprivateitem_image_line);
            holder.lineTopImage = (ImageView) convertView.findViewById(R.id.sceneprivateitem_image_linetop);
            holder.lineBottomImage = (ImageView) convertView.findViewById(R.id.sceneprivateitem_image_linebottom);
            holder.playingImage = (ImageView) convertView.findViewById(R.id.sceneprivateitem_image_playing);
            holder.songText = (TextView) convertView.findViewById(R.id.sceneprivateitem_text_song);
            holder.singerText = (TextView) convertView.findViewById(R.id.sceneprivateitem_text_singer);
            holder.auditionText = (TextView) convertView.findViewById(R.id.sceneprivateitem_text_auditionnum);
            convertView.setTag(holder);
        } else {
            holder = (PrivateSceneHolder) convertView.getTag();
        }
        // The long line shows only when at least one song row exists.
        holder.lineImage.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
        // Row 0 never shows the song layout and other rows never show the first-row layout,
        // because one recycled view can serve either kind of row.
        holder.searchLayout.setVisibility(position == 0 && this.showFirstItem ? View.VISIBLE : View.GONE);
        holder.dynamicLayout.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
        holder.searchLayout.setBackgroundResource(R.drawable.list_selector_gray);
        holder.dynamicLayout.setBackgroundResource(R.drawable.list_selector_white);
        // Song text is set only for song rows. Row 0 keeps whatever text its recycled view had,
        // but that layout is hidden there.
        if (position != 0) {
            this.currentInfo = (SongInfo) this.infoList.get(position - 1);
            holder.songText.setText(this.currentInfo.musicName);
            holder.singerText.setText(this.currentInfo.singerName);
            // Counts above 99 are capped: 150 shows as 99+, and 42 shows as 42.
            holder.auditionText.setText(this.currentInfo.listenCount > 99 ? "99+" : String.valueOf(this.currentInfo.listenCount));
        }
        // The long line turns blue on every row whenever playing is true, whatever playIndex is.
        holder.lineImage.setBackgroundResource(this.playing ? R.drawable.frgm_scene_userimg_blue_line : R.drawable.frgm_scene_userimg_gray_line);
        // Example with playing true and playIndex 2: rows 0 to 2 get a blue top segment, and only
        // rows 0 and 1 get a blue bottom segment.
        holder.lineTopImage.setBackgroundResource(this.playing && position <= this.playIndex ? R.drawable.frgm_scene_userimg_blue_line : R.drawable.frgm_scene_userimg_gray_line);
        holder.lineBottomImage.setBackgroundResource((!this.playing || position >= this.playIndex) ? R.drawable.frgm_scene_userimg_gray_line : R.drawable.frgm_scene_userimg_blue_line);
        // The marker shows only on the row at playIndex, and only while playing.
        if (!this.playing || position != this.playIndex) {
            playingVisibility = View.GONE;
        }
        holder.playingImage.setVisibility(playingVisibility);
        return convertView;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the list by reference and rebinds the rows. Because of the fixed first row, the list
     * shows one row more than the list holds.
     */
    public final void setInfoList(List list) {
        infoList = list;
        notifyDataSetChanged();
    }
}
