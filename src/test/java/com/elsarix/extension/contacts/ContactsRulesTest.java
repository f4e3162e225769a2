/*
 * Tests the rules the jobs depend on: which contacts count as valid, how linked ids are kept, how
 * permission answers map to an authorisation status, and how picker cancellation and missing
 * system screens are reported. The Contact tests use the class directly; the rest drive the host's
 * script steps and compare the printed lines or event levels.
 */
package com.elsarix.extension.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.objects.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the jobs rest on, and their error paths.
 */
public class ContactsRulesTest extends HostTestCase
{
    @Test
    public void aValidContactHasAFullFirstOrLastName()
    {
        Contact contact = new Contact();
        contact.middleName = "Q";
        contact.nickName = "Nick";
        contact.fullName = "";
        // A middle name, a nickname and an empty full name do not make a contact valid; any one of
        // last, first or full name does.
        assertFalse( Contact.validContact( contact ) );
        contact.lastName = "Lee";
        assertTrue( Contact.validContact( contact ) );
        contact.lastName = null;
        contact.firstName = "Ann";
        assertTrue( Contact.validContact( contact ) );
        contact.firstName = null;
        contact.fullName = "Ann Lee";
        assertTrue( Contact.validContact( contact ) );
    }

    @Test
    public void linkedIdsAreOtherIdsOnce()
    {
        Contact contact = new Contact();
        contact.id = "1";
        // The contact's own id is skipped and the repeated "2" is added once, in first-seen order.
        for (String id : new String[] { "1", "2", "3", "2" }) contact.addLinkedId( id );
        assertEquals( Arrays.asList( "2", "3" ), contact.linkedIds );
    }

    @Test
    public void authorisationStatusPutsGrantedBeforeExplaining() throws Exception
    {
        shadowOf( host.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( Manifest.permission.READ_CONTACTS, true );
        // A READ_CONTACTS rationale alone gives should_explain; once granted, the status is
        // authorised even though the rationale flag is still set.
        assertEquals( Arrays.asList( "authorisationStatus -> should_explain" ), run( "call authorisationStatus" ) );
        run( "call requestAccess", "grant" );
        assertEquals( Arrays.asList( "authorisationStatus -> authorised" ), run( "call authorisationStatus" ) );
    }

    @Test
    public void refusedPermissionsAreDeniedUnlessTheyShouldBeExplained() throws Exception
    {
        ShadowPackageManager packageManager = shadowOf( host.activity.getPackageManager() );
        run( "call requestAccess" );
        // A plain denial with no rationale reports denied.
        assertEquals( "{\"status\":\"denied\"}", event( "deny", "authorisation:changed" ) );

        packageManager.setShouldShowRequestPermissionRationale( Manifest.permission.WRITE_CONTACTS, true );
        run( "call requestAccess" );
        // A rationale for WRITE_CONTACTS alone still reports denied.
        assertEquals( "{\"status\":\"denied\"}", event( "deny", "authorisation:changed" ) );

        packageManager.setShouldShowRequestPermissionRationale( Manifest.permission.READ_CONTACTS, true );
        packageManager.setShouldShowRequestPermissionRationale( Manifest.permission.GET_ACCOUNTS, true );
        packageManager.setShouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE, true );
        run( "call requestAccess" );
        // With a rationale set for all four requested permissions, the denial reports
        // should_explain.
        assertEquals( "{\"status\":\"should_explain\"}", event( "deny", "authorisation:changed" ) );
    }

    @Test
    public void cancellingThePickerSendsCancelThenClosed() throws Exception
    {
        run( "call showContactPicker" );
        // Cancelling needs no access: it sends cancel and then closed, both with an empty level.
        assertEquals( Arrays.asList( "event contacts:contactpicker:cancel ", "event contacts:contactpicker:closed " ), run( "cancel" ) );
    }

    @Test
    public void withoutASystemPickerNoPickerShows() throws Exception
    {
        // Builds a context and listener of its own instead of using the host's, and then removes
        // the system picker.
        FREContext context = new ContactsExtension().createContext( null );
        List<String> events = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
        context.bind( activity, ( code, level ) -> events.add( code + " " + level ) );
        shadowOf( activity.getPackageManager() ).removeActivity( new android.content.ComponentName( "com.android.contacts", "com.android.contacts.Picker" ) );

        // With no system picker to resolve, showContactPicker returns false, and a picker screen
        // built anyway reports the error event and finishes itself.
        assertEquals( false, context.getFunctions().get( "showContactPicker" ).call( context, null ).getValue() );
        Activity picker = Robolectric.buildActivity( ContactPickerActivity.class ).setup().get();
        assertEquals( Arrays.asList( "contacts:contactpicker:error No activity available" ), events );
        assertTrue( picker.isFinishing() );
    }

    @Test
    public void withoutANewContactScreenAddContactWithUIOpensNothing() throws Exception
    {
        shadowOf( host.activity.getPackageManager() ).removeActivity( new android.content.ComponentName( "com.android.contacts", "com.android.contacts.Editor" ) );
        // Removing the new-contact screen makes addContactWithUI return false.
        assertEquals( Arrays.asList( "addContactWithUI -> false" ), run( ANN.replace( "addContact", "addContactWithUI" ) ) );
    }

    @Test
    public void savingWithoutPhotosWritesNothing() throws Exception
    {
        // Access here comes through requestAccess and grant, and no photo is added.
        run( "call requestAccess", "grant", ANN );
        // The complete event still fires, with an empty images array, and the folder stays empty.
        assertEquals( "{\"images\":[]}", event( "call saveContactImages \"" + folder.getRoot() + "\"", "contacts:save:images:complete" ) );
        assertEquals( 0, folder.getRoot().list().length );
    }
}
