/*
 * Feeds the four fixed rows of a personal menu: personal feed, scenes, liked songs and local
 * music. Each row has an icon, a label and a count. The counts live in a four-slot array set
 * through setCount, which refreshes the list, and getView picks each row's content by position in
 * a switch.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.appwyq.R;

public final class MineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] counts;
    private MineViewHolder viewHolder;

    /**
     * 初始化
     * 
     * @param inflater
     *            传入的加载器
     */
    public MineAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // One slot per row, all starting at 0, so rows show 0 until setCount is called.
        this.counts = new int[4];
    }

    /**
     * 设置数量
     * 
     * @param position
     *            位置
     * @param count
     *            数量
     */
    public void setCount(int position, int count) {
        // position must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException before
        // the refresh.
        this.counts[position] = count;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at four, matching both the switch cases in getView and the size of counts.
        return 4;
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
            convertView = inflater.inflate(R.layout.main_mine_item, null);

            viewHolder = new MineViewHolder();
            // UI初始化
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.mineitem_image_icon);

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.mineitem_text_name);

            viewHolder.count = (TextView) convertView
                    .findViewById(R.id.mineitem_text_count);

            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MineViewHolder) convertView.getTag();
        }

        final MineViewHolder holder = viewHolder;

        switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.mine_dynmic);
                holder.name.setText("我的个人动态");
                // Row 0 writes its count text but keeps the count view GONE. The other rows set
                // VISIBLE explicitly because a recycled row-0 view would otherwise keep it hidden.
                holder.count.setVisibility(View.GONE);
                holder.count.setText(String.valueOf(counts[0]) + " 首");
                break;

            case 1:
                holder.icon.setImageResource(R.drawable.mine_scene);
                holder.name.setText("我的场景");
                holder.count.setVisibility(View.VISIBLE);
                // A unit follows the number: counts[1] = 5 shows "5 个".
                holder.count.setText(String.valueOf(counts[1]) + " 个");
                break;

            case 2:
                holder.icon.setImageResource(R.drawable.mine_like);
                holder.name.setText("我喜欢的歌曲");
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(counts[2]) + " 首");
                break;

            case 3:
                holder.icon.setImageResource(R.drawable.mine_local);
                holder.name.setText("我的本地音乐");
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(counts[3]) + " 首");
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
