package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.Errors;

/**
 * Returns the number of contacts held by the last asynchronous load, the map that
 * getLoadedContacts reads.
 */
public class GetNumContactsFunction implements FREFunction
{
	public static String TAG = "GetNumContactsFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			r = FREObject.newObject( ( (ContactsContext) context ).controller().getContacts().size() );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return r;
	}

}
