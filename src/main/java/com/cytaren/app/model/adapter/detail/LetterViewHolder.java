/*
 * Keeps one chat row's two side layouts and their date, text, name and avatar views, found once at
 * inflation; the private constructor is reached only through the constructor that takes a byte.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class LetterViewHolder {

	RelativeLayout meLayout;
	RelativeLayout otherLayout;

	TextView meDate;
	TextView meContent;

	TextView otherName;
	TextView otherDate;
	TextView otherContent;
	ImageView otherIcon;

	ImageView cachedIcon;

	final LetterListAdapter adapter;

	private LetterViewHolder(LetterListAdapter adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	LetterViewHolder(LetterListAdapter adapter, byte unused) {
		this(adapter);
	}

}
