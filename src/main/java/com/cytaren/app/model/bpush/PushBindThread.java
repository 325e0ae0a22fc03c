package com.cytaren.app.model.bpush;

import android.content.Context;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.PushApi;
import com.cytaren.app.model.data.db.MusicDbHelper;

final class PushBindThread extends Thread {
	final PushReceiver receiver;
	private final Context context;

	PushBindThread(PushReceiver receiver, Context context) {
		super();
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public final void run() {
		// Nothing is bound without a logged-in user.
		if (CurrentUser.currentUser != null) {
			// cid已改变时，先与前一次注册的cid解绑，再与新的cid绑定
			if (!AppConstants.pushUserId
					.equals(CurrentUser.currentUser.pushCid)) {
				// Here pushUserId holds the userId from onBind. On a change the old cid is unbound,
				// then the new one is stored in memory and in the database before binding.
				PushApi.unbindPushCid(CurrentUser.currentUser.pushCid);
				CurrentUser.currentUser.pushCid = AppConstants.pushUserId;
				MusicDbHelper.updateUser(context, CurrentUser.currentUser);
			}
			PushApi.bindPushCid(CurrentUser.currentUser.pushCid);
		}
	}
}
