/*
 * Parcelable meeting record that carries its attendees. writeToParcel and the Parcel constructor
 * must keep the same field order. Members travel as a Parcelable array and are copied into an
 * Attendee array on read. Equality and hash use only id, so two records with the same id match in
 * sets and maps even if every other field differs.
 */
package com.zalmevik.videoconference.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.StringUtils;

import java.util.Arrays;

public class MeetingRecord implements Parcelable {
    public int id;
    public int customerId;
    public String launchNickName;
    public long startTime;
    public long endTime;
    public String meetingId;
    public int meetingType;
    public String meetingPassword;
    public String theme;
    public int joinMute;
    public int numMember;
    public boolean isSendSMS;
    public Attendee[] members;
    public String startDate;

    public MeetingRecord() {
    }

    protected MeetingRecord(Parcel in) {
        id = in.readInt();
        customerId = in.readInt();
        launchNickName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        meetingId = in.readString();
        meetingType = in.readInt();
        meetingPassword = in.readString();
        theme = in.readString();
        joinMute = in.readInt();
        numMember = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        isSendSMS = in.readByte() != 0;
        // Needs Attendee's class loader to rebuild the elements; a null array leaves members null.
        Parcelable[] parcelables = in.readParcelableArray(Attendee.class.getClassLoader());
        if (parcelables != null) {
            // Copies the Parcelable[] into a typed Attendee[] so the field type matches.
            members = Arrays.copyOf(parcelables, parcelables.length, Attendee[].class);
        }
        startDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(customerId);
        dest.writeString(launchNickName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(meetingId);
        dest.writeInt(meetingType);
        dest.writeString(meetingPassword);
        dest.writeString(theme);
        dest.writeInt(joinMute);
        dest.writeInt(numMember);
        dest.writeByte((byte)(isSendSMS ? 1 : 0));
        dest.writeParcelableArray(members, flags);
        dest.writeString(startDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetingRecord> CREATOR = new Creator<MeetingRecord>() {
        @Override
        public MeetingRecord createFromParcel(Parcel in) {
            return new MeetingRecord(in);
        }

        @Override
        public MeetingRecord[] newArray(int size) {
            return new MeetingRecord[size];
        }
    };

    @Override
    public boolean equals(@Nullable Object obj) {
        // 判断equal时候，只判断会议id是否一样
        if (obj == null) {
            return false;
        }
        MeetingRecord meetingHistory = (MeetingRecord)obj;
        return (this.id == meetingHistory.id);
    }

    @Override
    public int hashCode() {
        // Hashes the decimal string of id, e.g. 42 gives "42".hashCode(), so equal ids always give
        // equal hashes.
        return (String.valueOf(id)).hashCode();
    }

    @Override
    public String toString() {
        // Gives e.g. "[id:42--launchNickName:Ann--theme:Weekly--number:5]".
        return StringUtils.jointString("[id:",
                String.valueOf(id), "--launchNickName:", launchNickName, "--theme:",
                theme, "--number:", String.valueOf(numMember), "]");
    }

}
