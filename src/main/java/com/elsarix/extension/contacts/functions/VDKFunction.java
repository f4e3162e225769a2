/*
 * Reads a string and an int argument, passes them with the host activity to VDK.v and returns that
 * boolean as an FREObject. The finally block copies the same boolean onto
 * ContactsContext.isAvailable on every exit path.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.contacts.ContactsContext;

public class VDKFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		// Starts false, so a bad argument or a throwing VDK.v leaves both the returned value and
		// isAvailable false.
		Boolean result = false;
		
		try
		{
			try
			{
				String bundleId = args[0].getAsString();
				int appStoreId = args[1].getAsInt();
				result = VDK.v( context.getActivity(), bundleId, appStoreId );
			}
			catch (Exception e)
			{
			}
			
			try {
				return FREObject.newObject(result);
			} catch (Exception e) {
			}
		}
		finally
		{
			((ContactsContext) context).isAvailable = result;
		}
		// Reached only when FREObject.newObject throws; isAvailable is still set by the finally
		// block.
		return null;
	}
	
}
