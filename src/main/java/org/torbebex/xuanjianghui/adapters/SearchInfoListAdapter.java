/*
 * Binds search results to the same row layout as the main list, but with plain first, middle and
 * last backgrounds instead of day sections. Tapping the collect icon of an uncollected result
 * posts its position to the handler. The handler's receiver is left to update the record and
 * refresh the list.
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

public class SearchInfoListAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<Information> searchInfoList;

	public SearchInfoListAdapter(Context context,
			ArrayList<Information> searchInfoList,Handler handler) {
		this.context = context;
		this.searchInfoList = searchInfoList;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return searchInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchInfoList.get(position);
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
		view.setBackgroundResource(getBackgroundByPosition(position));

		Information information = searchInfoList.get(position);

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
		TextView tv_collect_icon=(TextView)view.findViewById(R.id.tv_mainlist_collect_icon);
		tv_collect_icon.setTag(position);
		// Every row starts with the uncollected image, so the icon has a background before the
		// collected check runs.
		tv_collect_icon.setBackgroundResource(R.drawable.uncollected_icon);
		// Only uncollected rows get a click listener, so search can add to the collection but not
		// remove from it. Clicks send MSG_MAIN_COLLECT with the position in arg1.
		if(information.isCollected){
			tv_collect_icon.setBackgroundResource(R.drawable.collected_icon);
		}else{
			tv_collect_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=Constant.MSG_MAIN_COLLECT;
					msg.arg1=(Integer)v.getTag();
					handler.sendMessage(msg);
				}
			});
			
		}

		return view;
	}

	/**
	 * Row 0 gets the first background and the final row gets the last one. The last-row check runs
	 * second, so a one-item list shows the last background. A three-item list gets first, middle,
	 * last.
	 */
	private int getBackgroundByPosition(int position) {
		int backgroundRes = R.drawable.main_listitem_middleback;
		if (position == 0) {
			backgroundRes = R.drawable.main_listitem_firstback;
		}
		if (position == searchInfoList.size() - 1) {
			backgroundRes = R.drawable.main_listitem_lastback;
		}
		return backgroundRes;
	}
	
	/**
	 * Adds nothing to the base call, because unlike the main list there is no per-row state to
	 * rebuild.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
