/*
 * Sends the service a start intent only when the touch ends, not while the thumb is being dragged.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.Intent;
import android.widget.SeekBar;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.service.MediaPlayerService;

/**
 * Dropping the player's seek bar sends the service its "seek" command with the bar's percent.
 */
final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * This is empty, so progress changes send nothing to the service, including those that do not
	 * come from a touch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Intent intent = new Intent(CytarenApplication.getAppContext(), MediaPlayerService.class);
		intent.putExtra("url", "seek");
		intent.putExtra("seek", seekBar.getProgress());
		CytarenApplication.getAppContext().startService(intent);
	}
}
