/*
 * Logs a caught exception's full stack trace at info level under the Errors tag; the overload that
 * takes a context ignores the context and delegates.
 */
package com.elsarix.extension.contacts.utils;

import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Reports exceptions caught by the extension to the log.
 */
public class Errors
{

	public static final String TAG = "Errors";


	public static void handleException( FREContext context, Exception e )
	{
		handleException( e );
	}


	public static void handleException( Exception e )
	{
		Logger.i( TAG, "%s", Log.getStackTraceString( e ) );
	}

}
