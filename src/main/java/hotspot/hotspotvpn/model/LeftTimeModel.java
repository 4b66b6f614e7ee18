/*
 * Plain holder of five string fields with matching setters and getters. None of them parses or
 * validates its value, and each field reads null until it is set.
 */
package hotspot.hotspotvpn.model;

public class LeftTimeModel {

    private String id;
    private String cuid;
    /**
     * Kept as a String here, while ServerUrlModel holds left_time as an int, so callers must parse
     * this one before doing arithmetic.
     */
    private String left_time;
    private String date;
    private String add_nums;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCuid() {
        return cuid;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setAdd_nums(String add_nums) {
        this.add_nums = add_nums;
    }

    public String getAdd_nums() {
        return add_nums;
    }


}
