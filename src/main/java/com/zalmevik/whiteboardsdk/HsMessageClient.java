/*
 * Bridges a shared whiteboard over MQTT. Local touch events and page commands become fixed-field
 * records that are queued and published on one topic, and records from other clients on that topic
 * are parsed, rescaled to this screen and queued for the drawing side. A ClientHandler on a given
 * Looper does the blocking connect and subscribe, while PublishThread drains sendQueue in the
 * background. The state in connectbyerror gates the flow: sendHsMessage only queues in state 2,
 * the handler only connects in state 1, and connectionLost only schedules a retry when the state
 * is not 0. Coordinates travel in a 1920x1080 reference space and are converted with screenWidth
 * and screenHeight in both directions.
 */
package com.zalmevik.whiteboardsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.zalmevik.whiteboardsdk.callback.PublishCallBackHandler;
import com.zalmevik.whiteboardsdk.model.MotionEventModel;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class HsMessageClient {
    /**
     * Receives connect (what 0) and subscribe (what 1) requests; connectionLost skips reconnecting
     * when this is null, and a failed connect only schedules a retry when it is set.
     */
    public ClientHandler handler;
    /**
     * Filled by messageArrived with strokes from other clients, already scaled to screenWidth x
     * screenHeight; the queue is unbounded, so offer never drops a record.
     */
    public LinkedBlockingQueue<MotionEventModel> receiveQueue = new LinkedBlockingQueue();
    /**
     * Gets its own MotionEventModel with the same values as every record offered to receiveQueue,
     * so two consumers can each drain a full stream.
     */
    public LinkedBlockingQueue<MotionEventModel> secondaryReceiveQueue = new LinkedBlockingQueue();
    public PublishThread publishThread;
    /**
     * Filled by sendHsMessage and drained only by PublishThread; unbounded, so offer always
     * succeeds and the caller never blocks.
     */
    public LinkedBlockingQueue<MotionEventModel> sendQueue = new LinkedBlockingQueue();
    /**
     * Local screen size used to rescale against the fixed 1920x1080 reference space, for both
     * outgoing and incoming coordinates.
     */
    public int screenWidth = 1920;
    public int screenHeight = 1080;
    /**
     * Static, so all instances share one sequence; each queued record takes the current value as
     * hex and then increments it, and every constructor call resets it to 0.
     */
    public static int messageCounter = 0;
    public HandlerThread handlerThread = null;
    /**
     * Created lazily by m_connect_mqtt and reused across reconnects; both the publish thread and
     * the handler check it for null before use.
     */
    MqttClient mqttClient;
    String host;
    String port;
    String topic;

    String clientID;

    /**
     * Only stores settings and resets the state to 0, so nothing is published and a what-0 message
     * does not connect until the state is moved on.
     */
    public HsMessageClient(String topic, String clientID, String host, String port) {
        this.topic = topic;
        this.clientID = clientID;
        this.host = host;
        this.port = port;
        this.connectbyerror.set(0);
        messageCounter = 0;
    }

    public final class PublishThread extends Thread {
        public Thread thread;
        public boolean runing = true;
        PublishCallBackHandler callBackHandler = new PublishCallBackHandler();

        public PublishThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            super.run();
            this.thread = Thread.currentThread();
            // runing is rechecked only after take returns, so stopping needs runing set to false
            // plus an interrupt to wake a blocked take; an interrupt alone is caught below and the
            // loop waits again.
            while (this.runing) {
                try {
                    MotionEventModel model = HsMessageClient.this.sendQueue.take();
                    if (model != null) {
                        Log.i("PublicQueue", "eventString == " + model);
                        if (HsMessageClient.this.mqttClient != null) {
                            try {
                                // QoS 0 and not retained: a publish that fails throws
                                // MqttException, which is only printed, and that record is lost.
                                HsMessageClient.this.mqttClient.publish(HsMessageClient.this.topic, model.toString().getBytes(), 0, false);
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("PublicQueue", "MqttAndroidClient == null");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class ClientHandler extends Handler {
        /**
         * Weak, so queued or delayed messages do not keep the client alive; once it is collected,
         * handleMessage logs and ignores them.
         */
        private WeakReference<HsMessageClient> clientRef;

        public ClientHandler(HsMessageClient hSMessageClient, Looper looper) {
            super(looper);
            this.clientRef = new WeakReference<>(hSMessageClient);
        }

        // what 0: connect to the broker, what 1: subscribe to the topic
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            HsMessageClient hSMessageClient = this.clientRef.get();
            if (hSMessageClient == null) {
                Log.i("HSMessageClient", "handleMessage,hSMessageClient== null");
                return;
            }
            switch (message.what) {
                case 0:
                    Log.i("HSMessageClient", "tryConnect,thread == " + Thread.currentThread().getName());
                    // Only state 1, set by connectionLost, leads to a connect; a delayed retry
                    // that fires after the user stopped (0) or after a success (2) does nothing.
                    if (hSMessageClient.connectbyerror.get() != 1) {
                        return;
                    }
                    hSMessageClient.m_connect_mqtt();
                    return;
                case 1:
                    Log.i("HSMessageClient", "startSubcribe, thread == " + Thread.currentThread().getName());
                    if (hSMessageClient.mqttClient == null) {
                        Log.i("HSMessageClient", "MqttAndroidClient==null");
                        return;
                    }
                    try {
                        // Subscribes at QoS 0 to the same topic used for publishing, which is why
                        // messageArrived must filter out this client's own records.
                        hSMessageClient.mqttClient.subscribe(hSMessageClient.topic, 0);
                        return;
                    } catch (MqttException e) {
                        Log.i("HSMessageClient", "MqttException :" + e);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * MqttClient.connect blocks up to the connection timeout, so this runs from handleMessage on
     * the handler's looper rather than on the caller's thread.
     */
    private void m_connect_mqtt() {
        if (this.mqttClient == null) {
            String clientId = this.clientID;
            String hostName = this.host == null ? "203.0.113.10" : this.host;
            String portName = this.port == null ? "1883" : this.port;
            StringBuilder sb = new StringBuilder("tcp://");
            sb.append(hostName);
            sb.append(":");
            sb.append(portName);
            String uri = sb.toString();
            Log.i("HSMessageClient", "initMqttClient,uri == " + uri + "  ,clientID == " + clientId + ", topic == " + this.topic);
            try {
                // If construction throws, mqttClient stays null and the check below returns
                // without scheduling any retry.
                this.mqttClient = new MqttClient(uri, clientId, new MemoryPersistence());
            } catch (Exception e) {
                Log.i("HSMessageClient", "create MqttClient failure: " + e);
            }
        }
        if (this.mqttClient == null) {
            return;
        }
        if (this.mqttClient.isConnected()) {
            Log.i("HSMessageClient", "mMqttClient is Connected , return ");
            return;
        }
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Two-second connect timeout and 200-second keep-alive, both in seconds as Paho's options
        // take them.
        mqttConnectOptions.setConnectionTimeout(2);
        mqttConnectOptions.setKeepAliveInterval(200);
        try {
            this.mqttClient.connect(mqttConnectOptions);
            Log.i("HSMessageClient", "connect success");
            // The callback is installed before the subscribe request posted below, so messages
            // from the subscription reach messageArrived.
            this.mqttClient.setCallback(new MqttCallback() {

                public final void connectionLost(Throwable cause) {
                    cause.printStackTrace();
                    Log.i("co_work", "connectionLost cause = " + cause.toString());
                    if (HsMessageClient.this.handler == null) {
                        Log.i("HSMessageClient", "connectionLost,user exit mqtt ");
                    } else {
                        Log.i("HSMessageClient", "connectionLost,net work close");
                        // State 0 means the user stopped; any other state is switched to 1 so the
                        // delayed what-0 message passes the check in handleMessage.
                        if (HsMessageClient.this.connectbyerror.get() == 0) {
                            Log.i("HSMessageClient", "user exit mqtt, exit reconnect");
                        } else {
                            Log.i("HSMessageClient", "reconnect ");
                            HsMessageClient.this.connectbyerror.set(1);
                            // Removing pending what-0 messages first keeps at most one retry
                            // queued, 2.5 seconds out.
                            HsMessageClient.this.handler.removeMessages(0);
                            HsMessageClient.this.handler.sendEmptyMessageDelayed(0, 2500);
                        }
                    }
                }

                // The payload is a fixed-width record; fields are cut out by position
                public final void messageArrived(String topicName, MqttMessage mqttMessage) {
                    String payload = new String(mqttMessage.getPayload());
                    // 79 is the end of the last field (counter, characters 73 to 78), so every
                    // substring below stays in range; characters past 79 are ignored.
                    if (payload.length() < 79) {
                        Log.i("HSMessageClient", "messageArrived, unexpected length == " + payload.length());
                        return;
                    }
                    // Characters 9 to 25 hold the sender id; a record whose id equals this
                    // clientID is this client's own echo from the shared topic and is dropped.
                    String senderId = payload.substring(9, 26);
                    Log.i("co_work", "id = " + senderId + "mid =" + HsMessageClient.this.clientID);
                    if (!senderId.equals(HsMessageClient.this.clientID)) {
                        Log.i("HSMessageClient", "messageArrived eventString == " + payload);
                        String sendTime = payload.substring(0, 6);
                        String type = payload.substring(6, 9);
                        String x_value = payload.substring(27, 31);
                        String y_value = payload.substring(35, 39);
                        int xRaw;
                        int yRaw;
                        int state;
                        try {
                            // Any numeric field that is not a plain integer, e.g. an x of " 960"
                            // with a space, drops the whole record instead of queuing partial
                            // data.
                            xRaw = Integer.parseInt(x_value);
                            yRaw = Integer.parseInt(y_value);
                            state = Integer.parseInt(payload.substring(49, 52));
                        } catch (NumberFormatException e) {
                            Log.i("HSMessageClient", "messageArrived, malformed message: " + e);
                            return;
                        }
                        // Reference to local: with screenWidth 1280, raw x 960 gives 960*1280/1920
                        // = 640; the int product is formed before the float division, and the cast
                        // truncates toward zero.
                        int x = (int) (xRaw * HsMessageClient.this.screenWidth / 1920.0f);
                        int y = (int) (yRaw * HsMessageClient.this.screenHeight / 1080.0f);
                        // Characters 26, 31 to 34, 39 to 42 and 45 to 48 are never read by this
                        // parser.
                        String press = payload.substring(43, 45);
                        String color = payload.substring(52, 61);
                        String timestamp = payload.substring(61, 73);
                        String counter = payload.substring(73, 79);
                        Log.i("HSMessageClient", "before x == " + xRaw + ",y == " + yRaw);
                        StringBuilder sb2 = new StringBuilder("after x == ");
                        sb2.append(x);
                        sb2.append(",y == ");
                        sb2.append(y);
                        Log.i("HSMessageClient", sb2.toString());
                        if (HsMessageClient.this.receiveQueue != null) {
                            receiveQueue.offer(new MotionEventModel(sendTime, type, senderId, x, y, press, state, color, timestamp, counter));
                        }
                        if (secondaryReceiveQueue != null) {
                            secondaryReceiveQueue.offer(new MotionEventModel(sendTime, type, senderId, x, y, press, state, color, timestamp, counter));
                        }
                    }
                }

                public final void deliveryComplete(IMqttDeliveryToken deliveryToken) {
                    Log.i("HSMessageClient", "deliveryComplete, thread == " + Thread.currentThread().getName());
                }
            });
            // Set to 2 only after a successful connect, which opens sendHsMessage; any pending
            // retry is then dropped and a single subscribe request is posted.
            this.connectbyerror.set(2);
            this.handler.removeMessages(0);
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(1);
        } catch (Exception e) {
            Log.i("HSMessageClient", "connect failure");
            // The state is left as it was, so when it is 1 the retry posted here passes
            // handleMessage's check, and connecting repeats every 2.5 seconds until it succeeds or
            // the state changes.
            disconnect();
            if (this.handler != null) {
                this.handler.removeMessages(0);
                this.handler.sendEmptyMessageDelayed(0, 2500);
            }
        }
    }

    /**
     * Only closes an open connection; mqttClient and connectbyerror are left unchanged, so a later
     * m_connect_mqtt reuses the same client object.
     */
    public final void disconnect() {
        StringBuilder sb = new StringBuilder("stopCoworkConnect, mMqttClient == ");
        sb.append(this.mqttClient);
        Log.i("HSMessageClient", sb.toString());
        if (this.mqttClient != null && this.mqttClient.isConnected()) {
            try {
                this.mqttClient.disconnect();
            } catch (MqttException e) {
                StringBuilder sb2 = new StringBuilder("MqttException");
                sb2.append(e);
                Log.i("HSMessageClient", sb2.toString());
            }
        }
    }

    /**
     * Turns either a touch event or, when motionEvent is null, a page command into records on
     * sendQueue; it never publishes directly.
     */
    public final void sendHsMessage(int command, MotionEvent motionEvent, boolean eraser, int penWidth, int penColor) {
        int state;
        String moveType;
        // Anything sent before a successful connect, or after the state leaves 2, is dropped
        // rather than buffered.
        if (this.connectbyerror.get() != 2) {
            Log.i("HSMessageClient", "startHsMessage,but mqtt not start ,error");
            return;
        }
        // Pen width travels as hex of ten times its value, e.g. 3 gives 30, sent as "1e".
        String widthHex = Integer.toHexString(penWidth * 10);
        // Only the RGB bits are kept and alpha is forced to FF, e.g. 0x80FF0000 becomes the
        // nine-character "#FFFF0000".
        String colorString = String.format("#FF%06X", 16777215 & penColor);
        if (eraser) {
            state = 3;
        } else {
            state = 0;
        }
        if (motionEvent != null) {
            StringBuilder sb = new StringBuilder("send message screenwidth  = ");
            sb.append(this.screenWidth);
            sb.append(" height =");
            sb.append(this.screenHeight);
            Log.i("HSMessageClient", sb.toString());
            // Masking strips the pointer index bits, so secondary-finger down and up events match
            // the same cases as the first finger.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the pointer that changed is sent; its id fills the first field as six
                    // digits (id 2 gives "000002"), and local x 640 on a 1280-wide screen becomes
                    // 640*1920/1280 = 960.
                    this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", Integer.valueOf(motionEvent.getPointerId(motionEvent.getActionIndex()))), "001", this.clientID, (int) (motionEvent.getX(motionEvent.getActionIndex()) * 1920.0f / this.screenWidth), (int) (motionEvent.getY(motionEvent.getActionIndex()) * 1080.0f / this.screenHeight), widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
                    return;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", Integer.valueOf(motionEvent.getPointerId(motionEvent.getActionIndex()))), "003", this.clientID, (int) (motionEvent.getX(motionEvent.getActionIndex()) * 1920.0f / this.screenWidth), (int) (motionEvent.getY(motionEvent.getActionIndex()) * 1080.0f / this.screenHeight), widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
                    return;
                case MotionEvent.ACTION_MOVE:
                    // A move is tagged "000" when erasing and "002" when drawing, while down and
                    // up keep "001" and "003" either way.
                    if (eraser) {
                        moveType = "000";
                    } else {
                        moveType = "002";
                    }
                    int pointerCount = motionEvent.getPointerCount();
                    // One record per active pointer at its current position; historical samples
                    // batched into the event are not sent.
                    for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                        this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", Integer.valueOf(motionEvent.getPointerId(pointerIndex))), moveType, this.clientID, (int) (motionEvent.getX(pointerIndex) * 1920.0f / this.screenWidth), (int) (motionEvent.getY(pointerIndex) * 1080.0f / this.screenHeight), widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
                    }
                    return;
                // Other actions, such as ACTION_CANCEL, send nothing.
                default:
                    return;
            }
        } else {
            // Commands carry pointer field "000001" and coordinates 0,0 and differ only in type
            // code; an unrecognised command sends nothing.
            if (command == MotionEventModel.COMMAND_CLEARSCREEN) {
                Log.i("HSMessageClient", "sendHsMessage action = clearscreen");
                this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", 1), "016", this.clientID, 0, 0, widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
            } else if (command == MotionEventModel.COMMAND_REDO) {
                Log.i("HSMessageClient", "sendHsMessage action = REDO");
                this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", 1), "013", this.clientID, 0, 0, widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
            } else if (command == MotionEventModel.COMMAND_UNDO) {
                Log.i("HSMessageClient", "sendHsMessage action = UNDO");
                this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", 1), "012", this.clientID, 0, 0, widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
            } else if (command == MotionEventModel.COMMAND_PREPAGE) {
                Log.i("HSMessageClient", "sendHsMessage action = COMMAND_PREPAGE");
                this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", 1), "035", this.clientID, 0, 0, widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
            } else if (command == MotionEventModel.COMMAND_NEXTPAGE) {
                Log.i("HSMessageClient", "sendHsMessage action = COMMAND_NEXTPAGE");
                this.sendQueue.offer(new MotionEventModel(String.format(Locale.ROOT, "%06d", 1), "034", this.clientID, 0, 0, widthHex, state, colorString, Long.toHexString(System.currentTimeMillis()), Integer.toHexString(messageCounter++)));
            }
        }
    }

    // 0: idle or stopped by the user, 1: connecting, 2: connected
    public AtomicInteger connectbyerror = new AtomicInteger();

}
