/*
 * Static helpers that build the app's alert, progress, city-picker and time-picker dialogs. Picker
 * state lives in static fields: provinceIndex is shared with ProvinceSelectListener and
 * selectedTime with TimeConfirmListener. progressDialog holds the single progress dialog, so
 * showProgress and dismissProgress act on the same instance. Each picker preselects from its
 * TextView's current text, and its confirm listener writes the choice back into that view in the
 * same format.
 */
package com.cytaren.app.model.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.view.slider.SliderContainer;
import com.cytaren.app.view.wheel.ArrayWheelAdapter;
import com.cytaren.app.view.wheel.WheelView;
import com.cytaren.appwyq.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 与Dialog有关的各种对话框封装
 */
public final class DialogUtils {
	/**
	 * Province index of the open city picker; ProvinceSelectListener updates it when the province
	 * wheel moves.
	 */
	static int provinceIndex;
	/**
	 * Used by showTimePicker to parse and by TimeConfirmListener to format, so the view's text
	 * round-trips as, for example, 21:30.
	 */
	static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm",
			Locale.CHINA);
	static Calendar selectedTime;
	private static int cityIndex;
	private static boolean hasSelection;
	private static String selectedProvince;
	private static String selectedCity;
	private static AlertDialog.Builder dialogBuilder;
	private static ProgressDialog progressDialog;

	/** 取消等待进度条 */
	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * 选择用户所在城市对话框
	 * 
	 * @param activity
	 *            调用对话框的Activity
	 * @param sourceView
	 *            点击之前的TextView
	 */
	public static void showCityPicker(Activity activity,
			final TextView sourceView, final ChoiceCallback callback) {
		// Text with a comma counts as an earlier choice; for "A,B", split gives province A and
		// city B.
		hasSelection = sourceView.getText().toString().contains(",");
		if (hasSelection) {
			selectedProvince = sourceView.getText().toString().split(",")[0];
			selectedCity = sourceView.getText().toString().split(",")[1];
		} else {
			selectedProvince = null;
			selectedCity = null;
		}
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(true);
		dialogBuilder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_city,
				null);
		final WheelView provinceWheel = (WheelView) view
				.findViewById(R.id.city_wheel_province);
		final WheelView cityWheel = (WheelView) view
				.findViewById(R.id.city_wheel_city);
		provinceWheel.textSize = AppUtils.sp2px(activity, 20.0F);
		cityWheel.textSize = AppUtils.sp2px(activity, 20.0F);
		provinceWheel.setCyclic(false);
		cityWheel.setCyclic(false);
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		provinceWheel.setAdapter(new ArrayWheelAdapter(
				AppConstants.provinceNames, (byte) 0));
		// Falls back to the first province and first city when there is no earlier choice or a
		// name is not found.
		provinceIndex = 0;
		if (hasSelection) {
			for (int i = 0; i < AppConstants.provinceNames.length; i++) {
				if (selectedProvince.equals(AppConstants.provinceNames[i])) {
					provinceIndex = i;
					break;
				}
			}
		}
		provinceWheel.setCurrentItem(provinceIndex);
		// The city wheel is filled for the chosen province before cityIndex is searched and set,
		// so the index belongs to that list.
		cityWheel.setAdapter(new ArrayWheelAdapter(
				AppConstants.cityNames[provinceIndex], (byte) 0));
		cityIndex = 0;
		if (hasSelection) {
			for (int i = 0; i < AppConstants.cityNames[provinceIndex].length; i++) {
				if (selectedCity
						.equals(AppConstants.cityNames[provinceIndex][i])) {
					cityIndex = i;
					break;
				}
			}
		}
		cityWheel.setCurrentItem(cityIndex);
		// Moving the province wheel later reloads the city wheel and resets it to the first city.
		provinceWheel.addChangedListener(new ProvinceSelectListener(cityWheel));
		dialogBuilder.setTitle("请选择城市");
		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("确定", new CityConfirmListener(
				sourceView, provinceWheel, cityWheel, callback));
		// A null listener makes Cancel close the dialog without calling back.
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.show();
	}

	/**
	 * 等待进度条
	 * 
	 * @param activity
	 *            调用进度条的Activity
	 * @param title
	 *            进度条标题
	 */
	public static void showProgress(Activity activity, String title) {
		// Each call closes the dialog still showing, then creates a new one and replaces the
		// reference, so dismissProgress reaches the only one shown. The user cannot cancel it.
		dismissProgress();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing()) {
			title = (title == null) ? "正在加载" : title;
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			progressDialog.setTitle(title);
			progressDialog.setMessage("请稍候...");
			progressDialog.show();
		}
	}

	/**
	 * 提示对话框（带回调）
	 * 
	 * @param activity
	 *            调用对话框的Activity
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @param callback
	 *            点击OK之后的回调
	 */
	public static void showAlert(final Activity activity, String title,
			String message, final ChoiceCallback callback) {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(true);
		dialogBuilder.create();
		dialogBuilder.setTitle(title == null ? "提示" : title);
		if (message != null) {
			dialogBuilder.setMessage(message);
		}
		dialogBuilder.setPositiveButton("确定", new AlertConfirmListener(callback));
		// Cancel is added only when a callback is given; it closes the dialog without calling
		// back.
		if (callback != null) {
			dialogBuilder.setNegativeButton("取消", null);
		}
		dialogBuilder.show();
	}

	/**
	 * 音乐自动关闭时间选择器
	 * 
	 * @param activity
	 *            调用对话框的Activity
	 * @param sourceView
	 *            点击之前的TextView
	 */
	public static void showTimePicker(Activity activity,
			final TextView sourceView, final ChoiceCallback callback) {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setCancelable(true);
		dialogBuilder.create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_time,
				null);
		final SliderContainer timeSlider = (SliderContainer) view
				.findViewById(R.id.time_slider_container);
		// Defaults to ten minutes from now. If the view's text parses as HH:mm, the parsed time
		// replaces this value. Unparseable text keeps the default because ParseException is
		// ignored.
		selectedTime = Calendar.getInstance();
		selectedTime.add(Calendar.MINUTE, 10);
		try {
			selectedTime.setTime(TIME_FORMAT.parse(sourceView.getText()
					.toString()));
		} catch (ParseException e) {
		}
		timeSlider.setTime(selectedTime);
		dialogBuilder.setTitle("请选择音乐自动关闭时间");
		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("确定", new TimeConfirmListener(
				timeSlider, sourceView, callback));
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.show();
	}
}
