/*
 * On confirm, reads the slider's time into DialogUtils.selectedTime and writes it to the target
 * view as HH:mm through the shared TIME_FORMAT, e.g. 21:30. It then reports RESULT_OK to an
 * optional callback. showTimePicker parses that same text the next time it opens.
 */
package com.cytaren.app.model.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cytaren.app.view.slider.SliderContainer;

final class TimeConfirmListener implements DialogInterface.OnClickListener {
	private final SliderContainer timeSlider;
	private final TextView targetView;
	private final ChoiceCallback callback;

	TimeConfirmListener(SliderContainer timeSlider, TextView targetView,
			ChoiceCallback callback) {
		this.timeSlider = timeSlider;
		this.targetView = targetView;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		DialogUtils.selectedTime = timeSlider.getTime();
		targetView.setText(DialogUtils.TIME_FORMAT
				.format(DialogUtils.selectedTime.getTime()));
		if (callback != null)
			callback.onResult(Activity.RESULT_OK);
	}
}
