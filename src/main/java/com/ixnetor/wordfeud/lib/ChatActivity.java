/*
 * Shows the chat for one game and sends new lines through the WordFeudService. onCreate reads the
 * game id from the launching intent and closes the screen when the id is missing, the service
 * returns no game, or the game reports isSummary(). onResume registers mChatListener, starts the
 * service and requests this game's chats, and onPause stops the service and removes the listener.
 * Each listener callback is re-posted through mHandler before it touches the adapter or shows a
 * dialog, and after every list change the adapter's count is saved as the game's read-chat count.
 */
package com.ixnetor.wordfeud.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatActivity extends FullColorActivity {

	/**
	 * Ids for the two managed error dialogs built in onCreateDialog; they only need to differ from
	 * each other within this activity.
	 */
	private static final int DIALOG_ERROR_MESSAGE_LENGTH = 0;
	private static final int DIALOG_ERROR_MESSAGE_COUNT = 1;
	/**
	 * Created during construction, so it posts to the thread that built the activity; the chat
	 * callbacks use it to reach that thread.
	 */
	private final Handler mHandler = new Handler();
	private long mGameId;
	private EditText mChatEditText;
	private ChatAdapter mAdapter;
	private Game mGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		Intent intent = getIntent();
		if (!intent.hasExtra(EXTRA_GAME_ID)) {
			finish();
			return;
		}
		// The -1 default cannot be returned here because hasExtra was checked just above.
		mGameId = intent.getLongExtra(EXTRA_GAME_ID, -1);

		// Kept in a field because the adapter also reads it to turn sender ids into usernames.
		mGame = getWordFeudService().getGame(mGameId);
		if (mGame == null || mGame.isSummary()) {
			finish();
			return;
		}

		ListView chatListView = (ListView) findViewById(R.id.ChatListView);
		Button chatButton = (Button) findViewById(R.id.SendButton);
		mChatEditText = (EditText) findViewById(R.id.ChatEditText);

		mAdapter = new ChatAdapter(this);
		chatListView.setAdapter(mAdapter);

		chatButton.setOnClickListener(mClickListener);
		mChatEditText.setOnEditorActionListener(mActionListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		WordFeudService wordFeudService = getWordFeudService();
		// The listener is set before start and requestChats, so it is in place when the requested
		// chats are reported back.
		wordFeudService.setChatListener(mChatListener);
		wordFeudService.start();
		wordFeudService.requestChats(mGameId);
	}

	@Override
	protected void onPause() {
		super.onPause();

		WordFeudService service = getWordFeudService();
		// Undoes onResume in reverse: stops the service, then unregisters the listener that
		// onResume set.
		service.stop();
		getWordFeudService().setChatListener(null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR_MESSAGE_LENGTH:
			dialog = createErrorDialog(R.string.could_not_send_message, R.string.message_too_long);
			break;
		case DIALOG_ERROR_MESSAGE_COUNT:
			dialog = createErrorDialog(R.string.could_not_send_message, R.string.too_many_messages);
			break;
		}

		return dialog;
	}

	private Dialog createErrorDialog(int title, int message) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Returns true for every action id and key event, so each editor action starts a send attempt
	 * and is reported as consumed.
	 */
	private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			maybeSendChatMessage();
			return true;
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			maybeSendChatMessage();
		}
	};

	private WordFeudService.ChatListener mChatListener = new WordFeudService.ChatListener() {
		@Override
		public void onChatMessagesReceived(final Game game) {
			// Updates for other games are dropped, because one service listener can report chats
			// for any game id.
			if (game.getId() == mGameId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Replaces the whole list, then stores its size as read; for example, 5
						// received messages record a read count of 5 for mGameId.
						mAdapter.setChatMessages(game.getChatMessages());
						getWordFeudApplication().getSettings().setReadChatCount(mGameId, mAdapter.getCount());
					}
				});
			}
		}

		@Override
		public void onChatMessageSent(final ChatMessage chatMessage) {
			// There is no game id check here: every sent message is appended to this screen's
			// list.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.addChatMessage(chatMessage);
					getWordFeudApplication().getSettings().setReadChatCount(mGameId, mAdapter.getCount());
				}
			});
		}

		@Override
		public void onErrorMessageCount() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_ERROR_MESSAGE_COUNT);
				}
			});
		}

		@Override
		public void onErrorMessageLength() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(DIALOG_ERROR_MESSAGE_LENGTH);
				}
			});
		}
	};

	/**
	 * The field is cleared and the keyboard hidden even when the text fails validMessage, so blank
	 * input is simply discarded. The sent line is not added here; it appears only when
	 * onChatMessageSent comes back.
	 */
	private void maybeSendChatMessage() {
		String message = mChatEditText.getText().toString();
		if (validMessage(message)) {
			sendMessage(message);
		}

		mChatEditText.setText("");
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, so the keyboard is hidden only when a manager exists.
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Protected so a subclass can change how a validated message is delivered.
	 */
	protected void sendMessage(String message) {
		getWordFeudService().sendChatMessage(mGameId, message);
	}

	/**
	 * Whitespace only is rejected: "   " trims to "", whose length 0 fails the check.
	 */
	protected boolean validMessage(String message) {
		return message.trim().length() > 0;
	}

	/**
	 * Backs the chat ListView with its own list of messages, which is either replaced whole or
	 * appended to, and draws each row with sender name, text, timestamp and avatar.
	 */
	private class ChatAdapter extends BaseAdapter {

		private List<ChatMessage> mChatMessages = new ArrayList<ChatMessage>();
		private Context mContext;

		public ChatAdapter(Context c) {
			mContext = c;
		}

		public ChatMessage getChatMessage(int index) {
			return mChatMessages.get(index);
		}

		@Override
		public int getCount() {
			return mChatMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mChatMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		/**
		 * Compares day, month and year against a fresh Calendar for now, so a message from the
		 * same day of a different month is not treated as today.
		 */
		private boolean isToday(Date date) {
			Calendar calendarDate = Calendar.getInstance();
			calendarDate.setTime(date);
			Calendar calendarToday = Calendar.getInstance();

			return calendarDate.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
					&& calendarDate.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH)
					&& calendarDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR);
		}

		/**
		 * A message sent today shows only the time in the device's time format; an older one shows
		 * the medium date, a space, then that time.
		 */
		private String getPrettyTimestamp(Date sentDate) {
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(ChatActivity.this);
			String timestamp;
			if (isToday(sentDate)) {
				timestamp = timeFormat.format(sentDate);
			} else {
				DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(ChatActivity.this);
				timestamp = dateFormat.format(sentDate) + " " + timeFormat.format(sentDate);
			}

			return timestamp;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a row only when the ListView has no recycled view to pass in.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.chat_entry, null);
			}

			final ChatMessage chatMessage = mChatMessages.get(position);
			TextView chatMessageTextView = (TextView) view.findViewById(R.id.ChatMessage);
			// The text is HTML-escaped before Html.fromHtml, so markup typed into a chat shows as
			// literal characters while the username stays bold.
			String chatMessageText = String.format("<b>%1$s:</b> %2$s", mGame.getPlayerById(chatMessage.getSenderId())
					.getUsername(), TextUtils.htmlEncode(chatMessage.getMessage()));
			chatMessageTextView.setText(Html.fromHtml(chatMessageText));

			TextView timestampTextView = (TextView) view.findViewById(R.id.ChatTimestamp);
			String timestamp = getPrettyTimestamp(chatMessage.getSentDate());
			timestampTextView.setText(timestamp);

			final ProgressBar avatarProgressBar = (ProgressBar) view.findViewById(R.id.AvatarProgressBar);
			final ImageView avatarImageView = (ImageView) view.findViewById(R.id.AvatarImageView);
			
			// ensure, as we reuse views, that we don't set a downloaded avatar to the wrong player
			avatarImageView.setTag(chatMessage.getSenderId());
			
			// A cached avatar is shown at once; otherwise the progress bar is shown and the
			// download callback fills the image later.
			Bitmap avatar = getWordFeudService().getAvatarIfCached(chatMessage.getSenderId());
			if (avatar != null) {
				avatarImageView.setImageBitmap(avatar);
				avatarImageView.setVisibility(View.VISIBLE);
				avatarProgressBar.setVisibility(View.INVISIBLE);
			} else {
				WordFeudService.AvatarDownloadedCallback cb = new WordFeudService.AvatarDownloadedCallback() {
					@Override
					public void onDownloaded(final long userId, final Bitmap avatar) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The tag holds the boxed sender id, and Long.equals matches it
								// against the boxed userId; if the row was reused for another
								// sender meanwhile, the bitmap is ignored.
								if (avatarImageView.getTag().equals(userId)) {
									avatarImageView.setImageBitmap(avatar);
									avatarImageView.setVisibility(View.VISIBLE);
									avatarProgressBar.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				};
				getWordFeudService().getAvatar(chatMessage.getSenderId(), cb);

				avatarImageView.setVisibility(View.INVISIBLE);
				avatarProgressBar.setVisibility(View.VISIBLE);
			}

			return view;
		}

		public void addChatMessage(ChatMessage chatMessage) {
			mChatMessages.add(chatMessage);
			notifyDataSetChanged();
		}

		/**
		 * Copies every element into the adapter's own list, so later changes to the source list do
		 * not change what the adapter shows.
		 */
		public void setChatMessages(List<ChatMessage> chatMessages) {
			mChatMessages.clear();
			for (ChatMessage chat : chatMessages) {
				mChatMessages.add(chat);
			}
			notifyDataSetChanged();
		}

	}

}
