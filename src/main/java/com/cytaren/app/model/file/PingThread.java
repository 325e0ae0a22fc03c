/*
 * Thread that sends one report request carrying an action code and a client JSON envelope, such as
 * one from ActivityReporter.buildClientJson; the response is not used.
 */
package com.cytaren.app.model.file;

import com.cytaren.app.model.data.http.HttpHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上报线程
 */
final class PingThread extends Thread {
	private final int action;//动作
	private final JSONObject client;//client的JSON对象

	/**
	 * 构造方法，保存参数
	 * @param action 动作
	 * @param client client的JSON对象
	 */
	PingThread(int action, JSONObject client) {
		this.action = action;
		this.client = client;
	}

	/**
	 * 发送上报请求
	 */
	@Override
	public final void run() {
		try {
			// The action goes in t and the URL-encoded client JSON in c. Java always supports
			// UTF-8, so the catch is not expected to run.
			String urlLink="http://api.example/v2/ping.do?method=m&t=" +action
			+"&c="+URLEncoder.encode(client.toString(), "utf-8")+"&dv=Android_wandoujia&vr=3.0.0";
			HttpHelper.fetchTextWithToken(urlLink);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
