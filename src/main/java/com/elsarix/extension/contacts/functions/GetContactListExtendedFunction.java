/*
 * Fetches the extended contact list from the controller as a string and returns it, or "{}" when
 * the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

public class GetContactListExtendedFunction implements FREFunction
{
	public static String TAG = "GetContactListExtendedFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		FREObject r = null;
		try
		{
			String result = "{}";
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				// The caller gets the string only after this returns. An exception leaves r null
				// rather than "{}".
				result = c.controller().getContactListExtended();
			}
			
			r = FREObject.newObject(result);
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return r;
	}

}
