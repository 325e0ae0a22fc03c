package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

final class ShareFailTask implements Runnable {

	final ShareListener owner;

	ShareFailTask(ShareListener listener) {
		owner = listener;
	}

	public final void run() {
		// The activity stays open, so the user can try again.
		Toast.makeText(owner.activity, "\u5206\u4eab\u5931\u8d25: \u5185\u5bb9\u91cd\u590d\u6216\u64cd\u4f5c\u9891\u7e41, \u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
	}
}
