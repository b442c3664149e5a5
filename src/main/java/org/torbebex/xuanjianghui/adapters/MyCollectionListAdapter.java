/*
 * Shows collected Information records as rows with company, university, hold time, a delete label
 * and an alarm icon. Alarm taps leave the record untouched. Each tap sends the row position and
 * the requested alarm state to the handler, which is left to update the data and refresh the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.utils.Constant;

public class MyCollectionListAdapter extends BaseAdapter {
	public static final float MAX_DELETE_MOVE_DISTANCE=100;

	private Context context;
	private Handler handler;

	private ArrayList<Information> myCollectionList;

	public MyCollectionListAdapter(Context context,
			ArrayList<Information> myCollectionList, Handler handler) {
		this.context = context;
		this.myCollectionList = myCollectionList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return myCollectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return myCollectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_collection_list_item_layout, null);

		// 公司名
		TextView tv_company = (TextView) view
				.findViewById(R.id.tv_collection_list_company);
		tv_company.setTypeface(Typeface.SANS_SERIF);
		tv_company.setText(myCollectionList.get(position).companyName);

		// 大学名
		TextView tv_university = (TextView) view
				.findViewById(R.id.tv_collection_list_university);
		tv_university.setTypeface(Typeface.SANS_SERIF);
		tv_university.setText(myCollectionList.get(position).universityName);

		// 时间
		TextView tv_holdTime = (TextView) view
				.findViewById(R.id.tv_collection_list_holdtime);
		tv_holdTime.setTypeface(Typeface.SANS_SERIF);
		tv_holdTime.setText(myCollectionList.get(position).holdTime);
		
		// 滑动删除
		TextView deleteText=(TextView)view.findViewById(R.id.tv_item_delete_text);
		deleteText.setTypeface(Typeface.SANS_SERIF);

		// 闹钟
		ImageView cb_collection_list_alarm_check = (ImageView) view
				.findViewById(R.id.cb_collection_list_alarm_check);
		// Only the on state is set here, so a row without an alarm keeps whatever image the
		// freshly inflated layout gives it.
		if(myCollectionList.get(position).hasAlarm){
			cb_collection_list_alarm_check.setBackgroundResource(R.drawable.clock_on);
		}
		// The tag carries the position, so the click code can find the row's record.
		cb_collection_list_alarm_check.setTag(position);
		cb_collection_list_alarm_check
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();

						Message msg = new Message();
						// This adapter only sends MSG_MYCOLLECTION_ALARM_CHECK; arg1 carries the row position.
						msg.what = Constant.MSG_MYCOLLECTION_ALARM_CHECK;
						msg.arg1 = position;

						// arg2: 0 turns the alarm off, 1 turns it on
						boolean checkedFlag = myCollectionList.get(position).hasAlarm;
						if (checkedFlag) {
							msg.arg2 = 0;
						} else {
							msg.arg2 = 1;
						}

						handler.sendMessage(msg);
					}
				});

		return view;
	}

}
