/*
 * Reads and writes the device's contacts through the Android contacts provider for an extension
 * host, and returns results either as JSON strings or as dispatched events. The synchronous
 * getters query Data rows on the calling thread, fold them into a map keyed by contact id through
 * ContactsCursor, and serialise that map. The async getters clear the shared _contactsMap and
 * restart a loader under a fixed id; onCreateLoader builds the query for that id, and
 * onLoadFinished fills the map and dispatches the matching event. New contacts are written either
 * as one batch of provider inserts tied to a new raw contact, or handed to the system editor
 * through an insert intent. The constructor fixes the permission list, and dispose clears the
 * context reference, so dispose must come after every other call on the instance.
 */
package com.elsarix.extension.contacts.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.events.ContactsEvent;
import com.elsarix.extension.contacts.events.ContactsJSONEvent;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.permissions.Authorisation;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's inlined-API warning is silenced because newer constants such as
 * Data.CONTACT_LAST_UPDATED_TIMESTAMP are referenced; each query that uses them is chosen behind
 * an SDK_INT check against JELLY_BEAN_MR2 (API 18).
 */
@SuppressLint("InlinedApi")
public class ContactsController implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static String TAG = "ContactsController";

    /**
     * Each loader id picks both the query built in onCreateLoader and the event sent from
     * onLoadFinished. These ids share the activity's LoaderManager with
     * SaveImagesLoaderManager.LOADER_ID, so they must stay distinct from it.
     */
    private static final int GET_CONTACTS_BASIC_QUERY_ID = 11;
    private static final int GET_CONTACTS_EXTENDED_QUERY_ID = 12;
    private static final int GET_CONTACTS_JSON_QUERY_ID = 13;
    private static final int GET_CONTACTS_MODIFIED_QUERY_ID = 14;
    private static final int GET_CONTACTS_MODIFIED_JSON_QUERY_ID = 15;

    /**
     * Bundle key that carries the since-time, in milliseconds, from the modified-since starters to
     * onCreateLoader.
     */
    private static final String TIMESTAMP = "timestamp";

    /**
     * Accumulator shared by all async loads, keyed by contact id string. Each async starter clears
     * it, every finished load merges its rows into it, and getContacts hands it out directly.
     */
    private HashMap<String, Contact> _contactsMap;
    private IExtensionContext _extContext;
    private Authorisation _auth;
    /**
     * Fixed at construction: READ_CONTACTS, then any optional permission the app's manifest
     * declares. The same list is checked, explained and requested by the three authorisation
     * methods.
     */
    private String[] _permissions;

    /**
     * The context must already have an activity here, because checkManifestForPermissions reads
     * its package manager before its try block.
     */
    public ContactsController( IExtensionContext context )
    {
        _extContext = context;
        _contactsMap = new HashMap<String, Contact>();

        _auth = new Authorisation(_extContext);

        // Read access is the only permission always included.
        String[] required = new String[]
                {   Manifest.permission.READ_CONTACTS   };
        // These are included only when the manifest declares them, since Android refuses runtime
        // requests for permissions that are not declared.
        String[] optional = new String[]
                {   Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

        _permissions = checkManifestForPermissions(required, optional);
    }

    /**
     * Clears the shared map, destroys all six loaders this class can start, including the
     * image-save loader, and drops the context. After this, any method that reaches _extContext
     * would fail.
     */
    public void dispose()
    {
        _contactsMap.clear();

        // Loaders are only destroyed while an activity is still attached; the map is cleared and
        // the context dropped either way.
        if (_extContext!=null && _extContext.getActivity() != null) {
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_BASIC_QUERY_ID);
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_EXTENDED_QUERY_ID);
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_JSON_QUERY_ID);
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_MODIFIED_QUERY_ID);
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_MODIFIED_JSON_QUERY_ID);
            _extContext.getActivity().getLoaderManager().destroyLoader(SaveImagesLoaderManager.LOADER_ID);
        }
        _extContext = null;
    }

    /**
     * Returns the required permissions first, then each optional one that appears in the manifest,
     * in manifest order. Example: a manifest declaring WRITE_CONTACTS and then GET_ACCOUNTS gives
     * [READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS]. A manifest with no requested permissions
     * leaves requestedPermissions null; the resulting exception is caught, and only the required
     * list is returned.
     */
    private String[] checkManifestForPermissions(String[] required, String[] optional)
    {
        ArrayList<String> permissions = new ArrayList<String>();

        for (String p : required)
            permissions.add(p);

        PackageManager packageManager = _extContext.getActivity().getPackageManager();
        try
        {
            PackageInfo info = packageManager.getPackageInfo(_extContext.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int a=0; a<info.requestedPermissions.length; ++a)
            {
                for (String op : optional)
                {
                    if (op.equals(info.requestedPermissions[a]))
                    {
                        permissions.add(op);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // toArray yields Object[], so copyOf with String[].class is what produces the typed array
        // that the authorisation calls take.
        return Arrays.copyOf(permissions.toArray(), permissions.size(), String[].class);
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //
    //	AUTHORISATION
    //

    public boolean hasAccess()
    {
        // True only when every permission in _permissions is held, optional ones included.
        Logger.d(TAG, "hasAccess()");
        return _auth.hasPermissions(_permissions);
    }


    /**
     * Checks in order of precedence: "authorised" when all permissions are held, else
     * "should_explain" when a rationale should be shown, else "not_determined".
     */
    public String authorisationStatus()
    {
        Logger.d(TAG, "authorisationStatus()");

        if (_auth.hasPermissions(_permissions) )
        {
            return "authorised";
        }
        else if (_auth.shouldExplainPermissions(_permissions))
        {
            return "should_explain";
        }
        return "not_determined";
    }


    /**
     * Requests the whole list, optional permissions included; the boolean is whatever
     * Authorisation returns.
     */
    public boolean requestAccess()
    {
        Logger.d(TAG, "requestAccess() : %s", Arrays.toString(_permissions));
        return _auth.requestPermissions(_permissions);
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  GET CONTACT / S
    //

    public Contact getContactDetails( long contactId )
    {
        //  Build contacts from result
        HashMap<String, Contact> map = new HashMap<String, Contact>();

        // Runs on the caller's thread with no permission check and no try block, so provider or
        // permission failures reach the caller.
        ContentResolver cr = _extContext.getActivity().getContentResolver();

        // Only Data rows whose CONTACT_ID equals the bound argument are selected; for contactId 42
        // the argument is "42".
        Cursor cursor = cr.query(Data.CONTENT_URI, getExtendedProjection(),
                    String.format(
                            "%s = ?",
                            Data.CONTACT_ID ),
                    new String[]
                        {   Long.toString(contactId)  },
                    SORT_ORDER);


        // Rows go into a local map, so the shared _contactsMap used by the async loads is not
        // touched.
        ContactsCursor.processExtendedContacts(cursor, map, cr);

        cursor.close();

        // The id is looked up as a string, matching the map's keys. If no rows matched, getContact
        // creates and returns an empty Contact carrying only this id, so an unknown id never gives
        // null.
        return getContact(Long.toString(contactId), map);
    }

    /**
     * Synchronous and unguarded by hasAccess; every exception is routed to Errors and turned into
     * the fallback string.
     */
    public String getContactListBasic()
    {
        Logger.d(TAG, "getContactListBasic()");

        try
        {
            //  Build contacts from result
            HashMap<String, Contact> map = new HashMap<String, Contact>();

            ContentResolver cr = _extContext.getActivity().getContentResolver();

            // All Data rows on the device with no selection; a null SORT_ORDER leaves the ordering
            // to the provider.
            Cursor cursor = cr.query(Data.CONTENT_URI, BASIC_PROJECTION, null, null, SORT_ORDER);

            ContactsCursor.processBasicContacts(cursor, map);

            //	Build JSON string to return
            cursor.close();

            // Result shape is {"contacts":[...]}, so an empty address book gives {"contacts":[]}.
            JSONObject json = new JSONObject();
            JSONArray	contacts = ContactsJSONHelper.contactsToJSONArray(map);
            json.put("contacts", contacts);
            map.clear();
            return json.toString();
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        // The failure result "{}" has no "contacts" key, which is how callers can tell it from an
        // empty list.
        return "{}";
    }

    /**
     * Same flow as getContactListBasic, but it uses the SDK-dependent extended projection and the
     * extended row processing, which also gets the content resolver.
     */
    public String getContactListExtended()
    {
        Logger.d(TAG, "getContactListExtended()");

        try
        {
            //  Build contacts from result
            HashMap<String, Contact> map = new HashMap<String, Contact>();

            ContentResolver cr = _extContext.getActivity().getContentResolver();

            Cursor cursor = cr.query(Data.CONTENT_URI, getExtendedProjection(), null, null, SORT_ORDER);

            ContactsCursor.processExtendedContacts(cursor, map, cr);

            //	Build JSON string to return
            cursor.close();

            JSONObject json = new JSONObject();
            JSONArray	contacts = ContactsJSONHelper.contactsToJSONArray(map);
            json.put("contacts", contacts);

            map.clear();

            return json.toString();
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return "{}";
    }

    /**
     * True means only that the load was started; the contacts arrive later through the
     * GET_CONTACTS event. Destroying first matters because initLoader on its own would reuse an
     * existing loader with this id and redeliver its old cursor instead of querying again.
     */
    public boolean getContactListBasicAsync()
    {
        Logger.d(TAG, "getContactListBasicAsync()");

        if (hasAccess() && _extContext.getActivity() != null)
        {
            _contactsMap.clear();
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_BASIC_QUERY_ID);
            _extContext.getActivity().getLoaderManager().initLoader(GET_CONTACTS_BASIC_QUERY_ID, null, this);
            return true;
        }
        return false;
    }

    /**
     * Same restart pattern as the basic async load; results come back as GET_CONTACTS_EXTENDED.
     */
    public boolean getContactListExtendedAsync()
    {
        Logger.d(TAG, "getContactListExtendedAsync()");

        if (hasAccess() && _extContext.getActivity() != null)
        {
            _contactsMap.clear();
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_EXTENDED_QUERY_ID);
            _extContext.getActivity().getLoaderManager().initLoader(GET_CONTACTS_EXTENDED_QUERY_ID, null, this);
            return true;
        }
        return false;
    }

    /**
     * Runs the same query as the extended load; only onLoadFinished differs, sending
     * ContactsJSONEvent payloads instead.
     */
    public boolean getContactListAsJSON()
    {
        Logger.d(TAG, "getContactListAsJSON()");

        if (hasAccess() && _extContext.getActivity() != null)
        {
            _contactsMap.clear();
            _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_JSON_QUERY_ID);
            _extContext.getActivity().getLoaderManager().initLoader(GET_CONTACTS_JSON_QUERY_ID, null, this);
            return true;
        }
        return false;
    }

    /**
     * since must be non-null, because it is formatted for the log before any check. Below API 18
     * nothing is started and the result is false, as it is without access.
     */
    public boolean getContactListModifiedSince( Date since )
    {
        Logger.d(TAG, "getContactListModifiedSince( %s )", since.toString());

        if (hasAccess() && _extContext.getActivity() != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                _contactsMap.clear();

                Bundle args = new Bundle();
                // getTime is milliseconds, the unit of CONTACT_LAST_UPDATED_TIMESTAMP; a value of
                // 1000 selects rows whose contact was updated at 1001 ms or later.
                args.putLong(TIMESTAMP, since.getTime());

                _extContext.getActivity().getLoaderManager()
                        .destroyLoader(GET_CONTACTS_MODIFIED_QUERY_ID);
                _extContext.getActivity().getLoaderManager()
                        .initLoader(GET_CONTACTS_MODIFIED_QUERY_ID, args, this);
                return true;
            }
            else
            {
                Logger.d(TAG, "NOT SUPPORTED ON ANDROID < 18");
            }
        }
        return false;
    }

    /**
     * Same as getContactListModifiedSince, but results and errors go out as ContactsJSONEvent
     * events.
     */
    public boolean getContactListModifiedSinceAsJSON( Date since )
    {
        Logger.d(TAG, "getContactListModifiedSinceAsJSON( %s )", since.toString());

        if (hasAccess() && _extContext.getActivity() != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                _contactsMap.clear();

                Bundle args = new Bundle();
                args.putLong(TIMESTAMP, since.getTime());

                _extContext.getActivity().getLoaderManager().destroyLoader(GET_CONTACTS_MODIFIED_JSON_QUERY_ID);
                _extContext.getActivity().getLoaderManager()
                    .initLoader(GET_CONTACTS_MODIFIED_JSON_QUERY_ID, args, this);
                return true;
            }
            else
            {
                Logger.d(TAG, "NOT SUPPORTED ON ANDROID < 18");
            }
        }
        return false;
    }


    /**
     * Returns true once the load is queued; the destination path travels in the bundle under
     * ARG_PATH, and no contact id is given.
     */
    public boolean saveContactImages( String destination )
    {
        if (hasAccess() && _extContext.getActivity() != null)
        {
            Bundle args = new Bundle();
            args.putString(SaveImagesLoaderManager.ARG_PATH, destination);

            // Both image saves share SaveImagesLoaderManager.LOADER_ID, so a new save request
            // replaces any pending one.
            // Results go to SaveImagesLoaderManager, not to this class's callbacks.
            _extContext.getActivity().getLoaderManager().destroyLoader(SaveImagesLoaderManager.LOADER_ID);
            _extContext.getActivity().getLoaderManager()
                    .initLoader(SaveImagesLoaderManager.LOADER_ID, args, new SaveImagesLoaderManager(_extContext));

            return true;
        }
        return false;
    }


    /**
     * Adding ARG_CONTACTID is what narrows the save to one contact. Because the loader id is
     * shared, this also cancels a pending save of all images.
     */
    public boolean saveContactImage( int contactId, String destination )
    {
        if (hasAccess() && _extContext.getActivity() != null)
        {
            Bundle args = new Bundle();
            args.putString(SaveImagesLoaderManager.ARG_PATH, destination);
            args.putInt(SaveImagesLoaderManager.ARG_CONTACTID, contactId);

            _extContext.getActivity().getLoaderManager().destroyLoader(SaveImagesLoaderManager.LOADER_ID);
            _extContext.getActivity().getLoaderManager()
                    .initLoader(SaveImagesLoaderManager.LOADER_ID, args, new SaveImagesLoaderManager(_extContext));

            return true;
        }
        return false;
    }


    /**
     * Returns the live shared map rather than a copy, so its contents are cleared by the next
     * async start and refilled when a load finishes.
     */
    public HashMap<String, Contact> getContacts()
    {
        return _contactsMap;
    }



    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  ADD CONTACT
    //


    public boolean addContact(Contact contact)
    {
        // contact must be non-null, because it is logged before validation.
        Logger.d(TAG, "addContact( %s )", contact.toString());

        // Invalid contacts return false without touching the provider.
        if (Contact.validContact(contact))
        {
            // These loops only log the values; they change nothing.
            for (ContactProperty e : contact.emails)
            {
                Logger.d(TAG, "email: %s:%s", e.label, e.value);
            }
            for (ContactProperty e : contact.phones)
            {
                Logger.d(TAG, "phone: %s:%s", e.label, e.value);
            }
            for (Address e : contact.addresses)
            {
                Logger.d(TAG, "address ---------- ");
                for (ContactProperty property : e.properties)
                {
                    Logger.d(TAG, "address: %s:%s", property.label, property.value);
                }
            }

            // Order matters: operation 0 inserts the raw contact, and every later insert takes its
            // raw contact id through withValueBackReference(..., 0). The null account type and
            // name leave the new raw contact tied to no account.
            ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation> ();

            //  CREATE RAW CONTACT
            ops.add( ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI )
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());

            //  BASIC
            ops.add( ContentProviderOperation.newInsert( Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue( Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue( StructuredName.GIVEN_NAME, contact.firstName)
                .withValue( StructuredName.MIDDLE_NAME, contact.middleName)
                .withValue( StructuredName.FAMILY_NAME, contact.lastName)
                .withValue( StructuredName.DISPLAY_NAME, contact.fullName)
                .build() );

            //  PROFESSIONAL
            ops.add( ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Organization.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, contact.organisationName)
                .withValue(Organization.TITLE, contact.organisationTitle)
                .build() );

            //  EMAIL
            for (ContactProperty e : contact.emails)
            {
                // One Data row per email. The label goes into the type column as given, and
                // isPrimary sets IS_PRIMARY.
                ops.add(
                    ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(
                            StructuredName.RAW_CONTACT_ID,
                            0)
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(
                            ContactsContract.CommonDataKinds.Email.ADDRESS,
                            e.value)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                e.label)
                        .withValue(Data.IS_PRIMARY, e.isPrimary)
                        .build());
            }

            //  PHONE
            for (ContactProperty e : contact.phones)
            {
                // One Data row per phone, built the same way as the email rows.
                ops.add(
                    ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(
                            StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            e.value)
                        .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            e.label)
                        .withValue(Data.IS_PRIMARY, e.isPrimary)
                        .build());
            }

            //  ADDRESS
            for (Address e : contact.addresses)
            {
                // One StructuredPostal row per address. Only the labels street, city, zip, state,
                // country and formatted_address are mapped, and any other label is ignored.
                // Example: street "1 Main St", city "Springfield", note "x" gives a row with
                // STREET and CITY only. A repeated label overwrites the earlier value.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0);
                builder.withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                for (ContactProperty property : e.properties)
                {
                    if (property.label.equals("street"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                property.value);
                    }
                    else if (property.label.equals("city"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                property.value);
                    }
                    else if (property.label.equals("zip"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                property.value);
                    }
                    else if (property.label.equals("state"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                property.value);
                    }
                    else if (property.label.equals("country"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                property.value);
                    }
                    else if (property.label.equals("formatted_address"))
                    {
                        builder.withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                property.value);
                    }
                }
                ops.add(builder.build());
            }

            try
            {
                // Every row is sent in one applyBatch call. Any exception from the batch is
                // handled and turns the result into false.
                _extContext.getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                return true;
            }
            catch (Exception e)
            {
                Errors.handleException(null, e);
            }

            return false;
        }

        return false;
    }

    public Boolean addContactWithUI(Contact contact)
    {
        Logger.d(TAG, "addContactWithUI( %s )", contact.toString());

        // Stays false unless an activity is actually started for the intent.
        Boolean success = false;

        // The new-contact screen is filled with one data row per name, email, phone and address.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();

        ContentValues name = new ContentValues();
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, contact.firstName);
        name.put(StructuredName.MIDDLE_NAME, contact.middleName);
        name.put(StructuredName.FAMILY_NAME, contact.lastName);
        name.put(StructuredName.DISPLAY_NAME, contact.fullName);
        data.add(name);

        // Emails and phones both go through labelledRow, so each keeps its label as a custom type.
        for (ContactProperty e : contact.emails)
        {
            data.add(labelledRow(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, e));
        }
        for (ContactProperty e : contact.phones)
        {
            data.add(labelledRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, e));
        }
        for (Address e : contact.addresses)
        {
            // The address is given as one text of its parts, in their order.
            ArrayList<String> parts = new ArrayList<String>();
            for (ContactProperty property : e.properties)
            {
                parts.add(property.value);
            }
            ContentValues postal = new ContentValues();
            postal.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            // Labels are dropped and only values are joined: street "1 Main St" and city
            // "Springfield" give "1 Main St, Springfield".
            postal.put(StructuredPostal.FORMATTED_ADDRESS, TextUtils.join(", ", parts));
            data.add(postal);
        }

        // An insert on Contacts.CONTENT_URI with the DATA extra opens the system editor prefilled
        // with these rows. True therefore means the editor was launched, not that a contact was
        // saved.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        // As for the picker, nothing is started when no activity handles the intent.
        if (intent.resolveActivity(_extContext.getActivity().getPackageManager()) != null)
        {
            _extContext.getActivity().startActivity(intent);
            success = true;
        }

        return success;
    }

    /**
     * A row for an email or phone whose label is kept as a custom type.
     */
    private static ContentValues labelledRow(String mimeType, String valueColumn, ContactProperty property)
    {
        // Email.TYPE and Email.LABEL are the generic type and label columns shared with Phone,
        // which is why one helper serves both kinds of row.
        ContentValues row = new ContentValues();
        row.put(Data.MIMETYPE, mimeType);
        row.put(valueColumn, property.value);
        // TYPE_CUSTOM is what makes the provider use the LABEL text as the shown type.
        row.put(Email.TYPE, Email.TYPE_CUSTOM);
        row.put(Email.LABEL, property.label);
        row.put(Data.IS_PRIMARY, property.isPrimary);
        return row;
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  CONTACTS MANAGER
    //


    public final static String SORT_ORDER = null;

    /**
     * Data row id, raw and aggregate contact ids, mimetype and primary flag, then the generic
     * DATA1 to DATA15 columns, whose meaning depends on each row's mimetype. ContactsCursor reads
     * the rows through these columns.
     */
    public final static String[] BASIC_PROJECTION =
            new String[]
                    {   Data._ID,
                            Data.RAW_CONTACT_ID,
                            Data.CONTACT_ID,
                            Data.MIMETYPE,
                            Data.IS_PRIMARY,
                            Data.DATA1,
                            Data.DATA2,
                            Data.DATA3,
                            Data.DATA4,
                            Data.DATA5,
                            Data.DATA6,
                            Data.DATA7,
                            Data.DATA8,
                            Data.DATA9,
                            Data.DATA10,
                            Data.DATA11,
                            Data.DATA12,
                            Data.DATA13,
                            Data.DATA14,
                            Data.DATA15,
                    };

    /**
     * Used below API 18, where the last-updated column does not exist; it holds the same columns
     * as BASIC_PROJECTION.
     */
    public final static String[] EXTENDED_PROJECTION_SDK_PRE_18 =
            new String[]
            {   Data._ID,
                    Data.RAW_CONTACT_ID,
                    Data.CONTACT_ID,
                    Data.MIMETYPE,
                    Data.IS_PRIMARY,
                    Data.DATA1,
                    Data.DATA2,
                    Data.DATA3,
                    Data.DATA4,
                    Data.DATA5,
                    Data.DATA6,
                    Data.DATA7,
                    Data.DATA8,
                    Data.DATA9,
                    Data.DATA10,
                    Data.DATA11,
                    Data.DATA12,
                    Data.DATA13,
                    Data.DATA14,
                    Data.DATA15,
            };

    /**
     * Adds CONTACT_LAST_UPDATED_TIMESTAMP as the final column, which is available from API 18; the
     * modified-since selection filters on it.
     */
    public final static String[] EXTENDED_PROJECTION_SDK_18 =
            new String[]
            {   Data._ID,
                    Data.RAW_CONTACT_ID,
                    Data.CONTACT_ID,
                    Data.MIMETYPE,
                    Data.IS_PRIMARY,
                    Data.DATA1,
                    Data.DATA2,
                    Data.DATA3,
                    Data.DATA4,
                    Data.DATA5,
                    Data.DATA6,
                    Data.DATA7,
                    Data.DATA8,
                    Data.DATA9,
                    Data.DATA10,
                    Data.DATA11,
                    Data.DATA12,
                    Data.DATA13,
                    Data.DATA14,
                    Data.DATA15,
                    Data.CONTACT_LAST_UPDATED_TIMESTAMP,
            };

    /**
     * Every extended query, whether synchronous or loader-based, goes through this choice, so it
     * picks up the timestamp column whenever the device has it.
     */
    public static String[] getExtendedProjection()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return EXTENDED_PROJECTION_SDK_18;
        }
        return EXTENDED_PROJECTION_SDK_PRE_18;
    }


    /**
     * Find-or-create by id. A duplicate id returns the existing Contact, which is how many Data
     * rows of one contact merge into a single object. A missing id inserts a new Contact into the
     * caller's map.
     */
    public static Contact getContact( String id, HashMap<String, Contact> map )
    {
        Contact contact;
        if (map.containsKey(id))
        {
            contact = map.get(id);
        }
        else
        {
            contact = new Contact();
            contact.id = id;
            map.put(id, contact);
        }
        return contact;
    }



    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  LOADER
    //

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // LoaderManager calls this when initLoader finds no loader with the id; because the
        // starters destroy first, each request gets a fresh loader here.
        Logger.d(TAG, "onCreateLoader( %d )", id);

        // An unrecognised id returns null.
        Loader<Cursor> loader = null;
        switch (id)
        {
            case GET_CONTACTS_BASIC_QUERY_ID:
                loader = new CursorLoader(
                        _extContext.getActivity(),
                        Data.CONTENT_URI,
                        BASIC_PROJECTION,
                        null,
                        null,
                        SORT_ORDER);
                break;

            // The extended and JSON ids build identical queries; they differ only in how
            // onLoadFinished reports the result.
            case GET_CONTACTS_EXTENDED_QUERY_ID:
                loader = new CursorLoader(
                        _extContext.getActivity(),
                        Data.CONTENT_URI,
                        getExtendedProjection(),
                        null,
                        null,
                        SORT_ORDER);
                break;

            case GET_CONTACTS_JSON_QUERY_ID:
                loader = new CursorLoader(
                        _extContext.getActivity(),
                        Data.CONTENT_URI,
                        getExtendedProjection(),
                        null,
                        null,
                        SORT_ORDER);
                break;

            case GET_CONTACTS_MODIFIED_QUERY_ID:
            case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
                // args is non-null for these two ids because both starters pass a bundle holding
                // the timestamp.
                long timestamp = args.getLong(TIMESTAMP);
                Logger.d(TAG, "onCreateLoader(): modified query: %d", timestamp);
                // On API 18 and later the selection keeps rows whose contact was updated strictly
                // after the timestamp; otherwise the query falls back to all rows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    loader = new CursorLoader(
                            _extContext.getActivity(),
                            Data.CONTENT_URI,
                            getExtendedProjection(),
                            String.format(
                                    "%s > ?",
                                    Data.CONTACT_LAST_UPDATED_TIMESTAMP ),
                            new String[]
                                    {   Long.toString(timestamp)  },
                            SORT_ORDER);
                }
                else
                {
                    loader = new CursorLoader(
                            _extContext.getActivity(),
                            Data.CONTENT_URI,
                            getExtendedProjection(),
                            null,
                            null,
                            SORT_ORDER);
                }
                break;
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        Logger.d(TAG, "onLoadFinished( %d )", loader.getId());
        // Each case merges rows into _contactsMap, which the starting method cleared. The cursor
        // stays open, because the loader owns it and may deliver it again. Errors use the event
        // family (plain or JSON) of the request that produced them.
        switch (loader.getId())
        {
            // Errors from building or sending the event go to Errors and then out as
            // GET_CONTACTS_ERROR, carrying the exception's message.
            case GET_CONTACTS_BASIC_QUERY_ID:
                Logger.d(TAG, "count: %d", cursor.getCount());
                ContactsCursor.processBasicContacts(cursor, _contactsMap);
                try
                {
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS,
                            ContactsEvent.formatForEvent(_contactsMap));
                }
                catch (Exception e)
                {
                    Errors.handleException(e);
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS_ERROR,
                            e.getLocalizedMessage());
                }
                break;

            // Extended processing also gets the content resolver, taken from the activity at the
            // time the load finishes.
            case GET_CONTACTS_EXTENDED_QUERY_ID:
                ContactsCursor.processExtendedContacts(cursor, _contactsMap, _extContext.getActivity().getContentResolver());
                try
                {
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS_EXTENDED,
                            ContactsEvent.formatForEvent(_contactsMap));
                }
                catch (Exception e)
                {
                    Errors.handleException(e);
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS_ERROR,
                            e.getLocalizedMessage());
                }
                break;

            // Both success and failure use the JSON event family here.
            case GET_CONTACTS_JSON_QUERY_ID:
                ContactsCursor.processExtendedContacts(cursor, _contactsMap, _extContext.getActivity().getContentResolver());
                try
                {
                    _extContext.dispatchEvent(
                            ContactsJSONEvent.GET_CONTACTS_JSON,
                            ContactsJSONEvent.formatForEvent(_contactsMap));
                }
                catch (Exception e)
                {
                    Errors.handleException(e);
                    _extContext.dispatchEvent(
                            ContactsJSONEvent.GET_CONTACTS_JSON_ERROR,
                            e.getLocalizedMessage());
                }
                break;

            // Failures here reuse GET_CONTACTS_ERROR; there is no separate modified error event.
            case GET_CONTACTS_MODIFIED_QUERY_ID:
                ContactsCursor.processExtendedContacts(cursor, _contactsMap, _extContext.getActivity().getContentResolver());
                try
                {
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS_MODIFIED,
                            ContactsEvent.formatForEvent(_contactsMap));
                }
                catch (Exception e)
                {
                    Errors.handleException(e);
                    _extContext.dispatchEvent(
                            ContactsEvent.GET_CONTACTS_ERROR,
                            e.getLocalizedMessage());
                }
                break;

            // Mirrors the case above but reports through the JSON events, with
            // GET_CONTACTS_JSON_ERROR on failure.
            case GET_CONTACTS_MODIFIED_JSON_QUERY_ID:
                ContactsCursor.processExtendedContacts(cursor, _contactsMap, _extContext.getActivity().getContentResolver());
                try
                {
                    _extContext.dispatchEvent(
                            ContactsJSONEvent.GET_CONTACTS_MODIFIED_JSON,
                            ContactsJSONEvent.formatForEvent(_contactsMap));
                }
                catch (Exception e)
                {
                    Errors.handleException(e);
                    _extContext.dispatchEvent(
                            ContactsJSONEvent.GET_CONTACTS_JSON_ERROR,
                            e.getLocalizedMessage());
                }
                break;

            // Only a cursor from an id this class does not handle is closed here.
            default:
                cursor.close();
                break;
        }
    }


    /**
     * Only logs. The shared map keeps its data because no cursor is held past onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        Logger.d(TAG, "onLoaderReset( %d )", loader.getId());
    }


}
