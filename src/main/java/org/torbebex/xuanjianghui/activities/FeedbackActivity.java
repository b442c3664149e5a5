/*
 * Takes a line of feedback and sends it through the Umeng FeedbackAgent, then calls feedFinish()
 * on the hosting MainActivityGroup. The agent is built in onCreate before initCompnent wires up
 * the submit button, so the click handler always finds it. Input that is empty or only spaces is
 * refused with a toast, and nothing is sent.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * 意见反馈页面，作为MainActivityGroup的子Activity（"A2"）显示。
 */
public class FeedbackActivity extends Activity {
	/*反馈内容输入框*/
	private EditText contentEdit;
	/*提交按钮*/
	private Button submitBtn;
	/*反馈服务*/
	private FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		feedbackAgent = new FeedbackAgent(this);
		initCompnent();
	}

	/**初始化各控件*/
	private void initCompnent() {
		contentEdit = (EditText) findViewById(R.id.feedfack_content);
		submitBtn = (Button) findViewById(R.id.feedback_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim() means input made only of spaces or newlines counts as empty, so "   "
				// gets the toast below.
				String content = contentEdit.getText().toString().trim();
				// 不允许发送空的反馈
				if (content.equals("")) {
					Toast.makeText(FeedbackActivity.this, R.string.UMEmptyFbNotAllowed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The text is already held in content, so clearing the box afterwards cannot
				// change what is sent. A second tap now finds the box empty and only shows the
				// toast. The cast on getParent() below requires this activity to run as a child of
				// MainActivityGroup.
				feedbackAgent.sendUserReply(content);
				contentEdit.setText("");
				// 发送完成，回到主页面
				((MainActivityGroup) getParent()).feedFinish();
			}
		});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
