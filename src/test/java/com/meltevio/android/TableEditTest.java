/*
 * Runs popupTableEdit end to end. The activity starts DragNDropListActivity with three rows, the
 * test drags or cancels, then hands that activity's result back and reads the callback.
 */
package com.meltevio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableEditTest {
	final App app = new App();

	/** Opens the table edit for three rows, runs the edit and hands its result back to the app. */
	String edit(boolean dragFirstBelowThird, int button) {
		app.open("native://popupTableEdit?callback=cb&json=[{'title':'first','id':'1'},{'title':'second','id':'2'},{'title':'third','id':'3'}]");
		Intent request = shadowOf(app.activity).getNextStartedActivity();
		// The request intent carries the json extra that the edit activity reads its rows from.
		DragNDropListActivity edit = Robolectric.buildActivity(DragNDropListActivity.class, request).setup().get();
		App.idle();
		if (dragFirstBelowThird) {
			ListView list = edit.getListView();
			View first = list.getChildAt(0);
			// 2 px inside the handle's left edge, because a press left of the handle starts no
			// drag.
			int x = first.findViewById(R.id.ImageView01).getLeft() + 2;
			touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + 2);
			touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(1).getTop() + 2);
			// Released over position 2: remove(0) then add(2) orders the rows second, third,
			// first.
			touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 2);
		}
		edit.findViewById(button).performClick();
		shadowOf(app.activity).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		App.idle();
		return app.loaded();
	}

	static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void rowsComeBackInNewOrderOrNull() {
		assertEquals("javascript:cb('[{\"id\":\"2\",\"title\":\"second\"},{\"id\":\"3\",\"title\":\"third\"},{\"id\":\"1\",\"title\":\"first\"}]');",
				edit(true, R.id.ok));
		// Cancel sets no result, so the callback receives null.
		assertEquals("javascript:cb(null);", edit(false, R.id.cancel));
	}
}
