/*
 * Single-method callback that is handed an Activity to act on.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Activity;

public interface MoveCompletedAction {
	public void invoke(Activity activity);
}
