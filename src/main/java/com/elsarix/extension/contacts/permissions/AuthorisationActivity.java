/*
 * Short-lived activity that asks the system for the permissions passed in its intent and reduces
 * the grant results to one status string. It dispatches that status as AuthorisationEvent.CHANGED
 * through Authorisation.extContext and then finishes. Authorisation.requestPermissions starts it
 * and supplies the EXTRA_PERMISSIONS extra.
 */
package com.elsarix.extension.contacts.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elsarix.extension.contacts.permissions.events.AuthorisationEvent;
import com.elsarix.extension.contacts.utils.Logger;

public class AuthorisationActivity extends Activity
{
	
	private static final String	TAG	= "AuthorisationActivity";
	
	/**
	 * Used to match the callback in onRequestPermissionsResult to this request.
	 */
	private static final int PERMISSIONS_REQUEST = 11;
	
	public static final String EXTRA_PERMISSIONS = "extra_permissions";
	
	private String[] _permissions;
	
	
	/** 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();		
		// Expects the extras that Authorisation.requestPermissions sets; started without them,
		// there is no permission array to request.
		_permissions = extra.getStringArray( EXTRA_PERMISSIONS );
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityCompat.requestPermissions(this, _permissions, PERMISSIONS_REQUEST);
	}
	
	
	/** 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			                               String[] permissions,
			                               int[] grantResults)
	{
		Logger.d(TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "");
		
		// Ranking: "denied" cannot be replaced, while "should_explain" can be replaced by a later
		// "denied". Example: results [rationale-denied, granted] give should_explain, and
		// [denied-without-rationale, rationale-denied] give denied.
		String status = "authorised";
		for (int i=0; i<permissions.length; ++i) 
		{
			Logger.d(TAG, "%s=%d", permissions[i], grantResults[i]);
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				if ("denied".equals(status))
				{
					// once denied, the status stays denied
				}
				else if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) )
				{
					status = "should_explain";
				}
				else
				{
					status = "denied";
				}
			}
		}
			
		// Results for any other request code are not dispatched, but the activity still finishes.
		if (PERMISSIONS_REQUEST == requestCode)
		{
			if (Authorisation.extContext != null)
			{
				Authorisation.extContext.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent(status) );
			}
		}
		
		this.finish();
	}

}
