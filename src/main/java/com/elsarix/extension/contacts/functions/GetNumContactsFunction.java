package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns null for every call; no count is produced.
 */
public class GetNumContactsFunction implements FREFunction
{
	public static String TAG = "GetNumContactsFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		return null;
	}

}
