/*
 * Shows an entry's source web page by fetching its HTML on a worker thread and loading that HTML
 * into a WebView. loadURL joins a site root, taken from the "xjh.site" system property or a
 * built-in default, with the "Page_Link" intent extra. The handler then shows the progress dialog,
 * passes the fetched HTML to the WebView, and dismisses the dialog once the page finishes loading.
 */
package org.torbebex.xuanjianghui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import org.torbebex.xuanjianghui.net.WebCrawler;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.view.MyActivity;

public class OriginalWebActivity extends MyActivity implements Handler.Callback {
	Handler handler;
	WebView webView;
	String url, originalHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_original_web);
		handler = new Handler(this);
		initCompnent();
		loadURL();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initCompnent() {
		webView = (WebView) findViewById(R.id.wv_original_webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and zoom are enabled for the fetched page, and UTF-8 is the default text
		// encoding.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is dismissed on page finish rather than when fetching ends, so it
				// stays up through rendering.
				handler.sendEmptyMessage(Constant.MSG_ORIGINALWEB_DISMISS_DIALOG);
				super.onPageFinished(view, url);
			}

		});
	}

	private void loadURL() {
		url = System.getProperty("xjh.site", "http://xjh.haitou.cc") + getIntent().getStringExtra("Page_Link");
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(Constant.MSG_ORIGINALWEB_SHOW_DIALOG);
				WebCrawler webCrawler = WebCrawler.getInstance();
				// originalHtml is written here and read in handleMessage; the GETURL message is
				// sent only after the write.
				originalHtml = webCrawler.getOriginalWebView(url);
				handler.sendEmptyMessage(Constant.MSG_ORIGINALWEB_GETURL);
			}
		}).start();

	}

	public void returnToMain(View v) {
		this.finish();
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

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.left_in_animation,
				R.anim.right_out_animation);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// With a null base URL the HTML loads with no site origin, so relative links in it have
		// nothing to resolve against.
		case Constant.MSG_ORIGINALWEB_GETURL:
			// 抓取完成，显示网页内容
			webView.loadDataWithBaseURL(null, originalHtml, "text/html", "UTF-8",
					null);
			break;
		case Constant.MSG_ORIGINALWEB_DISMISS_DIALOG:
			finishDialog();
			break;
		case Constant.MSG_ORIGINALWEB_SHOW_DIALOG:
			showDialog();
		default:
			break;
		}
		return false;
	}

}
