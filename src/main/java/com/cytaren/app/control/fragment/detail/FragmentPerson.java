/*
 * Edits the current user's profile: avatar, cover, nickname, sex and city. Image bytes arrive
 * through onRefresh codes 2 and 3 and are uploaded by tasks 4 and 5. The text fields are changed
 * in dialogs and sent to the server by task 6, and task -1 downloads the avatar and cover. Results
 * are written to CurrentUser.currentUser, saved with MusicDbHelper.updateUser and announced with
 * refresh code 1. The fields uploadData, saveResult and updateCode carry one task's data at a time
 * from doInBackground to onPostExecute.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.BitmapUtil;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.appwyq.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 基本资料界面
 *
 */
public class FragmentPerson extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance. Reset to false in readArguments and not otherwise
	 * changed here.
	 */
	public static boolean isUploading;
	private RelativeLayout iconLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout coverLayout;
	private ImageView iconImage;
	private ImageView coverImage;
	/**
	 * Package-visible, like sexGroup, manRadio and nameEdit. Task 6 reads these three text views
	 * to build the update.
	 */
	TextView nameText;
	TextView sexText;
	TextView cityText;
	private Bitmap iconBitmap;
	private Bitmap coverBitmap;
	private ImageDownloader imgLoader;
	
	/**
	 * Task 6 copies these into the current user. sexValue also decides which radio button the sex
	 * dialog checks first.
	 */
	String nickname;
	String sexValue;
	String cityValue;
	
	// 性别弹出窗
	private AlertDialog.Builder sexDialogBuilder;
	private View sexDialogView;
	RadioGroup sexGroup;
	RadioButton manRadio;
	private RadioButton womanRadio;
	
	// 昵称弹出窗
	private AlertDialog.Builder nameDialogBuilder;
	private View nameDialogView;
	EditText nameEdit;
	
	/**
	 * File name returned by task 4 or 5, or null when the upload failed.
	 */
	private String saveResult;
	/**
	 * Image bytes from onRefresh. Task 4 or 5 uploads them, and onPostExecute decodes them again
	 * for display.
	 */
	private byte[] uploadData;
	/**
	 * Return code from task 6. onPostExecute branches on 0000, on 1001 and on anything else.
	 */
	private String updateCode;
	
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_person, null);
	}

	@Override
	public final void initData() {
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		coverLayout.setOnClickListener(this);
	}

	@Override
	public final void onRefresh(int operate) {
	}

	@Override
	public final void onRefresh(int operate, Bundle data) {
		try {
			if(operate == 2) { // 头像页面返回
				uploadData = data.getString("refresh_icon").getBytes("ISO-8859-1");
				startTask(4, true, "正在上传头像");
			}
			else if(operate == 3) { // 封面页面返回
				uploadData = data.getString("refresh_cover").getBytes("ISO-8859-1");
				startTask(5, true, "正在上传封面");
			}
		} catch (UnsupportedEncodingException e) {
			// Only a missing charset lands here, and then no upload task is started.
			DialogUtils.showAlert(getActivity(), "图片获取失败, 请稍后重试!", null, null);
		}
	}

	@Override
	public final void readArguments(Bundle arguments) {
		isUploading = false;
		imgLoader = new ImageDownloader(getActivity());
		// Cached images are used for the first display, and task -1 fetches fresh ones.
		iconBitmap = imgLoader.getCachedIcon(CurrentUser.currentUser.avatarUrl);
		coverBitmap = imgLoader.getCachedCover(CurrentUser.currentUser.userCover);
		// Sex 0 is shown as 男 and any other value as 女. Task 6 reverses this.
		sexValue = CurrentUser.currentUser.sex == 0 ? "男" : "女";
	}

	@Override
	public final void initViews(View parent) {
		iconLayout = (RelativeLayout) parent.findViewById(R.id.person_relative_icon);
		nameLayout = (RelativeLayout) parent.findViewById(R.id.person_relative_name);
		sexLayout = (RelativeLayout) parent.findViewById(R.id.person_relative_sex);
		cityLayout = (RelativeLayout) parent.findViewById(R.id.person_relative_city);
		coverLayout = (RelativeLayout) parent.findViewById(R.id.person_relative_cover);
		iconImage = (ImageView) parent.findViewById(R.id.person_image_icon);
		coverImage = (ImageView) parent.findViewById(R.id.person_image_cover);
		nameText = (TextView) parent.findViewById(R.id.person_text_name);
		sexText = (TextView) parent.findViewById(R.id.person_text_sex);
		cityText = (TextView) parent.findViewById(R.id.person_text_city);
	}

	@Override
	public final void releaseResources() {
		if(iconBitmap != null) {
			// Each bitmap is nulled after recycle, so a second call skips it.
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if(coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public final void doInBackground(int taskID) {
		if(taskID == -1) {
			// Either download may return null. onPostExecute then keeps the image already shown.
			iconBitmap = imgLoader.downloadIcon(CurrentUser.currentUser.avatarUrl);
			coverBitmap = imgLoader.downloadCover(CurrentUser.currentUser.userCover);
		}
		else if(taskID == 4) {
			saveResult = UserInfoApi.uploadHead(CurrentUser.currentUser, uploadData);
		}
		else if(taskID == 5) {
			UserInfo userInfo = CurrentUser.currentUser;
			// The bytes are written to a cache file first because uploadFile takes a File.
			File imageFile = FileUtil.saveBytesToCache(uploadData, 
					String.valueOf(userInfo.userId + System.currentTimeMillis()) + "abcdefg");
			// This name is sent in the upload URL, and on success it becomes the user's userCover.
			String name = imageFile.getName() + ".jpg";
			String uploadUrl = "https://api.musicapp.example/v2/upload.do?method=uploadUserCover&filename=" + name; // 上传封面接口
			String uploadResult = HttpHelper.uploadFile(userInfo.token, uploadUrl, imageFile);
			// The temporary file is removed whether or not the upload succeeded.
			if(imageFile.exists()) { // 删除原临时文件
				imageFile.delete();
			}
			// Only status 200 counts as success.
			if(ResponseParser.parseStatus(uploadResult) != 200) {
				saveResult = null;
			}
			else {
				saveResult = name;
			}
		}
		else if(taskID == 6) { // 提交个人资料
			// Reads the values currently shown in the three text views.
			nickname = this.nameText.getText().toString();
			sexValue = sexText.getText().toString();
			cityValue = cityText.getText().toString();
			CurrentUser.currentUser.nickname = nickname;
			CurrentUser.currentUser.city = cityValue;
			// 男 becomes 0 and anything else becomes 1.
			CurrentUser.currentUser.sex = sexValue.equals("男") ? 0 : 1;
			// currentUser is changed in memory before the request. Only the 0000 branch of
			// onPostExecute also saves it to the database.
			String restResult = HttpHelper.fetchText(UrlBuilder.updateUserUrl(CurrentUser.currentUser, ""));
			updateCode = ResponseParser.parseReturnCode(restResult);
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).titleText.setText("个人资料");
		}
		nameText.setText(CurrentUser.currentUser.nickname);
		sexText.setText(sexValue);
		cityText.setText(CurrentUser.currentUser.city);
		// Falls back to a shared placeholder for the icon and to a drawable for the cover.
		iconImage.setImageBitmap(iconBitmap == null ? AppConstants.placeholderBitmap : iconBitmap);
		if(coverBitmap == null) {
			coverImage.setImageResource(R.drawable.default_cover);
		}
		else {
			coverImage.setImageBitmap(coverBitmap);
		}
	}

	@Override
	public final void onPostExecute(int taskID) {
		if(taskID == -1) { // 显示头像和封面
			// A failed download leaves the image that setupViews already set.
			if(iconBitmap != null) {
				iconImage.setImageBitmap(iconBitmap);
			}
			if(coverBitmap != null) {
				coverImage.setImageBitmap(coverBitmap);
			}
		}
		else if(taskID == 4) {
			// The uploaded bytes are decoded again and rounded for display. Failure is reported if
			// either the upload or the decoding failed.
			iconBitmap = DataUtils.decodeBitmap(uploadData);
			iconBitmap = BitmapUtil.roundBitmap(iconBitmap);
			if(saveResult == null || iconBitmap == null) { // 头像上传失败
				DialogUtils.showAlert(getActivity(), "头像上传失败, 请稍后重试!", null, null);
			}
			else { // 上传成功, 同步用户头像名
				iconImage.setImageBitmap(iconBitmap);
				// The file name from the server becomes the avatar name, which is saved and
				// announced with refresh code 1.
				CurrentUser.currentUser.avatarUrl = saveResult;
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser); // 更新用户
				IntentHelper.sendRefresh(1, null);
			}
		}
		else if(taskID == 5) {
			// The cover is shown unrounded and follows the same success rule as the avatar.
			coverBitmap = DataUtils.decodeBitmap(uploadData);
			if(saveResult == null || coverBitmap == null) { // 封面上传失败
				DialogUtils.showAlert(getActivity(), "封面上传失败, 请稍后重试!", null, null);
			}
			else { // 上传成功, 同步用户封面名
				coverImage.setImageBitmap(coverBitmap);
				CurrentUser.currentUser.userCover = saveResult;
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser); // 更新用户
				IntentHelper.sendRefresh(1, null);
			}
		}
		else if(taskID == 6) {
			// 0000 saves the already-changed user, broadcasts code 1 and closes the screen.
			if(updateCode.equals("0000")) { // 成功上传，保存修改
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser);
				IntentHelper.sendRefresh(1, null);
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			else if(updateCode.equals("1001")) { // 该昵称已存在
				// Offers to leave the screen. The callback receives this fragment.
				DialogUtils.showAlert(getActivity(), "该昵称已存在, 是否退出修改?", 
						null, new PersonExitCallback(this));
			}
			else { // 异常原因
				DialogUtils.showAlert(getActivity(), "网络异常, 是否退出修改?", 
						null, new PersonErrorExitCallback(this));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_relative_icon: // 修改头像
			// Avatar and cover both go through DetailActivity.selectImage, with 0 for the avatar
			// and 1 for the cover.
			DetailActivity.currentInstance.selectImage(0);
            break;
            
		case R.id.person_relative_name: // 修改昵称
			// The nickname dialog is rebuilt on each click, and nameEdit is reassigned to the
			// newly inflated field.
			nameDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
			nameEdit = (EditText) nameDialogView.findViewById(R.id.name_edit_name);
			nameDialogBuilder = new AlertDialog.Builder(getActivity());
			nameDialogBuilder.setTitle("请修改昵称");
			nameDialogBuilder.setView(nameDialogView);
			nameDialogBuilder.setPositiveButton("确定", new PersonNicknameDialogListener(this));
			nameDialogBuilder.setCancelable(true);
			nameDialogBuilder.create();
			nameDialogBuilder.show();
			break;

		case R.id.person_relative_sex: // 修改性别
			sexDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sex, null);
			sexGroup = (RadioGroup) sexDialogView.findViewById(R.id.sex_group_sex);
			manRadio = (RadioButton) sexDialogView.findViewById(R.id.sex_radio_man);
			womanRadio = (RadioButton) sexDialogView.findViewById(R.id.sex_radio_woman);
			sexDialogBuilder = new AlertDialog.Builder(getActivity());
			sexDialogBuilder.setTitle("请修改性别");
			sexDialogBuilder.setView(sexDialogView);
			sexDialogBuilder.setPositiveButton("确定", new PersonGenderDialogListener(this));
			// Checks the button that matches the sex currently shown.
			if(sexValue.equals("男")) {
				manRadio.setChecked(true);
			} else {
				womanRadio.setChecked(true);
			}
			sexDialogBuilder.setCancelable(true);
			sexDialogBuilder.create();
			sexDialogBuilder.show();
			break;
			
		case R.id.person_relative_city: // 修改地区
			// The city picker gets cityText and a callback holding this fragment.
			DialogUtils.showCityPicker(getActivity(), cityText, new PersonCityCallback(this));
			break;
			
		case R.id.person_relative_cover: // 修改封面
			DetailActivity.currentInstance.selectImage(1);
			break;

		default:
			break;
		}
	}

}
