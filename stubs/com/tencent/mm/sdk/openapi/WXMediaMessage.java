// Stand-in for WeChat's WXMediaMessage: a shared message around a media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
