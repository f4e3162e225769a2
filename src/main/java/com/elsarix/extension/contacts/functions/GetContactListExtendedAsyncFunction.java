/*
 * Starts the controller's extended asynchronous contact load and returns the boolean it reports.
 * The result is false when the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

public class GetContactListExtendedAsyncFunction implements FREFunction
{
	public static String TAG = "GetContactListExtendedAsyncFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		FREObject r = null;
		try
		{
			boolean result = false;
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				// The return value carries only the controller's answer, not the contacts
				// themselves.
				result = c.controller().getContactListExtendedAsync();
			}
			
			r = FREObject.newObject(result);
		}
		catch (Exception e)
		{
			// An exception leaves r null, so callers must allow null as well as false.
			Errors.handleException( context, e );
		}
		return r;
	}

}
