package com.cytaren.app.floating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytaren.app.floating.util.FloatUtils;
import com.cytaren.app.floating.view.TabWindow;

/**
 * Keeps the floating tab. create() sets its mode and edge (saved as the config), show() puts it on
 * the screen; handler, on the main thread, takes 1 = show and 2 = hide.
 */
public class FloatManager {

	public static Handler handler;
	static TabWindow window;
	private static Context context;
	private static int edge = 1;

	public static void create(Context ctx, int mode, int edge) {
		context = ctx.getApplicationContext();
		FloatManager.edge = edge;
		FloatUtils.saveConfig(context, mode, edge);
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						show();
						break;
					case 2:
						hide();
						break;
					}
				}
			};
		}
	}

	/** Shows the tab on the edge given to create(); off the main thread it goes through handler. */
	public static void show() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.sendEmptyMessage(1);
			return;
		}
		if (window != null && window.edge != edge) {
			window.hide();
			window = null;
		}
		if (window == null) {
			window = new TabWindow(context, edge);
		}
		window.show();
	}

	public static void hide() {
		if (window != null) {
			window.hide();
		}
		TabWindow.hidden = true;
	}
}
