/*
 * Binds chat sessions to the rows of a letter list. Each row shows the session's nickname,
 * relative insert time, content and avatar, on a gray background when the session is unread.
 * setInfoList stores the list and refreshes, and getView reads one ChatSession per position. Row
 * views are recycled through a MessageLetterViewHolder in the view tag, and one ListImageLoader
 * fetches avatars by URL for all rows.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.ChatSession;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class MessageLetterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List infoList;
    private ChatSession currentItem;
    private MessageLetterViewHolder viewHolder;
    private ListImageLoader imageLoader;

    public MessageLetterAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // The loader is built on CytarenApplication.getAppContext(), not on the inflater's context.
        this.imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
    }

    @Override
    public int getCount() {
        // One row per session. A null list counts as empty, so getView never reads it before
        // setInfoList.
        return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ChatSession at that position.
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
            convertView = inflater.inflate(
                    R.layout.main_message_item_letter, null);
            viewHolder = new MessageLetterViewHolder();
            // UI初始化
            viewHolder.background = (RelativeLayout) convertView
                    .findViewById(R.id.messgaeletteritem_relative_background);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.messgaeletteritem_image_icon);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.messgaeletteritem_text_name);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.messgaeletteritem_text_time);
            viewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.messgaeletteritem_text_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageLetterViewHolder) convertView.getTag();
        }

        // 头像
        if (viewHolder.icon.getTag() == null) {
            // The icon view is tagged with itself, so the avatar field read next is the icon view
            // itself.
            viewHolder.icon.setTag(viewHolder.icon);
        }

        viewHolder.avatar = (ImageView) viewHolder.icon.getTag();

        final MessageLetterViewHolder holder = viewHolder;
        // position is below getCount, so it indexes the list directly; currentItem is a field
        // overwritten for each row.
        currentItem = (ChatSession) this.infoList.get(position);

        // Both cases set a background on every bind, so a recycled row that was unread does not
        // stay gray.
        holder.background
                .setBackgroundResource((currentItem.unread) ? R.drawable.list_selector_gray
                        : R.drawable.list_selector_white);

        // 名称
        holder.nameText.setText(currentItem.nickname);

        // 时间
        holder.timeText.setText(AppUtils.formatRelativeTime(currentItem.insertTime));

        // 内容
        holder.contentText.setText(currentItem.content);

        // 显示头像图片
        holder.avatar.setImageResource(R.drawable.default_avatar_240x240);
        // The default picture set just above replaces a recycled row's old avatar at once. The
        // loader then receives this session's avatarUrl for the same view.
        this.imageLoader.displayImage(currentItem.avatarUrl, holder.avatar);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setInfoList(List infoList) {
        // Keeps the list by reference and redraws. Later changes to that list show only after
        // another notifyDataSetChanged.
        this.infoList = infoList;
        super.notifyDataSetChanged();
    }

}
