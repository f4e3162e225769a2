// Stand-in for the AIR runtime's extension API (a host program that no registry serves): the
// interface the runtime loads an extension through.
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext( String contextType );

    void dispose();
}
