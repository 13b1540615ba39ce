/*
 * Base list adapter that keeps a Context and a busy flag for subclasses, which supply
 * setScrollStatus and scrollIdle for scroll handling.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class  AbstactListAdapter extends BaseAdapter
{
	protected  boolean    busy;
	protected  Context    context;

	public  abstract void setScrollStatus(boolean flag);
	public  abstract void scrollIdle(AbsListView     view);
	public  AbstactListAdapter(Context  context)
	{
		super();
		this.context   = context;
	}

	/**
	 * The value argument is not stored, so this acts like the one-argument constructor.
	 */
	public  AbstactListAdapter(Context  context, int value)
	{
		super();
		this.context   = context;
	}
}
