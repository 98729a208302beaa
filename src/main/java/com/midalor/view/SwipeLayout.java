/*
 * Drags a content row sideways to reveal an action view beside it, through a ViewDragHelper that
 * moves both children together. The first child is the content and the second the action view,
 * whose measured width sets how far the row opens. On release the callback slides the content
 * either left by that width (open) or back to 0 (closed), and computeScroll drives that slide
 * frame by frame.
 */
package com.midalor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 横向滑动显示操作视图的布局，第一个子视图为内容，第二个子视图为操作视图
 */
public class SwipeLayout extends LinearLayout {
	
	//处理手势的快慢，快速释放自动打开
	private final double AUTO_OPEN_SPEED_LIMIT = 800.0;
    private View actionView;  //顶视图
    private View contentView; //底视图
    private ViewDragHelper viewDragHelper;
    private int dragDistance; //拖拽的距离值=actionView的宽度
    private int draggedX;
	float startX = 0;
	float offsetX = 0;



	@SuppressLint("NewApi")
	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        viewDragHelper = ViewDragHelper.create(this, new DragHelperCallback());
	}
	
	public SwipeLayout(Context context) {
        this(context, null);
    }
	
	public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
	
	@Override
	protected void onFinishInflate() {
		// Needs at least two children from XML; the action view stays invisible until the first
		// drag moves something.
		contentView = getChildAt(0);
		actionView = getChildAt(1);
		actionView.setVisibility(View.INVISIBLE);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        dragDistance = actionView.getMeasuredWidth();

    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//该方法返回：是否解析触摸事件，如果给定的触摸事件被认为是一个拖动结束
        //(比如超过touchslop)，如果拖拽被中断则返回false
        return viewDragHelper.shouldInterceptTouchEvent(ev) ? true : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	//触摸事件传递给视图拖动辅助类
    	viewDragHelper.processTouchEvent(event); 
    	// Consuming ACTION_DOWN keeps the gesture's later events coming here; offsetX is set only
    	// on ACTION_UP, so only an up can return true, and only past 560 px, e.g. down at 100 and
    	// up at 700 gives 600.
    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    		startX = event.getX();
    		offsetX = 0;
    		return true;
    	} else if(event.getAction() == MotionEvent.ACTION_UP) {
    		offsetX = event.getX() - startX;
    	}
    	
    	if(Math.abs(offsetX) > 560f){
    		return true;
    	}
    	else {
    		return false;
    	}
    }

	/**
     * 重写computeScroll()，continueSettling(true)返回true时继续刷新，直到滑动结束
     */
	@Override
    public void computeScroll() {
        super.computeScroll();
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
        
	/**
     * ViewDragHelper的回调类（在ViewDragHelper.create(参数1，参数2)中作为参数2传入）
     */
	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			return view == contentView || view == actionView;
		}

		// 当拖动View移动时调用
		@Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            draggedX = left;
            if (changedView == contentView) {
                // Shifting the other child by the same dx keeps content and action view side by
                // side whichever one is dragged.
                actionView.offsetLeftAndRight(dx);
            } else {
                contentView.offsetLeftAndRight(dx);
            }
            if (actionView.getVisibility() != View.VISIBLE) {
                actionView.setVisibility(View.VISIBLE);
            }
            invalidate(); //刷新UI 
        }
		
		// 限制拖动View的左边位置
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == contentView) {
                // The content's left edge stays between minus (left padding plus drag distance)
                // and 0; with no padding and a 200 px action view that is -200 to 0.
                left = Math.min(Math.max(left, -getPaddingLeft() - dragDistance), 0);
            } else {
                // The action view's left stays from content width minus drag distance up to just
                // past the content, e.g. 880 to 1080 for 1080 px content, a 200 px drag distance
                // and no padding.
                left = Math.min(
                        Math.max(left, getPaddingLeft() + contentView.getMeasuredWidth() - dragDistance),
                        getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight());
            }
            return left;
        }
        
        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragDistance;
        }
        
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            final boolean settleToOpen;
            // 针对手势快速释放的情况处理，设置x方向上快速打开(isOpen = true)
            if (xvel > AUTO_OPEN_SPEED_LIMIT) {
                settleToOpen = false;
            } else if (xvel < -AUTO_OPEN_SPEED_LIMIT) {
                settleToOpen = true;
            }
            // 分界线，看draggedX是否超过dragDistance的一半，否则弹回原位置
            else if (draggedX <= -dragDistance / 2) {
                settleToOpen = true;
            } else if (draggedX > -dragDistance / 2) {
                settleToOpen = false;
            } else {
                settleToOpen = false;
            }
            final int settleDestX = settleToOpen ? -dragDistance : 0;
            // Only the content is slid; onViewPositionChanged carries the action view along with
            // it.
            viewDragHelper.smoothSlideViewTo(contentView, settleDestX, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
	}
}
