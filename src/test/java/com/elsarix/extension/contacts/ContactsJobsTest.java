/*
 * Exercises each job of the extension end to end through the host's script steps. Most tests grant
 * access, add the ANN contact (a call addContact step), then run one call and check the printed
 * lines or the JSON read back from them. run returns the lines that a batch of steps printed, so
 * the assertions compare exact output such as "name -> value" or "event code level".
 */
package com.elsarix.extension.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.activities.ContactPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * One test a job, each through the extension's context as the example's host drives it.
 */
public class ContactsJobsTest extends HostTestCase
{
    @Test
    public void accessStatusFollowsTheGrantedPermissions() throws Exception
    {
        // Before any grant the status is not_determined and hasAccess is false; granting the four
        // permissions on the application alone, with no request, flips both.
        assertEquals( Arrays.asList( "authorisationStatus -> not_determined", "hasAccess -> false" ),
                run( "call authorisationStatus", "call hasAccess" ) );
        shadowOf( host.activity.getApplication() ).grantPermissions( Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        assertEquals( Arrays.asList( "authorisationStatus -> authorised", "hasAccess -> true" ),
                run( "call authorisationStatus", "call hasAccess" ) );
    }

    @Test
    public void requestAccessAsksAndReportsTheAnswer() throws Exception
    {
        // requestAccess answers true at once and starts the extension's authorisation screen; the
        // outcome arrives later, as an event, when the grant step answers that screen.
        List<String> lines = run( "call requestAccess" );
        assertEquals( "requestAccess -> true", lines.get( 0 ) );
        assertTrue( lines.get( 1 ).startsWith( "screen .permissions.AuthorisationActivity" ) );
        assertEquals( Arrays.asList( "event authorisation:changed {\"status\":\"authorised\"}" ), run( "grant" ) );
        assertEquals( Arrays.asList( "hasAccess -> true" ), run( "call hasAccess" ) );
    }

    @Test
    public void pickerSendsTheChosenContact() throws Exception
    {
        grantAccess();
        run( ANN );
        // The picker call opens the extension's picker screen, which then starts the system
        // ACTION_PICK with no extras, so that intent is the third printed line.
        List<String> lines = run( "call showContactPicker" );
        assertEquals( "showContactPicker -> true", lines.get( 0 ) );
        assertEquals( "screen android.intent.action.PICK {}", lines.get( 2 ) );
        // Picking contact 1 sends its id as the level of the selected event, then closed with an
        // empty level.
        assertEquals( Arrays.asList( "event contacts:contact:selected 1", "event contacts:contactpicker:closed " ), run( "pick 1" ) );

        // Recreated while the system picker is open, it waits for that picker's result.
        Robolectric.buildActivity( ContactPickerActivity.class ).setup().recreate();
        // Only one ACTION_PICK is queued, the one started by setup; the recreated instance starts
        // none.
        assertEquals( Intent.ACTION_PICK, shadowOf( host.activity.getApplication() ).getNextStartedActivity().getAction() );
        assertEquals( null, shadowOf( host.activity.getApplication() ).getNextStartedActivity() );
    }

    @Test
    public void contactDetailsAreThatContactsJSON() throws Exception
    {
        grantAccess();
        run( ANN );
        // Details come back with the id as the string "1", the full name, and the address split
        // into parts such as city.
        JSONObject ann = result( "call getContactDetails 1" );
        assertEquals( "1", ann.getString( "contactId" ) );
        assertEquals( "Ann Lee", ann.getString( "fullName" ) );
        assertEquals( "Leeds", ann.getJSONArray( "addresses" ).getJSONObject( 0 ).getString( "city" ) );
    }

    @Test
    public void basicListCountsAndSizes() throws Exception
    {
        grantAccess();
        // A contact_event row with data2 3 is an Event.TYPE_BIRTHDAY row, which the basic list
        // reports as birthday.
        run( ANN, "photo 1 example/photo.jpg", "data 1 vnd.android.cursor.item/contact_event {\"data1\":\"1990-02-03\", \"data2\":3}" );
        JSONObject ann = result( "call getContactListBasic" ).getJSONArray( "contacts" ).getJSONObject( 0 );
        assertEquals( "Ann", ann.getString( "firstName" ) );
        // The basic list counts phones and emails but leaves the phoneNumbers array empty; the
        // image size is the photo's, 48 by 32.
        assertEquals( 1, ann.getInt( "phoneCount" ) );
        assertEquals( 1, ann.getInt( "emailCount" ) );
        assertEquals( 0, ann.getJSONArray( "phoneNumbers" ).length() );
        assertEquals( "1990-02-03", ann.getString( "birthday" ) );
        assertEquals( 48, ann.getInt( "imageWidth" ) );
        assertEquals( 32, ann.getInt( "imageHeight" ) );
    }

    @Test
    public void extendedListHoldsEveryKindOfData() throws Exception
    {
        grantAccess();
        // Adds one row of each extra kind; the type codes map to labels as in ContactsContract:
        // website 1 is Homepage, event 1 is Anniversary and IM protocol 3 is Skype.
        run( ANN,
                "data 1 vnd.android.cursor.item/website {\"data1\":\"https://ann.example\", \"data2\":1}",
                "data 1 vnd.android.cursor.item/contact_event {\"data1\":\"2010-05-06\", \"data2\":1}",
                "data 1 vnd.android.cursor.item/im {\"data1\":\"ann.lee\", \"data5\":3}",
                "data 1 vnd.android.cursor.item/note {\"data1\":\"met at work\"}",
                "data 1 vnd.android.cursor.item/nickname {\"data1\":\"Annie\"}" );
        JSONObject ann = result( "call getContactListExtended" ).getJSONArray( "contacts" ).getJSONObject( 0 );
        assertEquals( "555 0100", ann.getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
        // The email from ANN is reported as primary.
        assertEquals( true, ann.getJSONArray( "emailAddresses" ).getJSONObject( 0 ).getBoolean( "isPrimary" ) );
        assertEquals( "Leeds", ann.getJSONArray( "addresses" ).getJSONObject( 0 ).getString( "city" ) );
        assertEquals( "{\"label\":\"Anniversary\",\"value\":\"2010-05-06\"}", ann.getJSONArray( "dates" ).get( 0 ).toString() );
        assertEquals( "Homepage", ann.getJSONArray( "websites" ).getJSONObject( 0 ).getString( "label" ) );
        assertEquals( "{\"service\":\"Skype\",\"username\":\"ann.lee\"}", ann.getJSONArray( "instantMessaging" ).get( 0 ).toString() );
        assertEquals( "met at work", ann.getString( "note" ) );
        assertEquals( "Annie", ann.getString( "nickName" ) );
        assertEquals( "{\"name\":\"Acme\",\"title\":\"Engineer\"}", ann.getJSONObject( "organisation" ).toString() );
        // No other raw contacts are linked, so linkedIds is empty; the modification date is a
        // positive timestamp.
        assertEquals( 0, ann.getJSONArray( "linkedIds" ).length() );
        assertTrue( ann.getLong( "modificationDate" ) > 0 );
    }

    @Test
    public void asyncListsArriveAsEvents() throws Exception
    {
        // Without access the async call refuses with false.
        assertEquals( "getContactListBasicAsync -> false", run( "call getContactListBasicAsync" ).get( 0 ) );
        grantAccess();
        run( ANN );
        // An async list arrives as the level of its event: basic lists under
        // contacts:get:contacts:basic, extended lists under contacts:get:contacts:extended.
        assertEquals( "Ann", new JSONObject( event( "call getContactListBasicAsync", "contacts:get:contacts:basic" ) )
                .getJSONArray( "contacts" ).getJSONObject( 0 ).getString( "firstName" ) );
        assertEquals( "555 0100", new JSONObject( event( "call getContactListExtendedAsync", "contacts:get:contacts:extended" ) )
                .getJSONArray( "contacts" ).getJSONObject( 0 ).getJSONArray( "phoneNumbers" ).getJSONObject( 0 ).getString( "value" ) );
        // The JSON list call returns true, and its event carries a bare array of contacts.
        List<String> lines = run( "call getContactListAsJSON" );
        assertEquals( "getContactListAsJSON -> true", lines.get( 0 ) );
        assertTrue( lines.get( 1 ).startsWith( "event contacts:get:contacts:json [{\"contactId\":\"1\"" ) );
    }

    @Test
    public void modifiedSinceHoldsOnlyLaterContacts() throws Exception
    {
        grantAccess();
        run( ANN );
        long annUpdated = result( "call getContactDetails 1" ).getLong( "modificationDate" );
        // Sleeping 5 ms puts Bob's modification time strictly after Ann's, so annUpdated separates
        // the two contacts.
        Thread.sleep( 5 );
        run( ANN.replace( "Ann", "Bob" ) );
        // With Ann's own time as the bound, only Bob is returned, so the bound is exclusive;
        // lowering it by 1 ms takes in both.
        JSONObject modified = new JSONObject( event( "call getContactListModifiedSince " + annUpdated, "contacts:get:contacts:modified" ) );
        assertEquals( 1, modified.getJSONArray( "contacts" ).length() );
        assertEquals( "Bob", modified.getJSONArray( "contacts" ).getJSONObject( 0 ).getString( "firstName" ) );
        assertEquals( 2, new org.json.JSONArray( event( "call getContactListModifiedSinceAsJSON " + (annUpdated - 1),
                "contacts:get:contacts:modified:json" ) ).length() );
    }

    @Test
    public void loadedContactsAreTheLastAsyncLoad() throws Exception
    {
        grantAccess();
        run( ANN, "call getContactListBasicAsync" );
        // getLoadedContacts answers at once with the contacts kept from the last async load.
        String loaded = run( "call getLoadedContacts" ).get( 0 );
        assertTrue( loaded, loaded.startsWith( "getLoadedContacts -> [{\"contactId\":\"1\",\"fullName\":\"Ann Lee\"" ) );
    }

    @Test
    public void numContactsCountsTheLastAsyncLoad() throws Exception
    {
        grantAccess();
        // Before any async load the count is 0; after loading Ann and Bob it is 2.
        assertEquals( "getNumContacts -> 0", run( "call getNumContacts" ).get( 0 ) );
        run( ANN, ANN.replace( "Ann", "Bob" ), "call getContactListBasicAsync" );
        assertEquals( "getNumContacts -> 2", run( "call getNumContacts" ).get( 0 ) );
    }

    @Test
    public void addContactWithUIOpensTheFilledNewContactScreen() throws Exception
    {
        // No access is granted before opening the new-contact screen; the step is ANN with
        // addContact swapped for addContactWithUI.
        List<String> lines = run( ANN.replace( "addContact", "addContactWithUI" ) );
        assertEquals( "addContactWithUI -> true", lines.get( 0 ) );
        assertTrue( lines.get( 1 ).startsWith( "screen android.intent.action.INSERT " ) );
        // Offset 36 skips "screen android.intent.action.INSERT " to reach the extras JSON, whose
        // data rows come in the order name, email, phone, address.
        org.json.JSONArray rows = new JSONObject( lines.get( 1 ).substring( 36 ) ).getJSONArray( "data" );
        assertEquals( "Ann", rows.getJSONObject( 0 ).getString( "data2" ) );
        assertEquals( "Lee", rows.getJSONObject( 0 ).getString( "data3" ) );
        assertEquals( "ann@example.com", rows.getJSONObject( 1 ).getString( "data1" ) );
        assertEquals( "home", rows.getJSONObject( 1 ).getString( "data3" ) );
        assertEquals( "555 0100", rows.getJSONObject( 2 ).getString( "data1" ) );
        assertEquals( "Leeds", rows.getJSONObject( 3 ).getString( "data1" ) );
    }

    @Test
    public void savedImagesAreWrittenAsIdJpg() throws Exception
    {
        grantAccess();
        run( ANN, "photo 1 example/photo.jpg" );
        // saveContactImages takes a folder and names each file after the contact id.
        String dir = folder.getRoot().getPath();
        JSONObject image = new JSONObject( event( "call saveContactImages \"" + dir + "\"", "contacts:save:images:complete" ) )
                .getJSONArray( "images" ).getJSONObject( 0 );
        assertEquals( 1, image.getInt( "contactId" ) );
        assertEquals( dir + "/1.jpg", image.getString( "imagePath" ) );
        // The saved file is as long as the source photo.
        assertEquals( new File( "example/photo.jpg" ).length(), new File( dir, "1.jpg" ).length() );
        new File( dir, "1.jpg" ).delete();
        // After the file is deleted, saveContactImage for id 1 alone writes it again and reports
        // through the same complete event.
        event( "call saveContactImage 1 \"" + dir + "\"", "contacts:save:images:complete" );
        assertTrue( new File( dir, "1.jpg" ).exists() );
    }

    @Test
    public void contactImageIsThePhotosBitmap() throws Exception
    {
        grantAccess();
        run( ANN, ANN.replace( "Ann", "Bob" ), "photo 1 example/photo.jpg" );
        // Contact 1 has the photo and yields bitmap data of its size; contact 2 has none and
        // yields null.
        assertEquals( Arrays.asList( "getContactImage -> {\"width\":48,\"height\":32}", "getContactImage -> null" ),
                run( "call getContactImage 1", "call getContactImage 2" ) );
    }

    @Test
    public void addedContactIsOnTheDevice() throws Exception
    {
        grantAccess();
        assertEquals( "addContact -> true", run( ANN ).get( 0 ) );
        try (Cursor names = host.activity.getContentResolver().query( ContactsContract.Data.CONTENT_URI, null,
                "mimetype = ?", new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null ))
        {
            assertTrue( names.moveToFirst() );
            // The new contact's structured name row holds the full name in data1.
            assertEquals( "Ann Lee", names.getString( names.getColumnIndex( "data1" ) ) );
        }
        // The same contact with its first, last and full names blanked is refused.
        assertEquals( "addContact -> false", run( ANN.replaceAll( "\"(Ann|Lee|Ann Lee)\"", "\"\"" ) ).get( 0 ) );
    }

    @Test
    public void disposeClosesThePickerAndReleasesTheController() throws Exception
    {
        ContactsContext context = (ContactsContext) host.context;
        grantAccess();
        // Starts every kind of async job and opens the picker, so dispose has loaders, a picker
        // and a controller to release.
        run( ANN, "call getContactListAsJSON", "call getContactListModifiedSinceAsJSON 0", "call saveContactImages \"" + folder.getRoot() + "\"" );
        run( "call showContactPicker" );
        android.app.Activity picker = ContactsContext.pickerActivity;
        Object controller = context.controller();
        run( "dispose" );
        // dispose finishes the open picker, clears the static pickerActivity, replaces the
        // controller and leaves no loader with an id from 11 to 16.
        assertTrue( picker.isFinishing() );
        assertEquals( null, ContactsContext.pickerActivity );
        assertTrue( controller != context.controller() );
        for (int id = 11; id <= 16; ++id) assertEquals( null, host.activity.getLoaderManager().getLoader( id ) );
    }
}
