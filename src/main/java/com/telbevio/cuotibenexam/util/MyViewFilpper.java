/*
 * A ViewFlipper that turns horizontal swipes into page changes and reports the page index to a
 * PageChangeListener. Touches go from onTouch to a GestureDetector, whose onFling calls showNext
 * or showPrevious. Those overrides set slide animations, move the child, step currentPage with
 * wraparound at pageCount and notify the listener. setPageCount must match the number of pages for
 * the index to wrap correctly, and moveToPage moves one page at a time through the same path.
 */
package com.telbevio.cuotibenexam.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class MyViewFilpper extends ViewFlipper implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, for
     * a fling to count as a swipe.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 200;

    private PageChangeListener listener;
    /**
     * Index kept alongside the flipper's own child index; only showNext and showPrevious change
     * it.
     */
    private int currentPage = 0;
    private int pageCount = 0;
    private boolean flingEnabled = true;

    private GestureDetector gestureDetector = new GestureDetector(this);

    public MyViewFilpper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // onDown returns false, so the detector declines the down event. Making the view
        // long-clickable lets its own touch handling claim the gesture, so the later move and up
        // events still arrive for fling detection.
        this.setOnTouchListener(this); //注册滑动事件的监听器
        this.setLongClickable(true);
    }

    /**
     * Reports the current page right away, so a listener set after navigation still learns the
     * position.
     */
    public void setListener(PageChangeListener listener) {
        this.listener = listener;
        // 通知初始化后停留到第几页
        notifyPageChanged(currentPage);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
    * 从右侧划入
    * 
    * @return
    */
    protected Animation createSlideInFromRight() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
    * 向左侧划出
    * @return
    */
    protected Animation createSlideOutToLeft() {
        Animation outActivityRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outActivityRight.setDuration(200);
        outActivityRight.setInterpolator(new AccelerateInterpolator());
        return outActivityRight;
    }

    /**
    * 左侧划入
    * @return
    */
    protected Animation createSlideInFromLeft() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
    /**
    * 右侧划出
    * @return
    */
    protected Animation createSlideOutToRight() {
        Animation outActivityRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outActivityRight.setDuration(200);
        outActivityRight.setInterpolator(new AccelerateInterpolator());
        return outActivityRight;
    }
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void showNext() {
        this.setInAnimation(createSlideInFromRight());
        this.setOutAnimation(createSlideOutToLeft());
        super.showNext();
        // Wraps past the end, e.g. with pageCount 3 the index goes from 2 to 3 and is reset to 0;
        // with pageCount 0 it stays 0.
        this.currentPage++;
        if (this.currentPage >= this.pageCount) {
            this.currentPage = 0;
        }
        notifyPageChanged(this.currentPage);
    }

    @Override
    public void showPrevious() {
        this.setInAnimation(createSlideInFromLeft());
        this.setOutAnimation(createSlideOutToRight());
        super.showPrevious();
        this.currentPage--;
        // Wraps below zero to the last page, e.g. 0 becomes 2 when pageCount is 3; with pageCount
        // 0 it becomes -1, which notifyPageChanged reports as 0.
        if (this.currentPage < 0) {
            this.currentPage = this.pageCount - 1;
        }
        notifyPageChanged(this.currentPage);
    }

    /**
     * Reports page modulo pageCount, or 0 when no count is set; nothing is sent while no listener
     * is registered.
     */
    private void notifyPageChanged(int page) {
        // 按页数取模得到显示的页码
        int displayPage = (pageCount == 0) ? 0 : page % pageCount;

        if (listener != null) {
            // 存在页码显示的时候
            listener.onPageChanged(displayPage);
        }
    }

    // 手指离开屏幕后，触发该事件。 e1为手指按下时MotionEvent，e2为抬起手指时MotionEvent
    // velocityX,velocityY为沿x、y轴方向上的速度。
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flingEnabled) {
            // A move left shows the next page and a move right the previous one. E.g. down at x
            // 400 and up at x 250 moves 150 px left; with velocityX -900 the speed check also
            // passes and the next page is shown.
            if (e1.getX() - e2.getX() > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                this.showNext();
            } else if (e2.getX() - e1.getX() > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                this.showPrevious();
            }
        }

        // 允许滑动时不消费该事件
        return !flingEnabled;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return this.gestureDetector.onTouchEvent(arg1);
    }

    /**
    * 移动到指定页
    *
    * @param page
    */
    public void moveToPage(int page){
        // Steps one page per loop through showPrevious or showNext, and each step notifies the
        // listener. page must lie in 0 to pageCount - 1; a target the wraparound never reaches
        // keeps the loop running forever.
        while(this.currentPage != page){
           if(this.currentPage > page){
                this.setInAnimation(createSlideInFromLeft());
                this.setOutAnimation(createSlideOutToRight());

                this.showPrevious();
           }else{
               this.setInAnimation(createSlideInFromRight());
            this.setOutAnimation(createSlideOutToLeft());
               
               this.showNext();
           }
        }
        // Unlike notifyPageChanged this call has no null check, so a listener must be set before
        // moveToPage. It reports the final page once more, and still reports it when no step was
        // taken.
        listener.onPageChanged(this.currentPage);
    }
}
