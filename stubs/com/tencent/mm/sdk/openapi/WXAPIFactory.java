// Stand-in for WeChat's WXAPIFactory: WeChat can't run here, so the API it returns plays an
// installed WeChat that accepts well-formed share requests of a registered app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	/**
	 * The API level of the stand-in WeChat: the first one that shares to the timeline.
	 */
	static final int SUPPORTED_API = 0x21020001;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId;

			@Override
			public boolean registerApp(String id) {
				if (id == null || id.length() == 0 || (appId != null && !appId.equals(id))) {
					return false;
				}
				registeredId = id;
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return registeredId != null && req != null && req.transaction != null
						&& req.message != null && req.message.mediaObject != null
						&& (req.scene == SendMessageToWX.Req.WXSceneSession
								|| req.scene == SendMessageToWX.Req.WXSceneTimeline);
			}
		};
	}
}
