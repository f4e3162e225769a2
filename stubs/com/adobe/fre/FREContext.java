// Stand-in for the AIR runtime's extension API: the context the runtime binds to the app's
// Activity. The host program binds both with bind(); status events go to the sink it gives.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
    private Activity _activity;
    private BiConsumer<String, String> _statusEventSink;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Called by the host program, as the runtime does when it creates the context.
     */
    public void bind( Activity activity, BiConsumer<String, String> statusEventSink )
    {
        _activity = activity;
        _statusEventSink = statusEventSink;
    }

    public Activity getActivity()
    {
        return _activity;
    }

    /**
     * Calls the sink at once here, unlike AIR, which queues the event for later dispatch.
     */
    public void dispatchStatusEventAsync( String code, String level )
    {
        if (_statusEventSink != null)
        {
            _statusEventSink.accept( code, level );
        }
    }
}
