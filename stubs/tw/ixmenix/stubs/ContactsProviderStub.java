/*
 * Stand-in for Android's contacts provider, which Robolectric does not have. It serves the
 * Contacts, RawContacts and Data URIs of ContactsContract from an in-memory SQLite database, with
 * the column names that the app uses, and runs each caller's projection, selection, arguments and
 * sort order as given. Not part of the app.
 */
package tw.ixmenix.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.text.SimpleDateFormat;
import java.util.UUID;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {
	/**
	 * The database of the stand-in registered last; registering the next one closes it.
	 */
	private static SQLiteDatabase last;
	private SQLiteDatabase db;

	/**
	 * Registers a new, empty stand-in under ContactsContract.AUTHORITY.
	 */
	public static void register() {
		if (last != null) {
			last.close();
		}
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Adds a contact the way a contacts app does: a raw contact, its name, and a birthday event.
	 *
	 * @param startDate the birthday as stored, "yyyy-MM-dd" or "--MM-dd", or "" for none
	 * @param lastContacted the last contact day "yyyy-MM-dd", or "" for never
	 * @return the contact's id
	 */
	public static long addContact(ContentResolver resolver, String name, String startDate, String lastContacted) throws Exception {
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		if (!startDate.isEmpty()) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(Event.START_DATE, startDate);
			resolver.insert(Data.CONTENT_URI, values);
		}
		Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
				RawContacts._ID + "=?", new String[] { String.valueOf(rawId) }, null);
		c.moveToFirst();
		long contactId = c.getLong(0);
		c.close();
		if (!lastContacted.isEmpty()) {
			values = new ContentValues();
			values.put(Contacts.LAST_TIME_CONTACTED, new SimpleDateFormat("yyyy-MM-dd").parse(lastContacted).getTime());
			resolver.update(Contacts.CONTENT_URI, values, Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
		}
		return contactId;
	}

	@Override
	public boolean onCreate() {
		db = last = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " lookup TEXT, last_time_contacted INTEGER)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(")").toString());
		return true;
	}

	/**
	 * The table is the URI's first path segment: contacts, raw_contacts or data.
	 */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (table(uri).equals("raw_contacts")) {
			// Every raw contact gets a contact of its own.
			ContentValues contact = new ContentValues();
			contact.put(Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
			values.put(RawContacts.CONTACT_ID, db.insert("contacts", null, contact));
		} else if (table(uri).equals("data")) {
			String contactId = DatabaseUtils.stringForQuery(db, "SELECT contact_id FROM raw_contacts WHERE _id=?",
					new String[] { values.getAsString(Data.RAW_CONTACT_ID) });
			values.put(Data.CONTACT_ID, contactId);
			// The contact's display name is that of its structured name.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
				ContentValues contact = new ContentValues();
				contact.put(Contacts.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
				db.update("contacts", contact, "_id=?", new String[] { contactId });
			}
		}
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
