/*
 * Starts ContactPickerActivity from the host activity and returns whether it was launched. Any
 * picker held in the static ContactsContext.pickerActivity is finished and cleared first. The
 * result is false when the picker reports itself unsupported or no component resolves the intent.
 */
package com.elsarix.extension.contacts.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.utils.Errors;

public class ShowContactPickerFunction implements FREFunction
{

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			// The field is static, so it is shared across contexts. Clearing it keeps a finished
			// activity from staying referenced.
			if (ContactsContext.pickerActivity != null)
			{
				ContactsContext.pickerActivity.finish();
				ContactsContext.pickerActivity = null;
			}
			
			boolean shown = false;
			if ( ContactPickerActivity.isSupported( context.getActivity() ) )
			{
				Intent intent = new Intent( context.getActivity(), ContactPickerActivity.class );
				// A null from resolveActivity means nothing handles the intent, so startActivity
				// is skipped and shown stays false.
				if (intent.resolveActivity( context.getActivity().getPackageManager() ) != null)
				{
					// startActivity returns at once, so the returned true means only that the
					// launch was requested.
					context.getActivity().startActivity( intent );
					shown = true;
				}
			}
			r = FREObject.newObject(shown);
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return r;
	}

}
