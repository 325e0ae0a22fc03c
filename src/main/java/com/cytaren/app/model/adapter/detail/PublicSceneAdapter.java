/*
 * Shows a list of SongInfo records as rows with a cover image, song and singer text and a listen
 * count, and turns the playing row's title blue. getView first resets each row to a default cover
 * and then asks a ListImageLoader, built from the application context, to show the song's image.
 * setInfoList and setPlaying store state and rebind. Recycled rows reuse the PublicSceneHolder
 * kept as their tag.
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
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class PublicSceneAdapter extends BaseAdapter {
    private SongInfo currentInfo;
    private LayoutInflater inflater;
    private PublicSceneHolder holder;
    private List infoList;
    private List iconList;
    /**
     * Created once per adapter and shared by the cover of every row.
     */
    private ListImageLoader imageLoader;
    private boolean playing;
    private int playIndex;

    public PublicSceneAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
        iconList = new ArrayList();
        iconList.add(Integer.valueOf(R.drawable.like_status_downloaded_19x18));
        iconList.add(Integer.valueOf(R.drawable.like_status_downloading_19x18));
        iconList.add(Integer.valueOf(R.drawable.like_status_queue_19x18));
        imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
        playing = false;
        playIndex = -1;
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
            convertView = inflater.inflate(R.layout.detail_scenepublic_item, null);
            holder = new PublicSceneHolder(this, (byte) 0);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.scenepublicitem_relative_background);
            holder.albumImage = (ImageView) convertView.findViewById(R.id.scenepublicitem_image_album);
            holder.songText = (TextView) convertView.findViewById(R.id.scenepublicitem_text_song);
            holder.singerText = (TextView) convertView.findViewById(R.id.scenepublicitem_text_singer);
            holder.auditionText = (TextView) convertView.findViewById(R.id.scenepublicitem_text_auditionnum);
            convertView.setTag(holder);
        } else {
            holder = (PublicSceneHolder) convertView.getTag();
        }
        // The album view is stored as its own tag and read back as the cover target.
        if (holder.albumImage.getTag() == null) {
            holder.albumImage.setTag(holder.albumImage);
        }
        // After this line, coverImage and albumImage refer to the same view.
        holder.coverImage = (ImageView) holder.albumImage.getTag();
        currentInfo = (SongInfo) infoList.get(position);
        // Even rows get the white selector and odd rows the gray one.
        holder.layout.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_gray);
        // Every row other than the playing one is set back to black, so a recycled view that was
        // blue does not stay blue.
        holder.songText.setTextColor(holder.songText.getResources().getColor(playing && position == playIndex ? R.color.text_blue : R.color.text_black));
        holder.songText.setText(currentInfo.musicName);
        holder.singerText.setText(currentInfo.singerName);
        // Counts above 99 are capped: 150 shows as 99+, and 7 shows as 7.
        holder.auditionText.setText(currentInfo.listenCount > 99 ? "99+" : String.valueOf(currentInfo.listenCount));
        // The default cover is set first, so a recycled row drops the previous song's image. It
        // stays as is when image is null.
        holder.coverImage.setImageResource(R.drawable.default_album_100x100);
        if (currentInfo.image != null) {
            imageLoader.displayImage(currentInfo.image, holder.coverImage);
        }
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
