package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

/**
 * Returns the controller's requestAccess result, or false when the context is unavailable.
 */
public class RequestAccessFunction implements FREFunction
{
	public static final String TAG		= "RequestAccessFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			boolean f = false;
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				 f = ( (ContactsContext) context ).controller().requestAccess();
			}
			result = FREObject.newObject(f);
		}
		catch (Exception e)
		{
			Errors.handleException(e);
		}
		return result;
	}

}
