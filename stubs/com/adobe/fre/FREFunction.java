// Stand-in for the AIR runtime's extension API: a function the runtime calls by name from
// ActionScript.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call( FREContext context, FREObject[] args );
}
