/*
 * Fetches a contact's photo blob from the Contacts provider's photo sub-directory for the given
 * contact id and returns it as an in-memory stream. It returns null when there is no cursor, no
 * row or a null blob, or when reading fails.
 */
package com.elsarix.extension.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContactsImageHelper
{

	public static String TAG 		= "ContactsImageHelper";
	

	/** 
	 * @param id
	 * @param contentResolver
	 * @return
	 */
	public static InputStream openPhoto( long id, ContentResolver contentResolver )
	{
		Logger.d( TAG, "openPhoto( %d )", id );
	    
		// The contact id is appended to the Contacts URI, and the photo directory is then appended
		// to that URI.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	     
	    Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = contentResolver.query(photoUri,
	         new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
	    
	    if (cursor != null)
	    {
	   		try
	   		{
		   		if (cursor.moveToFirst()) 
		       	{
		   			// The whole blob is copied into memory, so the returned stream stays usable
		   			// after the cursor is closed.
		   			byte[] data = cursor.getBlob(0);
		   			if (data != null) {
		   				return new ByteArrayInputStream(data);
		   			}
		   		}
	   		}
	        catch (Exception e)
	        {
	        	// Errors are reported through Errors, and the method then falls through to return
	        	// null.
	        	Errors.handleException(e);
	        } 
	        finally
	        {
	        	// Runs even on the early return, so the cursor is closed on every path.
	        	cursor.close();
	        }
	    }
	    return null;
	}
	
	
}
