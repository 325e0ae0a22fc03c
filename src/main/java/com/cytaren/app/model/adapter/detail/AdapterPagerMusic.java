/*
 * Shows a list of player views as pages of a DirectionalViewPager, where each list entry is the
 * page view itself, so isViewFromObject compares by identity. instantiateItem removes the view
 * from the container before adding it at index 0, because adding a view that already has this
 * container as its parent would throw.
 */
package com.cytaren.app.model.adapter.detail;

import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cytaren.app.view.player.PlayerView;

import java.util.List;

public class AdapterPagerMusic extends PagerAdapter {
	private List items;
	
	public AdapterPagerMusic (List items) {  
	        this.items = items;  
	} 

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((DirectionalViewPager) container).removeView((PlayerView)object);
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(getCount() < position){
			return null;
		}
		//先从ViewGroup移除再添加
		destroyItem(container, position, items.get(position));
		((DirectionalViewPager) container).addView((View)items.get(position), 0);
		return items.get(position);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}  
}
