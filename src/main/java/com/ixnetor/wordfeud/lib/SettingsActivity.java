/*
 * Shows and edits the user's account and notification settings as a single list whose rows are all
 * added as ListView header views, each tagged with an ITEM_ constant. Row clicks either open an
 * edit dialog, start a picker activity, or toggle a checkbox. Username, email, password and avatar
 * changes go to the service asynchronously, and its callbacks report back through
 * showDialogOnUiThread or UI-thread runnables. Error text travels from the callbacks to
 * onCreateDialog through the shared mErrorMessage field. Notification checkbox changes are only
 * fully applied in onPause, which also registers or unregisters push messaging when the
 * notification switch was toggled.
 */
package com.ixnetor.wordfeud.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ITEM_ constants double as the data object passed to addHeaderView and as the keys the click
 * listener switches on, so each selectable row must be added with one of them.
 */
public class SettingsActivity extends FullColorActivity {
    private static final int ITEM_USERNAME = 0;
    private static final int ITEM_EMAIL = 1;
    private static final int ITEM_PASSWORD = 2;
    private static final int ITEM_AVATAR = 3;
    private static final int ITEM_ENABLE_NOTIFICATIONS = 4;
    private static final int ITEM_ENABLE_VIBRATION = 5;
    private static final int ITEM_ENABLE_LIGHT = 6;
    private static final int ITEM_RINGTONE = 7;
    private static final int ITEM_DONATE = 8;

	/**
	 * Edge length in pixels used in three places: the crop size requested from the photo picker,
	 * the target of decodeUri's downsampling, and the square that picked images larger than this
	 * are scaled to before upload.
	 */
	private static final int AVATAR_SIZE = 128;

    /**
     * Dialog ids handed to showDialog and resolved in onCreateDialog; they must stay distinct from
     * each other.
     */
    private static final int DIALOG_AVATAR_FILE_SIZE_ERROR = 0;
    private static final int DIALOG_AVATAR_IMAGE_SIZE_ERROR = 1;
    private static final int DIALOG_INVALID_AVATAR_IMAGE = 2;
    private static final int DIALOG_CONNECTION_ERROR = 3;
    private static final int DIALOG_PROTOCOL_ERROR = 4;
    private static final int DIALOG_UNABLE_TO_OPEN_IMAGE = 5;
    private static final int DIALOG_USERNAME_TAKEN = 6;
    private static final int DIALOG_INVALID_USERNAME = 7;
    private static final int DIALOG_EMAIL_TAKEN = 8;
    private static final int DIALOG_INVALID_EMAIL = 9;
    private static final int DIALOG_PASSWORD_MISMATCH = 10;
    private static final int DIALOG_INVALID_PASSWORD = 11;
    private static final int DIALOG_CHANGE_USERNAME = 12;
    private static final int DIALOG_CHANGE_EMAIL = 13;
    private static final int DIALOG_CHANGE_PASSWORD = 14;

    /**
     * Request codes that onActivityResult uses to tell the photo picker's result from the ringtone
     * picker's.
     */
    private static final int REQUEST_PICK_PHOTO = 1000;
    private static final int REQUEST_PICK_RINGTONE = 1001;

    private static final int MINIMUM_PASSWORD_LENGTH = 6;

    private WordFeudService mService;
	private WordFeudSettings mSettings;
    private ProgressDialog mProgressDialog;
    private ImageView mAvatarView;
    private ListView mListView;
    private LayoutInflater mInflater;
    /**
     * Holds the picked, already size-limited image between the upload request and its success
     * callback, which scales it again for display.
     */
    private Bitmap mNewAvatar;
    private View mEnableNotificationsItem;
    private View mEnableVibrationItem;
    private View mEnableLightItem;
    private View mRingtoneItem;
    private View mUsernameItem;
    private View mEmailItem;
    private View mDonateItem;
    /**
     * The trimmed values sent to the service, kept so the success callbacks can show them in their
     * rows without asking the service.
     */
    private String mPendingEmail;
    private String mPendingUsername;
    /**
     * Written by the callbacks and the password check just before an error dialog is shown, and
     * read by onCreateDialog when that dialog is built.
     */
    private String mErrorMessage;
    /**
     * Set by each toggle of the notifications checkbox and cleared in onPause, so push
     * registration only changes when the user actually flipped the switch.
     */
    private boolean mHasNotificationSettingChanged;

    /**
     * Handles taps on list rows and dispatches on the row's Integer tag.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition returns the data object given to addHeaderView, which for
            // selectable rows is the Integer ITEM_ id; rows added as not selectable carry null and
            // are not clickable.
            int item = (Integer) parent.getItemAtPosition(position);
            switch (item) {
                case ITEM_USERNAME:
                    showDialog(DIALOG_CHANGE_USERNAME);
                    break;
                case ITEM_EMAIL:
                    showDialog(DIALOG_CHANGE_EMAIL);
                    break;
                case ITEM_PASSWORD:
                    showDialog(DIALOG_CHANGE_PASSWORD);
                    break;
                case ITEM_AVATAR:
                    pickPhoto();
                    break;
                case ITEM_ENABLE_NOTIFICATIONS:
                    handleEnableNotifications();
                    break;
                case ITEM_ENABLE_VIBRATION:
                    // setItemEnabled only disables the row's views, so these checks make taps on
                    // the vibration, light and ringtone rows do nothing while notifications are
                    // off.
                    if (mEnableVibrationItem.isEnabled()) {
                        handleEnableVibration();
                    }
                    break;
                case ITEM_ENABLE_LIGHT:
                    if (mEnableLightItem.isEnabled()) {
                        handleEnableLight();
                    }
                    break;
                case ITEM_RINGTONE:
                    if (mRingtoneItem.isEnabled()) {
                        pickRingTone();
                    }
                    break;
                case ITEM_DONATE:
                    WordFeudApplication.launchFullVersionUrl(SettingsActivity.this);
                    break;
            }
        }
    };

    /**
     * The service may call these methods off the UI thread, so each one either posts its UI work
     * or goes through showDialogOnUiThread, which also dismisses the progress spinner.
     */
    private WordFeudService.SetUsernameCallback mSetUsernameCallback = new WordFeudService.SetUsernameCallback() {
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    
                    // Only the row's text is updated here, using the value captured when OK was
                    // pressed in the username dialog.
                    TextView view = (TextView) mUsernameItem.findViewById(R.id.SmallTextView);
                    view.setText(mPendingUsername);
                }
            });
        }
        
        public void onConnectionException(WebFeudClient.ConnectionException e) {
            mErrorMessage = e.toString();
            showDialogOnUiThread(DIALOG_CONNECTION_ERROR);
        }
        
        public void onUsernameTaken() {
            showDialogOnUiThread(DIALOG_USERNAME_TAKEN);
        }
        
        public void onInvalidUsername(String message) {
            mErrorMessage = message;
            showDialogOnUiThread(DIALOG_INVALID_USERNAME);
        }
        
        public void onProtocolException(WordFeudService.ProtocolException e) {
            mErrorMessage = e.getMessage();
            showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
        }
		
		// Unexpected failures reuse the server-error dialog, showing the exception's toString as
		// its message.
		@Override
		public void onException(Exception e) {
			mErrorMessage = e.toString();
			showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
		}
    };

    /**
     * Mirrors the username callback for email: success shows mPendingEmail in the email row,
     * failures pick the matching error dialog.
     */
    private WordFeudService.SetEmailCallback mSetEmailCallback = new WordFeudService.SetEmailCallback() {
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    
                    TextView view = (TextView) mEmailItem.findViewById(R.id.SmallTextView);
                    view.setText(mPendingEmail);
                }
            });
        }
        
        public void onConnectionException(WebFeudClient.ConnectionException e) {
            mErrorMessage = e.toString();
            showDialogOnUiThread(DIALOG_CONNECTION_ERROR);
        }
        
        public void onEmailTaken() {
            showDialogOnUiThread(DIALOG_EMAIL_TAKEN);
        }
        
        public void onInvalidEmail(String message) {
            mErrorMessage = message;
            showDialogOnUiThread(DIALOG_INVALID_EMAIL);
        }
        
        public void onProtocolException(WordFeudService.ProtocolException e) {
            mErrorMessage = e.getMessage();
            showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
        }
		
		@Override
		public void onException(Exception e) {
			mErrorMessage = e.toString();
			showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
		}
    };

    /**
     * A password change has no visible value to update, so success only closes the spinner.
     */
    private WordFeudService.SetPasswordCallback mSetPasswordCallback = new WordFeudService.SetPasswordCallback() {
        public void onSuccess() {
            dismissProgressDialogOnUiThread();
        }
        
        public void onConnectionException(WebFeudClient.ConnectionException e) {
            mErrorMessage = e.toString();
            showDialogOnUiThread(DIALOG_CONNECTION_ERROR);
        }
        
        public void onInvalidPassword(String message) {
            mErrorMessage = message;
            showDialogOnUiThread(DIALOG_INVALID_PASSWORD);
        }
        
        public void onProtocolException(WordFeudService.ProtocolException e) {
            mErrorMessage = e.getMessage();
            showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
        }
		
		@Override
		public void onException(Exception e) {
			mErrorMessage = e.toString();
			showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
		}
    };

    /**
     * Success handler redraws the avatar from the locally held mNewAvatar rather than downloading
     * it again; mNewAvatar must therefore still be set when this runs.
     */
    private WordFeudService.UploadAvatarCallback mUploadAvatarCallback = new WordFeudService.UploadAvatarCallback() {
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    // The shown avatar is resized to the service's display size and rounded,
                    // matching what the download path in onCreate delivers.
                    int avatarSize = getWordFeudService().getAvatarSize();
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(mNewAvatar, avatarSize, avatarSize, true);
                    Bitmap rounded = Utils.getRoundedCornerBitmap(scaledBitmap);
                    setAvatarView(rounded);
                }
            });
        }
        
        public void onAvatarFileSizeError() {
            showDialogOnUiThread(DIALOG_AVATAR_FILE_SIZE_ERROR);
        }
        
        public void onAvatarImageSizeError() {
            showDialogOnUiThread(DIALOG_AVATAR_IMAGE_SIZE_ERROR);
        }
        
        public void onInvalidAvatarImage() {
            showDialogOnUiThread(DIALOG_INVALID_AVATAR_IMAGE);
        }
        
        public void onConnectionException(WebFeudClient.ConnectionException e) {
            mErrorMessage = e.toString();
            showDialogOnUiThread(DIALOG_CONNECTION_ERROR);
        }
        
        public void onProtocolException(WordFeudService.ProtocolException e) {
            mErrorMessage = e.getMessage();
            showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
        }
		
		@Override
		public void onException(Exception e) {
			mErrorMessage = e.toString();
			showDialogOnUiThread(DIALOG_PROTOCOL_ERROR);
		}
    };

    /**
     * Builds the list before requesting the avatar, because setAvatarView writes into mAvatarView,
     * which is only assigned when populateListView adds the avatar row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings);
        
        mSettings = getWordFeudSettings();
		mService = getWordFeudService();
        
        mListView = (ListView) findViewById(R.id.SettingsListView);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mInflater = getLayoutInflater();

		populateListView();
		
		// The download result may arrive on another thread, so the bitmap is posted to the UI
		// thread before it is set.
		WordFeudService.AvatarDownloadedCallback callback = new WordFeudService.AvatarDownloadedCallback() {
			public void onDownloaded(long userId, final Bitmap avatar) {
				runOnUiThread(new Runnable() {
					public void run() {
						setAvatarView(avatar);
					}
				});
			}
		};
		long userId = mSettings.getUserId();
		mService.getAvatar(userId, callback);
    }

    /**
     * Closes any spinner still open when the activity is destroyed, for example after an in-flight
     * request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }
    
    /**
     * The notifications switch is saved here rather than on each tap, so toggling it several times
     * only has one effect when the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        CheckBox checkBox = (CheckBox) mEnableNotificationsItem.findViewById(R.id.CheckBox);
        boolean enabled = checkBox.isChecked();

        mSettings.setBackgroundNotificationsEnabled(enabled);

        // With push messaging available, registration is only touched when the switch changed this
        // session. In every other case where notifications are off, cancelScheduling runs,
        // including when push is available but the switch was not toggled.
        if (WordFeudApplication.supportsC2DM() && mHasNotificationSettingChanged) {
        	Context context = getApplicationContext();
        	if (enabled) {
        		C2DMessaging.register(context, "c2dm@sender.example");
        	} else {
        		C2DMessaging.unregister(context);
        	}
        } else if (!enabled) {
			NotificationService.cancelScheduling(this);
		}
        mHasNotificationSettingChanged = false;
    }
    
    /**
     * Cancelled pickers return a result code other than RESULT_OK and are ignored, leaving
     * settings unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    // A null bitmap means neither the picker's "data" extra nor its URI produced
                    // an image.
                    Bitmap newAvatar = getIntentBitmap(data);
                    if (newAvatar == null) {
                        showDialog(DIALOG_UNABLE_TO_OPEN_IMAGE);
                    } else {
                        mNewAvatar = newAvatar;
                        // Images larger than AVATAR_SIZE on either side are stretched to an exact
                        // square. For example, a 250x200 image becomes 128x128, losing its aspect
                        // ratio, while a 100x100 image is uploaded as is.
                        if (mNewAvatar.getWidth() > AVATAR_SIZE || mNewAvatar.getHeight() > AVATAR_SIZE) {
                            mNewAvatar = Bitmap.createScaledBitmap(mNewAvatar, AVATAR_SIZE, AVATAR_SIZE, true);
                        }
                        initiateAvatarUpload();
                    }
                    break;
                case REQUEST_PICK_RINGTONE:
                    // The picked URI is stored unchanged, including the null the ringtone picker
                    // returns when silent is chosen.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    mSettings.setRingtoneUri(uri);
                    break;
            }
        }
    }
    
    /**
     * Prefers the bitmap returned directly in the "data" extra, which the crop extras of
     * getPhotoPickIntent ask for. Pickers that only return a content URI fall back to decodeUri.
     */
    private Bitmap getIntentBitmap(Intent data) {
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            Uri uri = data.getData();
            bitmap = decodeUri(uri);
        }
        return bitmap;
    }
    
    private InputStream getUriInputStream(Uri uri) throws FileNotFoundException {
        return getContentResolver().openInputStream(uri);
    }
    
    /** Decodes a downsampled bitmap from the given uri. */
    private Bitmap decodeUri(Uri uri) { 
        // Returns null if the stream cannot be opened or read, because the IOException catch below
        // leaves bitmap unset; FileNotFoundException is caught there too.
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated, so the stream has to be opened a second time for the real decode.
            o.inJustDecodeBounds = true;
            InputStream in = getUriInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Find the scale value.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Halves both dimensions while both halves stay at least AVATAR_SIZE. For a 1000x800
            // image: 500x400 gives scale 2, 250x200 gives scale 4, then 125 is below 128 and the
            // loop stops, so the image is decoded at about 250x200.
            int scale = 1;
            while(true) {
                if (width_tmp / 2 < AVATAR_SIZE || height_tmp / 2 < AVATAR_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory samples by this factor; the power of two chosen above keeps the
            // decoded image no smaller than AVATAR_SIZE on its shorter side where the source
            // allows.
            o2.inSampleSize = scale;
            in = getUriInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Dialogs that show mErrorMessage take its value at build time, which is why
     * showDialogOnUiThread removes the cached dialog before showing it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROTOCOL_ERROR:
                dialog = createErrorDialog(getString(R.string.server_error), mErrorMessage);
                break;
            case DIALOG_AVATAR_FILE_SIZE_ERROR:
                dialog = createErrorDialog(R.string.upload_error, R.string.avatar_file_size_error);
                break;
            case DIALOG_AVATAR_IMAGE_SIZE_ERROR:
                dialog = createErrorDialog(R.string.upload_error, R.string.avatar_image_size_error);
                break;
            case DIALOG_INVALID_AVATAR_IMAGE:
                dialog = createErrorDialog(R.string.upload_error, R.string.invalid_avatar_image);
                break;
            case DIALOG_UNABLE_TO_OPEN_IMAGE:
                dialog = createErrorDialog(R.string.image_error, R.string.could_not_open_image);
                break;
            case DIALOG_CONNECTION_ERROR:
                dialog = createErrorDialog(getString(R.string.connection_error), mErrorMessage);
                break;
            case DIALOG_INVALID_EMAIL:
                dialog = createErrorDialog(getString(R.string.invalid_email), mErrorMessage);
                break;
            case DIALOG_INVALID_PASSWORD:
                dialog = createErrorDialog(getString(R.string.invalid_password), mErrorMessage);
                break;
            case DIALOG_INVALID_USERNAME:
                dialog = createErrorDialog(getString(R.string.invalid_username), mErrorMessage);
                break;
            case DIALOG_USERNAME_TAKEN:
                dialog = createErrorDialog(R.string.username_taken, R.string.username_taken_message);
                break;
            case DIALOG_EMAIL_TAKEN:
                dialog = createErrorDialog(R.string.email_taken, R.string.email_taken_message);
                break;
            case DIALOG_PASSWORD_MISMATCH:
                dialog = createErrorDialog(R.string.password_mismatch, R.string.password_mismatch_message);
                break;
            case DIALOG_CHANGE_USERNAME:
                dialog = createChangeUsernameDialog();
                break;
            case DIALOG_CHANGE_EMAIL:
                dialog = createChangeEmailDialog();
                break;
            case DIALOG_CHANGE_PASSWORD:
                dialog = createChangePasswordDialog();
                break;
        }
        return dialog;
    }
    
    /**
     * The crop extras ask the picker for a square, AVATAR_SIZE-pixel image returned inline.
     * Pickers that ignore them return only a URI, which getIntentBitmap handles.
     */
    private static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("return-data", true);

        return intent;
    }
    
    /**
     * Opens the system notification-sound picker preselected on the stored ringtone, with the
     * system default notification sound offered as the default entry.
     */
    private Intent getRingTonePickIntent() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mSettings.getRingtoneUri());

        return intent;
    }

    /** Upload the scaled avatar image. */
    private void initiateAvatarUpload() {
        // The spinner is shown before the request starts so any callback, which dismisses it,
        // finds it already open.
        showProgressDialog();
        mService.uploadAvatar(mNewAvatar, mUploadAvatarCallback);
    }
    
    private void showProgressDialog() {
        // Indeterminate and cancelable; cancelling only hides the spinner, and the service request
        // keeps running.
        mProgressDialog = ProgressDialog.show(this, "", getText(R.string.please_wait), true, true);
    }
    
    /**
     * Safe to call repeatedly and when no spinner exists, which the callbacks, the dialog paths
     * and onDestroy rely on.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    private void dismissProgressDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
            }
        });
    }
    
    /**
     * Resolves both string resources and delegates to the String version.
     */
    private Dialog createErrorDialog(int title, int message) {
        return createErrorDialog(getString(title), getString(message));
    }
    
    /**
     * Builds a simple title, message and OK dialog; OK only dismisses it.
     */
    private Dialog createErrorDialog(String title, String message) {
        return new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();
    }
    
    /**
     * The progress dialog is closed first, so an error dialog never sits behind a spinner. The
     * dialog is removed before it shows, so one that reads mErrorMessage is built with the current
     * message. All steps are posted because views may only be touched on the UI thread.
     */
    private void showDialogOnUiThread(final int id) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                removeDialog(id);
                showDialog(id);
            }
        });
    }
    
    /**
     * Section headings are added as not selectable with no data, so taps on them never reach the
     * click listener.
     */
    private void addHeaderItem(int header) {
        TextView headerView = (TextView) mInflater.inflate(R.layout.list_item_header, null);
        headerView.setText(header);

        mListView.addHeaderView(headerView, null, false);
    }
    
    private View addSettingsItem(int header, int text, int id) {
        return addSettingsItem(getString(header), getString(text), id);
    }
    
    private View addSettingsItem(int header, String text, int id) {
        return addSettingsItem(getString(header), text, id);
    }
    
    /**
     * A null text selects the single-line layout, which may have no SmallTextView, so the null
     * check avoids setting text on a missing view.
     */
    private View addSettingsItem(String header, String text, int id) {
        int layout = text != null ? R.layout.setting_item : R.layout.setting_item_single_line;
        View view = mInflater.inflate(layout, null);

        TextView headerView = (TextView) view.findViewById(R.id.LargeTextView);
        headerView.setText(header);

        TextView messageView = (TextView) view.findViewById(R.id.SmallTextView);
        if (messageView != null) {
            messageView.setText(text);
        }
        
        // The ITEM_ id becomes the row's data object that the click listener unboxes.
        mListView.addHeaderView(view, id, true);

        return view;
    }
    
    
    private View addCheckBoxSettingsItem(int header, int text, boolean checked, int id) {
        return addCheckBoxSettingsItem(getString(header), getString(text), checked, id);
    }

    private View addCheckBoxSettingsItem(int header, String text, boolean checked, int id) {
        return addCheckBoxSettingsItem(getString(header), text, checked, id);
    }
    
    /**
     * Unlike addSettingsItem, this assumes the checkbox layout always has a SmallTextView and a
     * CheckBox.
     */
    private View addCheckBoxSettingsItem(String header, String text, boolean checked, int id) {
        View view = mInflater.inflate(R.layout.checkbox_setting_item, null);

        TextView headerView = (TextView) view.findViewById(R.id.LargeTextView);
        headerView.setText(header);

        TextView messageView = (TextView) view.findViewById(R.id.SmallTextView);
        messageView.setText(text);
        
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox);
        checkBox.setChecked(checked);

        mListView.addHeaderView(view, id, true);

        return view;
    }

    
    /**
     * Stores the image view in mAvatarView for setAvatarView, and tags the row with ITEM_AVATAR so
     * a tap opens the photo picker.
     */
    private View addAvatarItem() {
        View view = mInflater.inflate(R.layout.avatar_setting_item, null);
        
        mAvatarView = (ImageView) view.findViewById(R.id.AvatarImageView);
        
        mListView.addHeaderView(view, ITEM_AVATAR, true);
        
        return view;
    }
    
    /**
     * Adds a fixed, non-clickable row inflated from the given layout.
     */
    private View addCustomItem(int res) {
        View view = mInflater.inflate(res, null);
        mListView.addHeaderView(view, null, false);
        return view;
    }
    
    private View addVersionItem() {
        View view = mInflater.inflate(R.layout.version_item, null);
        
        TextView versionTextView = (TextView) view.findViewById(R.id.VersionTextView);
        versionTextView.setText("v" + WordFeudConfig.VERSION_NAME);

        mListView.addHeaderView(view, null, false);
        return view;
    }
    
    /**
     * Greys out the row and its texts. The CheckBox is absent in plain setting rows such as the
     * ringtone row, hence the null check. SmallTextView is assumed present, so this only suits
     * rows built with text.
     */
    private void setItemEnabled(View view, boolean enabled) {
        TextView largeText = (TextView) view.findViewById(R.id.LargeTextView);
        TextView smallText = (TextView) view.findViewById(R.id.SmallTextView);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox);
        
        view.setEnabled(enabled);
        largeText.setEnabled(enabled);
        smallText.setEnabled(enabled);
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
    }
    
    /**
     * Rows appear in the order they are added here. Every row is added as a header before
     * setAdapter is called, which older Android versions require of header views.
     */
    private void populateListView() {
        addCustomItem(R.layout.settings_header_view);

        addHeaderItem(R.string.account);

        mUsernameItem = addSettingsItem(R.string.change_username, mSettings.getUsername(), ITEM_USERNAME);
        mEmailItem = addSettingsItem(R.string.change_email, mSettings.getEmail(), ITEM_EMAIL);
        // The password row shows a fixed mask, never the real password.
        addSettingsItem(R.string.set_password, "********", ITEM_PASSWORD);
        addAvatarItem();
        
        addHeaderItem(R.string.notifications);
        
        boolean areNotificationsEnabled = mSettings.isBackgroundNotificationsEnabled();
        
        mEnableNotificationsItem = addCheckBoxSettingsItem(R.string.enable_notifications,
                                                           R.string.enable_notifications_message,
                                                           areNotificationsEnabled,
                                                           ITEM_ENABLE_NOTIFICATIONS);
        mEnableVibrationItem = addCheckBoxSettingsItem(R.string.vibrate,
                                                       R.string.vibrate_message,
                                                       mSettings.isVibrationEnabled(),
                                                       ITEM_ENABLE_VIBRATION);
        mEnableLightItem = addCheckBoxSettingsItem(R.string.notification_light,
                                                   R.string.notification_light_message,
                                                   mSettings.isLightEnabled(),
                                                   ITEM_ENABLE_LIGHT);
        mRingtoneItem = addSettingsItem(R.string.notification_ringtone,
                                        R.string.notification_ringtone_message,
                                        ITEM_RINGTONE);

        // Must run after all three dependent rows exist, because setNotificationItemsEnabled reads
        // their fields.
        setNotificationItemsEnabled(areNotificationsEnabled);
        
        // The donation row is only added for the non-full version, so mDonateItem stays null
        // otherwise.
        if (!getWordFeudApplication().isFullVersion()) {
            addHeaderItem(R.string.miscellaneous);
            mDonateItem = addSettingsItem(R.string.donate_and_remove_ads, null, ITEM_DONATE);
        }
        
        addVersionItem();
        
        mListView.setAdapter(null);
    }
    
    /**
     * Requires addAvatarItem to have run, otherwise mAvatarView is null.
     */
    private void setAvatarView(Bitmap avatar) {
        mAvatarView.setImageBitmap(avatar);
    }
    
    /**
     * The edit field is prefilled from the stored settings each time the dialog is built.
     */
    private Dialog createChangeUsernameDialog() {
        final View usernameView = mInflater.inflate(R.layout.username_dialog_entry, null);
        EditText edit = (EditText) usernameView.findViewById(R.id.UsernameEdit);
        edit.setText(mSettings.getUsername());
        
        return new AlertDialog.Builder(this)
            .setMessage(R.string.please_enter_username)
            .setView(usernameView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText edit = (EditText) usernameView.findViewById(R.id.UsernameEdit);
                    // The entry is trimmed before sending and stored, so the success callback
                    // shows exactly what was sent.
                    mPendingUsername = edit.getText().toString().trim();
                    mService.setUsername(mPendingUsername, mSetUsernameCallback);
                    showProgressDialog();
                    // Removing the dialog forces a rebuild next time, so the field is prefilled
                    // again instead of showing the last typed text.
                    removeDialog(DIALOG_CHANGE_USERNAME);
                }
            })
            .create();
    }
    
    /**
     * Same flow as the username dialog, using the email field and mSetEmailCallback.
     */
    private Dialog createChangeEmailDialog() {
        final View emailView = mInflater.inflate(R.layout.email_dialog_entry, null);
        EditText edit = (EditText) emailView.findViewById(R.id.EmailEdit);
        edit.setText(mSettings.getEmail());
        
        return new AlertDialog.Builder(this)
            .setMessage(R.string.please_enter_email)
            .setView(emailView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText edit = (EditText) emailView.findViewById(R.id.EmailEdit);
                    mPendingEmail = edit.getText().toString().trim();
                    mService.setEmail(mPendingEmail, mSetEmailCallback);
                    showProgressDialog();
                    removeDialog(DIALOG_CHANGE_EMAIL);
                }
            })
            .create();
    }
    
    /**
     * Validates locally before contacting the service; unlike username and email, the password is
     * not trimmed.
     */
    private Dialog createChangePasswordDialog() {
        final View passwordView = mInflater.inflate(R.layout.set_password_dialog_entry, null);
        
        return new AlertDialog.Builder(this)
            .setMessage(R.string.please_choose_password)
            .setView(passwordView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText passwordEdit = (EditText) passwordView.findViewById(R.id.PasswordEdit);
                    EditText repeatPasswordEdit = (EditText) passwordView.findViewById(R.id.RepeatPasswordEdit);
                    String password = passwordEdit.getText().toString();
                    String repeatedPassword = repeatPasswordEdit.getText().toString();
                    // A 5-character password fails here and gets a message formatted with the
                    // minimum of 6; a 6-character one passes on to the match check.
                    if (password.length() < MINIMUM_PASSWORD_LENGTH) {
                        mErrorMessage = String.format(getString(R.string.minimum_password_length), MINIMUM_PASSWORD_LENGTH);
                        showDialog(DIALOG_INVALID_PASSWORD);
                    } else if (password.equals(repeatedPassword)) {
                        mService.setPassword(password, mSetPasswordCallback);
                        showProgressDialog();
                    } else {
                        showDialog(DIALOG_PASSWORD_MISMATCH);
                    }
                    // Removed on every outcome so the next opening starts with empty fields.
                    removeDialog(DIALOG_CHANGE_PASSWORD);
                }
            })
            .create();
    }
    
    private void pickPhoto() {
        Intent i = getPhotoPickIntent();
        startActivityForResult(i, REQUEST_PICK_PHOTO);
    }
    
    private void pickRingTone() {
        Intent i = getRingTonePickIntent();
        startActivityForResult(i, REQUEST_PICK_RINGTONE);
    }
    
    /**
     * Enables or disables the rows that only matter while notifications are on.
     */
    void setNotificationItemsEnabled(boolean enabled) {
        setItemEnabled(mEnableVibrationItem, enabled);
        setItemEnabled(mEnableLightItem, enabled);
        setItemEnabled(mRingtoneItem, enabled);
    }
    
    /**
     * Toggles the checkbox itself, since the click lands on the row, and only flags the change.
     * Saving and push registration wait for onPause.
     */
    private void handleEnableNotifications() {
        CheckBox checkBox = (CheckBox) mEnableNotificationsItem.findViewById(R.id.CheckBox);
        checkBox.toggle();
        boolean enabled = checkBox.isChecked();
        setNotificationItemsEnabled(enabled);
        mHasNotificationSettingChanged = true;
    }
    
    /**
     * The light and vibration toggles are saved at once, unlike the main notifications switch.
     */
    private void handleEnableLight() {
        CheckBox checkBox = (CheckBox) mEnableLightItem.findViewById(R.id.CheckBox);
        checkBox.toggle();
        boolean enabled = checkBox.isChecked();
        mSettings.setLightEnabled(enabled);
    }
    
    private void handleEnableVibration() {
        CheckBox checkBox = (CheckBox) mEnableVibrationItem.findViewById(R.id.CheckBox);
        checkBox.toggle();
        boolean enabled = checkBox.isChecked();
        mSettings.setVibrationEnabled(enabled);
    }
}
