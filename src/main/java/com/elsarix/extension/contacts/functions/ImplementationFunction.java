/*
 * Returns ContactsContext.IMPLEMENTATION wrapped as an FRE object, without checking isAvailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

public class ImplementationFunction implements FREFunction
{
	public static String TAG = "ImplementationFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			r = FREObject.newObject( ContactsContext.IMPLEMENTATION );
		}
		catch (FREWrongThreadException e)
		{
			// Only FREWrongThreadException is caught, and in that case the function returns null.
			Errors.handleException( context, e );
		}
		return r;
	}

}
