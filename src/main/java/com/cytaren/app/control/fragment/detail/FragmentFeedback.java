/*
 * Feedback form where the user types content and an optional contact way, and the submit button
 * sends both as task 3. onClick checks that the content is not blank and starts the task.
 * onRefresh(3) copies both edit fields into wayText and contentText, and doInBackground(3) sends
 * them and stores whether the return code matched. onPostExecute(3) shows the result in a toast
 * and finishes the activity on success. onTextChanged only restyles the button as the content
 * changes.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.appwyq.R;

public class FragmentFeedback extends BaseFragment 
		implements TextWatcher, View.OnClickListener{

	private EditText wayEdit, contentEdit;
	private Button submitButton;
	/**
	 * These are copies of the edit fields taken in onRefresh(3). doInBackground(3) calls
	 * wayText.equals, so onRefresh(3) must have set wayText before the background step runs.
	 */
	private String wayText, contentText;
	/**
	 * Written by doInBackground(3) and read by onPostExecute(3); it stays false until the first
	 * send completes.
	 */
	private boolean sendSuccess;
	
	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#releaseResources()
	 */
	@Override
	public final void releaseResources() {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#doInBackground(int)
	 */
	@Override
	public final void doInBackground(int taskId) {
		switch(taskId){
		case 3://发送反馈消息
			// An empty contact way is sent as the literal "concat", while the current user and the
			// content go into the report URL as typed.
			String response = HttpHelper.fetchText(UrlBuilder.reportUrl(
					CurrentUser.currentUser, contentText, 
					wayText.equals("") ? "concat" : wayText));
			// Only return code "0000" counts as success. onPostExecute(3) reads this flag.
			sendSuccess = ResponseParser.parseReturnCode(response).equals("0000");
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onPostExecute(int)
	 */
	@Override
	public final void onPostExecute(int taskId) {
		switch(taskId){
		case 3:
			if(sendSuccess){
				Toast.makeText(getActivity(), 
						"发送成功!", Toast.LENGTH_SHORT).show();
				// Only a successful send closes the screen; after a failure the typed text stays,
				// so the user can press submit again.
				getActivity().finish();
			}
			else{
				Toast.makeText(getActivity(), 
						"发送失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int)
	 */
	@Override
	public final void onRefresh(int taskId) {
		switch(taskId){
		case 3:
			wayText = wayEdit.getText().toString();
			contentText = contentEdit.getText().toString();
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int, android.os.Bundle)
	 */
	@Override
	public final void onRefresh(int taskId, Bundle bundle) {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#setupViews(android.view.LayoutInflater)
	 */
	@Override
	public final void setupViews(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity)
			((DetailActivity)getActivity()).titleText.setText("意见反馈");
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initViews(android.view.View)
	 */
	@Override
	public final void initViews(View parentView) {
		wayEdit = (EditText)parentView.findViewById(R.id.feedback_edit_way);
		contentEdit = (EditText)parentView.findViewById(R.id.feedback_edit_content);
		submitButton = (Button)parentView.findViewById(R.id.feedback_button_submit);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#readArguments(android.os.Bundle)
	 */
	@Override
	public final void readArguments(Bundle arguments) {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#createView(android.view.LayoutInflater)
	 */
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_feedback, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initData()
	 */
	@Override
	public final void initData() {
		// submitButton and contentEdit come from initViews, so that must have run first or these
		// calls throw NullPointerException.
		submitButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(this);
	}

	/* (非 Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/* (非 Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the background changes: it is blue when the content has a non-space character and
		// gray otherwise. The button stays clickable, so onClick repeats the check.
		contentText = contentEdit.getText().toString();
		//按钮样式改变
		submitButton.setBackgroundResource(
				(contentText != null && !contentText.trim().equals("")) ? 
						R.drawable.frgm_feedback_blue_btn : R.drawable.frgm_feedback_gray_btn);
	}

	/* (非 Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_button_submit://发送按钮
			contentText = contentEdit.getText().toString();
			// Content of only spaces, such as "   ", trims to empty and gets a toast instead of
			// starting task 3.
			if(contentText != null && !contentText.trim().equals("")){
				//开始发送
				startTask(3, true, "正在发送");
			}
			else{
				Toast.makeText(getActivity(), "您未输入内容!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
