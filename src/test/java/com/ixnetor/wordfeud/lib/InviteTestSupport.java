package com.ixnetor.wordfeud.lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/**
 * For the invitation and friend jobs: the other players' phones (the app's own HTTP client, logged
 * in as them), dialogs, rows, player search, and a row's context menu, opened by a long press as on
 * a device.
 */
final class InviteTestSupport {
	private InviteTestSupport() {
	}

	/** Clicks a button of the dialog shown last, and lets its click reach the screen. */
	static void clickButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Searches on a player search screen; the results show in the returned list. */
	static ListView search(Activity screen, String query) {
		((EditText) screen.findViewById(R.id.SearchEdit)).setText(query);
		screen.findViewById(R.id.SearchButton).performClick();
		return screen.findViewById(R.id.PlayerSearchListView);
	}

	/** Long-presses the list's row at this position and picks the item from the menu shown. */
	static void pickFromContextMenu(ListView list, int position, int itemId) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("no context menu", row.performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("menu item not shown: " + itemId);
	}
}
