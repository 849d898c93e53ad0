/*
 * Lets a user search players by name and hands the tapped result to a subclass through
 * onUserTapped. The search field and button sit in a list header. The button or the Enter key runs
 * performSearch, which hides the keyboard, shows a progress dialog and passes the query to
 * WordFeudService. The service answers through UserSearchCallback, whose success and no-match
 * paths post back via mHandler to refill UserAdapter and dismiss the dialog. Each row shows the
 * username and an avatar that comes from the cache, or is downloaded and applied later if the row
 * still shows that user.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class PlayerSearchActivity extends FullColorActivity implements AdapterView.OnItemClickListener {

    private Button mSearchButton;
    private EditText mSearchEdit;
    private ListView mListView;
    private UserAdapter mAdapter;

    /**
     * It is created with the activity on the main thread, so posting to it moves search results
     * and avatar updates back onto that thread.
     */
    protected Handler mHandler = new Handler();
    protected DialogHandler mDialogHandler = new DialogHandler(this, mHandler);
    private UserSearchCallback mUserSearchCallback = new UserSearchCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_search);

        mListView = (ListView) findViewById(R.id.PlayerSearchListView);

        View header = getLayoutInflater().inflate(R.layout.player_search_header_view, null);
        // Added before setAdapter, since older platform versions reject headers added after an
        // adapter is set.
        mListView.addHeaderView(header);

        mAdapter = new UserAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mSearchButton = (Button) header.findViewById(R.id.SearchButton);
        mSearchEdit = (EditText) header.findViewById(R.id.SearchEdit);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(mSearchEdit.getText().toString());
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key event starts a search, and an editor action that arrives
                // without a key event is ignored; returning false lets default handling go on.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) PlayerSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    performSearch(mSearchEdit.getText().toString());
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header view, so shift the position by one
        onUserTapped(mAdapter.getItem(position - 1));
    }

    /**
     * Subclasses decide what tapping a search result does.
     */
    protected abstract void onUserTapped(User user);

    @Override
    protected Dialog onCreateDialog(int id) {
        // DialogHandler gets the first chance to build the dialog, and a null result falls back to
        // the default.
        Dialog dialog = mDialogHandler.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    private void performSearch(String query) {
        // An empty query does nothing; the text is not trimmed, so a query of only spaces is still
        // sent.
        if (query.length() > 0) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            
            mDialogHandler.showProgressDialog(false);
            // Results arrive through mUserSearchCallback, which also dismisses the progress dialog
            // on success or no match.
            getWordFeudService().userSearch(query, mUserSearchCallback);
        }
    }

    private class UserAdapter extends ArrayAdapter<User> {
        public UserAdapter() {
            // Layout id 0 because getView inflates its own row layout.
            super(PlayerSearchActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.friend_entry, null);
            }

            User user = getItem(position);

            TextView friendTextView = (TextView) convertView.findViewById(R.id.FriendTextView);
            friendTextView.setText(user.getUsername());

            final ImageView avatarView = (ImageView) convertView.findViewById(R.id.AvatarImageView);
            // Boxed as Long, so that equals against the autoboxed userId in the download callback
            // compares values.
            avatarView.setTag(Long.valueOf(user.getId()));

            Bitmap bmp = getWordFeudService().getAvatarIfCached(user.getId());
            if (bmp != null) {
                avatarView.setImageBitmap(bmp);
            } else {
                // Placeholder until the download finishes.
                avatarView.setImageResource(R.drawable.blank_avatar);
                getWordFeudService().getAvatar(user.getId(), new  WordFeudService.AvatarDownloadedCallback() {
                    @Override
                    public void onDownloaded(final long userId, final Bitmap bmp) {
                        // The view is updated on the main thread through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been recycled for another user meanwhile
                                if (isRunning() && avatarView.getTag().equals(userId)) {
                                    avatarView.setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                });
            }

            return convertView;
        }

    }

    private class UserSearchCallback implements WordFeudService.UserSearchCallback {
        @Override
        public void onUsersFound(final ArrayList<User> users) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new results replace the whole list.
                    mAdapter.clear();
                    for (User user : users) {
                        mAdapter.add(user);
                    }
                    mDialogHandler.dismissProgressDialog();
                }
            });
        }

        @Override
        public void onNoMatch() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No match empties the previous results.
                    mAdapter.clear();
                    mDialogHandler.dismissProgressDialog();
                }
            });
        }

        /**
         * The error paths call DialogHandler directly rather than posting through mHandler.
         */
        @Override
        public void onConnectionException(WebFeudClient.ConnectionException e) {
            mDialogHandler.showConnectionException(e, true);
        }

        @Override
        public void onProtocolException(WordFeudService.ProtocolException e) {
            mDialogHandler.showProtocolError(e, true);
        }

        @Override
        public void onException(Exception e) {
            mDialogHandler.showException(e, true);
        }
    }
}
