/*
 * Reports whether the controller currently has contacts access, or false when the context is
 * unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class HasAccessFunction implements FREFunction
{
	public static String TAG		= "HasAccessFunction";
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
			boolean has = false;
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				has = c.controller().hasAccess();
			}
			
			result = FREObject.newObject( has );
		}
		catch (Exception e)
		{
			// Only the exception is passed here, and the result is null.
			Errors.handleException(e);
		}
		return result;
	}

}
