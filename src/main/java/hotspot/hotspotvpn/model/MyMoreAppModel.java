/*
 * Holds app_name, img_url and app_link strings. Each field is null until its setter runs, and no
 * accessor checks or alters the value.
 */
package hotspot.hotspotvpn.model;

public class MyMoreAppModel {

    private String app_name;
    private String img_url;
    private String app_link;


    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
