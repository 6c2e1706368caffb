/*
 * Holds a super room's type, name and ID and carries them across Android Parcels. writeToParcel
 * and the Parcel constructor must handle fields in the same order: the type as a serialized enum,
 * then the name, then the ID.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * 超级房间选项信息
 */

@KeepMe
public class XHSuperRoomItem implements Parcelable{
    /** 房间类型 */
    private XHConstants.XHSuperRoomType superRoomType;
    /**房间名称**/
    private String superRoomName;
    /**房间ID**/
    private String superRoomID;

    public XHSuperRoomItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Name and ID are both strings,
     * so swapping the order on one side would silently switch them.
     */
    protected XHSuperRoomItem(Parcel in) {
        // readSerializable returns Object, so this cast relies on writeToParcel having written an
        // XHSuperRoomType or null.
        superRoomType = (XHConstants.XHSuperRoomType) in.readSerializable();
        superRoomName = in.readString();
        superRoomID = in.readString();
    }

    public XHSuperRoomItem(XHConstants.XHSuperRoomType superRoomType, String superRoomName, String superRoomID) {
        this.superRoomType = superRoomType;
        this.superRoomName = superRoomName;
        this.superRoomID = superRoomID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public String getSuperRoomID() {
        return superRoomID;
    }

    public String getSuperRoomName() {
        return superRoomName;
    }

    public XHConstants.XHSuperRoomType getSuperRoomType() {
        return superRoomType;
    }

    public void setSuperRoomID(String superRoomID) {
        this.superRoomID = superRoomID;
    }

    public void setSuperRoomName(String superRoomName) {
        this.superRoomName = superRoomName;
    }

    public void setSuperRoomType(XHConstants.XHSuperRoomType superRoomType) {
        this.superRoomType = superRoomType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(superRoomType);
        dest.writeString(superRoomName);
        dest.writeString(superRoomID);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the given size whose slots are all
     * null.
     */
    public static final Parcelable.Creator<XHSuperRoomItem> CREATOR = new Parcelable.Creator<XHSuperRoomItem>() {
        @Override
        public XHSuperRoomItem createFromParcel(Parcel in) {
            return new XHSuperRoomItem(in);
        }
        @Override
        public XHSuperRoomItem[] newArray(int size) {
            return new XHSuperRoomItem[size];
        }
    };

}
