/*
 * Launches the system contact picker and reports the outcome to the ActionScript side as status
 * events through ContactsExtension.context. onCreate records itself in
 * ContactsContext.pickerActivity and starts the pick. onActivityResult reads the picked contact's
 * ID, dispatches selected, cancel and closed events, then finishes. isSupported lets callers check
 * beforehand that some app handles the pick intent, and each event dispatch is skipped when no
 * context exists.
 */
package com.elsarix.extension.contacts.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.List;

public class ContactPickerActivity extends Activity
{

    public static          String TAG          = "ContactPickerActivity";

    /**
     * Identifies the pick request in onActivityResult. A result with any other code sends no
     * events, but the activity still finishes.
     */
    private static final int    REQUEST_CODE = 343222;


    /**
     * Returns true when at least one installed activity handles ACTION_PICK on the contacts URI.
     * Any Throwable, including one caused by a null context, yields false.
     */
    public static boolean isSupported( Context context )
    {

        boolean supported = false;

        try
        {
            Intent contactPicker = new Intent( Intent.ACTION_PICK,
                                           ContactsContract.Contacts.CONTENT_URI );

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities( contactPicker, 0 );

            if (apps.size() > 0)
            {
                supported = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return supported;
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Logger.d( TAG, "onCreate" );
        super.onCreate( savedInstanceState );

        try
        {
            // Registered before any early return, so ContactsContext.dispose can finish this
            // activity even while the picker is open.
            ContactsContext.pickerActivity = this;
            // After a recreation, the picker started before it is still open and its result
            // comes to this instance.
            if (savedInstanceState != null) return;

            Intent intent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
            // resolveActivity returns null when nothing handles the intent, and starting it anyway
            // would throw. In that case an error event is sent and the activity closes instead.
            if (intent.resolveActivity( getPackageManager() ) != null)
            {
                startActivityForResult( intent, REQUEST_CODE );
            }
            else
            {
                if (ContactsExtension.context != null)
                {
                    ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_ERROR,
                                                                        "No activity available" );
                }
                finish();
            }
        }
        catch (Exception e)
        {
            // Any failure while starting the picker reports the same error message as the
            // unresolved case and closes the activity.
            Errors.handleException( e );
            if (ContactsExtension.context != null)
            {
                ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_ERROR,
                                                                    "No activity available" );
            }
            finish();
        }
    }


    @Override
    public void finish()
    {
        // Cleared on every finish path, so pickerActivity never points at a finished instance.
        ContactsContext.pickerActivity = null;
        super.finish();
    }


    //--------------------------------------
    // EVENTS
    //

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        // Only REQUEST_CODE results produce events. Any result still reaches the finish call at
        // the end.
        Logger.d( TAG, "onActivityResult( %d, %d )", requestCode, resultCode );

        if (requestCode == REQUEST_CODE)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                {
                    Uri uri = intent.getData();
                    if (uri != null)
                    {
                        Logger.d( TAG, "uri=%s", uri.toString() );

                        Cursor cursor = null;
                        try
                        {
                            // Queries the picked contact row with all columns. Its _ID column
                            // holds the numeric contact ID, which is sent as a decimal string, so
                            // 42 becomes "42".
                            cursor = getContentResolver().query( uri, null, null, null, null );
                            if (cursor != null && cursor.moveToFirst())
                            {
                                int idIndex = cursor.getColumnIndex( ContactsContract.Contacts._ID );
                                int contactId = cursor.getInt( idIndex );

                                if (ContactsExtension.context != null)
                                {
                                    ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACT_SELECTED,
                                                                                        Integer.toString( contactId ) );
                                }
                            }
                        }
                        finally
                        {
                            // The cursor is closed even when reading it throws.
                            if (cursor != null)
                            {
                                cursor.close();
                            }
                        }
                    }
                    // A null URI or an empty cursor sends no selected event, though the closed
                    // event below is still sent.
                    break;
                }

                case Activity.RESULT_CANCELED:
                {
                    if (ContactsExtension.context != null)
                    {
                        ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CANCEL, "" );
                    }
                    break;
                }
            }

            // Closed follows selected or cancel for every matching result code. Codes other than
            // OK and CANCELED get only this event.
            if (ContactsExtension.context != null)
            {
                ContactsExtension.context.dispatchStatusEventAsync( ContactsEvent.CONTACTPICKER_CLOSED, "" );
            }
        }

        // The activity closes whether or not the request code matched, which also clears
        // pickerActivity through the finish override.
        this.finish();

    }

}
