/*
 * Lists products as scenes in a share dialog, one row per product, with its title, a scene icon
 * and alternating white and gray backgrounds. setInfoList stores the list and refreshes, and
 * getInfoList hands the same list back. getView picks the icon from the product's drawableIndex,
 * or from position 9 on, from two alternating custom icons.
 */
package com.cytaren.app.model.adapter.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.Product;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class SceneShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List infoList;
    private Product currentItem;
    private SceneViewHolder viewHolder;
    private List iconIds;

    /**
     * 初始化Adapter
     * 
     * @param inflater
     *            加载器
     */
    public SceneShareAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Order matters: indices 0 to 8 are picked by Product.drawableIndex, and indices 9 and 10 are
        // the alternating icons for rows from position 9 on.
        this.iconIds = new ArrayList();
        this.iconIds.add(R.drawable.scene_icon_wakeup_100x100);
        this.iconIds.add(R.drawable.scene_icon_onroad_100x100);
        this.iconIds.add(R.drawable.scene_icon_work_100x100);
        this.iconIds.add(R.drawable.scene_icon_tea_100x100);
        this.iconIds.add(R.drawable.scene_icon_reading_100x100);
        this.iconIds.add(R.drawable.scene_icon_sport_100x100);
        this.iconIds.add(R.drawable.scene_icon_party_100x100);
        this.iconIds.add(R.drawable.scene_icon_ooxx_100x100);
        this.iconIds.add(R.drawable.scene_icon_sleep_100x100);
        this.iconIds.add(R.drawable.scene_icon_custom_odd_100x100);
        this.iconIds.add(R.drawable.scene_icon_custom_even_100x100);
    }

    @Override
    public int getCount() {
        // One row per product. A null list counts as empty, so getView never reads it before
        // setInfoList.
        return (infoList != null && infoList.size() > 0) ? infoList.size() : 0;
    }

    public List getInfoList() {
        // Returns the list last passed to setInfoList, or null before that call.
        return infoList;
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
            convertView = inflater.inflate(R.layout.dialog_share_item_scene, null);
            viewHolder = new SceneViewHolder();
            // UI初始化
            viewHolder.background = (RelativeLayout) convertView
                    .findViewById(R.id.sharesceneitem_relative_background);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.sharesceneitem_image_icon);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.sharesceneitem_text_name);

            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SceneViewHolder) convertView.getTag();
        }

        final SceneViewHolder holder = viewHolder;
        // position is below getCount, so it indexes the list directly; currentItem is a field
        // overwritten for each row.
        currentItem = (Product) this.infoList.get(position);

        // 背景色
        holder.background
                .setBackgroundResource((position % 2 == 0) ? R.drawable.list_selector_white
                        : R.drawable.list_selector_gray);
        // 图标
        if (position < 9) {
            // drawableIndex must lie within 0 to 10, the range of iconIds.
            holder.icon.setBackgroundResource((Integer) iconIds
                    .get(currentItem.drawableIndex));
        } else {
            // From position 9 on, odd positions take entry 9 and even ones entry 10: position 9
            // gets the odd icon, 10 the even one and 11 the odd one again. Both branches set the
            // icon as a background, not as an image.
            holder.icon.setBackgroundResource((position % 2 != 0) ? (Integer) iconIds
                    .get(9) : (Integer) iconIds.get(10));
        }
        // 名称
        holder.name.setText(currentItem.title);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setInfoList(List infoList) {
        this.infoList = infoList;
        // Keeps the list by reference and redraws; getInfoList returns this same object.
        super.notifyDataSetChanged();
    }
}
