/*
 * Holds no fields or methods; it only declares the type.
 */
package com.dn.upnorth;

public class SimpleItem {
}
