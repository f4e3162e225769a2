// Stand-in for the maker's core library (not served by any registry): logging through
// android.util.Log, tagged with the extension's id.
package com.elsarix.core.utils;

import android.util.Log;

public class LogUtil
{
    public static void d( String id, String tag, String format, Object... args )
    {
        Log.d( id, tag + ": " + format( format, args ) );
    }

    public static void i( String id, String tag, String format, Object... args )
    {
        Log.i( id, tag + ": " + format( format, args ) );
    }

    private static String format( String format, Object... args )
    {
        return args.length == 0 ? format : String.format( format, args );
    }
}
