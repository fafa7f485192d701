/*
 * List view that measures to the full height of all its rows instead of scrolling internally.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView
{
	public MyListView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	public MyListView (Context context)
	{
		super (context);
	}

	public MyListView (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a very large size lets the list sum every row's height; the shift keeps the
		// size within the bits a measure spec holds besides its mode.
		super.onMeasure (widthMeasureSpec, View.MeasureSpec.makeMeasureSpec (Integer.MAX_VALUE >> 2, View
				.MeasureSpec.AT_MOST));
	}
}
