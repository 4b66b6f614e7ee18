/*
 * Maps a country id string to a flag image resource in two steps: the first switch turns ids "1"
 * to "14" into indexes 0 to 13, and the second turns each index into a mipmap. An unknown id keeps
 * index -1 and falls to the default, which returns the same country_america image as id "2".
 */
package hotspot.hotspotvpn.utils;

import hotspot.hotspotvpn.R;

public class CountryIcoUtil {
    /**
     * A switch on a String calls its hashCode, so a null id throws NullPointerException instead of
     * reaching the default.
     */
    public static int getRes(String id){
        int i=-1;
        // Example: "5" gives index 4, which returns country_england; "15" or "01" match no case
        // and leave -1.
        switch (id){
            case "1":
                i=0;
                break;
            case "2":
                i=1;
                break;
            case "3":
                i=2;
                break;
            case "4":
                i=3;
                break;
            case "5":
                i=4;
                break;
            case "6":
                i=5;
                break;
            case "7":
                i=6;
                break;
            case "8":
                i=7;
                break;
            case "9":
                i=8;
                break;
            case "10":
                i=9;
                break;
            case "11":
                i=10;
                break;
            case "12":
                i=11;
                break;
            case "13":
                i=12;
                break;
            case "14":
                i=13;
                break;
        }
        switch (i){
            case 0:
                return R.mipmap.country_china;
            case 1:

                return R.mipmap.country_america;
            case 2:

                return R.mipmap.country_singapore;
            case 3:

                return R.mipmap.country_japan;
            case 4:

                return R.mipmap.country_england;
            case 5:

                return R.mipmap.country_german;
            case 6:

                return R.mipmap.country_australia;
            case 7:

                return R.mipmap.country_france;
            case 8:

                return R.mipmap.country_brazil;
            case 9:

                return R.mipmap.country_korea;
            case 10:

                return R.mipmap.country_canada;
            case 11:

                return R.mipmap.country_switzer;
            case 12:

                return R.mipmap.country_taiwan;
            case 13:

                return R.mipmap.country_holland;
            // Covers -1. A new id needs both a case in the first switch and a matching index here.
            default:

                return R.mipmap.country_america;

        }

    }
}
