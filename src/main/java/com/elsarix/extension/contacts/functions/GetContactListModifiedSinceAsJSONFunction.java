/*
 * Turns the first argument, a time in milliseconds held as a double, into a Date. It then asks the
 * controller for contacts changed since then in JSON form and returns the boolean it reports. Both
 * availability and hasAccess must hold, or the result is false.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

import java.util.Date;

public class GetContactListModifiedSinceAsJSONFunction implements FREFunction
{
	public static String TAG = "GetContactListModifiedSinceAsJSONFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			boolean result = false;
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable && c.controller().hasAccess())
			{
				double d = args[0].getAsDouble();
				// The cast drops any fraction, so 1500.9 becomes 1500 ms after the epoch.
				Date date = new Date((long)d);
				
				result = c.controller().getContactListModifiedSinceAsJSON(date);
			}
			
			r = FREObject.newObject(result);
		}
		catch (Exception e)
		{
			// Only the exception is passed here, and the result is null.
			Errors.handleException(e);
		}
		return r;
	}

}
