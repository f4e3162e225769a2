package com.elsarix.extension.contacts.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.contacts.ContactsExtension;

/**
 * Helper class to wrap calls to the LogUtil class
 */
public class Logger
{

    /**
     * Debug logging
     *
     * @param tag A tag to identify the log
     * @param msg The formatted message to log
     * @param args Arguments for the format
     */
    public static void d(String tag, String msg, Object... args)
    {
        // Every message carries the extension ID so this extension's logs can be filtered; msg is
        // a format string filled from args, e.g. "%s=%d".
        LogUtil.d(ContactsExtension.ID, tag, msg, args);
    }


    /**
     * Informative logging
     *
     * @param tag A tag to identify the log
     * @param msg The formatted message to log
     * @param args Arguments for the format
     */
    public static void i(String tag, String msg, Object... args)
    {
        LogUtil.i(ContactsExtension.ID, tag, msg, args);
    }

}
