/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): the members this
 * app calls, nothing more.
 */
package com.facebook.ads;

public interface Ad {
}
