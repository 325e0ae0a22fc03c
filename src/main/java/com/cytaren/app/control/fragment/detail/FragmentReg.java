/*
 * Runs the sign-up screen: it gathers nickname, email, password, phone, city and gender, checks
 * them on the register button and only then starts background task 6. Task 6 registers the account
 * and, when the server answers "0000" and an avatar was picked, uploads the avatar bytes for the
 * new user. onPostExecute then saves that user locally, sends refresh 1 and closes the activity,
 * or shows the server's error text. The avatar arrives separately through onRefresh(2, ...) as a
 * string, which is turned back into bytes, decoded and rounded for display.
 */
package com.cytaren.app.control.fragment.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.file.BitmapUtil;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.appwyq.R;

import java.io.UnsupportedEncodingException;

//====================================================================
// 注册类
//====================================================================
public class FragmentReg extends BaseFragment implements View.OnClickListener
{
	// 当前输入
	private String name;
	private String email;
	private String password;
	private String phone;
	private String city;
	/**
	 * 0 when the man radio is checked, 1 otherwise; the man radio starts checked in setupViews.
	 */
	private int gender;
	
	// 服务端返回
	private UserInfo result;
	/**
	 * Assigned only in doInBackground after a "0000" result with an avatar present; a null value
	 * on that path makes onPostExecute warn that the avatar upload failed.
	 */
	private String avatarUrl;
	
	/**
	 * Non-null only after an image arrived via onRefresh(2, ...); it decides whether task 6
	 * uploads an avatar at all.
	 */
	private byte[] iconBytes;
	/**
	 * Rounded avatar shown in iconView; releaseResources recycles it and drops the reference.
	 */
	private Bitmap icon;
	
	// 视图元素
	private ImageView iconView;
	private EditText nameEdit, emailEdit, passwordEdit, phoneEdit;
	private LinearLayout cityLayout;
	private TextView cityText;
	private RadioButton manRadio;
	private Button regButton;
	
	//----------------------------------------------------------------------
	// 视图处理
	//----------------------------------------------------------------------
		
	@Override
	public final View createView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.detail_reg, null);
	}
	
	@Override
	public final void initData()
	{
		iconView.setOnClickListener(this);
		regButton.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
	}
	
	@Override
	public final void onRefresh(int dataId) {}
	
	@Override
	public final void onRefresh(int dataId, Bundle arguments)
	{
		// ISO-8859-1 maps each char in 0–255 to exactly one byte, so a string built from bytes
		// with that charset yields the same bytes again here.
		if (dataId == 2)
		{
			try
			{
				iconBytes = arguments.getString("refresh_icon").getBytes(
						"ISO-8859-1");
				
				// 解码
				icon = DataUtils.decodeBitmap(iconBytes);
				icon = BitmapUtil.roundBitmap(icon);
				
				// If decoding gives no bitmap, the placeholder set in setupViews stays visible.
				if (icon != null)
					iconView.setImageBitmap(icon);
			}
			catch (UnsupportedEncodingException e)
			{
				// 图片获取失败
				DialogUtils.showAlert(getActivity(),
						"图片获取失败, 请稍后重试!", null, null);
			}
		}
	}
	
	//----------------------------------------------------------------------
	// 应用逻辑
	//----------------------------------------------------------------------
	
	// 启动初始化参数
	@Override
	public final void readArguments(Bundle arguments)
	{
		// Default shown in cityText by setupViews; at submit the city is read back from cityText,
		// so this value only seeds the display.
		city = "北京,朝阳";
	}
	
	// 加载本地UI布局
	@Override
	public final void initViews(View parent)
	{
		iconView = (ImageView)parent.findViewById(R.id.reg_image_icon);
		nameEdit = (EditText)parent.findViewById(R.id.reg_edit_name);
		emailEdit = (EditText)parent.findViewById(R.id.reg_edit_email);
		passwordEdit = (EditText)parent.findViewById(R.id.reg_edit_password);
		phoneEdit = (EditText)parent.findViewById(R.id.reg_edit_phone);
		cityLayout = (LinearLayout)parent.findViewById(R.id.reg_linear_city);
		cityText = (TextView)parent.findViewById(R.id.reg_text_city);
		manRadio = (RadioButton)parent.findViewById(R.id.reg_radio_man);
		regButton = (Button)parent.findViewById(R.id.reg_button_reg);
	}
	
	// 释放资源
	@Override
	public final void releaseResources()
	{
		if (icon != null)
		{
			icon.recycle();
			icon = null;
		}
	}
	
	// 后台请求
	@Override
	public final void doInBackground(int dataId)
	{
		// Only the register button starts task 6, and only after every input check passes. The
		// result is read in onPostExecute.
		if (dataId == 6)
		{
			// 注册并登录
			result = ResponseParser.parseLoginResult(HttpHelper
					.fetchTextWithToken(UrlBuilder.regByTerminalUrl(name,
							email, password, gender, city, phone)));
			
			// The upload uses the user object just returned by registration; its URL is copied
			// into result only later, in onPostExecute.
			if (result.returnCode.equals("0000") && iconBytes != null)
				avatarUrl = UserInfoApi.uploadHead(result, iconBytes);
		}
	}
	
	// 初始化控件
	@Override
	public final void setupViews(LayoutInflater inflater)
	{
		if (getActivity() instanceof DetailActivity)
		{
			((DetailActivity)getActivity()).titleText.setText("注册");
		}
		
		iconView.setImageBitmap(AppConstants.placeholderBitmap);
		cityText.setText(city);
		manRadio.setChecked(true);
	}
	
	@Override
	public final void onPostExecute(int dataId)
	{
		if (dataId == 6)
		{
			if (result.returnCode.equals("0000"))
			{
				if (iconBytes != null)
				{
					// The user is saved either way; a failed upload only produces a toast.
					if (avatarUrl != null)
					{
						// 更新URL
						result.avatarUrl = avatarUrl;
					}
					else
					{
						Toast.makeText(getActivity(), "头像上传失败, 请于个"
								+ "人设置处设置!", Toast.LENGTH_SHORT).show();
					}
				}
				
				// 保存为当前用户
				MusicDbHelper.saveUser(getActivity(), result);
				
				// 通知登录状态变化并关闭页面
				IntentHelper.sendRefresh(1, null);
				// Closing comes after the save and the broadcast, so listeners can already see the
				// new current user.
				getActivity().finish();
			}
			else
			{
				// 弹出失败信息
				Toast.makeText(getActivity(), result.errorMessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//----------------------------------------------------------------------
	// 应用操作
	//----------------------------------------------------------------------
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
			case R.id.reg_image_icon:
				// Image picking is delegated to the static current DetailActivity instance.
				DetailActivity.currentInstance.selectImage(0);
				break;
			
			case R.id.reg_linear_city:
				// 选择城市
				DialogUtils.showCityPicker(getActivity(), cityText, null);
				break;
			
			case R.id.reg_button_reg:
				// 注册
				name = nameEdit.getText().toString();
				email = emailEdit.getText().toString();
				password = passwordEdit.getText().toString();
				phone = phoneEdit.getText().toString();
				city = cityText.getText().toString();
				gender = manRadio.isChecked() ? 0 : 1;
				
				// 验证数据
				if (AppUtils.isBlank(name))
				{
					Toast.makeText(getActivity(), "请填写昵称！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				else if (AppUtils.isBlank(email))
				{
					Toast.makeText(getActivity(), "请填写邮箱！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				else if (!AppUtils.isEmail(email))
				{
					Toast.makeText(getActivity(), "Email格式不正确！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				else if (AppUtils.isBlank(password))
				{
					Toast.makeText(getActivity(), "请填写密码！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Bounds are inclusive: 6 and 20 characters pass, while "abc123x" (7) passes and
				// "abc12" (5) gets the length toast.
				if (password.length() >= 6 && password.length() <= 20)
					startTask(6, true, "正在注册");
				else
					Toast.makeText(getActivity(), "密码在6-20位之间!",
							Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
