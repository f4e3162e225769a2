/*
 * Asks the controller to request contacts access and returns the boolean it reports, or false when
 * the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class RequestAccessFunction implements FREFunction
{
	public static final String TAG		= "RequestAccessFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			boolean requested = false;
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				 requested = c.controller().requestAccess();
			}
			result = FREObject.newObject(requested);
		}
		catch (Exception e)
		{
			// Only the exception is passed here, not the context, and the result is null.
			Errors.handleException(e);
		}
		return result;
	}

}
