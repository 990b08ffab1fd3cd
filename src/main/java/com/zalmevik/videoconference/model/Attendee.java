/*
 * Parcelable attendee entry, carried in MeetingRecord.members, with id, nickname, phone number and
 * two int codes. writeToParcel writes the five fields in a fixed order, and the protected Parcel
 * constructor must read them back in exactly that order. Any new field has to be added at the same
 * position in both methods.
 */
package com.zalmevik.videoconference.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendee implements Parcelable {

    public int customerId;
    public String nickName;
    public String phoneNumber;
    public int type;
    public int identity;

    public Attendee() {
    }

    protected Attendee(Parcel in) {
        customerId = in.readInt();
        nickName = in.readString();
        phoneNumber = in.readString();
        type = in.readInt();
        identity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(customerId);
        dest.writeString(nickName);
        dest.writeString(phoneNumber);
        dest.writeInt(type);
        dest.writeInt(identity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild single attendees and arrays from a Parcel.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel in) {
            return new Attendee(in);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    @Override
    public String toString() {
        return "Attendee{" +
                "customerId=" + customerId +
                ", nickName='" + nickName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", type=" + type +
                ", identity=" + identity +
                '}';
    }
}
