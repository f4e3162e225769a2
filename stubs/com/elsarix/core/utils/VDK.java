// Stand-in for the maker's core library (not served by any registry): the licence check. Its
// real answer comes from the maker; this stand-in always refuses.
package com.elsarix.core.utils;

import android.app.Activity;

public class VDK
{
    public static boolean v( Activity activity, String bundleId, int appStoreId )
    {
        return false;
    }
}
