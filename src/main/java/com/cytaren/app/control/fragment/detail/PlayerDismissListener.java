/*
 * Only while howtolike reads as null does a dismissal write that key and hide the owner's
 * how-to-like layout; later dismissals change nothing.
 */
package com.cytaren.app.control.fragment.detail;

import android.view.View;
import android.widget.PopupWindow;

import com.cytaren.app.model.data.prefs.PropertyStore;

final class PlayerDismissListener implements PopupWindow.OnDismissListener {

	final FragmentPlayer owner;

	PlayerDismissListener(FragmentPlayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onDismiss() {
		if (PropertyStore.getInstance().getString("howtolike") == null) {
			PropertyStore.getInstance()
					.putString("howtolike", "");
			this.owner.howToLikeLayout.setVisibility(View.GONE);
		}
	}
}
