package com.ixnetor.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * A contact from the phone's address book: its display name, its e-mail addresses and, read on
 * demand, its photo.
 */
public class Contact {
	private ContentResolver mResolver;
	private long mId;
	private String mDisplayName;
	private String[] mEmails;

	Contact(ContentResolver resolver, long id, String displayName, String[] emails) {
		mResolver = resolver;
		mId = id;
		mDisplayName = displayName;
		mEmails = emails;
	}

	/**
	 * The contact's e-mail addresses, or null if it has none.
	 */
	public String[] getEmails() {
		return mEmails;
	}

	/**
	 * Reads the contact's photo from the contacts provider, so it should not be called on the UI
	 * thread. Null if the contact has no photo or it cannot be read.
	 */
	public Bitmap getPhoto() {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mId);
		InputStream is = null;
		try {
			is = ContactsContract.Contacts.openContactPhotoInputStream(mResolver, uri);
			if (is == null) {
				return null;
			}
			return BitmapFactory.decodeStream(is);
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * The display name, as shown in lists.
	 */
	@Override
	public String toString() {
		return mDisplayName;
	}
}
