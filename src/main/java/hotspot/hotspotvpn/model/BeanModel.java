/*
 * Serializable container for a list of VpnDetail entries. Each entry holds country, address_name,
 * server_id and ssurl strings plus a ping value and a ping status. All fields are read and written
 * only through plain setters and getters that do no checks.
 */
package hotspot.hotspotvpn.model;

import java.io.Serializable;
import java.util.List;

public class BeanModel implements Serializable {

    /**
     * Null until setList runs; getList returns the same reference that was stored, so changes to
     * that list show through.
     */
    private List<VpnDetail> serverList;

    public List<VpnDetail> getList() {
        return serverList;
    }

    public void setList(List<VpnDetail> serverList) {
        this.serverList = serverList;
    }

     public static class VpnDetail implements Serializable {

         /**
          * The three values that pingStatus is compared against; setPingStatus does not restrict
          * input to them.
          */
         public static final int PING_NO = 0;
         public static final int PING_ING = 1;
         public static final int PING_ED = 2;



         /**
          * Stays 0 until setPing is called.
          */
         private int ping = 0;
         /**
          * Defaults to 0, which equals PING_NO, so a fresh entry reads as not yet pinged.
          */
         private int pingStatus;

        private String country;
        private String address_name;
        private String server_id;
        private String ssurl;

        public void setSsurl(String ssurl) {
            this.ssurl = ssurl;
        }

        public String getSsurl() {
            return ssurl;
        }

        public void setServer_id(String server_id) {
            this.server_id = server_id;
        }

        public String getServer_id() {
            return server_id;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setAddress_name(String address_name) {
            this.address_name = address_name;
        }

        public String getAddress_name() {
            return address_name;
        }

        public void setPing(int ping) {
            this.ping = ping;
        }

        public int getPing() {
            return ping;
        }

         public void setPingStatus(int pingStatus) {
             this.pingStatus = pingStatus;
         }


         public int getPingStatus() {
             return pingStatus;
         }
     }


}
