/*
 * Scroll listener that asks a subclass for the next page when the list nears its end. onScroll
 * requests one page and then blocks further requests through the loading flag. updateLoadState,
 * called by the owner after a load, compares the total saved before the load with the current
 * total to either reopen loading or show the end hint. Page numbers assume ten rows per page.
 */
package com.pridevio.view.loadmore;

import android.widget.AbsListView;

/**
 * ListView的滚动监听和获取更多事件回调
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private volatile boolean loading = false;//是否在加载数据
	private int loadedCount;//已经加载的数据的个数
	private boolean hasMore = true;//是否还可以加载更多
	private int visibleItemCount;
	private int firstVisibleItem;
    
    /**
     * 设置是否有更多数据
     */
    public void setHasMore(boolean hasMore){
    	this.hasMore = hasMore;
    }
    public void reset(){
    	this.loadedCount = 0;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    	//reset the firstVisibleItem,visibleItemCount when scrolling
    	this.firstVisibleItem = firstVisibleItem;
    	this.visibleItemCount = visibleItemCount;
    	// Fires once the last visible row reaches the final row: first 15, visible 5, total 20
    	// gives 21 > 20 and asks for page 20/10 + 1 = 3; an empty data set never triggers a load.
    	if((firstVisibleItem+visibleItemCount+1) > totalItemCount  
    			&& getTotalCount() != 0 && !loading){
    		// The total before loading is saved so updateLoadState can tell whether the load added
    		// anything.
    		this.loadedCount = getTotalCount();
    		this.loading = true;
    		loadPage(totalItemCount/10 + 1);
    	}
    }
    
    private boolean shouldLoadMore(){
    	return getTotalCount()!=0 && (!hasMore || getTotalCount() % 10 == 0);
    }
    
    /**
     * 
     * 这个方法每个界面都不一样，各自实现
     * @param page 
     * @return void 
     */
    public abstract void loadPage(int page);
    
    /**
     * 
     * 获取不同控制器当前已有的数据总数，用于判断当前在滚动过程中，是否触发下一页调用
     * @return
     * @return int
     */
    public abstract int getTotalCount();
    /**
     * 更新加载状态，更新后会重新绘制ListView。
     * 
     * @param adaper 此参数为当前滚动监听的ListView对应的Adapter，需要有LoadMoreAdapter父类的
     * 特性。	
     * @return 是否处于加载数据的状态。
     */
    public boolean updateLoadState(LoadMoreAdapter adaper){
    	// An unchanged total means nothing arrived, so loading stays true to stop further requests
    	// and the end hint is shown; any change reopens loading.
    	if(this.loadedCount == getTotalCount()){//如果数据都加载完了，就让其不能显示状态
    		this.loading = true;
    		adaper.setShowHint(true);
    	}else{//如果还有就让其显示，这种情况出现在虽然已经加载完了，但是当数据添加时，重新generate时可能不能加载
    		this.loading = false;
    		adaper.setShowHint(false);
    	}
    	// Redraws the list so the footer switches between the hint and the loading row.
    	adaper.notifyDataSetChanged();
    	
    	return this.loading;
    }
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//nothing to do
	}

}
