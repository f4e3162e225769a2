/*
 * Takes a contact id and a path and asks the controller to save that contact's image there,
 * returning its boolean. The result is false when the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class SaveContactImageFunction implements FREFunction
{
	public static String TAG = "SaveContactImageFunction";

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
				// The argument order is id first, then path. Both are read only when the context
				// is available.
				int contactId = args[0].getAsInt();
				String path = args[1].getAsString();
				result = c.controller().saveContactImage( contactId, path );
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
