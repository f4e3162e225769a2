// Stand-in for the device's contacts provider (authority com.android.contacts), which no registry
// serves: a small SQLite store with one contact per raw contact. It keeps the rows written to
// raw_contacts and data, and answers data, contacts, contacts/ID and contacts/ID/photo.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider
{
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int CONTACTS = 3;
    private static final int CONTACT = 4;
    private static final int CONTACT_PHOTO = 5;

    private static final UriMatcher MATCHER = new UriMatcher( UriMatcher.NO_MATCH );
    static
    {
        MATCHER.addURI( ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS );
        MATCHER.addURI( ContactsContract.AUTHORITY, "data", DATA );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts", CONTACTS );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#", CONTACT );
        MATCHER.addURI( ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO );
    }

    private SQLiteDatabase _db;

    @Override
    public boolean onCreate()
    {
        _db = SQLiteDatabase.create( null );
        _db.execSQL( "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type, account_name,"
                + " contact_last_updated_timestamp INTEGER)" );
        _db.execSQL( "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype, is_primary INTEGER DEFAULT 0, data1, data2, data3, data4, data5, data6, data7,"
                + " data8, data9, data10, data11, data12, data13, data14, data15)" );
        // Each raw contact stands as its own contact here, since contact_id is raw_contact_id,
        // unlike the real provider, which can join several raw contacts into one.
        _db.execSQL( "CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, contact_last_updated_timestamp"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id" );
        _db.execSQL( "CREATE VIEW view_contacts AS SELECT *, photo_uri AS photo_thumb_uri FROM (SELECT _id,"
                + " contact_last_updated_timestamp, CASE WHEN EXISTS (SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id"
                + " AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') THEN '" + ContactsContract.Contacts.CONTENT_URI
                + "/' || _id || '/photo' END AS photo_uri FROM raw_contacts)" );
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        switch (MATCHER.match( uri ))
        {
            case DATA:
                return _db.query( "view_data", projection, selection, selectionArgs, null, null, sortOrder );
            case CONTACTS:
                return _db.query( "view_contacts", projection, selection, selectionArgs, null, null, sortOrder );
            case CONTACT:
                // The caller's selection and arguments are dropped for contacts/ID, where the real
                // provider combines them with the id.
                return _db.query( "view_contacts", projection, "_id = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, sortOrder );
            case CONTACT_PHOTO:
                return _db.query( "data", projection, "raw_contact_id = ? AND mimetype = ?",
                        new String[] { uri.getPathSegments().get( 1 ), Photo.CONTENT_ITEM_TYPE }, null, null, sortOrder );
        }
        throw new IllegalArgumentException( "Unknown URI " + uri );
    }

    /**
     * A write to a contact's data also stamps the contact as updated now.
     */
    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        long now = System.currentTimeMillis();
        switch (MATCHER.match( uri ))
        {
            case RAW_CONTACTS:
                values.put( ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP, now );
                return ContentUris.withAppendedId( uri, _db.insertOrThrow( "raw_contacts", null, values ) );
            case DATA:
                long id = _db.insertOrThrow( "data", null, values );
                _db.execSQL( "UPDATE raw_contacts SET contact_last_updated_timestamp = ? WHERE _id = ?",
                        new Object[] { now, values.getAsLong( ContactsContract.Data.RAW_CONTACT_ID ) } );
                return ContentUris.withAppendedId( uri, id );
        }
        throw new IllegalArgumentException( "Unknown URI " + uri );
    }

    /**
     * The photo's bytes, for contacts/ID/photo.
     */
    @Override
    public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
    {
        byte[] photo = null;
        if (MATCHER.match( uri ) == CONTACT_PHOTO)
        {
            try (Cursor cursor = query( uri, new String[] { Photo.PHOTO }, null, null, null ))
            {
                if (cursor.moveToFirst()) photo = cursor.getBlob( 0 );
            }
        }
        if (photo == null) throw new FileNotFoundException( uri.toString() );
        try
        {
            File file = File.createTempFile( "photo", ".jpg", getContext().getCacheDir() );
            try (FileOutputStream out = new FileOutputStream( file ))
            {
                out.write( photo );
            }
            return ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
        }
        catch (IOException e)
        {
            throw new FileNotFoundException( e.getMessage() );
        }
    }

    @Override
    public String getType( Uri uri )
    {
        // Null for every URI in this stub, unlike the real provider, which reports MIME types.
        return null;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {
        // Updates always throw here; the real provider applies them.
        throw new UnsupportedOperationException( "update" );
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        // Deletes always throw here; the real provider removes the rows.
        throw new UnsupportedOperationException( "delete" );
    }
}
