/*
 * Confirms the city picker by writing "province,city" from the two wheels' current items into the
 * target TextView. This is the same comma format that showCityPicker splits to preselect. It then
 * reports RESULT_OK if a callback was given.
 */
package com.cytaren.app.model.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.view.wheel.WheelView;

final class CityConfirmListener implements DialogInterface.OnClickListener {
	private final TextView targetView;
	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final ChoiceCallback callback;

	CityConfirmListener(TextView targetView, WheelView provinceWheel,
			WheelView cityWheel, ChoiceCallback callback) {
		this.targetView = targetView;
		this.provinceWheel = provinceWheel;
		this.cityWheel = cityWheel;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The province wheel's current item indexes cityNames, matching the list that
		// ProvinceSelectListener loaded into cityWheel.
		targetView
				.setText(AppConstants.provinceNames[provinceWheel
						.getCurrentItem()]
						+ ","
						+ AppConstants.cityNames[provinceWheel
								.getCurrentItem()][cityWheel.getCurrentItem()]);
		if (callback != null)
			callback.onResult(Activity.RESULT_OK);
	}
}
