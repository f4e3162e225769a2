// Stand-in for the maker's core library (not served by any registry): what an extension's
// context offers the rest of the extension.
package com.elsarix.core.utils;

import android.app.Activity;

public interface IExtensionContext
{
    Activity getActivity();

    void dispatchEvent( String type, String event );
}
