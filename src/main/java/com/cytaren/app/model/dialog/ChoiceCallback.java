/*
 * Receives a dialog's result code; these listeners pass only RESULT_OK.
 */
package com.cytaren.app.model.dialog;

public interface ChoiceCallback {
	void onResult(int resultCode);
}
