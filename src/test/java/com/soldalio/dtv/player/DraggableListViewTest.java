/*
 * Tests DraggableListView's touch handling in a plain activity: a held row dragged up or down
 * moves, one dragged out sideways is removed, and a move before the long-press timeout does
 * nothing. Touch events go straight to the list, and the main looper is idled so that the long
 * press and the drag can run. The listeners edit mItems, which backs the adapter, so each
 * assertion reads the list's current order. A last test checks that marking a row in
 * ChannelListAdapter keeps the scroll position.
 */
package com.soldalio.dtv.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraggableListViewTest {
	/**
	 * Each row is 100 px tall and the divider is off, so y = k * ROW + ROW / 2 hits the middle of
	 * row k.
	 */
	private static final int ROW = 100;

	private final ArrayList<String> mItems = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
	private final ArrayList<Integer> mLongClicked = new ArrayList<>();
	private DraggableListView mList;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new DraggableListView(activity, null);
		mList.setDivider(null);
		// getView makes a new fixed-height row on each call, which keeps the row geometry exact.
		mList.setAdapter(new ArrayAdapter<String>(activity, 0, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = new TextView(getContext());
				row.setText(getItem(position));
				row.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ROW));
				return row;
			}
		});
		// the listeners change the data the way the channel sort page does
		mList.setDropListener(new DraggableListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				String item = mItems.remove(from);
				mItems.add(to, item);
			}
		});
		mList.setRemoveListener(new DraggableListView.RemoveListener() {
			@Override
			public void remove(int which) {
				mItems.remove(which);
			}
		});
		mList.setLongClickListener(new DraggableListView.LongClickListener() {
			@Override
			public void longClick(int position) {
				mLongClicked.add(position);
			}
		});
		activity.setContentView(mList);
		// Idling lays out the list, so it has rows and a width before any touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends one event straight to the list, with the same down time and event time.
	 */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		mList.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void drag(int fromY, boolean holdFirst, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, 20, fromY);
		if (holdFirst) {
			// Waiting 50 ms past the long-press timeout lets the long press fire and start the
			// drag. Without the wait, the move that follows is a plain touch.
			shadowOf(Looper.getMainLooper()).idleFor(
					Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		}
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		// The idle after the move lets the list handle the drag before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void rowHeldAndDraggedLandsWhereItIsDropped() {
		drag(ROW / 2, true, 20, 2 * ROW + ROW / 2);
		assertEquals(Arrays.asList(0), mLongClicked);
		assertEquals(Arrays.asList("B", "C", "A", "D"), mItems);

		// Row 3, D, dropped on row 0 goes first, so B C A D becomes D B C A.
		drag(3 * ROW + ROW / 2, true, 20, ROW / 2);
		assertEquals(Arrays.asList("D", "B", "C", "A"), mItems);
	}

	@Test
	public void rowDraggedOutSidewaysIsRemoved() {
		// Row 1 dragged to within 5 px of the right edge is removed, so B goes.
		drag(ROW + ROW / 2, true, mList.getWidth() - 5, ROW + ROW / 2);
		assertEquals(Arrays.asList("A", "C", "D"), mItems);
	}

	@Test
	public void moveBeforeTheLongPressIsNoDrag() {
		drag(ROW / 2, false, 20, 2 * ROW + ROW / 2);
		assertEquals(0, mLongClicked.size());
		assertEquals(Arrays.asList("A", "B", "C", "D"), mItems);
	}

	@Test
	public void theSortPagesListKeepsItsPlaceWhenARowIsMarked() {
		ArrayList<DataContainer.ChannelInfo> channels = new ArrayList<>();
		// Forty rows make the list scroll, so the first visible row and the row count can be
		// compared.
		for (int i = 0; i < 40; i++) {
			DataContainer.ChannelInfo channel = new DataContainer.ChannelInfo();
			channel.channelName = "Channel " + i;
			channels.add(channel);
		}
		ChannelListAdapter adapter = new ChannelListAdapter(mList.getContext(),
				DataContainer.getInstance(mList.getContext()), R.layout.channels_item, 1);
		adapter.setChannelList(channels);
		mList.setAdapter(adapter);
		// The channels' list scrolled down to the 31st; marking the 32nd moves only the highlight.
		mList.setSelectionFromTop(30, 0);
		shadowOf(Looper.getMainLooper()).idle();
		int first = mList.getFirstVisiblePosition(), rows = mList.getChildCount();
		// Marking row 31 must not move the first visible row or change how many rows are shown.
		adapter.setSelectItem(31);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, mList.getFirstVisiblePosition());
		assertEquals(rows, mList.getChildCount());
	}
}
