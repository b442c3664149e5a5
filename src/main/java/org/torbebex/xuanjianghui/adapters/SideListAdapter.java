/*
 * Feeds a side menu with four fixed entries built once from string resources in the constructor:
 * main page, my collection, feedback and about. The titles set getCount and getItem, while each
 * row shows only an icon chosen by position. Title order and icon order must therefore match.
 */
package org.torbebex.xuanjianghui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import org.torbebex.xuanjianghui.activities.R;

public class SideListAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> titleList;

	public SideListAdapter(Context context) {
		this.context = context;
		initTitleList();
	}

	private void initTitleList() {
		titleList = new ArrayList<String>();
		titleList.add(context.getString(R.string.main_page));
		titleList.add(context.getString(R.string.mycollection_title));
		titleList.add(context.getString(R.string.feedback_page));
		titleList.add(context.getString(R.string.about_page));
	}

	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Object getItem(int position) {
		return titleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.side_list_layout, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.tv_sidelist_name);
		
		// Positions follow the title order in initTitleList. With getCount fixed at four, the
		// default branch is never reached.
		switch (position) {
		case 0:
			imageView.setBackgroundResource(R.drawable.sidelist_mainpage_selector);
			break;
		case 1:
			imageView.setBackgroundResource(R.drawable.sidelist_mycollection_selector);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.sidelist_feedback_selector);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.sidelist_about_selector);
			break;
		default:
			break;
		}

		return view;
	}
}
