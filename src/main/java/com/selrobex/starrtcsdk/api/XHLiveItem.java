/*
 * Holds a live item's type, name and ID, and can flatten them into an Android Parcel and rebuild
 * them from one.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHLiveItem implements Parcelable {
    private String liveName;
    private String liveID;
    private XHConstants.XHLiveType liveType;


    public XHLiveItem() {
    }


    public XHLiveItem(XHConstants.XHLiveType liveType, String liveName, String liveID) {
        this.liveType = liveType;
        this.liveName = liveName;
        this.liveID = liveID;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (type, name, ID); changing either
     * order alone corrupts the restored item.
     */
    protected XHLiveItem(Parcel in) {
        liveType=(XHConstants.XHLiveType)in.readSerializable();
        liveName = in.readString();
        liveID = in.readString();
    }

    /**
     * Android uses this to rebuild items and arrays from a Parcel; both overrides delegate to the
     * helper methods above.
     */
    public static final Creator CREATOR = new Creator() {
        public XHLiveItem[] createLiveItemArray(int size) {
            return new XHLiveItem[size];
        }

        public XHLiveItem createLiveItem(Parcel in) {
            return new XHLiveItem(in);
        }

        @Override
        public XHLiveItem[] newArray(int size) {
            return createLiveItemArray(size);
        }

        @Override
        public XHLiveItem createFromParcel(Parcel in) {
            return createLiveItem(in);
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(liveType);
        dest.writeString(liveName);
        dest.writeString(liveID);
    }


    public String getLiveID() {
        return liveID;
    }
    public String getLiveName() {
        return liveName;
    }
    public XHConstants.XHLiveType getLiveType() {
        return liveType;
    }
    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }
    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }
    public void setLiveType(XHConstants.XHLiveType liveType) {
        this.liveType = liveType;
    }



}
