/*
 * Serializable holder of server connection data, user flags and counters, each reached through a
 * plain setter and getter. The strings default to null, the ints to 0 and is_need_update to false,
 * so an unset field cannot be told from an explicit zero or false.
 */
package hotspot.hotspotvpn.model;

import java.io.Serializable;

public class ServerUrlModel implements Serializable {

    private String ssUrl;
    /**
     * An int, unlike the String left_time in LeftTimeModel.
     */
    private int left_time;
    private String server_id;
    private String address_name;
    private String country;
    /**
     * Read through getIs_need_update rather than the usual isX getter name.
     */
    private boolean is_need_update;
    /**
     * Stored as an int, not a boolean; no code here maps its values to meanings.
     */
    private  int is_new_user;
    private int  enjoy_unread_times;

    public void setSsUrl(String ssUrl) {
        this.ssUrl = ssUrl;
    }

    public String getSsUrl() {
        return ssUrl;
    }

    public void setLeft_time(int left_time) {
        this.left_time = left_time;
    }

    public int getLeft_time() {
        return left_time;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setIs_need_update(boolean is_need_update) {
        this.is_need_update = is_need_update;
    }

    public boolean getIs_need_update() {
        return is_need_update;
    }

    public void setIs_new_user(int is_new_user) {
        this.is_new_user = is_new_user;
    }

    public int getIs_new_user() {
        return is_new_user;
    }

    public void setEnjoy_unread_times(int enjoy_unread_times) {
        this.enjoy_unread_times = enjoy_unread_times;
    }

    public int getEnjoy_unread_times() {
        return enjoy_unread_times;
    }

}
