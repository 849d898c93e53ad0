package com.ixnetor.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contacts in the phone's address book, sorted by display name. Needs the READ_CONTACTS
 * permission; without it, or when the provider cannot be read, the list is empty.
 */
public class ContactList {
	private static final String TAG = "ContactList";

	private ArrayList<Contact> mContacts;

	private ContactList(ArrayList<Contact> contacts) {
		mContacts = contacts;
	}

	/**
	 * Reads the contacts provider, so it should not be called on the UI thread. A contact without
	 * a display name is listed under its first e-mail address, or left out if it has none.
	 */
	public static ContactList getContactList(ContentResolver resolver) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		try {
			HashMap<Long, ArrayList<String>> emails = readEmails(resolver);

			Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						long id = cursor.getLong(0);
						String name = cursor.getString(1);
						ArrayList<String> contactEmails = emails.get(id);
						String[] emailArray = null;
						if (contactEmails != null && !contactEmails.isEmpty()) {
							emailArray = contactEmails.toArray(new String[contactEmails.size()]);
						}
						if (name == null || name.length() == 0) {
							if (emailArray == null) {
								continue;
							}
							name = emailArray[0];
						}
						contacts.add(new Contact(resolver, id, name, emailArray));
					}
				} finally {
					cursor.close();
				}
			}
		} catch (RuntimeException e) {
			// SecurityException without the permission, or a provider failure.
			Log.w(TAG, "Could not read contacts", e);
			contacts.clear();
		}
		return new ContactList(contacts);
	}

	/**
	 * All e-mail addresses, by contact id, each contact's in the provider's order.
	 */
	private static HashMap<Long, ArrayList<String>> readEmails(ContentResolver resolver) {
		HashMap<Long, ArrayList<String>> emails = new HashMap<Long, ArrayList<String>>();
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
						ContactsContract.CommonDataKinds.Email.DATA },
				null, null, null);
		if (cursor == null) {
			return emails;
		}
		try {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				String address = cursor.getString(1);
				if (address == null || address.length() == 0) {
					continue;
				}
				ArrayList<String> list = emails.get(contactId);
				if (list == null) {
					list = new ArrayList<String>();
					emails.put(contactId, list);
				}
				if (!list.contains(address)) {
					list.add(address);
				}
			}
		} finally {
			cursor.close();
		}
		return emails;
	}

	public int getCount() {
		return mContacts.size();
	}

	public Contact get(int i) {
		return mContacts.get(i);
	}
}
