/*
 * Supplies the five fixed rows of the full share menu: add to scene, three social network shares
 * and system share. The rows carry no data. getView chooses the icon and label by position, gives
 * even rows a white background and odd rows a gray one, and recycles views through a
 * SocialViewHolder.
 */
package com.cytaren.app.model.adapter.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.appwyq.R;

public final class SocialShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private SocialViewHolder viewHolder;

    /**
     * 初始化Adapter
     * 
     * @param inflater
     *            加载器
     */
    public SocialShareAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // Fixed at five, matching the switch cases 0 to 4 in getView.
        return 5;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // UI赋值
        viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_share_item_social, null);
            viewHolder = new SocialViewHolder();
            // UI初始化
            viewHolder.background = (RelativeLayout) convertView
                    .findViewById(R.id.sharesocialitem_relative_background);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.sharesocialitem_image_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.sharesocialitem_text_name);

            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SocialViewHolder) convertView.getTag();
        }

        final SocialViewHolder holder = viewHolder;

        // 背景色
        holder.background
                .setBackgroundResource((position % 2 == 0) ? R.drawable.list_selector_white
                        : R.drawable.list_selector_gray);

        // The background above makes rows 0, 2 and 4 white and rows 1 and 3 gray. Each case sets
        // both the icon and the label, so a recycled view shows nothing of its previous row.
        switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.share_add);
                holder.name.setText("添加到场景");
                break;

            case 1:
                holder.icon.setImageResource(R.drawable.icon_sina);
                holder.name.setText("分享到新浪微博");
                break;

            case 2:
                holder.icon.setImageResource(R.drawable.share_wxtimeline);
                holder.name.setText("分享到微信朋友圈");
                break;

            case 3:
                holder.icon.setImageResource(R.drawable.share_wxfriend);
                holder.name.setText("点歌给微信好友");
                break;

            case 4:
                holder.icon.setImageResource(R.drawable.share_shareto);
                holder.name.setText("系统分享");
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
