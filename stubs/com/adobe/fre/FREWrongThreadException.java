// Stand-in for the AIR runtime's extension API: thrown when an FREObject is used off the
// runtime's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
