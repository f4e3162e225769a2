/*
 * Native side of the contacts extension context. It gives the runtime a table of named functions,
 * forwards events to the ActionScript side, and owns two things: a lazily created controller and
 * the static reference to an open picker activity. controller() returns one shared controller
 * until dispose discards it. dispose also closes any picker that is still showing.
 */
package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.contacts.activities.ContactPickerActivity;
import com.elsarix.extension.contacts.controller.ContactsController;
import com.elsarix.extension.contacts.functions.AddContactFunction;
import com.elsarix.extension.contacts.functions.AddContactWithUIFunction;
import com.elsarix.extension.contacts.functions.AuthorisationStatusFunction;
import com.elsarix.extension.contacts.functions.GetContactDetailsFunction;
import com.elsarix.extension.contacts.functions.GetContactImageFunction;
import com.elsarix.extension.contacts.functions.GetContactListAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListBasicFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedAsyncFunction;
import com.elsarix.extension.contacts.functions.GetContactListExtendedFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceAsJSONFunction;
import com.elsarix.extension.contacts.functions.GetContactListModifiedSinceFunction;
import com.elsarix.extension.contacts.functions.GetLoadedContactsFunction;
import com.elsarix.extension.contacts.functions.GetNumContactsFunction;
import com.elsarix.extension.contacts.functions.HasAccessFunction;
import com.elsarix.extension.contacts.functions.ImplementationFunction;
import com.elsarix.extension.contacts.functions.IsSupportedFunction;
import com.elsarix.extension.contacts.functions.RequestAccessFunction;
import com.elsarix.extension.contacts.functions.SaveContactImageFunction;
import com.elsarix.extension.contacts.functions.SaveContactImagesFunction;
import com.elsarix.extension.contacts.functions.ShowContactPickerFunction;
import com.elsarix.extension.contacts.functions.VDKFunction;
import com.elsarix.extension.contacts.functions.VersionFunction;

import java.util.HashMap;
import java.util.Map;

public class ContactsContext extends FREContext
                             implements IExtensionContext
{

    public static  String               IMPLEMENTATION  = "Android";
    public static  String               VERSION         = "4.0";
    /**
     * Set by ContactPickerActivity in onCreate and cleared in its finish override, so it is
     * non-null only while a picker activity is live. Being static, it is shared by every context
     * instance.
     */
    public static ContactPickerActivity pickerActivity  = null;

    public boolean isAvailable = true;

    /**
     * Null until the first controller() call, and null again after dispose.
     */
    private ContactsController _controller        = null;


    @Override
    public void dispatchEvent( String type, String event )
    {
        // Sent asynchronously to the ActionScript side, with type as the status event code and
        // event as its level string.
        this.dispatchStatusEventAsync( type, event );
    }

    @Override
    public void dispose()
    {
        // Finish an open picker so it does not outlive the context. The activity's finish override
        // also clears this field.
        if (pickerActivity != null)
        {
            pickerActivity.finish();
            pickerActivity = null;
        }

        if (_controller != null)
        {
            // After dispose, a later controller() call builds a new controller instead of reusing
            // this one.
            _controller.dispose();
            _controller = null;
        }
    }


    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A fresh map with new function instances is built on each call. The keys are the names
        // the ActionScript side calls by, so renaming a key breaks the matching call there.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put( "isSupported", new IsSupportedFunction() );
        functions.put( "version", new VersionFunction() );
        functions.put( "implementation", new ImplementationFunction() );
        functions.put( "vV2", new VDKFunction() );

        // Permission-related functions, grouped apart from the availability and version entries
        // above.
        functions.put( "authorisationStatus", new AuthorisationStatusFunction() );
        functions.put( "hasAccess", new HasAccessFunction() );
        functions.put( "requestAccess", new RequestAccessFunction() );

        functions.put( "showContactPicker", new ShowContactPickerFunction() );
        functions.put( "getContactDetails", new GetContactDetailsFunction() );
        functions.put( "getContactListBasic", new GetContactListBasicFunction() );
        functions.put( "getContactListBasicAsync", new GetContactListBasicAsyncFunction() );
        functions.put( "getContactListExtended", new GetContactListExtendedFunction() );
        functions.put( "getContactListExtendedAsync", new GetContactListExtendedAsyncFunction() );
        functions.put( "getContactListAsJSON", new GetContactListAsJSONFunction() );
        functions.put( "getContactListModifiedSince", new GetContactListModifiedSinceFunction() );
        functions.put( "getContactListModifiedSinceAsJSON", new GetContactListModifiedSinceAsJSONFunction() );

        // Image functions, followed by count, loaded-contact and add-contact entries. Each key
        // must stay unique or a later put silently replaces an earlier function.
        functions.put( "saveContactImages", new SaveContactImagesFunction() );
        functions.put( "saveContactImage", new SaveContactImageFunction() );
        functions.put( "getContactImage", new GetContactImageFunction() );

        functions.put( "getNumContacts", new GetNumContactsFunction() );
        functions.put( "getLoadedContacts", new GetLoadedContactsFunction() );

        functions.put( "addContact", new AddContactFunction() );
        functions.put( "addContactWithUI", new AddContactWithUIFunction() );

        return functions;
    }


    /**
     * Creates the controller on first use, passing this context, and returns the same instance
     * afterwards until dispose resets it.
     */
    public ContactsController controller()
    {
        if (this._controller == null)
        {
            this._controller = new ContactsController( this );
        }

        return this._controller;
    }

}
