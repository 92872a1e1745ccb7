/*
 * Shows the pictures held in PickerState as full-screen pages of a ViewPager and lets the user
 * remove some before confirming. onCreate copies the shared bitmaps, paths and count into local
 * lists, so removals only touch these copies. The enter button writes the copies back and deletes
 * the files named in deletedNames, while exit drops them. Removing the last page instead clears
 * PickerState and PictureFiles at once. bitmaps, paths and pageViews stay parallel by index, and
 * the page listener keeps currentPosition pointing at the visible entry.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.PickerState;
import com.pridevio.picture.selector.PictureFiles;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends Activity {
	
	RelativeLayout rootLayout;

	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
	private ArrayList<View> pageViews = null;
	/**
	 * Index into bitmaps, paths and pageViews of the page on screen, set by onPageSelected and
	 * read by the delete button.
	 */
	private int currentPosition;
	
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	/**
	 * Base names of removed pictures, without directory or extension; their files are deleted only
	 * when the user confirms.
	 */
	public List<String> deletedNames = new ArrayList<String>();
	public int picCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        
        rootLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        // Semi-transparent black behind the pager, alpha 0x70 in ARGB.
        rootLayout.setBackgroundColor(0x70000000);
        
        // Copied element by element so removals below leave PickerState's own lists untouched
        // until confirm.
        for(int i=0;i<PickerState.selectedBitmaps.size();i++)
        	bitmaps.add(PickerState.selectedBitmaps.get(i));
        for(int i=0;i<PickerState.selectedPaths.size();i++)
        	paths.add(PickerState.selectedPaths.get(i));
        picCount = PickerState.selectedCount;
        
        ((Button)findViewById(R.id.photo_bt_exit)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				finish();
			}
		});
        
        ((Button)findViewById(R.id.photo_bt_del)).setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// With one page left, removing it empties the selection, so the shared state and
        		// stored files are cleared right away rather than on confirm.
        		if(pageViews.size()==1)
        		{
        			PickerState.selectedBitmaps.clear();
    				PickerState.selectedPaths.clear();
    				PickerState.selectedCount = 0;
    				PictureFiles.clearFiles();
    				finish();
        		}else
        		{
        			// Takes the text between the last "/" and the last "."; for example
        			// "/a/b/abc.JPEG" gives "abc".
        			String name = paths.get(currentPosition).substring(paths.get(currentPosition).lastIndexOf("/")+1, paths.get(currentPosition).lastIndexOf("."));
        			bitmaps.remove(currentPosition);
        			paths.remove(currentPosition);
        			deletedNames.add(name);
        			picCount--;
        			// After the list entry is dropped, getItemPosition returning POSITION_NONE
        			// makes notifyDataSetChanged rebuild every page from the shortened list.
        			viewPager.removeAllViews();
        			pageViews.remove(currentPosition);
        			pagerAdapter.setViews(pageViews);
        			pagerAdapter.notifyDataSetChanged();
        		}
        		
        	}
        });

        ((Button)findViewById(R.id.photo_bt_enter)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hands the edited lists themselves to PickerState, replacing the shared lists.
				PickerState.selectedBitmaps = bitmaps;
				PickerState.selectedPaths = paths;
				PickerState.selectedCount = picCount;
				// Each base name gets ".JPEG" appended before deletion.
				for(int j=0;j<deletedNames.size();j++)
					PictureFiles.deleteFile(deletedNames.get(j)+".JPEG");
				finish();
			}
		});
        
        //ViewPager的使用
        viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
        // One ImageView per copied bitmap, in the same order as bitmaps and paths.
        for (int i = 0; i < bitmaps.size(); i++)          //添加要显示的图片们
			addPageView(bitmaps.get(i));
		
		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
        
		Intent intent = getIntent();
        // The "ID" extra picks the starting page and defaults to the first.
        int id = intent.getIntExtra("ID", 0);
		viewPager.setCurrentItem(id);
    }
    
    /**
     * Creates pageViews on first use; each page fills its parent over a black background.
     */
    private void addPageView(Bitmap b) {
		if (pageViews == null)
			pageViews = new ArrayList<View>();

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(b);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		pageViews.add(imageView);
	}

	/**
	 * Serves pre-built views by index; count is cached at construction or setViews, so setViews
	 * must follow any change to the list.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private int count;

		public ImagePagerAdapter(ArrayList<View> views) {
			this.views = views;
			this.count = views == null ? 0 : views.size();
		}

		public void setViews(ArrayList<View> views) {
			this.views = views;
			this.count = views == null ? 0 : views.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces the pager to re-instantiate all pages after a
			// data change.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % count));
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * position % count maps the page index into the list; any exception from addView is
		 * ignored and the view is returned either way.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(views.get(position % count), 0);// 添加页卡
			} catch (Exception e) {
			}
			return views.get(position % count);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so identity comparison is enough.
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
		}
	};
}
