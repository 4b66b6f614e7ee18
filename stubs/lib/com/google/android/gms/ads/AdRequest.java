/*
 * Stand-in for Google Mobile Ads (not served by Maven Central): the members this app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
