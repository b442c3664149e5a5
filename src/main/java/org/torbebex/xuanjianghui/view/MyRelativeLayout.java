/*
 * The main content layer, which the activity group slides while the side menu is open. It never
 * moves itself: it sends the wanted left edge, and the finger lifting, to the handler given by
 * setHandler, and the group lays out from those messages. The owner must keep isSideShown up to
 * date through setSideShown, and must set the handler before the menu is shown, because touches in
 * that state go straight to it.
 */
package org.torbebex.xuanjianghui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.torbebex.xuanjianghui.utils.Constant;

/**
 * 主界面的布局层。侧栏显示时，本层接管所有触摸：拖动时跟随手指移动，抬起手指时收回侧栏；
 * 侧栏未显示时，触摸照常交给子View。
 */
public class MyRelativeLayout extends RelativeLayout {

	private Handler handler;

	private boolean isSideShown = false;

	/* 按下时手指的横坐标及本层的左边界 */
	private float downX;
	private int downLeft;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setSideShown(boolean isSideShown) {
		this.isSideShown = isSideShown;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 侧栏显示时，子View收不到触摸
		if (isSideShown) {
			// Intercepting makes the children receive ACTION_CANCEL, and the rest of the gesture
			// comes to onTouchEvent here.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSideShown) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because getX() is relative to this layer, which
			// moves while the finger drags.
			downX = event.getRawX();
			// Saved so the new left edge is an offset from where the layer was when the finger
			// went down.
			downLeft = getLeft();
			break;
		case MotionEvent.ACTION_MOVE:
			// 本层左边界跟随手指，但不移出屏幕左侧
			int left = downLeft + (int) (event.getRawX() - downX);
			if (left < 0) {
				left = 0;
			}
			Message msg = handler.obtainMessage(Constant.MSG_MAIN_SIDE_MOVE);
			msg.arg1 = left;
			handler.sendMessage(msg);
			break;
		case MotionEvent.ACTION_UP:
			// On release the group is always told to go back to the main view, however far the
			// layer was dragged. ACTION_CANCEL falls to the default case and sends nothing.
			handler.sendEmptyMessage(Constant.MSG_MAIN_RETURN_TO_MAIN);
			break;
		default:
			break;
		}
		// Every event is consumed while the menu is shown, so the whole gesture keeps arriving
		// here.
		return true;
	}
}
