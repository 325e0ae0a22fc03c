/*
 * Runs when the province wheel changes: it records the new index in DialogUtils.provinceIndex and
 * reloads the city wheel with that province's cities. It then selects the first city so the
 * selection refers to the new list.
 */
package com.cytaren.app.model.dialog;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.view.wheel.ArrayWheelAdapter;
import com.cytaren.app.view.wheel.OnWheelChangedListener;
import com.cytaren.app.view.wheel.WheelView;

final class ProvinceSelectListener implements OnWheelChangedListener {
	private final WheelView cityWheel;

	ProvinceSelectListener(WheelView cityWheel) {
		this.cityWheel = cityWheel;
	}

	@Override
	public final void onItemChanged(int position) {
		DialogUtils.provinceIndex = position;
		cityWheel.setAdapter(new ArrayWheelAdapter(
				AppConstants.cityNames[DialogUtils.provinceIndex], (byte) 0));
		cityWheel.setCurrentItem(0);
	}
}
