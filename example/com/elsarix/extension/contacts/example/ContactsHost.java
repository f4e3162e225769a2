/*
 * Drives the contacts extension the way the AIR runtime would, inside Robolectric. start registers
 * the contacts provider and two system screens, builds the host Activity, and binds a new
 * extension context to it with a listener that queues each dispatched event. run turns one script
 * line into either a function call or a simulated user or data step. Every step ends in settle,
 * which drains the main looper, plays or parks each started screen and prints the queued events.
 * The fields _authorisation, _picker and _pick carry a screen from one step to a later grant,
 * deny, pick or cancel, so those steps need an earlier step that opened the screen. Every printed
 * line is also kept in output.
 */
package com.elsarix.extension.contacts.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.providers.contacts.ContactsProvider;
import com.elsarix.extension.contacts.ContactsExtension;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The example: plays the AIR runtime's part for the extension on a Robolectric device that has
 * the contacts provider stand-in, a contact picker and a new-contact screen. It runs the script
 * named by -Dscript (example/demo.txt by default), one step a line, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsHost
{
    /** Every line printed so far. */
    public final List<String> output = new ArrayList<String>();

    /**
     * The app Activity that the context is bound to; data and photo steps insert through its
     * content resolver.
     */
    public Activity activity;
    /**
     * Context made by createContext(null) in start; call steps look up their functions on it by
     * name.
     */
    public FREContext context;
    private ContactsExtension _extension;
    /**
     * Events the bound listener has received, each as "event <code> <level>", printed and cleared
     * by settle at the end of each step.
     */
    private final List<String> _events = new ArrayList<String>();
    /**
     * The last started screen that carried extra_permissions; grant and deny answer its last
     * permission request, so they need an earlier step that opened it.
     */
    private Activity _authorisation;
    /**
     * The last extension screen started without extra_permissions; pick and cancel deliver the
     * system picker's result to it.
     */
    private Activity _picker;
    /**
     * The ACTION_PICK intent that screen started, left unplayed so a later pick or cancel step can
     * answer it.
     */
    private Intent _pick;

    @Test
    public void runScript() throws Exception
    {
        // The provider, the screens and the bound context must all exist before the first script
        // line runs.
        start();
        // The script path comes from the script system property, and the file is read as whole
        // lines in order.
        for (String line : Files.readAllLines( Paths.get( System.getProperty( "script", "example/demo.txt" ) ) ))
        {
            run( line );
        }
    }

    /**
     * Loads the extension and binds its context to the app's Activity.
     */
    public ContactsHost start() throws Exception
    {
        // Runs every AsyncTask inline on the calling thread, so a call step's background work is
        // finished by the time settle prints events.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
        // Registers ContactsProvider under the contacts authority, so the extension's queries and
        // the data steps' inserts reach the same store.
        Robolectric.setupContentProvider( ContactsProvider.class, ContactsContract.AUTHORITY );
        // Without these resolvable pick and insert screens, showContactPicker and addContactWithUI
        // return false, as ContactsRulesTest shows by removing them.
        installScreen( Intent.ACTION_PICK, "Picker" );
        installScreen( Intent.ACTION_INSERT, "Editor" );
        // setup() takes the Activity through create, start and resume before the context binds to
        // it.
        activity = Robolectric.buildActivity( Activity.class ).setup().get();

        // The extension is initialized before its context is created, and start returns this so a
        // caller can chain it.
        _extension = new ContactsExtension();
        _extension.initialize();
        context = _extension.createContext( null );
        // An event becomes a line such as "event contacts:contact:selected 1"; it is printed only
        // when the step settles.
        context.bind( activity, ( code, level ) -> _events.add( "event " + code + " " + level ) );
        return this;
    }

    /**
     * Registers a com.android.contacts component that answers the given action on content URIs of
     * the contacts authority in the default category; for example (ACTION_PICK, "Picker") yields
     * com.android.contacts.Picker, so an implicit pick intent resolves to it.
     */
    private void installScreen( String action, String name ) throws Exception
    {
        ComponentName component = new ComponentName( "com.android.contacts", "com.android.contacts." + name );
        IntentFilter filter = new IntentFilter( action );
        filter.addCategory( Intent.CATEGORY_DEFAULT );
        filter.addDataScheme( "content" );
        filter.addDataAuthority( ContactsContract.AUTHORITY, null );
        // The activity is added before its filter so the filter attaches to a known component; an
        // activity that is already present is left as it is.
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addActivityIfNotPresent( component );
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addIntentFilterForActivity( component, filter );
    }

    /**
     * Runs one step of a script.
     */
    public void run( String line ) throws Exception
    {
        // Blank lines and lines starting with # return before settle, so they print nothing.
        if (line.trim().isEmpty() || line.trim().startsWith( "#" )) return;
        // Splits off the verb; the limit of 2 keeps the rest, inner spaces and all, as one string.
        String[] words = line.trim().split( "\\s+", 2 );
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0])
        {
            case "call":
                // A call step is the function name followed by zero or more JSON values; for "call
                // saveContactImage 1 \"dir\"" the tokener yields the int 1 and the string dir as
                // two arguments.
                String[] call = rest.split( "\\s+", 2 );
                JSONTokener tokener = new JSONTokener( call.length > 1 ? call[1].trim() : "" );
                List<FREObject> args = new ArrayList<FREObject>();
                while (tokener.more())
                {
                    args.add( toFREObject( tokener.nextValue() ) );
                }
                FREObject result = context.getFunctions().get( call[0] ).call( context, args.toArray( new FREObject[0] ) );
                // The result is converted by toJava and printed as JSON, so a null result prints
                // as "name -> null".
                print( call[0] + " -> " + JSONObject.wrap( toJava( result ) ) );
                break;
            case "grant":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf( _authorisation ).getLastRequestedPermission();
                // Results start as zeros, the value of PackageManager.PERMISSION_GRANTED, one for
                // each requested permission.
                int[] results = new int[ request.requestedPermissions.length ];
                if (words[0].equals( "grant" ))
                {
                    // Granting also marks the permissions as granted on the application, so the
                    // extension's later checks see them.
                    shadowOf( (Application) activity.getApplicationContext() ).grantPermissions( request.requestedPermissions );
                }
                else
                {
                    // -1 is PackageManager.PERMISSION_DENIED; deny leaves the application's grants
                    // unchanged.
                    java.util.Arrays.fill( results, -1 );
                }
                // The answer goes straight to the authorisation screen's callback, as the system
                // would deliver it after the user replied.
                _authorisation.onRequestPermissionsResult( request.requestCode, request.requestedPermissions, results );
                break;
            case "pick":
                // Answers the parked pick intent with a contact URI: "pick 1" sends
                // Contacts.CONTENT_URI with id 1 appended, and a non-numeric id throws
                // NumberFormatException.
                shadowOf( _picker ).receiveResult( _pick, Activity.RESULT_OK,
                        new Intent().setData( ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, Long.parseLong( rest ) ) ) );
                break;
            case "cancel":
                // Cancelling returns RESULT_CANCELED with no data intent.
                shadowOf( _picker ).receiveResult( _pick, Activity.RESULT_CANCELED, null );
                break;
            case "photo":
                String[] photo = rest.split( "\\s+", 2 );
                ContentValues values = new ContentValues();
                values.put( ContactsContract.CommonDataKinds.Photo.PHOTO, Files.readAllBytes( Paths.get( photo[1] ) ) );
                insertData( photo[0], ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, values );
                break;
            case "data":
                // The format is "data <raw contact id> <mime type> <JSON columns>"; every column
                // value is stored as its string, so {"data2":3} stores "3".
                String[] data = rest.split( "\\s+", 3 );
                JSONObject columns = new JSONObject( data[2] );
                ContentValues row = new ContentValues();
                for (java.util.Iterator<String> keys = columns.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    row.put( key, columns.get( key ).toString() );
                }
                insertData( data[0], data[1], row );
                break;
            case "dispose":
                // The context is disposed before the extension, and then a marker line is printed.
                context.dispose();
                _extension.dispose();
                print( "disposed" );
                break;
            default:
                // An unknown verb stops the script, with the whole line in the message.
                throw new IllegalArgumentException( "Unknown step: " + line );
        }
        // Every step ends by settling, so its screens and events are printed under it.
        settle();
    }

    private void insertData( String contactId, String mimeType, ContentValues values )
    {
        // Puts the raw contact id and mime type into the caller's values, which are changed in
        // place, and inserts one row into the Data table.
        values.put( ContactsContract.Data.RAW_CONTACT_ID, contactId );
        values.put( ContactsContract.Data.MIMETYPE, mimeType );
        activity.getContentResolver().insert( ContactsContract.Data.CONTENT_URI, values );
    }

    /**
     * Lets the loaders finish, prints the events, and prints and plays the screens started: the
     * extension's own activities run, the system's screens wait for the user's step.
     */
    private void settle() throws Exception
    {
        // Runs posted work first, so activities started by that work are already in the queue.
        shadowOf( Looper.getMainLooper() ).idle();
        Intent started;
        // Drains every activity started since the last step, oldest first; screens started while
        // this loop runs join the queue and are handled in the same pass.
        while ((started = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity()) != null)
        {
            JSONObject extras = new JSONObject();
            Bundle bundle = started.getExtras();
            if (bundle != null)
            {
                for (String key : bundle.keySet()) extras.put( key, describe( bundle.get( key ) ) );
            }
            // Implicit intents are labelled by their action and explicit ones by their short class
            // name, as in "screen .permissions.AuthorisationActivity {...}".
            String action = started.getAction() != null ? started.getAction() : started.getComponent().getShortClassName();
            print( "screen " + action + " " + extras );

            // The system picker is never built: its intent waits for a pick or cancel step.
            if (Intent.ACTION_PICK.equals( started.getAction() ))
            {
                _pick = started;
            }
            else if (started.getComponent() != null)
            {
                // The extension's own screens are built and run through setup; one carrying
                // extra_permissions becomes the authorisation screen, and any other becomes the
                // picker.
                Activity screen = Robolectric.buildActivity( Class.forName( started.getComponent().getClassName() ).asSubclass( Activity.class ), started ).setup().get();
                if (started.hasExtra( "extra_permissions" )) _authorisation = screen;
                else _picker = screen;
            }
            // Idling after each screen lets that screen's own startActivity land in the queue
            // before the next loop check, which is how the picker's ACTION_PICK gets printed right
            // after the picker.
            shadowOf( Looper.getMainLooper() ).idle();
        }
        // Events are printed after all screens and then cleared, so the next step shows only its
        // own.
        for (String event : _events) print( event );
        _events.clear();
    }

    /** An extra as JSON; the new-contact screen's data rows as objects. */
    private static Object describe( Object extra ) throws Exception
    {
        // ContentValues become a JSON object of their columns, and collections are described
        // element by element, so a list of rows becomes an array of objects.
        if (extra instanceof ContentValues)
        {
            JSONObject row = new JSONObject();
            for (String key : ((ContentValues) extra).keySet()) row.put( key, ((ContentValues) extra).get( key ) );
            return row;
        }
        if (extra instanceof Collection)
        {
            JSONArray elements = new JSONArray();
            for (Object e : (Collection<?>) extra) elements.put( describe( e ) );
            return elements;
        }
        return JSONObject.wrap( extra );
    }

    private void print( String line )
    {
        System.out.println( line );
        output.add( line );
    }

    /**
     * Objects become an AS3 Object with one property per key, arrays become an FREArray, and
     * scalars become the matching primitive, each converted recursively.
     */
    private static FREObject toFREObject( Object json ) throws Exception
    {
        if (json instanceof JSONObject)
        {
            FREObject object = FREObject.newObject( "Object", null );
            JSONObject jsonObject = (JSONObject) json;
            for (java.util.Iterator<String> keys = jsonObject.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                object.setProperty( key, toFREObject( jsonObject.get( key ) ) );
            }
            return object;
        }
        if (json instanceof JSONArray)
        {
            JSONArray jsonArray = (JSONArray) json;
            FREArray array = FREArray.newArray( jsonArray.length() );
            for (int i = 0; i < jsonArray.length(); ++i) array.setObjectAt( i, toFREObject( jsonArray.get( i ) ) );
            return array;
        }
        if (json instanceof Boolean) return FREObject.newObject( (Boolean) json );
        // Integers stay int; any other number, including a Long such as a millisecond timestamp,
        // becomes a double.
        if (json instanceof Integer) return FREObject.newObject( (Integer) json );
        if (json instanceof Number) return FREObject.newObject( ((Number) json).doubleValue() );
        if (json instanceof String) return FREObject.newObject( (String) json );
        // JSONObject.NULL and any other value become a null string object.
        return FREObject.newObject( (String) null );
    }

    /**
     * The result as plain Java values; bitmap data as its width and height.
     */
    public static Object toJava( FREObject object )
    {
        if (object == null) return null;
        // Bitmap data is reported only by its size, for example {"width":48,"height":32} for the
        // example photo.
        if (object instanceof FREBitmapData)
        {
            FREBitmapData bitmap = (FREBitmapData) object;
            Map<String, Object> size = new java.util.LinkedHashMap<String, Object>();
            size.put( "width", bitmap.getWidth() );
            size.put( "height", bitmap.getHeight() );
            return size;
        }
        Object value = object.getValue();
        if (value instanceof Map)
        {
            // Properties are converted recursively into a LinkedHashMap, which keeps the order the
            // runtime map iterated in.
            Map<String, Object> properties = new java.util.LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) properties.put( (String) e.getKey(), toJava( (FREObject) e.getValue() ) );
            return properties;
        }
        // Arrays come back as lists, with each element converted recursively.
        if (value instanceof Collection)
        {
            List<Object> elements = new ArrayList<Object>();
            for (Object e : (Collection<?>) value) elements.add( toJava( (FREObject) e ) );
            return elements;
        }
        // Anything else is the plain value that getValue returned.
        return value;
    }
}
