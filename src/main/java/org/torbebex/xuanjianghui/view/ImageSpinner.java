/*
 * An ImageView that works as a spinner: a click shows a popup list centred under the image.
 * setAdapter creates the popup, so it must be called before clicks do anything.
 * setOnItemClickListener must follow it, or the listener is dropped. Picking a row closes the
 * popup first and then passes the click to the caller's listener.
 */
package org.torbebex.xuanjianghui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.torbebex.xuanjianghui.activities.R;

public class ImageSpinner extends ImageView{
	private UMSpinnerDropDownItems mPopupWindow; // 下拉窗口
	private Context mContext;
	
	public ImageSpinner(Context context) {
		super(context);
		this.initButton(context);
	}
	public ImageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initButton(context);
	}
	public ImageSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		this.initButton(context);
	}

	/**
	 * @methodsName: initButton
	 * @description: 按钮初始化
	 * @param context
	 */
	private void initButton(Context context) {
		this.mContext = context;
		this.setOnClickListener(new UMSpinnerButtonOnClickListener());
	}

	/**
	 * @methodsName: dismiss
	 * @description: 隐藏控件
	 */
	public void dismiss(){
		// This throws NullPointerException if setAdapter has not been called yet.
		mPopupWindow.dismiss();
	}

	
	public void setAdapter(BaseAdapter adapter) {
		// Each call builds a new popup, so any item listener set earlier is lost and must be set
		// again.
		mPopupWindow = new UMSpinnerDropDownItems(mContext, adapter);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(mPopupWindow != null){
			mPopupWindow.setOnItemClickListener(listener);
		}
	}
	/**
	 * The popup's row listener calls this to close the popup before it forwards the click.
	 */
	public void ItemClick(){
		dismiss();
	}
	/************************************************* 内部类 **********************************************************/
	
	
	/**
	 * @className: UMSpinnerButtonOnClickListener
	 * @description: 按钮事件
	 */
	class UMSpinnerButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(mPopupWindow != null){
				if(!mPopupWindow.isShowing()){
					mPopupWindow.setAnimationStyle(R.style.Animation_dropdown);
					// 使下拉列表置中的算法
					int lx = (getWidth() - mPopupWindow.getmViewWidth() - 7) / 2;
					mPopupWindow.showAsDropDown(ImageSpinner.this, lx, -5);
				}
			}
		}
	}

	/**
	 * @className: UMSpinnerDropDownItems
	 * @description: 下拉item
	 */
	public class UMSpinnerDropDownItems extends PopupWindow{
		private ListView listView;
		private AdapterView.OnItemClickListener listener;
		private int mViewWidth; // 下拉框的宽度
		public UMSpinnerDropDownItems(Context context,BaseAdapter adapter) {
			super(context);
			loadViews(context, adapter);
		}
		
		private void loadViews(Context context, BaseAdapter adapter){
			LayoutInflater inflater = LayoutInflater.from(context);
			View popupView = inflater.inflate(R.layout.spinner_layout, null);
			listView = (ListView)popupView.findViewById(R.id.lv_spinner_list);
			listView.setAdapter(adapter);
			// The popup is measured before it is shown, so its natural width is known in time for
			// the centring step.
			popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mViewWidth = popupView.getMeasuredWidth();
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(popupView);
			setFocusable(true);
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
						// The popup is dismissed before the caller's listener runs. If
						// setOnItemClickListener was given null, this throws when a row is picked.
						ItemClick();
						listener.onItemClick(parent, view, position, id);
					}
				});
			}
		}
		
		public int getmViewWidth() {
			return mViewWidth;
		}
	}
}
