/*
 * Loader callbacks that copy contact photo thumbnails into files in a directory given in the
 * loader arguments. onCreateLoader stores that directory in _path and queries either one contact
 * or all contacts. onLoadFinished then reads _path, so it depends on onCreateLoader having run
 * first, and copies each thumbnail to "<dir>/<id>.jpg". It reports the saved files as a JSON
 * event, or an error event if the pass throws.
 */
package com.elsarix.extension.contacts.controller;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveImagesLoaderManager implements LoaderManager.LoaderCallbacks<Cursor>
{
	public final static String TAG = "SaveImagesLoaderManager";

	/**
	 * Supplies the activity, used for the content resolver and the loader context, and the event
	 * dispatcher for results.
	 */
	private   IExtensionContext _extContext;



	public SaveImagesLoaderManager( IExtensionContext extContext )
	{
		this._extContext = extContext;
	}





	/**
	 * Set in onCreateLoader from ARG_PATH and read for every file name in onLoadFinished.
	 */
	private String _path;


	/**
	 * onCreateLoader builds a loader only for this id and returns null for any other id.
	 */
	public static final int    LOADER_ID   = 16;
	public static final String ARG_PATH    = "path";
	public static final String ARG_CONTACTID = "contactId";


	/**
	 * Copies everything readable from a content URI into a file, overwriting any existing file.
	 * Returns true only if the copy finished and both streams closed without error, so a failed
	 * close turns a finished copy into false.
	 */
	private boolean saveFileFromContentUri( Uri inputUri, String outputPath )
	{
		if (inputUri == null) return false;

		Logger.d( TAG, "saveFileFromContentUri( %s, %s )", inputUri.getPath(), outputPath );

		BufferedInputStream  in  = null;
		BufferedOutputStream out = null;
		boolean saved = false;

		try
		{
			ContentResolver contentResolver = this._extContext.getActivity().getContentResolver();

			in = new BufferedInputStream( contentResolver.openInputStream( inputUri ));
			out = new BufferedOutputStream( new FileOutputStream( outputPath, false ) );

			byte[] buf = new byte[ 1024 ];
			int length;
			// read returns -1 at the end of the stream, which ends the loop, and each pass writes
			// only the length bytes actually read.
			while ((length = in.read( buf )) >= 0)
			{
				out.write( buf, 0, length );
			}
			saved = true;
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				Errors.handleException( e );
				saved = false;
			}
		}
		return saved;
	}


	@Override
	public Loader<Cursor> onCreateLoader( int id, Bundle args )
	{
		Loader<Cursor> loader = null;
		if (id == LOADER_ID)
		{
			// The output directory is created when missing, and a failed mkdirs is not checked
			// here; a later file write would fail instead.
			_path = args.getString( ARG_PATH );
			File outDir = new File( _path );
			if (!outDir.exists())
			{
				outDir.mkdirs();
			}

			// With a contact id the query is limited to that one contact by its _ID; without it
			// every contact is returned. Both ask for the same three columns.
			if (args.containsKey(ARG_CONTACTID))
			{
				int contactId = args.getInt( ARG_CONTACTID );
				Logger.d( TAG, "onCreateLoader(): save contact (%d) image: %s", contactId, _path );
				loader = new CursorLoader(
									this._extContext.getActivity(),
									Contacts.CONTENT_URI,
									new String[]{
											Contacts._ID,
											Contacts.PHOTO_URI,
											Contacts.PHOTO_THUMBNAIL_URI
									},
									Contacts._ID + " = ?",
									new String[] { Long.toString( contactId ) },
									null
							);
			}
			else
			{
				Logger.d( TAG, "onCreateLoader(): save contact images: %s", _path );
				loader = new CursorLoader(
									this._extContext.getActivity(),
									Contacts.CONTENT_URI,
									new String[]{
											Contacts._ID,
											Contacts.PHOTO_URI,
											Contacts.PHOTO_THUMBNAIL_URI
									},
									null,
									null,
									null
							);
			}


		}

		return loader;
	}

	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor cursor )
	{
		try
		{
			JSONArray files = new JSONArray();

			// Like the cursor reader, the body handles the first row before moveToNext is tried.
			cursor.moveToFirst();
			do
			{
				// Writes every column of each row to the debug log.
				CursorDebug.cursor_listColumns(cursor);

				final int    contactID = cursor.getInt( cursor.getColumnIndex( Contacts._ID ) );
				// The file name is built from the stored directory and the contact id, so path
				// "/data/p" and id 42 give "/data/p/42.jpg". Locale.UK keeps the digits as plain
				// ASCII.
				final String filename  = String.format( Locale.UK, "%s/%d.jpg", _path, contactID );

				// Only the thumbnail URI is copied, although PHOTO_URI is also queried; contacts
				// with no thumbnail are skipped.
				final String photoThumbUri = cursor.getString( cursor.getColumnIndex( Contacts.PHOTO_THUMBNAIL_URI ) );
				if (photoThumbUri != null)
				{
					// saveFileFromContentUri reports its own errors, and a failed copy gets no
					// entry.
					if (saveFileFromContentUri( Uri.parse( photoThumbUri ), filename ))
					{
						JSONObject file = new JSONObject();
						file.put( "contactId", contactID );
						file.put( "imagePath", filename );
						files.put( file );
					}
				}
			}
			while (cursor.moveToNext());

			// The event payload has the form
			// {"images":[{"contactId":42,"imagePath":"/data/p/42.jpg"}]}, and the list is empty
			// when no thumbnail was saved.
			JSONObject   info   = new JSONObject();
			info.put( "images", files );

			this._extContext.dispatchEvent( ContactsEvent.SAVE_IMAGES_COMPLETE, info.toString() );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
			// An exception anywhere in the pass sends only this error event with its message, and
			// no list of the files already saved is sent.
			this._extContext.dispatchEvent( ContactsEvent.SAVE_IMAGES_ERROR, e.getLocalizedMessage() );
		}
		// The cursor stays open, because the loader owns it and may deliver it again.
	}

	@Override
	public void onLoaderReset( Loader<Cursor> loader )
	{
	}


}
