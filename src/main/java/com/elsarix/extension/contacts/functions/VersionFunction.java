/*
 * Returns ContactsContext.VERSION wrapped as an FREObject for the caller.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class VersionFunction implements FREFunction
{
	
	public static String TAG = "VersionFunction";
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Stays null when newObject fails, so the caller gets null instead of a version.
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( ContactsContext.VERSION );
		}
		catch (FREWrongThreadException e)
		{
			// A call made off the runtime's thread is reported through Errors, and the method then
			// returns null.
			Errors.handleException(context, e);
		}
		return result;
	}
	
}
