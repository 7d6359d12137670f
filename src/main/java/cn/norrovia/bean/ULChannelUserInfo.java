/*
 * Plain holder for a channel user's uid, nickname, gender and avatar URL. Fields are public and
 * also exposed through getters and setters, and toString prints all four for logging.
 */
package cn.norrovia.bean;

public class ULChannelUserInfo {
    public String uid;
    public String nickName;
    /**
     * An int with default 0 when never set; no meaning for its values is defined in this class.
     */
    public int gender;
    public String avatarUrl;

    public String getUid() {
        return uid;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ULChannelUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
