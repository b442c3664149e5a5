/*
 * Feeds the filter drop-down from a list of strings. Count, item and id are all read straight from
 * itemList, so the list must not change while the drop-down is showing. Each row shows its string
 * in a sans-serif face and carries the same string as its tag.
 */
package org.torbebex.xuanjianghui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.torbebex.xuanjianghui.activities.R;

/**
 * 筛选下拉列表的适配器。每行的View以其文字为tag，SpinnerButton点击时读取它作为按钮名称。
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Held by reference, not copied, so changes the caller makes to this list reach the adapter.
	 */
	private ArrayList<String> itemList;

	public SpinnerAdapter(Context context, ArrayList<String> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row's position, so it names a place in the list rather than a
		// particular string.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each returned View
		// carries its own tag.
		View view = LayoutInflater.from(context).inflate(
				R.layout.spinner_item_layout, null);

		TextView tv_title = (TextView) view
				.findViewById(R.id.tv_spinner_item_title);
		tv_title.setTypeface(Typeface.SANS_SERIF);
		tv_title.setText(itemList.get(position));
		// SpinnerButton取tag作为选中后的按钮名称
		view.setTag(itemList.get(position));

		return view;
	}
}
