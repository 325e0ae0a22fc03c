/*
 * Shows search results, a list of SongInfo, as rows with a play control, a circular progress ring
 * and an add or send button. Tapping a row's add area passes that row's song to
 * FragmentSearch.publishSong through a SearchAddClickListener. setPlaying marks which row plays
 * and rebinds all rows. Between rebinds, the static updateItemState changes the play icon and
 * progress of one row's view directly. showSendIcon, fixed at construction, picks the send icon
 * over the add icon.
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
import com.cytaren.app.control.fragment.detail.FragmentSearch;
import com.cytaren.app.view.circle.CircleProgress;
import com.cytaren.appwyq.R;

import java.util.List;

public final class SearchAdapter extends BaseAdapter {
    /**
     * Package-visible so that SearchAddClickListener can call publishSong on it.
     */
    FragmentSearch fragment;
    private LayoutInflater inflater;
    private SearchHolder holder;
    private List infoList;
    private boolean playing;
    private int playIndex;
    private boolean showSendIcon;

    public SearchAdapter(FragmentSearch searchFragment, LayoutInflater layoutInflater, boolean isPublishing) {
        fragment = searchFragment;
        inflater = layoutInflater;
        showSendIcon = isPublishing;
        // playing starts false, so no row shows the play control until setPlaying is called.
        playIndex = -1;
    }

    // playState 1 shows the pause icon, playState 2 resets both progress rings.
    public static void updateItemState(View view, int playState, int mainProgress, int subProgress) {
        // The view must be a row made by getView, because its tag is cast to SearchHolder.
        // Example: playState 1 with 40 and 60 shows the pause icon and rings at 40 and 60.
        // playState 2 shows the play icon with both rings at 0.
        SearchHolder searchHolder = (SearchHolder) view.getTag();
        searchHolder.playImage.setImageResource(playState == 1 ? R.drawable.search_pause : R.drawable.search_play);
        searchHolder.playProgress.setMainProgress(playState == 2 ? 0 : mainProgress);
        searchHolder.playProgress.setSubProgress(playState == 2 ? 0 : subProgress);
    }

    public final void setPlaying(boolean startPlaying, int position) {
        playing = startPlaying;
        playIndex = position;
        notifyDataSetChanged();
    }

    public final int getCount() {
        // A null or empty list gives 0 rows, so getView is not called while infoList is null.
        return (infoList == null || infoList.size() <= 0) ? 0 : infoList.size();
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
        int progressVisibility = View.VISIBLE;
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_search_item, null);
            holder = new SearchHolder(this, (byte) 0);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.searchitem_relative_background);
            holder.songText = (TextView) convertView.findViewById(R.id.searchitem_text_song);
            holder.singerText = (TextView) convertView.findViewById(R.id.searchitem_text_singer);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.searchitem_linear_add);
            holder.musicImage = (ImageView) convertView.findViewById(R.id.searchitem_image_music);
            holder.playImage = (ImageView) convertView.findViewById(R.id.searchitem_image_play);
            holder.addImage = (ImageView) convertView.findViewById(R.id.searchitem_image_add);
            holder.playProgress = (CircleProgress) convertView.findViewById(R.id.searchitem_circle_play);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }
        SongInfo songInfo = (SongInfo) infoList.get(position);
        // Even rows get the white selector and odd rows the gray one.
        holder.layout.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_gray);
        holder.addImage.setBackgroundResource(showSendIcon ? R.drawable.search_send : R.drawable.search_add);
        holder.songText.setText(songInfo.musicName);
        holder.singerText.setText(songInfo.singerName);
        // The music icon and the play control swap places: the playing row shows the play image
        // and ring, and every other row shows the music icon.
        holder.musicImage.setVisibility((!playing || position != playIndex) ? View.VISIBLE : View.GONE);
        // This checks playIndex alone, so the playing row keeps the icon and progress set by
        // updateItemState. A recycled view that showed progress is cleared here. With playing
        // false, the row at playIndex keeps its old values, but they are hidden below.
        if (position != playIndex) {
            holder.playImage.setImageResource(R.drawable.search_play);
            holder.playProgress.setMainProgress(0);
            holder.playProgress.setSubProgress(0);
        }
        holder.playImage.setVisibility(playing && position == playIndex ? View.VISIBLE : View.GONE);
        if (!playing || position != playIndex) {
            progressVisibility = View.GONE;
        }
        holder.playProgress.setVisibility(progressVisibility);
        // A new listener is attached on every bind, so the add area of a recycled view sends the
        // song of its current row and not an earlier one.
        holder.addLayout.setOnClickListener(new SearchAddClickListener(this, songInfo));
        return convertView;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the list by reference and rebinds the rows.
     */
    public final void setInfoList(List list) {
        infoList = list;
        notifyDataSetChanged();
    }
}
