/*
 * Pairs a display name with an image id for one invite option.
 */
package com.zalmevik.videoconference.model;

public class InviteObject {

    private String objectName;
    private int imgId;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Argument order is image id first, then name.
     */
    public InviteObject(int imgId, String objectName) {
        this.imgId = imgId;
        this.objectName = objectName;
    }

    public InviteObject() {

    }

    @Override
    public String toString() {
        return "InviteObject{" +
                "imgId=" + imgId +
                ", objectName='" + objectName + '\'' +
                '}';
    }

}
