/*
 * Asks the controller for the contact list in JSON form and returns the boolean it reports. Unlike
 * the basic list functions, it also needs hasAccess, and it returns false when either check fails.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class GetContactListAsJSONFunction implements FREFunction
{
	public static String TAG = "GetContactListAsJSONFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			boolean result = false;
			
			ContactsContext c = (ContactsContext) context;
			// The && short-circuits, so hasAccess is not queried when the context is unavailable.
			if (c.isAvailable && c.controller().hasAccess())
			{
				result = c.controller().getContactListAsJSON();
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
