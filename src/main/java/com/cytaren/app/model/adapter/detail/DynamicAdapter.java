/*
 * Shows a list of SongInfo records as a timeline, lighting the line segments and scene icons of
 * every row up to the playing song. setInfoList supplies the data and setPlaying the play state,
 * and both call notifyDataSetChanged so the list rebinds its visible rows. getView reuses recycled
 * rows through the DynamicHolder stored as each row's tag. It works out each row's look from
 * position, playing and playIndex.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class DynamicAdapter extends BaseAdapter {
    /**
     * Overwritten on each getView call, so it refers only to the row bound last, as does
     * currentInfo.
     */
    private DynamicHolder holder;
    private SongInfo currentInfo;
    private LayoutInflater inflater;
    /**
     * Raw list that is expected to hold SongInfo objects; getView casts each element it reads.
     */
    private List infoList;
    /**
     * Holds eleven drawable ids, filled in the same order as selectedIconList, so one category
     * index picks the plain or lit form of one icon.
     */
    private List iconList;
    private List selectedIconList;
    private boolean playing;
    /**
     * Row index of the playing song. It starts at -1, which matches no row, until setPlaying is
     * called.
     */
    private int playIndex;

    public DynamicAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
        iconList = new ArrayList();
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_wakeup_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_onroad_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_work_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_tea_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_reading_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_sport_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_party_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_ooxx_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_sleep_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_custom_68x68));
        iconList.add(Integer.valueOf(R.drawable.dynamic_icon_none_68x68));
        selectedIconList = new ArrayList();
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_wakeup_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_onroad_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_work_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_tea_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_reading_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_sport_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_party_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_ooxx_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_sleep_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_custom_on_68x68));
        selectedIconList.add(Integer.valueOf(R.drawable.dynamic_icon_none_on_68x68));
        playing = false;
        playIndex = -1;
    }

    /**
     * Stores the play state and rebinds every visible row. Passing false turns off all highlights
     * whatever the position.
     */
    public final void setPlaying(boolean startPlaying, int position) {
        playing = startPlaying;
        playIndex = position;
        notifyDataSetChanged();
    }

    public final int getCount() {
        // A null or empty list gives 0 rows, so the list never asks getView for a row while
        // infoList is null.
        return (infoList == null || infoList.size() <= 0) ? 0 : infoList.size();
    }

    public final Object getItem(int position) {
        // Returns the position itself, boxed, not the SongInfo at that position.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getPlayIndex() {
        return playIndex;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            // Inflates with no parent, so the root attributes of the item layout are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.detail_user_item_dynamic, null);
            holder = new DynamicHolder(this, (byte) 0);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.userdynamicitem_linear_background);
            holder.topLine = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_linetop);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_linebottom);
            holder.sceneImage = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_scene);
            holder.playingImage = (ImageView) convertView.findViewById(R.id.userdynamicitem_image_playing);
            holder.songText = (TextView) convertView.findViewById(R.id.userdynamicitem_text_song);
            holder.singerText = (TextView) convertView.findViewById(R.id.userdynamicitem_text_singer);
            // The holder is kept as the view's tag so that a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (DynamicHolder) convertView.getTag();
        }
        currentInfo = (SongInfo) infoList.get(position);
        // Even rows get the white selector and odd rows the gray one, so rows alternate.
        holder.layout.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_gray);
        // Example with playing true and playIndex 2: rows 0 to 2 get the lit top segment, but only
        // rows 0 and 1 get the lit bottom segment, so the lit line ends inside row 2.
        holder.topLine.setBackgroundResource(playing && position <= playIndex ? R.drawable.dynamic_line_on_3x56 : R.drawable.dynamic_line_3x56);
        holder.bottomLine.setBackgroundResource(playing && position < playIndex ? R.drawable.dynamic_line_on_3x56 : R.drawable.dynamic_line_3x56);
        // toCategoryIndex turns sceneId into an index used in both icon lists. The lit icon
        // appears on the same rows as the lit top segment.
        holder.sceneImage.setBackgroundResource(playing && position <= playIndex ? ((Integer) selectedIconList.get(DataUtils.toCategoryIndex(currentInfo.sceneId))).intValue() : ((Integer) iconList.get(DataUtils.toCategoryIndex(currentInfo.sceneId))).intValue());
        // Only the row at playIndex shows the playing marker, and only while playing is true.
        holder.playingImage.setVisibility((!playing || position != playIndex) ? View.GONE : View.VISIBLE);
        holder.songText.setText(currentInfo.musicName);
        holder.singerText.setText(currentInfo.singerName);
        return convertView;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference and rebinds the rows.
     */
    public final void setInfoList(List list) {
        infoList = list;
        notifyDataSetChanged();
    }
}
