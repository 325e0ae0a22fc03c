// Stand-in for WeChat's WXMusicObject: the music a message shares.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject {
	public String musicUrl;
	public String musicDataUrl;
}
