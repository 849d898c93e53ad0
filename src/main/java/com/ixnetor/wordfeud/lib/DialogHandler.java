/*
 * Manages an Activity's managed dialogs under ids taken from a counter starting at 1000000. Each
 * title, message and button combination becomes a StandardDialogEntry that later calls reuse with
 * a new click listener, and a single LoginFailedDialogEntry is created the first time a login
 * failure is shown. The activity must forward its onCreateDialog here; that method finds the entry
 * by id, builds the dialog, and attaches a DialogListener that clears the entry's visible flag on
 * cancel or dismiss. maybeShow checks that flag so an entry already on screen is not shown again,
 * and the OnUiThread variants post their work through mHandler.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;

import java.util.ArrayList;

public class DialogHandler {

	/**
	 * Starting this high keeps these ids apart from small dialog ids an activity defines itself,
	 * such as 0 and 1.
	 */
	private static final int START_ID = 1000000;
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	/**
	 * Every entry is listed here for lookup by id; mStandardEntries holds only the standard
	 * entries, searched for reuse.
	 */
	private ArrayList<DialogEntry> mEntries = new ArrayList<DialogEntry>();
	private ArrayList<StandardDialogEntry> mStandardEntries = new ArrayList<StandardDialogEntry>();
	private LoginFailedDialogEntry mLoginFailedEntry;
	private int mNextId = START_ID;

	/**
	 * The no-argument Handler is bound to the thread that constructs this object, so the
	 * OnUiThread methods post to that thread.
	 */
	public DialogHandler(Activity activity) {
		mActivity = activity;
		mHandler = new Handler();
	}

	public DialogHandler(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * Unlike show, this calls showDialog directly and does not set the entry's visible flag.
	 */
	public void showOk(String title, String message,
			boolean shouldDismissProgressDialog, Runnable okRunnable) {
		if (shouldDismissProgressDialog) {
			dismissProgressDialog();
		}

		DialogInterface.OnClickListener onClickListener = null;
		if (okRunnable != null) {
			onClickListener = new OnClickListenerAdapter(okRunnable);
		}

		// A null okRunnable leaves the listener null, which also clears any listener a reused
		// entry held before.
		DialogEntry entry = getOrCreateStandardEntry(title, message,
				mActivity.getString(R.string.ok), null, null, onClickListener);
		mActivity.showDialog(entry.getId());
	}

	public void showOk(String title, String message,
			boolean shouldDismissProgressDialog) {
		showOk(title, message, shouldDismissProgressDialog, null);
	}

	public void showOk(int titleId, int messageId,
			boolean shouldDismissProgressDialog, Runnable okRunnable) {
		String title = mActivity.getString(titleId);
		String message = mActivity.getString(messageId);

		showOk(title, message, shouldDismissProgressDialog, okRunnable);
	}

	public void showOk(int titleId, int messageId,
			boolean shouldDismissProgressDialog) {
		showOk(titleId, messageId, shouldDismissProgressDialog, null);
	}

	public void showOkOnUiThread(final String title, final String message,
			final boolean shouldDismissProgressDialog,
			final Runnable okRunnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showOk(title, message, shouldDismissProgressDialog, okRunnable);
			}
		});
	}

	public void showOkOnUiThread(final String title, final String message,
			final boolean shouldDismissProgressDialog) {
		showOkOnUiThread(title, message, shouldDismissProgressDialog, null);
	}

	public void showOkOnUiThread(final int titleId, final int messageId,
			final boolean shouldDismissProgressDialog,
			final Runnable okRunnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showOk(titleId, messageId, shouldDismissProgressDialog,
						okRunnable);
			}
		});
	}

	public void showOkOnUiThread(final int titleId, final int messageId,
			final boolean shouldDismissProgressDialog) {
		showOkOnUiThread(titleId, messageId, shouldDismissProgressDialog, null);
	}

	public void show(String title, String message, String positiveButtonText,
			String negativeButtonText, String neutralButtonText,
			boolean shouldDismissProgressDialog,
			DialogInterface.OnClickListener onClickListener) {
		if (shouldDismissProgressDialog) {
			dismissProgressDialog();
		}

		DialogEntry entry = getOrCreateStandardEntry(title, message,
				positiveButtonText, negativeButtonText, neutralButtonText,
				onClickListener);
		maybeShow(entry);
	}

	/**
	 * Shows the entry only when its flag says it is not already up, then marks it visible;
	 * DialogListener clears the flag again.
	 */
	private void maybeShow(DialogEntry entry) {
		if (!entry.isVisible()) {
			mActivity.showDialog(entry.getId());
			entry.setVisible(true);
		}
	}

	public void showOnUiThread(final String title, final String message,
			final String positiveButtonText, final String negativeButtonText,
			final String neutralButtonText,
			final boolean shouldDismissProgressDialog,
			final DialogInterface.OnClickListener onClickListener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				show(title, message, positiveButtonText, negativeButtonText,
						neutralButtonText, shouldDismissProgressDialog,
						onClickListener);
			}
		});
	}

	public void showProtocolError(String error,
			boolean shouldDismissProgressDialog) {
		String title = mActivity.getString(R.string.server_error);
		// The error text is passed as the format argument of the detailed message resource.
		String message = mActivity.getString(
				R.string.server_error_detailed_message, error);
		showOkOnUiThread(title, message, shouldDismissProgressDialog);
	}

	public void showProtocolError(WordFeudService.ProtocolException e,
			boolean shouldDismissProgressDialog) {
		showProtocolError(e.toString(), shouldDismissProgressDialog);
	}

	/**
	 * The message comes only from string resources; the exception's own text is not shown.
	 */
	public void showConnectionException(WebFeudClient.ConnectionException e,
			boolean shouldDismissProgressDialog) {
		showOkOnUiThread(R.string.connection_error,
				R.string.connection_error_message,
				shouldDismissProgressDialog);
	}

	public void showException(Exception e,
			boolean shouldDismissProgressDialog) {
		// A literal title and the exception's toString are used instead of resources.
		String title = "Exception encountered";
		String message = e.toString();

		showOkOnUiThread(title, message, shouldDismissProgressDialog);
	}

	public void showLoginFailed() {
		// Posted through mHandler so that creating the entry and showing it both happen on the
		// handler's thread; the entry is created once and reused afterwards.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoginFailedEntry == null) {
					mLoginFailedEntry = new LoginFailedDialogEntry(createId());
					mEntries.add(mLoginFailedEntry);
				}
				maybeShow(mLoginFailedEntry);
			}
		});
	}

	/**
	 * At most one progress dialog exists at a time; while one is up, further calls do nothing, so
	 * isCancelable applies only to the one that creates it.
	 */
	public void showProgressDialog(boolean isCancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mActivity, "",
					"Please wait...", true, isCancelable);
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so that the next showProgressDialog creates a new dialog.
			mProgressDialog = null;
		}
	}

	/**
	 * Builds the dialog for one of this handler's ids and returns null for any id it did not
	 * issue, so the activity can handle its own ids.
	 */
	public Dialog onCreateDialog(int id) {
		for (DialogEntry entry : mEntries) {
			if (entry.getId() == id) {
				DialogListener listener = new DialogListener(entry);

				Dialog dialog = entry.createDialog(mActivity);
				dialog.setOnCancelListener(listener);
				dialog.setOnDismissListener(listener);
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Entries are matched field by field through StringUtils.equalAndNotNull. A match is returned
	 * with the new listener swapped in, so its id and any dialog already built for it are reused;
	 * otherwise a new id is taken and the entry is added to both lists.
	 */
	private DialogEntry getOrCreateStandardEntry(String title, String message,
			String positiveButton, String negativeButton, String neutralButton,
			DialogInterface.OnClickListener onClickListener) {
		for (StandardDialogEntry entry : mStandardEntries) {
			if (StringUtils.equalAndNotNull(entry.getTitle(), title)
					&& StringUtils.equalAndNotNull(entry.getMessage(), message)
					&& StringUtils.equalAndNotNull(entry.getPositiveButton(),
							positiveButton)
					&& StringUtils.equalAndNotNull(entry.getNegativeButton(),
							negativeButton)
					&& StringUtils.equalAndNotNull(entry.getNeutralButton(),
							neutralButton)) {
				entry.setOnClickListener(onClickListener);
				return entry;
			}
		}

		StandardDialogEntry newEntry = new StandardDialogEntry(createId(),
				title, message, positiveButton, negativeButton, neutralButton,
				onClickListener);
		mEntries.add(newEntry);
		mStandardEntries.add(newEntry);
		return newEntry;
	}

	/**
	 * Post-increment returns the current value and moves the counter on: the first id is 1000000,
	 * the next 1000001, and ids are never reused.
	 */
	private int createId() {
		return mNextId++;
	}

	/**
	 * Pairs a dialog id with the visible flag that maybeShow sets and DialogListener clears.
	 */
	private static abstract class DialogEntry {

		protected int mId;
		protected boolean mIsVisible;

		protected DialogEntry(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}

		public boolean isVisible() {
			return mIsVisible;
		}

		public void setVisible(boolean visible) {
			mIsVisible = visible;
		}

		public abstract Dialog createDialog(Context context);

	}

	/**
	 * Turns a Runnable into a dialog click listener that runs it whatever button was pressed.
	 */
	private static class OnClickListenerAdapter implements
			DialogInterface.OnClickListener {

		private Runnable mRunnable;

		public OnClickListenerAdapter(Runnable runnable) {
			mRunnable = runnable;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mRunnable != null) {
				mRunnable.run();
			}
		}

	}

	/**
	 * One listener serves both cancel and dismiss, and either one marks the entry as hidden.
	 */
	private static class DialogListener implements
			DialogInterface.OnDismissListener,
			DialogInterface.OnCancelListener {

		private DialogEntry mEntry;

		public DialogListener(DialogEntry entry) {
			mEntry = entry;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mEntry.setVisible(false);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mEntry.setVisible(false);
		}

	}

	/**
	 * Describes a plain alert dialog; any button whose text is null is left off.
	 */
	static class StandardDialogEntry extends DialogEntry {

		private String mTitle;
		private String mMessage;
		private String mPositiveButton;
		private String mNegativeButton;
		private String mNeutralButton;
		DialogInterface.OnClickListener mOnClickListener;

		public StandardDialogEntry(int id, String title, String message,
				String positiveButton, String negativeButton,
				String neutralButton,
				DialogInterface.OnClickListener onClickListener) {
			super(id);
			mTitle = title;
			mMessage = message;
			mPositiveButton = positiveButton;
			mNegativeButton = negativeButton;
			mNeutralButton = neutralButton;
			mOnClickListener = onClickListener;
		}

		@Override
		public Dialog createDialog(Context context) {
			// The wrapper reads mOnClickListener at click time, so a listener swapped in by
			// setOnClickListener still takes effect on a dialog that was built earlier.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(dialog, which);
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(mTitle);
			builder.setMessage(mMessage);
			if (mPositiveButton != null) {
				builder.setPositiveButton(mPositiveButton, listener);
			}
			if (mNegativeButton != null) {
				builder.setNegativeButton(mNegativeButton, listener);
			}
			if (mNeutralButton != null) {
				builder.setNeutralButton(mNeutralButton, listener);
			}
			return builder.create();
		}

		public void setOnClickListener(
				DialogInterface.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getMessage() {
			return mMessage;
		}

		public String getPositiveButton() {
			return mPositiveButton;
		}

		public String getNegativeButton() {
			return mNegativeButton;
		}

		public String getNeutralButton() {
			return mNeutralButton;
		}

	}

	/**
	 * Asks for the password again: OK saves the typed password in the settings, the neutral button
	 * starts a password reset by email for the saved email, and Cancel does nothing beyond
	 * closing.
	 */
	static class LoginFailedDialogEntry extends DialogEntry {

		protected LoginFailedDialogEntry(int id) {
			super(id);
		}

		@Override
		public Dialog createDialog(Context context) {
			// A new EditText is inflated each time the dialog is built, and the click listener
			// below reads from that instance.
			final EditText passwordEdit = (EditText) LayoutInflater.from(
					context).inflate(R.layout.password_dialog_entry, null);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WordFeudSettings settings = WordFeudApplication
							.getInstance().getSettings();
					// BUTTON1 is the positive button and BUTTON3 the neutral one; the negative
					// button matches neither branch.
					if (which == Dialog.BUTTON1) { // OK
						String password = passwordEdit.getText().toString();
						settings.setPassword(password);
					} else if (which == Dialog.BUTTON3) { // Don't remember
						// my pw
						WordFeudService wordFeudService = WordFeudApplication
								.getInstance().getWordFeudService();
						wordFeudService.initPasswordResetByEmail(settings
								.getEmail());
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.login_failed);
			builder.setMessage(R.string.please_enter_your_password);
			builder.setPositiveButton(R.string.ok, listener);
			builder.setNegativeButton(R.string.cancel, listener);
			builder.setNeutralButton(R.string.dont_remember_password, listener);
			builder.setView(passwordEdit);
			return builder.create();
		}

	}

}
