/*
 * Turns the first argument, milliseconds as a double, into a Date and asks the controller for
 * contacts changed since then, returning its boolean. Unlike the JSON variant, only availability
 * is checked, not hasAccess.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

import java.util.Date;

public class GetContactListModifiedSinceFunction implements FREFunction
{
	public static String TAG = "GetContactListModifiedSinceFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			boolean result = false;
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				double d = args[0].getAsDouble();
				// The cast truncates toward zero, so 2000.7 becomes a Date of 2000 ms after the
				// epoch.
				Date date = new Date((long)d);
				
				result = c.controller().getContactListModifiedSince(date);
			}
			
			r = FREObject.newObject(result);
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return r;
	}

}
