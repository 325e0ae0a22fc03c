/*
 * Supplies the three fixed rows of a shorter share menu: add to scene, a microblog share and
 * system share. The rows carry no data. getView picks the icon and label by position, alternates
 * white and gray backgrounds, and recycles row views through a ReducedSocialViewHolder.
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

public final class ReducedSocialShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ReducedSocialViewHolder viewHolder;

    /**
     * 初始化Adapter
     * 
     * @param inflater
     *            加载器
     */
    public ReducedSocialShareAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // Fixed at three, one per switch case in getView.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the rows have no backing data.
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
            viewHolder = new ReducedSocialViewHolder();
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
            viewHolder = (ReducedSocialViewHolder) convertView.getTag();
        }

        final ReducedSocialViewHolder holder = viewHolder;

        // 背景色
        holder.background
                .setBackgroundResource((position % 2 == 0) ? R.drawable.list_selector_white
                        : R.drawable.list_selector_gray);

        // The background above makes rows 0 and 2 white and row 1 gray. Each case sets both the
        // icon and the label, so a recycled view keeps nothing from its previous row.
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
