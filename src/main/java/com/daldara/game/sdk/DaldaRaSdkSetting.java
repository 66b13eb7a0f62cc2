/*
 * Holds the SDK configuration: debug flag, app id and key, lock statuses, orientation and splash
 * image ids. It can be passed between Android components as a Parcelable. Splash images are given
 * by resource name and stored as the drawable ids that UtilResources returns for those names. Only
 * the debug flag, app id and app key are written to and read back from a Parcel, in that order, so
 * every other field arrives at its Java default after unparceling.
 */
package com.daldara.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daldara.game.common.util.UtilResources;

public class DaldaRaSdkSetting implements Parcelable {
    /**
     * Starts false, so debug stays off unless setDEBUG is called.
     */
    private boolean DEBUG = false;
    private String appid;
    private String appkey;
    private int lockLoginChannelStatus;
    private int lockFloatingCannelStatus;
    private String gameName;
    private int orientation;
    private int splashImgH;
    private int splashImgV;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getLockLoginChannelStatus() {
        return lockLoginChannelStatus;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public int getLockFloatingCannelStatus() {
        return lockFloatingCannelStatus;
    }

    public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
        this.lockFloatingCannelStatus = lockFloatingCannelStatus;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    /**
     * Both names are resolved at call time, so the getters return whatever ids getDrawableId gave
     * for them. The two ids are logged so they can be checked.
     */
    public void setSplashImg(String splashImgH, String splashImgV) {
        this.splashImgH = UtilResources.getDrawableId(splashImgH);
        this.splashImgV = UtilResources.getDrawableId(splashImgV);
        Log.d("DaldaRaSdkSetting", "splashImgH:" + this.splashImgH);
        Log.d("DaldaRaSdkSetting", "splashImgV:" + this.splashImgV);
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    @Override
    public String toString() {
        return "DaldaRaSdkSetting{" +
                "DEBUG=" + DEBUG +
                ", appid='" + appid + '\'' +
                ", appkey='" + appkey + '\'' +
                ", lockLoginChannelStatus=" + lockLoginChannelStatus +
                ", lockFloatingCannelStatus=" + lockFloatingCannelStatus +
                ", gameName='" + gameName + '\'' +
                ", orientation=" + orientation +
                ", splashImgH=" + splashImgH +
                ", splashImgV=" + splashImgV +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.DEBUG ? (byte) 1 : (byte) 0);
        dest.writeString(this.appid);
        dest.writeString(this.appkey);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing the order on one
     * side only would swap or misread appid and appkey.
     */
    public static final Parcelable.Creator<DaldaRaSdkSetting> CREATOR = new Parcelable.Creator<DaldaRaSdkSetting>() {
        public DaldaRaSdkSetting createFromParcel(Parcel source) {
            DaldaRaSdkSetting sdkSetting = new DaldaRaSdkSetting();
            sdkSetting.DEBUG = source.readByte() != 0;
            sdkSetting.appid = source.readString();
            sdkSetting.appkey = source.readString();
            return sdkSetting;
        }

        public DaldaRaSdkSetting[] newArray(int size) {
            return new DaldaRaSdkSetting[size];
        }
    };
}
