/*
 * Checks and requests Android runtime permissions against the activity in the static extContext,
 * which the constructor sets. requestPermissions starts AuthorisationActivity, and that activity
 * reports the outcome through the same static context. An instance must therefore be constructed
 * before any method, or AuthorisationActivity, is used.
 */
package com.elsarix.extension.contacts.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.utils.Logger;

public class Authorisation
{


    private static final String TAG = "Authorisation";

    /**
     * Static so that AuthorisationActivity, which the system creates without a reference to this
     * object, can dispatch results. The most recently constructed instance decides which context
     * is used.
     */
    public static IExtensionContext extContext;


    public Authorisation(IExtensionContext context)
    {
        Authorisation.extContext = context;
    }


    /**
     * @param permissions
     * @return
     */
    public boolean hasPermissions(String[] permissions)
    {
        Logger.d(TAG, "hasPermissions()");
        boolean authorised = true;
        for (int i = 0; i < permissions.length; ++i)
        {
            // hasPermission is evaluated before the &&, so every permission is checked and logged
            // even after one fails. An empty array returns true.
            authorised = hasPermission(permissions[i]) && authorised;
        }
        return authorised;
    }


    /**
     * @param permission
     * @return
     */
    public boolean hasPermission(String permission)
    {
        //
        // check the permission if we're using the compat library (API 23+)
        //
        boolean authorised = false;
        // On API 23 and above, ContextCompat is used; on older versions, the activity's
        // checkCallingOrSelfPermission is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(extContext.getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
            {
                authorised = false;
            }
            else
            {
                authorised = true;
            }
        }
        else
        {
            //
            // if we are targeting lower sdk versions we need to check permissions using the
            // current context
            //
            if (extContext.getActivity().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                authorised = false;
            }
            else
            {
                authorised = true;
            }
        }

        Logger.d(TAG, "hasPermission( %s )=%s", permission, (authorised ? "true" : "false"));
        return authorised;
    }


    /**
     * @param permissions
     */
    public boolean requestPermissions(String[] permissions)
    {
        Logger.d(TAG, "requestPermissions()");

        boolean dispatched = true;

        // Below API 23 no activity is started, so no AuthorisationEvent is dispatched, yet the
        // method still returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent(Authorisation.extContext.getActivity(), AuthorisationActivity.class);
            // The array travels as a string-array extra and is read back in
            // AuthorisationActivity.onCreate.
            intent.putExtra(AuthorisationActivity.EXTRA_PERMISSIONS, permissions);
            extContext.getActivity().startActivity(intent);
        }

        return dispatched;
    }


    /**
     * @param permissions
     * @return
     */
    public boolean shouldExplainPermissions(String[] permissions)
    {
        Logger.d(TAG, "shouldExplainPermissions()");
        boolean explain = false;
        for (int i = 0; i < permissions.length; ++i)
        {
            // shouldExplainPermission is evaluated first, so every permission is queried. The
            // result is true if any single permission needs a rationale, and false for an empty
            // array.
            explain = shouldExplainPermission(permissions[i]) || explain;
        }
        return explain;
    }


    /**
     * @param permission
     * @return
     */
    public boolean shouldExplainPermission(String permission)
    {
        Logger.d(TAG, "shouldExplainPermission( %s )", permission);
        return ActivityCompat.shouldShowRequestPermissionRationale(extContext.getActivity(), permission);
    }


}
