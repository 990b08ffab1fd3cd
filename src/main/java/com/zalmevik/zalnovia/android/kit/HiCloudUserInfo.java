package com.zalmevik.zalnovia.android.kit;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of the room and the streams that user publishes. getParameters returns the live
 * list, which callers add to and remove from.
 */
public class HiCloudUserInfo {
    private String userId;
    private final List<HiCloudStreamParameters> parameters = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<HiCloudStreamParameters> getParameters() {
        return parameters;
    }

    public void addParameters(HiCloudStreamParameters p) {
        parameters.add(p);
    }

    public void removeParameters(HiCloudStreamParameters p) {
        parameters.remove(p);
    }
}
