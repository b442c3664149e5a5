/*
 * Binds a list of Information records to rows showing company, university and hold time, with
 * backgrounds that group rows into today, tomorrow and later sections and a collect toggle on each
 * row. setTimeList sorts every record into the parallel timeList array, and
 * getBackgroundByPosition reads it. setIsPast and notifyDataSetChanged both rebuild timeList, and
 * one of them must run before the first getView. Collect clicks change no data here: they only
 * post the row position to the shared handler.
 */
package org.torbebex.xuanjianghui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.utils.Constant;

public class MainInfoListAdapter extends BaseAdapter {
	/**
	 * These are the categories stored in timeList; in past mode PAST replaces every one of them.
	 */
	private static final int TODAY = 0;
	private static final int TOMORROW = 1;
	private static final int FUTURE = 2;
	private static final int PAST=3;

	private Context context;
	private Handler handler;
	private ArrayList<Information> mainInfoList;
	/**
	 * Holds one category per index of mainInfoList and is only as current as the last setTimeList
	 * call.
	 */
	private int[] timeList;

	private boolean isPast;

	private int screenWidth;

	public MainInfoListAdapter(Context context,
			ArrayList<Information> mainInfoList, Handler handler, int screenWidth) {
		this.context = context;
		this.mainInfoList = mainInfoList;
		this.handler = handler;
		this.isPast = false;
		this.screenWidth=screenWidth;
	}

	/**
	 * Rebuilds timeList at once, because the flag decides every entry.
	 */
	public void setIsPast(boolean isPast) {
		this.isPast = isPast;
		setTimeList();
	}

	public boolean isPast() {
		return isPast;
	}

	@Override
	public int getCount() {
		return mainInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapter_main_info_list, null);
		
		// 确定正确背景
		int backRes=getBackgroundByPosition(position);
		view.setBackgroundResource(backRes);
		// Only the three section-header backgrounds get extra top padding, scaled from a
		// 480-pixel-wide design: a 720-pixel screen gives 720*37/480 = 55 in integer math.
		if(backRes==R.drawable.main_list__today_selector||backRes==R.drawable.main_list_tomorrow_selector||backRes==R.drawable.main_list_moreafter_selector){
			view.setPadding(view.getPaddingLeft(), screenWidth*37/480, view.getPaddingRight(), view.getPaddingBottom());
		}

		Information information = mainInfoList.get(position);

		// 公司名
		TextView tv_company = (TextView) view
				.findViewById(R.id.tv_mainlist_company);
		tv_company.setTypeface(Typeface.SANS_SERIF);
		tv_company.setText(information.companyName);

		// 大学名
		TextView tv_university = (TextView) view
				.findViewById(R.id.tv_mainlist_university);
		tv_university.setTypeface(Typeface.SANS_SERIF);
		tv_university.setText(information.universityName);

		// 时间
		TextView tv_holdTime = (TextView) view
				.findViewById(R.id.tv_mainlist_holdtime);
		tv_holdTime.setTypeface(Typeface.SANS_SERIF);
		tv_holdTime.setText(information.holdTime);

		// 收藏图标
		TextView tv_collect_icon = (TextView) view
				.findViewById(R.id.tv_mainlist_collect_icon);
		tv_collect_icon.setTag(position);
		if (information.isCollected) {
			tv_collect_icon.setBackgroundResource(R.drawable.collected_icon);
			tv_collect_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// Collected rows send MSG_MAIN_UNCOLLECT and uncollected rows send MSG_MAIN_COLLECT; arg1 is the row
					// position in both cases.
					msg.what = Constant.MSG_MAIN_UNCOLLECT;
					msg.arg1 = (Integer) v.getTag();
					handler.sendMessage(msg);
				}
			});

		} else {
			tv_collect_icon
					.setBackgroundResource(R.drawable.uncollected_icon);
			tv_collect_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Constant.MSG_MAIN_COLLECT;
					msg.arg1 = (Integer) v.getTag();
					handler.sendMessage(msg);
				}
			});

		}
		
		return view;
	}

	/**
	 * Row 0 takes its category's header, or the plain first background in past mode. Later rows
	 * check their neighbours: a today or tomorrow row followed by a different category gets the
	 * last-row background, and the first tomorrow or future row gets its header, with the header
	 * winning when a tomorrow row is both. The final row, unless it is row 0, is never checked and
	 * stays middle. For [TODAY, TODAY, TOMORROW, FUTURE, FUTURE] this gives today header, last,
	 * tomorrow header, more-after header, middle.
	 */
	private int getBackgroundByPosition(int position) {
		int backgroundRes = R.drawable.main_list_middle_selector;
		if (position == 0) {
			switch (timeList[position]) {
			case TODAY:
				backgroundRes = R.drawable.main_list__today_selector;
				break;
			case TOMORROW:
				backgroundRes = R.drawable.main_list_tomorrow_selector;
				break;
			case FUTURE:
				backgroundRes = R.drawable.main_list_moreafter_selector;
				break;
			case PAST:
				backgroundRes = R.drawable.main_list_first_selector;
				break;
			default:
				break;
			}
		} else if (position < timeList.length - 1) {
			if (timeList[position] == TODAY && timeList[position + 1] != TODAY) {
				backgroundRes = R.drawable.main_listitem_lastback;
			} else if (timeList[position] == TOMORROW
					&& timeList[position - 1] != TOMORROW) {
				backgroundRes = R.drawable.main_list_tomorrow_selector;
			} else if (timeList[position] == TOMORROW
					&& timeList[position + 1] != TOMORROW) {
				backgroundRes = R.drawable.main_listitem_lastback;
			} else if (timeList[position] == FUTURE
					&& timeList[position - 1] != FUTURE) {
				backgroundRes = R.drawable.main_list_moreafter_selector;
			}
		}
		return backgroundRes;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reclassifies the records before the views redraw, so backgrounds match the new contents.
		setTimeList();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Each entry is classified by whether holdTime contains the today or tomorrow word, and
	 * anything else counts as future.
	 */
	private void setTimeList() {
		timeList=new int[mainInfoList.size()];
		Information info;
		for (int i = 0; i < mainInfoList.size(); i++) {
			if(isPast){
				timeList[i]=PAST;
				continue;
			}
			info = mainInfoList.get(i);
			if (info.holdTime.contains("今天")) {
				timeList[i] = TODAY;
			} else if (info.holdTime.contains("明天")) {
				timeList[i] = TOMORROW;
			} else {
				timeList[i] = FUTURE;
			}
		}
	}

}
