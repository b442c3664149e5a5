/*
 * Runs a keyword search and shows the results as a paged list with a footer row that loads more.
 * The text watcher switches the button between search and cancel; a search click resets infoList,
 * takes the crawler and calls init, which fetches the page count and page 1 on a worker thread.
 * Worker threads post results to handler, and handleMessage applies them on the UI thread: it
 * builds the list the first time, appends later pages, and shows toasts. A collect message sets a
 * reminder alarm for the evening before the event and saves the row in the database.
 */
package org.torbebex.xuanjianghui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.torbebex.xuanjianghui.adapters.SearchInfoListAdapter;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.net.WebCrawler;
import org.torbebex.xuanjianghui.utils.AlarmUtils;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.utils.Utils;
import org.torbebex.xuanjianghui.view.MyActivity;

public class SearchActivity extends MyActivity implements Handler.Callback {

	/**
	 * 搜索数据集合
	 */
	private ArrayList<Information> infoList = new ArrayList<Information>();

	/**
	 * 搜索数据适配器
	 */
	private SearchInfoListAdapter searchInfoAdapter;

	/**
	 * 搜索信息列表
	 */
	private ListView infoListView;

	/**
	 * 搜索按钮
	 */
	private Button mSearchBtn;

	/**
	 * 输入框
	 */
	private EditText mEditText;

	/**
	 * 搜索数据库
	 */
	private InformationDatabase infoDatabase;

	/**
	 * 搜索结果总页数
	 */
	private int infoPageNum;

	/**
	 * 当前搜索页面数
	 */
	private int currentPageNum;

	/**
	 * 搜索关键词
	 */
	private String searchKey = null;

	/**
	 * 搜索状态
	 */
	private static final int BTN_SEARCH = 0;

	/**
	 * 取消状态
	 */
	private static final int BTN_CANCLE = 1;
	
	/**
	 * 按钮状态
	 */
	private int btnCondition = BTN_CANCLE;
	
	/**
	 * 查询
	 */
	private WebCrawler webCrawler ;
	
	/**
	 * listView 脚部
	 */
	private View listFooter;
	
	/**
	 * 列表底部加载进度条
	 */
	private ProgressBar listFooterProgress;
	
	/**
	 * 异步消息处理
	 */
	private Handler handler;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		mSearchBtn = (Button) findViewById(R.id.btn_search_act);
		mEditText = (EditText) findViewById(R.id.et_search_text);
		mEditText.addTextChangedListener(new MyTextWathcer());
		mSearchBtn.setOnClickListener(new MySearchBtnListener());
		infoDatabase = new InformationDatabase(this);
		// Built on the main thread, so messages from the worker threads run in handleMessage on
		// the UI thread, where the list and views can be touched.
		handler = new Handler(this);
	}
	
	/**
	 * 搜索初始化
	 */
	private void init() {
		showDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Only this call receives searchKey; the page fetches below take just a page
				// number.
				infoPageNum = webCrawler.getSearchPageQuantity(searchKey);
				currentPageNum = 1;
				// infoList is replaced here on the worker thread, and the adapter is built around
				// this new list only after the finish message arrives.
				infoList = webCrawler.getSearchPageInfoList(1);
				for (int i = 0; i < infoList.size(); i++) {
					Information info = infoList.get(i);
					// A row counts as collected when the database already holds its company and
					// university pair.
					info.isCollected = infoDatabase.isExist(
							info.companyName, info.universityName);
					infoList.set(i, info);
				}
				Message msg = new Message();
				msg.what = Constant.MSG_MAIN_PAGE_LOAD_FINISH;
				handler.sendMessage(msg);
			} 
		}).start();

	}

	/**
	 * 初始化相关组件
	 */
	private void initCompnents() {
		infoListView = (ListView) findViewById(R.id.lv_search_informations);
		// A new adapter is needed on each search because onClick replaces infoList with a new list
		// object.
		searchInfoAdapter = new SearchInfoListAdapter(this, infoList, handler);
		if (listFooter == null) { // 每次搜索后都会调用，脚部只加一次
			listFooter = getLayoutInflater().inflate(R.layout.main_list_footer_layout, null);
			infoListView.addFooterView(listFooter);
		}
		listFooterProgress = (ProgressBar) findViewById(R.id.main_list_footer_progress);
		listFooterProgress.setVisibility(View.GONE);
		infoListView.setAdapter(searchInfoAdapter);

		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Pages hold 30 rows, so when every page is full the footer sits at currentPageNum
				// * 30, for example at position 60 after two pages.
				if(position == currentPageNum * 30) {
					// Once the last page has been loaded, a footer tap only shows the no-more
					// toast.
					if(currentPageNum >= infoPageNum) {
						handler.sendEmptyMessage(Constant.MSG_NO_MORE_INFORMATION);
					}else if (listFooterProgress.getVisibility() != View.VISIBLE) { // 加载中不再重复加载
						listFooterProgress.setVisibility(View.VISIBLE);
						new Thread(new GetMoreThread()).start();
					}
					return ;
				}
				
				// When a page came back short, the footer sits at infoList.size(), for example at
				// position 12 for 12 results, so there is nothing more to load.
				if(position == infoList.size()) {
					handler.sendEmptyMessage(Constant.MSG_NO_MORE_INFORMATION);
					return ;
				}
				
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, DetailsActivity.class);
				// The Information object travels as an intent extra, so it must be Serializable or
				// Parcelable.
				intent.putExtra("information",
						infoList.get(position));
				startActivity(intent);
			}
		});

	}
	

	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		case Constant.MSG_MAIN_COLLECT:
			// arg1 carries the tapped row's index into infoList.
			int position = msg.arg1;
			Information cInfo = infoList.get(position);
			cInfo.hasAlarm = true;
			// The alarm is set for 19:00 on the day before holdTime; on the 1st of a month, Date
			// rolls back to the last day of the previous month.
			Date d = Utils.stringToDate(cInfo.holdTime);
			d.setDate(d.getDate() - 1);
			d.setHours(19);
			d.setMinutes(0);
			AlarmUtils.setAlarm(this, cInfo.companyName,
					cInfo.universityName, d.getTime());
			// alarmTime is stored in GMT string form, so it is not in local time.
			cInfo.alarmTime = d.toGMTString();
			// The row is marked collected only if the insert succeeds, else the alarm is cancelled;
			// the list refreshes either way.
			if (infoDatabase.insert(cInfo)) {
				cInfo.isCollected = true;
				infoList.set(position, cInfo);
			} else {
				AlarmUtils.cancelAlarm(this, cInfo.companyName, cInfo.universityName);
			}
			searchInfoAdapter.notifyDataSetChanged();
			break;
		case Constant.MSG_MAIN_PAGE_LOAD_FINISH:
			// The list view and footer are set up only after the first page is loaded, so the list
			// is never built empty during a search.
			initCompnents();
			finishDialog();
			break;
		case Constant.MSG_MAIN_GET_CONDITIONAL:
			searchInfoAdapter.notifyDataSetChanged();
			finishDialog();
			break;
		case Constant.MSG_MAIN_GET_MORE_INFO:
			// msg.obj is the page from GetMoreThread; an empty page appends nothing but still
			// hides the footer progress bar.
			infoList.addAll((ArrayList<Information>) msg.obj);
			searchInfoAdapter.notifyDataSetChanged();
			listFooterProgress.setVisibility(View.GONE);
			break;
		case Constant.MSG_MAIN_START_WEB:
			showDialog();
			break;
		case Constant.MSG_NO_MORE_INFORMATION:
			Toast.makeText(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * 按钮响应监听器
	 */
	private class MySearchBtnListener implements View.OnClickListener {


		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// btnCondition comes from the text watcher, so an empty box makes this button close
			// the activity.
			if (btnCondition == BTN_SEARCH) {
				// A fresh list keeps results from the previous keyword out of the new search.
				infoList = new ArrayList<Information>();
				searchKey = mEditText.getText().toString();
				webCrawler = WebCrawler.getInstance();
				init();
			} else {
				finish();
			}
		}

	};

	/**
	 * 输入文本监听器
	 */
	private class MyTextWathcer implements TextWatcher {

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable editable) {
			// Checked after every edit, so clearing the box turns the button back to cancel right
			// away.
			if (mEditText.getText().toString().equals("")) {
				btnCondition = BTN_CANCLE;
				mSearchBtn.setBackgroundResource(R.drawable.btn_cancle_search_activity); 
			} else {
				btnCondition = BTN_SEARCH;
				mSearchBtn.setBackgroundResource(R.drawable.btn_search_search_activity);
			}

		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}

	}

	@Override
	public void finish() {
		
		super.finish();
		// Plays the slide animation in the reverse direction when the search screen closes.
		overridePendingTransition(R.anim.left_in_animation, R.anim.right_out_animation);
	}
	
	class GetMoreThread implements Runnable {

		@Override
		public void run() {
			
			// The page counter advances before the fetch, and goes back when the fetch fails. Message
			// 3 appends the new rows on the UI thread and hides the footer progress bar.
			currentPageNum ++;
			// currentPageNum is shared with the item-click code on the UI thread, which compares
			// it against infoPageNum.
			ArrayList<Information> list = webCrawler.getSearchPageInfoList(currentPageNum);
			if (list.isEmpty()) {
				currentPageNum --;
			}
			
			for (int i = 0; i < list.size(); i++) {
				Information info = list.get(i);
				info.isCollected = infoDatabase.isExist(
						info.companyName, info.universityName);
				list.set(i, info);
			}
			// The page, even if it is empty, goes to the UI thread as msg.obj.
			handler.obtainMessage(Constant.MSG_MAIN_GET_MORE_INFO, list).sendToTarget();
		}
		
	}

}
