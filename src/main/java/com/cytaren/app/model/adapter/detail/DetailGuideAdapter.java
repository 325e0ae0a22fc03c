/*
 * Binds guide rows by pairing the text at each index of one list with the icon resource id at the
 * same index of a second list. setGuides replaces both lists and refreshes. getCount follows texts
 * alone, so images needs at least as many entries, each an Integer.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.appwyq.R;

import java.util.List;

/**
 * 导览区的图标adapter
 */
public final class DetailGuideAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List texts;
	private List images;
	
	public DetailGuideAdapter(LayoutInflater inflater) {
		super();
		this.inflater = inflater;
	}
	
	/**
	 * Both lists are kept by reference, so later edits to them show only after another refresh.
	 */
	public final void setGuides(List texts, List images) {
		this.texts = texts;
		this.images = images;
		super.notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		// A null or empty texts list yields zero rows.
		return texts != null && texts.size() > 0 ? texts.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself rather than the guide text.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position , View convertView , ViewGroup parent){
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_guide_item, null);
			holder = new ItemHolder(this, (byte) 0);
			holder.nameView = (TextView) convertView.findViewById(R.id.guideitem_text_guide);
			holder.iconView = (ImageView) convertView.findViewById(R.id.guideitem_image_guide);
			// Storing the holder on the row lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The icon's tag is set to the icon itself on first bind, so cachedIcon is the same
		// ImageView as iconView.
		if (holder.iconView.getTag() == null) {
			holder.iconView.setTag(holder.iconView);
		}
		holder.cachedIcon = (ImageView) holder.iconView.getTag();
		holder.nameView.setText((CharSequence) texts.get(position));
		holder.cachedIcon.setBackgroundResource(((Integer) images.get(position)).intValue());
		return convertView;
	}
	
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
