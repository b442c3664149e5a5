/*
 * Lists the lines of one transit route plan, one row per line. Each row tells the user to walk to
 * the boarding stop, ride the line to its alighting stop, then walk to the destination name passed
 * in. The plan object is the only data source, so the count and the items come straight from it.
 */
package org.torbebex.xuanjianghui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;

import org.torbebex.xuanjianghui.activities.R;

public class RoutePlanAdapter extends BaseAdapter {
	public static final float MAX_DELETE_MOVE_DISTANCE=100;

	private Context context;
	
	private MKTransitRoutePlan mRoutePlan;
	
	private String mEdPoint;

	public RoutePlanAdapter(Context context,
			MKTransitRoutePlan routePlan,String edPoint) {
		this.context = context;
		this.mRoutePlan = routePlan;
		this.mEdPoint = edPoint;
	}

	@Override
	public int getCount() {
		return mRoutePlan.getNumLines();
	}

	@Override
	public Object getItem(int position) {
		return mRoutePlan.getLine(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.adapter_route_plan_list_item, null);
		MKLine line=mRoutePlan.getLine(position);
		
		TextView busNum=(TextView)view.findViewById(R.id.tx_route_plan_list_bus);
		TextView headStop=(TextView)view.findViewById(R.id.tv_route_plan_list_detail_head);
		TextView middleStops=(TextView)view.findViewById(R.id.tv_route_plan_list_detail_middle);
		TextView middleStopsNum=(TextView)view.findViewById(R.id.tv_route_plan_list_detail_middle_station_num);
		TextView lastStop=(TextView)view.findViewById(R.id.tv_route_plan_list_detail_last);
		
		busNum.setText(line.getTitle());
		// Shows the via-stop count minus one with the 站 suffix, so a line with 5 via stops shows
		// 4站.
		middleStopsNum.setText(String.valueOf(line.getNumViaStops()-1)+"站");
		
		// Html.fromHtml turns the font tags into colored spans, so stop and line names stand out
		// from the surrounding instructions.
		String headString="步行至<font color='#d95021'>"+line.getGetOnStop().name+"</font>";
		headStop.setText(Html.fromHtml(headString));
		
		String middleString="乘坐<font color='#d95021'>"+line.getTitle()+"</font>,在<font color='#d95021'>"+line.getGetOffStop().name+"</font>下车";
		middleStops.setText(Html.fromHtml(middleString));
		
		// mEdPoint is the same for every row, so every row ends with a walk to that one
		// destination.
		String lastString="步行至<font color='#d95021'>"+mEdPoint+"</font>";
		lastStop.setText(Html.fromHtml(lastString));
		
		return view;
	}


}
