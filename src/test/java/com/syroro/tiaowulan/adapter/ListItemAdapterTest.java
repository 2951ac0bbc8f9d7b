/*
 * Checks ListItemAdapter's list operations through an anonymous subclass whose getView just
 * returns the view it is given, while a registered DataSetObserver counts onChanged calls.
 */
package com.syroro.tiaowulan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListItemAdapterTest {

	@Test
	public void listOperationsRefreshTheList() {
		ListItemAdapter<String> adapter = new ListItemAdapter<String>() {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				return v;
			}
		};
		// A one-element array lets the anonymous observer increment a value the test can read.
		final int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		assertTrue(adapter.isNull());
		List<String> page = new ArrayList<String>(Arrays.asList("a", "b"));
		adapter.setmList(page);
		// Clearing the caller's list yet counting three after one add shows the adapter keeps its
		// own list, not the one passed in.
		page.clear();
		adapter.addItem("c");
		assertEquals(3, adapter.getCount());
		adapter.deleItem(0);
		assertEquals("b", adapter.getItem(0));
		assertEquals("c", adapter.getItem(1));
		adapter.setmList(null);
		assertTrue(adapter.isNull());
		// Four notifications: setmList, addItem, deleItem and setmList(null), one each.
		assertEquals(4, changes[0]);
	}
}
