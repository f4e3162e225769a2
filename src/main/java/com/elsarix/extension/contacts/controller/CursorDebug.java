/*
 * Logs, at debug level, the name and value of every column in the cursor's current row, framed by
 * start and end marker lines.
 */
package com.elsarix.extension.contacts.controller;

import android.database.Cursor;

import com.elsarix.extension.contacts.utils.Logger;

public class CursorDebug
{
	public static final String TAG = "CursorDebug";



	/**
	 * Reads only the current row and never moves the cursor, so callers can use it inside their
	 * own row loop.
	 */
	public static void cursor_listColumns( Cursor cursor )
	{
		Logger.d( TAG, " +++++ ENTRY ++++++++++++++++++++++++ " );

		for (int i=0; i<cursor.getColumnCount(); i++)
		{
			switch (cursor.getType( i ))
			{
				case Cursor.FIELD_TYPE_FLOAT:
					Logger.d( TAG, "cursor[%d] %s = %f", i, cursor.getColumnName( i ), cursor.getFloat( i ) );
					break;

				case Cursor.FIELD_TYPE_INTEGER:
					Logger.d( TAG, "cursor[%d] %s = %d", i, cursor.getColumnName( i ), cursor.getInt( i ) );
					break;

				case Cursor.FIELD_TYPE_STRING:
					Logger.d( TAG, "cursor[%d] %s = %s", i, cursor.getColumnName( i ), cursor.getString( i ) );
					break;

				// Null, blob and any other column types are logged by name only, with "..." in
				// place of a value, because no getter is called for them.
				default:
					Logger.d( TAG, "cursor[%d] %s = ...", i, cursor.getColumnName( i ) );
					break;
			}
		}

		Logger.d( TAG, " ++++++++++++++++++++++++++++++++++++ " );
	}

}
