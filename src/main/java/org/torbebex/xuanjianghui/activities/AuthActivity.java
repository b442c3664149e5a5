/*
 * Shows the sign-in web page for one of four social networks and stores the token it returns.
 * onCreate loads the layout and the "auth_info" preferences, then initCompnent reads the
 * "which_sns" extra and sets up the matching title and auth web view. Each web view reports back
 * through a listener. On success the listener saves the token under that network's keys and
 * finishes with RESULT_OK. On error, an unknown network or the back button, the activity finishes
 * with RESULT_CANCELED, so the caller learns the outcome from onActivityResult.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import org.torbebex.xuanjianghui.api.DoubanAuthWebView;
import org.torbebex.xuanjianghui.api.OnAuthFinishListener;
import org.torbebex.xuanjianghui.api.QQAuthWebView;
import org.torbebex.xuanjianghui.api.RenrenAuthWebView;
import org.torbebex.xuanjianghui.api.SinaAuthWebView;
import org.torbebex.xuanjianghui.utils.Constant;

/**
 * 显示登陆授权页面
 */
public class AuthActivity extends Activity {
	/*存放认证信息的SharePreferences*/
	private SharedPreferences authInfo;
	
	/*本页的Title*/
	private RelativeLayout titleLayout;
	/*Web View页面的进度显示条*/
	private ProgressBar webProgress;
	/*网页容器，用于显示不同SNS的授权网页*/
	private RelativeLayout webContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auth);
		
		// The access tokens and expiry times for each SNS are stored here under
		// keys with the prefixes sina_, renren_, qq_ and douban_.
		authInfo = getSharedPreferences("auth_info", Context.MODE_PRIVATE);
		
		// Runs after authInfo is set, because the listeners created there write to it.
		initCompnent();
	}
	
	/**初始化各控件*/
	private void initCompnent() {
		titleLayout = (RelativeLayout) findViewById(R.id.rl_auth_title);
		webProgress = (ProgressBar) findViewById(R.id.pb_auth_progress);
		webContainer = (RelativeLayout) findViewById(R.id.rl_auth_webcontainer);
		
		Intent intent = getIntent();
		// If the extra is missing, 10 is used and goes through the same switch as any other value.
		int which = intent.getIntExtra("which_sns", 10);
        // Each auth view is added with these params, so it fills the whole container.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
		// Each case follows the same order: set the title background, create the view, attach the
		// listener, hook up the progress bar, then add the view to the container. A value matching
		// no case goes to default.
		switch (which) {
			/*新浪微博*/
			case Constant.SINA: {
				titleLayout.setBackgroundResource(R.drawable.auth_title_sina);
				final SinaAuthWebView swv_container = new SinaAuthWebView(this);
				swv_container.setOnAuthFinishListener(new OnAuthFinishListener() {
					@Override
					public void onError(String messsage) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
						
					@Override
					public void onAuthFinish(String accessToken, long expireTime) {
						SharedPreferences.Editor editor = authInfo.edit();
						editor.putString("sina_access", accessToken);
						editor.putLong("sina_expire", expireTime);
						// commit writes synchronously, so the token is saved before the caller
						// gets RESULT_OK and reads the preferences.
						editor.commit();
							
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			
				// The progress bar follows this view from its first page load.
				bindWebPorgress(swv_container);
									
				webContainer.addView(swv_container, lp);
			} break;
				
			/*人人*/
			case Constant.RENREN: {
				titleLayout.setBackgroundResource(R.drawable.auth_title_renren);
				final RenrenAuthWebView rwv_container = new RenrenAuthWebView(this);
				rwv_container.setOnAuthFinishListener(new OnAuthFinishListener() {
						
					@Override
					public void onError(String messsage) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
						
					@Override
					public void onAuthFinish(String accessToken, long expiresTime) {
						SharedPreferences.Editor editor = authInfo.edit();
						editor.putString("renren_access", accessToken);
						editor.putLong("renren_expire", expiresTime);
						editor.commit();
							
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			
				bindWebPorgress(rwv_container);
									
				webContainer.addView(rwv_container, lp);
			} break;
			
			/*腾讯QQ*/
			case Constant.QQ: {
				titleLayout.setBackgroundResource(R.drawable.auth_title_qq);
				final QQAuthWebView qwv_container = new QQAuthWebView(this);
				// QQ uses its own listener type because it also returns an openID, which is saved
				// as qq_openid next to the token.
				qwv_container.setOnQQAuthFinishListener(new QQAuthWebView.OnQQAuthFinishListener() {
					
					@Override
					public void onQQAuthFinish(String accessToken, String openID,
							long expiresTime) {
						SharedPreferences.Editor editor = authInfo.edit();
						editor.putString("qq_access", accessToken);
						editor.putString("qq_openid", openID);
						editor.putLong("qq_expire", expiresTime);
						editor.commit();
							
						setResult(Activity.RESULT_OK);
						finish();
					}
					
					@Override
					public void onError(String messsage) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});
			
				bindWebPorgress(qwv_container);
				
				webContainer.addView(qwv_container, lp);
			} break;
			
			/*豆瓣*/
			case Constant.DOUBAN: {
				titleLayout.setBackgroundResource(R.drawable.auth_title_douban);
				final DoubanAuthWebView dwv_container = new DoubanAuthWebView(this);
				dwv_container.setOnAuthFinishListener(new OnAuthFinishListener() {
						
					@Override
					public void onError(String message) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
						
					@Override
					public void onAuthFinish(String accessToken, long expiresTime) {
						SharedPreferences.Editor editor = authInfo.edit();
						editor.putString("douban_access", accessToken);
						editor.putLong("douban_expire", expiresTime);
						editor.commit();
							
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			
				bindWebPorgress(dwv_container);
				
				webContainer.addView(dwv_container, lp);
			} break;
			
			default:
				// An unknown network ends the screen at once, with no web view added.
				setResult(Activity.RESULT_CANCELED);
				finish();
		}
	}
	
	/**绑定Web页面下载进度*/
	private void bindWebPorgress(WebView webView) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports progress from 0 to 100, which is passed straight to the
				// bar.
				webProgress.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	/**返回主页面*/
	public void returnToMain(View v) {
		// The public (View) signature lets a layout onClick attribute call this method, for
		// example from the title's back button.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onResume() {
		// Reports this screen's session start and end to the analytics agent. onPause has the
		// matching call.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Placed inside finish so every exit path, including the listener callbacks, plays the
		// same slide-out animation.
		this.overridePendingTransition(R.anim.left_in_animation, R.anim.right_out_animation);
	}
}
