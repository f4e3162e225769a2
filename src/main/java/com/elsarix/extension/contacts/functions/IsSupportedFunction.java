/*
 * Reports true with no device or availability check. The result is null only if creating the value
 * throws FREWrongThreadException.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.contacts.utils.Errors;

public class IsSupportedFunction implements FREFunction
{
	public static String TAG = "IsSupportedFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			r = FREObject.newObject( true );
		}
		catch (com.adobe.fre.FREWrongThreadException e)
		{
			Errors.handleException( context, e );
		}
		return r;
	}

}
