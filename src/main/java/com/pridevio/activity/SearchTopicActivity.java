/*
 * Shows the tab2xml layout and exposes toggleMenu, which calls toggle on the SlidingMenu found
 * there; its View parameter suits a layout click handler.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pridevio.cuotiben.R;
import com.pridevio.view.SlidingMenu;

public class SearchTopicActivity extends Activity
{

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2xml);
		slidingMenu = (SlidingMenu) findViewById(R.id.id_menu);
	}

	public void toggleMenu(View view)
	{
		slidingMenu.toggle();
	}

}
