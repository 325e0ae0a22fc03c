package com.cytaren.app.model.load.update;

import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;

/**
 * Worker thread: asks the server for the newest version and posts it as message 1.
 */
final class UpdateCheckTask implements Runnable {

	private final UpdateManager manager;

	UpdateCheckTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		String result = HttpHelper.fetchText(UrlBuilder.checkVersionUrl());
		manager.handler.obtainMessage(1, ResponseParser.parseVersion(result)).sendToTarget();
	}
}
