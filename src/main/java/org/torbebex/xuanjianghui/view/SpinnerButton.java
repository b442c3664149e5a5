/*
 * A Button that opens a drop-down list of a given width beneath itself. Choosing a row sets the
 * button's text from that row's tag. While the list is open, the button uses a pressed background,
 * and the Handler gets MSG_SHOW_GRAY on open and MSG_DISMISS_GRAY on every close. setAdapter must
 * come before clicks and before setOnItemClickListener.
 */
package org.torbebex.xuanjianghui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.utils.Constant;

public class SpinnerButton extends Button{
	private UMSpinnerDropDownItems mPopupWindow;
	private BaseAdapter adapter;
	private Context mContext;
	private Handler handler;
	
	private int screenWidth;
	
	public SpinnerButton(Context context) {
		super(context);
		this.initButton(context);
	}
	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initButton(context);
	}
	public SpinnerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		this.initButton(context);
	}

	private void initButton(Context context) {
		this.mContext = context;
		this.setBackgroundResource(R.drawable.main_preference_item_back);
		this.setOnClickListener(new UMSpinnerButtonOnClickListener());
	}

	public void dismiss(){
		// This throws NullPointerException if setAdapter has not been called yet.
		mPopupWindow.dismiss();
	}
	
	public void setAdapter(BaseAdapter adapter, int width, Handler handler) {
		// Item 0 must be a String. An empty adapter or a non-String item throws here.
		this.setText((String) adapter.getItem(0)); // 初始化按钮名称
		this.screenWidth = width;
		this.handler = handler;
		this.adapter = adapter;
		// The popup is built last because loadViews reads the outer adapter and screenWidth
		// fields. Building it earlier would give it a null adapter and a width of 0.
		mPopupWindow = new UMSpinnerDropDownItems(mContext);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(mPopupWindow != null){
			mPopupWindow.setOnItemClickListener(listener);
		}
	}
	public void ItemClick(String info){
		this.setText(info);
		dismiss();
	}
	/************************************************* 内部类 **********************************************************/

	class UMSpinnerButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(adapter != null && mPopupWindow != null){
				if(!mPopupWindow.isShowing()){
					mPopupWindow.setAnimationStyle(R.style.Animation_dropdown);
					// The pressed background stays while the list is open. The dismiss listener
					// puts the normal one back.
					setBackgroundResource(R.drawable.main_preference_item_back_click);
					mPopupWindow.showAsDropDown(SpinnerButton.this, 0, 1);
					handler.sendEmptyMessage(Constant.MSG_SHOW_GRAY);
				}
				else{
					// Clicking again while the list is open closes it.
					dismiss();
				}
			}
		}
	}

	public class UMSpinnerDropDownItems extends PopupWindow{
		private ListView listView;
		private AdapterView.OnItemClickListener listener;
		public UMSpinnerDropDownItems(Context context) {
			super(context);
			loadViews(context);
		}
		
		private void loadViews(Context context){
			View popupView = LayoutInflater.from(context).inflate(R.layout.spinner_layout, null);
			listView = (ListView)popupView.findViewById(R.id.lv_spinner_list);
			listView.setAdapter(adapter);
			setWidth(screenWidth);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(popupView);
			setFocusable(true);
			// 0x000000 has zero alpha, so this background is fully transparent. Giving a
			// PopupWindow a background is what lets touches outside it dismiss it.
			ColorDrawable dw = new ColorDrawable(0x000000);  
			setBackgroundDrawable(dw);

			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					SpinnerButton.this.setBackgroundResource(R.drawable.main_preference_item_back);

					// This runs on every close, whether from a row pick, a second click or a touch
					// outside, so the gray overlay is always cleared.
					handler.sendEmptyMessage(Constant.MSG_DISMISS_GRAY);
				}
			});
		}
		
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
			this.listener = listener;
			setOnClickListener();
		}
		
		private void setOnClickListener(){
			if(listView != null){
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The button text comes from the clicked row view's tag, not from the
						// adapter item, so every row view must carry a String tag. The list closes
						// before the caller's listener is called.
						ItemClick((String)view.getTag());
						listener.onItemClick(parent, view, position, id);
					}
				});
			}
		}
		
	}
}
