/*
 * Passes the path in the first argument to the controller's saveContactImages and returns its
 * boolean. The result is false when the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class SaveContactImagesFunction implements FREFunction
{
	public static String TAG = "SaveContactImagesFunction";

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
				// The path is read only after the availability check, so a bad argument goes
				// unnoticed when unavailable.
				String path = args[0].getAsString();				
				result = c.controller().saveContactImages( path );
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
