/*
 * Plain holder of six int fields and two string fields, each with a setter and a getter. No
 * accessor validates, derives or links one field to another. For example, setting time and
 * random_time leaves total_time unchanged.
 */
package hotspot.hotspotvpn.model;

public class LuckyDataModel {

    /**
     * The int fields start at 0, so an unset value cannot be told apart from a real zero.
     */
    private int  time;
    private int  total_time;
    private int  random_time;
    /**
     * secret and luckyTips stay null until their setters run.
     */
    private String secret;
    private int index;
    private int stars;
    private int cnt;
    private String luckyTips;

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setRandom_time(int random_time) {
        this.random_time = random_time;
    }

    public int getRandom_time() {
        return random_time;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getStars() {
        return stars;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }

    public void setLuckyTips(String luckyTips) {
        this.luckyTips = luckyTips;
    }

    public String getLuckyTips() {
        return luckyTips;
    }
}
