/*
 * Binds song notices to a list that always ends with one extra footer row. Each notice row shows
 * the sender's name, the song name, a relative time and an avatar loaded by URL. The footer shows
 * the app icon and a new-text label in place of the content area. setInfoList stores the list and
 * refreshes, getCount adds the footer, and getView decides by position which of the two forms a
 * recycled row takes.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * 通告消息适配器
 */
public final class NoticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List infoList;
    private SongInfo currentItem;
    private NoticeViewHolder viewHolder;
    private ListImageLoader imageLoader;

    public NoticeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
    }

    @Override
    public int getCount() {
        // The count is the number of songs plus one footer: 3 notices give 4 rows, with positions
        // 0 to 2 from the list and 3 as the footer. A null or empty list still gives 1, so only
        // the footer shows.
        return (infoList != null && infoList.size() > 0) ? (infoList.size() + 1)
                : 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // UI赋值
        viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_message_item_notice, null);
            viewHolder = new NoticeViewHolder();
            // UI初始化
            viewHolder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.noticeitem_linear_content);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.noticeitem_image_icon);
            viewHolder.typeIcon = (ImageView) convertView
                    .findViewById(R.id.noticeitem_image_type);
            viewHolder.newText = (TextView) convertView
                    .findViewById(R.id.noticeitem_text_new);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.noticeitem_text_name);
            viewHolder.songText = (TextView) convertView
                    .findViewById(R.id.noticeitem_text_song);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.noticeitem_text_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoticeViewHolder) convertView.getTag();
        }

        // 头像
        if (viewHolder.icon.getTag() == null) {
            // The icon is tagged with itself, so the avatar read next is the icon view itself.
            viewHolder.icon.setTag(viewHolder.icon);
        }

        viewHolder.avatar = (ImageView) viewHolder.icon.getTag();

        final NoticeViewHolder holder = viewHolder;

        // All three visibilities are set on every bind, because a recycled view may last have been
        // the footer or a notice row. The footer hides the content and shows the new label, and
        // its type icon goes INVISIBLE so it keeps its space.
        holder.contentLayout
                .setVisibility(position == (getCount() - 1) ? View.GONE
                        : View.VISIBLE);
        holder.newText
                .setVisibility(position == (getCount() - 1) ? View.VISIBLE
                        : View.GONE);
        holder.typeIcon
                .setVisibility(position == (getCount() - 1) ? View.INVISIBLE
                        : View.VISIBLE);

        // 最后一项显示应用图标
        if (position == (getCount() - 1)) {
            // The footer branch never touches infoList, which lets it run when the list is null or
            // empty.
            holder.avatar.setImageResource(R.drawable.app_icon);

        } else {
            // Any position below the footer index is below the list size, so this read is in
            // range.
            currentItem = (SongInfo) this.infoList.get(position);
            // 名称
            holder.nameText.setText(currentItem.userName);

            // 歌曲
            holder.songText.setText(currentItem.musicName);

            // 时间
            holder.timeText.setText(AppUtils.formatRelativeTime(currentItem.insertTime));

            // 显示头像图片
            holder.avatar.setImageResource(R.drawable.default_avatar_240x240);
            // The default avatar set above replaces the picture a recycled row still shows before
            // userAvatar is handed to the loader.
            this.imageLoader.displayImage(currentItem.userAvatar, holder.avatar);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setInfoList(List infoList) {
        // Keeps the list by reference and redraws, which also moves the footer to the new last
        // position.
        this.infoList = infoList;
        super.notifyDataSetChanged();
    }

}
