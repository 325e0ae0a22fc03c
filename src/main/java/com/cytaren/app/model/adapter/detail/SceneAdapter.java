package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows twelve fixed scenes as two pages of tiles. Page 0 shows entries 0 to 7 and
 * page 1 shows entries 8 to 11.
 */
public final class SceneAdapter extends BaseAdapter
{
    FragmentPlayer fragment;
    private LayoutInflater inflater;
    /**
     * Reused as a scratch reference while the list is built; once the constructor finishes it
     * points at the last entry added.
     */
    private Product currentItem;
    /**
     * Parallel to iconIds, so entry k's title and id go with icon k. The listeners read entries by
     * fixed index, so reordering either list changes what a tile shows or launches.
     */
    List sceneItems;
    private List iconIds;

    public SceneAdapter(FragmentPlayer sceneSelectFragment, LayoutInflater layoutinflater)
    {
        fragment = sceneSelectFragment;
        inflater = layoutinflater;
        sceneItems = new ArrayList();
        iconIds = new ArrayList();
        // The id set here is what SceneDialogActivity.launch receives on tap. The order of the
        // adds fixes the index each listener reads.
        currentItem = new Product();
        currentItem.id = 12;
        currentItem.title = "\u8D77\u5E8A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 13;
        currentItem.title = "\u8FD0\u52A8";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 14;
        currentItem.title = "\u5728\u8DEF\u4E0A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 11;
        currentItem.title = "\u5DE5\u4F5C";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 29;
        currentItem.title = "\u9605\u8BFB";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 18;
        currentItem.title = "\u4E0B\u5348\u8336";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 26;
        currentItem.title = "\u805A\u4F1A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 30;
        currentItem.title = "XXOO";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 24;
        currentItem.title = "\u7761\u89C9";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 34;
        currentItem.title = "\u4F60\u542C\u70ED\u699C";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 35;
        currentItem.title = "\u6700\u65B0\u52A8\u6001";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 36;
        currentItem.title = "\u670B\u53CB\u5708";
        sceneItems.add(currentItem);
        // Icons must be added in the same order as sceneItems, twelve in all, because getView
        // reads both lists with the same index.
        iconIds.add(Integer.valueOf(R.drawable.home_wakeup));
        iconIds.add(Integer.valueOf(R.drawable.home_sport));
        iconIds.add(Integer.valueOf(R.drawable.home_road));
        iconIds.add(Integer.valueOf(R.drawable.home_work));
        iconIds.add(Integer.valueOf(R.drawable.home_read));
        iconIds.add(Integer.valueOf(R.drawable.home_tea));
        iconIds.add(Integer.valueOf(R.drawable.home_party));
        iconIds.add(Integer.valueOf(R.drawable.home_ooxx));
        iconIds.add(Integer.valueOf(R.drawable.home_sleep));
        iconIds.add(Integer.valueOf(R.drawable.home_top100));
        iconIds.add(Integer.valueOf(R.drawable.home_weixing));
        iconIds.add(Integer.valueOf(R.drawable.home_new));
    }

    /**
     * Fixed at two pages whatever the list size. A position of 2 or more would fall through both
     * branches in getView and return the row unfilled.
     */
    public final int getCount()
    {
        return 2;
    }

    /**
     * Returns the position itself, boxed, not a Product.
     */
    public final Object getItem(int i)
    {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i)
    {
        return i;
    }

    /**
     * Inflates the row once and caches its sixteen views in a GuideViewHolder stored as the tag; a
     * recycled row reuses that holder.
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        GuideViewHolder guideviewholder;
        if(view == null)
        {
            // With a null parent, layout params from the item's root are not resolved against the
            // grid.
            view = inflater.inflate(R.layout.detail_player_scene_item, null);
            guideviewholder = new GuideViewHolder(this, (byte)0);
            guideviewholder.imageView1 = (ImageView)view.findViewById(R.id.sceneitem_image_topone);
            guideviewholder.imageView2 = (ImageView)view.findViewById(R.id.sceneitem_image_toptwo);
            guideviewholder.imageView3 = (ImageView)view.findViewById(R.id.sceneitem_image_topthree);
            guideviewholder.imageView4 = (ImageView)view.findViewById(R.id.sceneitem_image_topfour);
            guideviewholder.imageView5 = (ImageView)view.findViewById(R.id.sceneitem_image_bottomone);
            guideviewholder.imageView6 = (ImageView)view.findViewById(R.id.sceneitem_image_bottomtwo);
            guideviewholder.imageView7 = (ImageView)view.findViewById(R.id.sceneitem_image_bottomthree);
            guideviewholder.imageView8 = (ImageView)view.findViewById(R.id.sceneitem_image_bottomfour);
            guideviewholder.textView1 = (TextView)view.findViewById(R.id.sceneitem_text_topone);
            guideviewholder.textView2 = (TextView)view.findViewById(R.id.sceneitem_text_toptwo);
            guideviewholder.textView3 = (TextView)view.findViewById(R.id.sceneitem_text_topthree);
            guideviewholder.textView4 = (TextView)view.findViewById(R.id.sceneitem_text_topfour);
            guideviewholder.textView5 = (TextView)view.findViewById(R.id.sceneitem_text_bottomone);
            guideviewholder.textView6 = (TextView)view.findViewById(R.id.sceneitem_text_bottomtwo);
            guideviewholder.textView7 = (TextView)view.findViewById(R.id.sceneitem_text_bottomthree);
            guideviewholder.textView8 = (TextView)view.findViewById(R.id.sceneitem_text_bottomfour);
            view.setTag(guideviewholder);
        } else
        {
            guideviewholder = (GuideViewHolder)view.getTag();
        }
        // Each bind sets the icon, the title and a new click listener, replacing whatever a
        // recycled row carried from the other page.
        if(i == 0)
        {
            guideviewholder.imageView1.setBackgroundResource(((Integer)iconIds.get(0)).intValue());
            guideviewholder.textView1.setText(((Product)sceneItems.get(0)).title);
            guideviewholder.imageView1.setOnClickListener(new WakeupSceneListener(this));
            guideviewholder.imageView2.setBackgroundResource(((Integer)iconIds.get(1)).intValue());
            guideviewholder.textView2.setText(((Product)sceneItems.get(1)).title);
            guideviewholder.imageView2.setOnClickListener(new SportSceneListener(this));
            guideviewholder.imageView3.setBackgroundResource(((Integer)iconIds.get(2)).intValue());
            guideviewholder.textView3.setText(((Product)sceneItems.get(2)).title);
            guideviewholder.imageView3.setOnClickListener(new RoadSceneListener(this));
            guideviewholder.imageView4.setBackgroundResource(((Integer)iconIds.get(3)).intValue());
            guideviewholder.textView4.setText(((Product)sceneItems.get(3)).title);
            guideviewholder.imageView4.setOnClickListener(new WorkSceneListener(this));
            guideviewholder.imageView5.setBackgroundResource(((Integer)iconIds.get(4)).intValue());
            guideviewholder.textView5.setText(((Product)sceneItems.get(4)).title);
            guideviewholder.imageView5.setOnClickListener(new ReadSceneListener(this));
            guideviewholder.imageView6.setBackgroundResource(((Integer)iconIds.get(5)).intValue());
            guideviewholder.textView6.setText(((Product)sceneItems.get(5)).title);
            guideviewholder.imageView6.setOnClickListener(new TeaSceneListener(this));
            guideviewholder.imageView7.setBackgroundResource(((Integer)iconIds.get(6)).intValue());
            guideviewholder.textView7.setText(((Product)sceneItems.get(6)).title);
            guideviewholder.imageView7.setOnClickListener(new PartySceneListener(this));
            guideviewholder.imageView8.setBackgroundResource(((Integer)iconIds.get(7)).intValue());
            guideviewholder.textView8.setText(((Product)sceneItems.get(7)).title);
            guideviewholder.imageView8.setOnClickListener(new SceneItemSevenClickListener(this));
            // 0 is View.VISIBLE: a row recycled from page 1 comes with its bottom four tiles gone.
            guideviewholder.imageView5.setVisibility(0);
            guideviewholder.imageView6.setVisibility(0);
            guideviewholder.imageView7.setVisibility(0);
            guideviewholder.imageView8.setVisibility(0);
        } else
        if(i == 1)
        {
            // The second page has only four entries, indices 8 to 11, so only the top four tiles
            // get content.
            guideviewholder.imageView1.setBackgroundResource(((Integer)iconIds.get(8)).intValue());
            guideviewholder.textView1.setText(((Product)sceneItems.get(8)).title);
            guideviewholder.imageView1.setOnClickListener(new SceneItemEightClickListener(this));
            guideviewholder.imageView2.setBackgroundResource(((Integer)iconIds.get(9)).intValue());
            guideviewholder.textView2.setText(((Product)sceneItems.get(9)).title);
            guideviewholder.imageView2.setOnClickListener(new Top100SceneListener(this));
            guideviewholder.imageView3.setBackgroundResource(((Integer)iconIds.get(10)).intValue());
            guideviewholder.textView3.setText(((Product)sceneItems.get(10)).title);
            guideviewholder.imageView3.setOnClickListener(new WeixingSceneListener(this));
            guideviewholder.imageView4.setBackgroundResource(((Integer)iconIds.get(11)).intValue());
            guideviewholder.textView4.setText(((Product)sceneItems.get(11)).title);
            guideviewholder.imageView4.setOnClickListener(new NewSceneListener(this));
            // 8 is View.GONE, so the bottom four tiles drop out of the layout and their captions
            // are blanked, since no entries remain for them.
            guideviewholder.imageView5.setVisibility(8);
            guideviewholder.textView5.setText("");
            guideviewholder.imageView6.setVisibility(8);
            guideviewholder.textView6.setText("");
            guideviewholder.imageView7.setVisibility(8);
            guideviewholder.textView7.setText("");
            guideviewholder.imageView8.setVisibility(8);
            guideviewholder.textView8.setText("");
        }
        return view;
    }

    /**
     * Only forwards to BaseAdapter.
     */
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }


}
