/*
 * Confirms adding a tapped player as a friend, then asks the service to create a friend
 * relationship and waits for the reply on mCreateRelationshipCallback. On success the reply is
 * posted to mHandler, copied into the result intent, and the activity finishes. Each other reply
 * shows an error dialog through mDialogHandler instead.
 */
package com.ixnetor.wordfeud.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

/**
 * Adds the tapped user as a friend and returns the new relationship to the caller in the extras
 * "related_user_id", "related_username", "avatar_updated" and "type".
 */
public class AddFriendPlayerSearchActivity extends PlayerSearchActivity {

	@Override
	protected void onUserTapped(final User user) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button adds the friend; Cancel does nothing.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					addFriend(user);
				}
			}
		};
		// The neutral button is null, so the dialog offers only OK and Cancel.
		mDialogHandler.show(getString(R.string.friend_options),
				"Add " + user.getUsername() + "?", getString(R.string.ok), getString(R.string.cancel), null, false, onClickListener);
	}

	private void addFriend(User user) {
		mDialogHandler.showProgressDialog(false);
		// The progress dialog shown just above is dismissed in onCreated.
		getWordFeudService().createRelationship(user.getId(), Relationship.RELATION_FRIEND, mCreateRelationshipCallback);
	}

	private WordFeudService.CreateRelationshipCallback mCreateRelationshipCallback = new WordFeudService.CreateRelationshipCallback() {

		public void onCreated(final Relationship relationship) {
			mHandler.post(new Runnable() {
				public void run() {
					Intent data = new Intent();
					data.putExtra("related_user_id", relationship.getRelatedUserId());
					data.putExtra("related_username", relationship.getRelatedUsername());
					data.putExtra("avatar_updated", relationship.getAvatarUpdated());
					data.putExtra("type", relationship.getType());
					// The result is set before the running check, so the caller gets the extras
					// even when the activity is paused.
					setResult(RESULT_OK, data);
					// When the activity is not in the foreground, the toast and dismissal are
					// skipped, but it still finishes.
					if (isRunning()) {
						mDialogHandler.dismissProgressDialog();
						Toast.makeText(AddFriendPlayerSearchActivity.this, R.string.friend_added, Toast.LENGTH_LONG).show();
					}
					finish();
				}
			});
		}

		// These error replies never call setResult, so they return no relationship to the caller.
		public void onAlreadyExists() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.friend_already_exists, true);
		}

		public void onBlacklisted() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.you_are_blacklisted_by_user, true);
		}

		public void onTooManyRelationships() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.too_many_relationships, true);
		}

		public void onUserNotFound() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.user_not_found, true);
		}

		public void onConnectionException(WebFeudClient.ConnectionException e) {
			mDialogHandler.showConnectionException(e, true);
		}

		public void onProtocolException(WordFeudService.ProtocolException e) {
			mDialogHandler.showProtocolError(e, true);
		}

		public void onException(Exception e) {
			mDialogHandler.showException(e, true);
		}
	};
}
