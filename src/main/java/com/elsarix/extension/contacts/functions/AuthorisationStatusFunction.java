/*
 * Returns the controller's authorisation status string, or an empty string when the context is
 * unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class AuthorisationStatusFunction implements FREFunction
{
	public static final String TAG		= "AuthorisationStatusFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			ContactsContext c = (ContactsContext) context;
			String status = "";
			if (c.isAvailable)
			{
				status = c.controller().authorisationStatus();
			}
			result = FREObject.newObject( status );
		}
		catch (Exception e)
		{
			// Only the exception is passed here, not the context, and the function then returns
			// null.
			Errors.handleException(e);
		}
		return result;
	}

}
