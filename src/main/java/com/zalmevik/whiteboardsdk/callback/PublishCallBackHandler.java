/*
 * Paho MQTT action listener for publish requests. It only writes an info log through CoWorkLog on
 * success or failure.
 */
package com.zalmevik.whiteboardsdk.callback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import com.zalmevik.whiteboardsdk.logging.CoWorkLog;

public final class PublishCallBackHandler implements IMqttActionListener {
    @Override
    public final void onFailure(IMqttToken iMqttToken, Throwable th) {
        // The token and the Throwable are not logged, so the failure cause is lost here.
        CoWorkLog.logInfo("PublishCallBackHandler", "onFailure: ");
    }

    @Override
    public final void onSuccess(IMqttToken iMqttToken) {
        CoWorkLog.logInfo("PublishCallBackHandler", "onSuccess: ");
    }
}
