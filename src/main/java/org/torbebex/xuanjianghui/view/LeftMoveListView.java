/*
 * A ListView where dragging a row left slides that row's content along with the finger. If the
 * drag reaches half the row's width when the finger lifts, the row animates off screen and the
 * Handler gets empty message 0. Otherwise the row snaps back. A delete arrow in the row rotates
 * once the drag passes a third of the width. setHandler must be called before any delete can
 * finish, because it supplies the Handler and the width the row slides to.
 */
package org.torbebex.xuanjianghui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import org.torbebex.xuanjianghui.activities.R;

public class LeftMoveListView extends ListView {
	
	public LeftMoveListView(Context context) {
		super(context);
	}
	
	public LeftMoveListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public LeftMoveListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * 删除动画结束时接收通知的Handler。
	 */
	private Handler handler;
	public void setHandler(Handler h, int screenWidth) {
		handler = h;
		this.screenWidth = screenWidth;
	}
	
	/* 用于存储手指滑动时的开始横坐标x和纵坐标y */
	private int screenWidth;
	float x ;
	float y ;
	
	/*用于存储手指左移长度mx */
	int mx;
	/* 判断当前所选的是哪个item */
	int position;
	
	/* 用于ListView的事件处理 */
	boolean result;
	/* 判断箭头是否旋转过 */
	boolean arrowRotated;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			/** 手指按下状态 **/
			case MotionEvent.ACTION_DOWN:{
				x = ev.getX();
				y = ev.getY();
				arrowRotated = false;
				result = false;
				mx = 0;
				
				// The row is fixed at finger-down. It may be INVALID_POSITION, and then getChildAt
				// returns null, which the checks below handle.
				position = pointToPosition((int)x, (int)y);
				break;
			}
			/** 手指释放状态 **/
			case MotionEvent.ACTION_UP:{
				// The child index is the adapter position minus the first visible position. For
				// example, position 12 with first visible 10 gives child 2.
				View view = getChildAt(position - getFirstVisiblePosition());
				if(view == null)
					break;
				view.clearFocus();
	
				/* 如果滑动长度大于item宽度的1/2 则删除对应的item */
				if(mx >= view.getWidth()/2) {
					deleteListItem(position, getFirstVisiblePosition(), mx);
					// Returning true keeps this ACTION_UP from the ListView, so a deleting swipe
					// never also counts as an item click.
					return true;
				}
				else {
					view.scrollTo(0, 0);
					if(arrowRotated) {
						View arrow = view.findViewById(R.id.iv_item_delete_array);
						rerotateArrow(arrow);
					}
					// After a swipe ACTION_UP is not passed on to the ListView; a tap's is, so the
					// item click fires.
					return result || super.dispatchTouchEvent(ev);
				}
			}
			/** 手指滑动状态 **/
			case MotionEvent.ACTION_MOVE: {
				// mx is positive when the finger has moved left. For example, pressing at 400 and
				// moving to 300 gives 100. Rightward moves give mx ≤ 0 and are ignored.
				mx = (int) (x - ev.getX());
				
				/* 左移长度大于30才算是滑动 */
				if(mx > 0) {
					// Beyond 30 pixels the gesture counts as a swipe, and the click on release is
					// suppressed.
					if(mx > 30)
						result = true;
					Log.d("","position:" + position);
					View view = getChildAt(position - getFirstVisiblePosition());
					if(view == null)
						break;

					view.scrollTo(mx, 0);
					
					// The arrow rotates once when mx crosses a third of the width and turns back
					// when it drops below that. For example, at width 480 the point is 160. The
					// arrowRotated flag stops the animation from restarting on every move.
					if(arrowRotated) {
						if(mx < view.getWidth()/3) {
							View arrow = view.findViewById(R.id.iv_item_delete_array);
							rerotateArrow(arrow);
							arrowRotated = false;
						}
					}
					else {
						if (mx > view.getWidth()/3){
							View arrow = view.findViewById(R.id.iv_item_delete_array);
							rotateArrow(arrow);
							arrowRotated = true;
						}
					}
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/* 旋转箭头动画 */
	private void rotateArrow(View v)  
	{  
		RotateAnimation rotateArrow = new RotateAnimation(0, 180, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		rotateArrow.setDuration(300);  
		// setFillAfter keeps the arrow at its final angle after the animation ends.
		rotateArrow.setFillAfter(true);  
		v.startAnimation(rotateArrow);  
	}  
	
	/* 复原箭头动画 */
	private void rerotateArrow(View v) {  
		RotateAnimation rerotateArrow = new RotateAnimation(180, 0, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rerotateArrow.setDuration(300);  
		rerotateArrow.setFillAfter(true);  
		v.startAnimation(rerotateArrow);
	}  
	
	private void deleteListItem(final int position, final int firstVisible,int currentX) {
		// The view slides horizontally from −currentX to −screenWidth in 100 ms. For example, from
		// −240 to −480.
		Animation anim = new TranslateAnimation(-currentX, -screenWidth, 0, 0);
		anim.setDuration(100);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The row is not removed here. Only message 0 is sent, and removing the row is
				// left to the Handler.
				handler.sendEmptyMessage(0);
				animation.cancel();
			}
		});
		// This uses the position and first-visible values captured when the finger lifted.
		View view = getChildAt(position - firstVisible);
		view.startAnimation(anim);
	}

}
