/*
 * Drives the NoteViewManager board activity end to end under Robolectric. Each test opens the
 * activity through open, with a bundle that points at a mosquitto broker LocalBroker starts once
 * for the class. Tests act through toolbox views and touch events, then read results by reflection
 * from the presenter's current page model. The sync tests add a Paho MqttClient as a second
 * participant on the room topic and check the fixed-width text messages the board publishes. The
 * stroke helper is also used by NoteViewFragmentTest.
 */
package com.zalmevik.hisenseboardapidemo.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.boardapi.command.CustomPath;
import com.zalmevik.whiteboardsdk.model.MotionEventModel;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zalmevik.boardapi.paint.PageModel;
import com.zalmevik.boardapi.presenter.DrawViewPresenter;
import com.zalmevik.hisenseboardapidemo.DrawView;
import com.zalmevik.hisenseboardapidemo.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteViewManagerTest {
    /**
     * Shared by all tests in the class; started once in startBroker and stopped in stopBroker.
     */
    private static LocalBroker broker;
    /**
     * Set by open. Tests that destroy the activity themselves either null this field or replace it
     * with another open, so closeBoard does not destroy the same activity twice.
     */
    private ActivityController<NoteViewManager> controller;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new LocalBroker();
    }

    @AfterClass
    public static void stopBroker() {
        broker.stop();
    }

    @After
    public void closeBoard() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The activity reads its settings from a Bundle under the "bundleValue" extra. The port is the
     * broker's runtime port as a string, and type selects the board kind: "WhiteBoard" or
     * "CommentBoard" in these tests. setup() runs the activity through create to resume before
     * returning it.
     */
    private NoteViewManager open(String type, String mac) {
        Bundle bundle = new Bundle();
        bundle.putString("NotepadType", type);
        bundle.putString("roomId", "topic_room1");
        bundle.putString("serverIp", "127.0.0.1");
        bundle.putString("serverPort", String.valueOf(broker.port));
        bundle.putString("macAddress", mac);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteViewManager.class);
        intent.putExtra("bundleValue", bundle);
        intent.putExtra("tvOrPhone", false);
        controller = Robolectric.buildActivity(NoteViewManager.class, intent).setup();
        return controller.get();
    }

    static DrawView drawView() {
        return ReflectionHelpers.getStaticField(NoteViewManager.class, "drawView");
    }

    static View toolbox(NoteViewManager activity) {
        return ReflectionHelpers.getField(activity, "mtoolBoxlayout");
    }

    static DrawViewPresenter drawPresenter() {
        return NoteViewManager.getMainPresenter().getDrawViewPresenter();
    }

    /**
     * mPage is private and is read on every call. A PageModel captured earlier therefore stays
     * fixed, while page() follows page turns.
     */
    static PageModel page() {
        return ReflectionHelpers.getField(drawPresenter(), "mPage");
    }

    /**
     * Sends ACTION_DOWN, then ten ACTION_MOVE events 10 ms apart along a straight line, then
     * ACTION_UP at 120 ms. Move i lands at x0 + (x1 - x0) * i / 10, so from 20 to 200 the fifth
     * move is at 110. Idling the main looper for 300 ms lets posted work from the stroke run
     * before the page is inspected.
     */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls the condition for up to 10 seconds of wall time. Each round sleeps 20 ms so background
     * threads such as the MQTT client can progress, then advances the paused main looper by 50 ms
     * so posted work runs. On timeout it throws an AssertionError naming what was awaited.
     */
    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    static void waitConnected() throws Exception {
        // mHSMessageClient is the presenter's private message client. The wait ends once its
        // connectbyerror counter reads 2, and a further 300 ms pass before the caller continues.
        final Object client = ReflectionHelpers.getField(NoteViewManager.getMainPresenter(), "mHSMessageClient");
        waitFor("board connected", () -> ((java.util.concurrent.atomic.AtomicInteger)
                ReflectionHelpers.getField(client, "connectbyerror")).get() == 2);
        Thread.sleep(300);
    }

    /**
     * Counts the keys of the page's path map, not the paths stored under each key.
     */
    static int paths() {
        return page().commandManager.getCustomPaths().size();
    }

    static TextView text(NoteViewManager activity, int id) {
        return toolbox(activity).findViewById(id);
    }

    static void click(NoteViewManager activity, int id) {
        toolbox(activity).findViewById(id).performClick();
        // Idling runs anything the click posted to the main looper, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a single event at (5, 5) with equal down and event times. Callers pair a DOWN with an
     * UP to make a tap.
     */
    static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void opensWithBackgroundOnlyForWhiteBoardAndClosesByBroadcast() {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        // A white board keeps two entries in its views list; a comment board, checked below, keeps
        // one.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(activity, "views")).size());
        final int[] closeEvents = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeEvents[0]++;
            }
        }, new IntentFilter("board_event"));
        // The close button and the back press each send one "board_event" local broadcast, which
        // gives the count of 2.
        click(activity, R.id.bt_close);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closeEvents[0]);
        // Destroyed here so the views list can be checked empty afterwards; controller is nulled
        // so that closeBoard skips it.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(activity, "views")).size());

        NoteViewManager comment = open("CommentBoard", "AA:BB:CC:DD:EE:01");
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(comment, "views")).size());
    }

    @Test
    public void drawsPenStrokeInTheCurrentColour() {
        open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        stroke(drawView(), 20, 20, 200, 120);
        assertEquals(1, paths());
        CustomPath path = page().commandManager.getCustomPaths().valueAt(0).get(0);
        // size >> 1 halves the stored count, and the ten moves from stroke must leave at least ten
        // after halving.
        assertTrue(path.getPoints().size >> 1 >= 10);
        assertEquals(getColor(R.color.pen_color_1), path.getPaint().getColor());
    }

    @Test
    public void eraserCutsTheStrokesItPassesOver() {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        // The two horizontal strokes lie at y=100 and y=300. The eraser's vertical pass at x=160
        // runs from y=20 to y=200, so it crosses only the first stroke.
        stroke(drawView(), 20, 100, 300, 100);
        stroke(drawView(), 20, 300, 300, 300);
        click(activity, R.id.bt_eraser);
        stroke(drawView(), 160, 20, 160, 200);
        // The count rises from 2 to 3 after the crossing. Undo brings back the two original
        // strokes, and a pen stroke along the same line then adds a third entry.
        assertEquals(3, paths());
        click(activity, R.id.bt_undo);
        assertEquals(2, paths());
        click(activity, R.id.bt_pen);
        stroke(drawView(), 160, 20, 160, 200);
        assertEquals(3, paths());
    }

    @Test
    public void undoRedoAndClearThroughTheToolbox() {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        stroke(drawView(), 20, 20, 200, 120);
        stroke(drawView(), 30, 200, 250, 220);
        click(activity, R.id.bt_undo);
        assertEquals(1, paths());
        click(activity, R.id.bt_redo);
        assertEquals(2, paths());

        // Clearing goes through a ClearScreenDialog, and its OK button acts on ACTION_UP, not when
        // pressed down.
        click(activity, R.id.bt_clear);
        ClearScreenDialog dialog = ReflectionHelpers.getField(activity, "mClearScreenDialog");
        assertTrue(dialog.isShowing());
        View ok = dialog.findViewById(R.id.clsc_bt_ok);
        touch(ok, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, paths());
        // the dialog stays up until OK is released
        assertTrue(dialog.isShowing());
        touch(ok, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, paths());
        assertFalse(dialog.isShowing());
        click(activity, R.id.bt_undo);
        // One undo after a clear brings back both strokes.
        assertEquals(2, paths());
    }

    @Test
    public void pagesTurnKeepTheirStrokesAndStopAtTwenty() {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        stroke(drawView(), 20, 20, 200, 120);
        PageModel first = page();
        // Moving past the last page appends a new empty page. Going back returns the same
        // PageModel object, still holding its stroke.
        click(activity, R.id.page_next);
        assertEquals("2/2", text(activity, R.id.page_numb).getText().toString());
        assertNotSame(first, page());
        assertEquals(0, paths());
        click(activity, R.id.page_pre);
        assertEquals("1/2", text(activity, R.id.page_numb).getText().toString());
        assertSame(first, page());
        assertEquals(1, paths());

        // Starting from page 1 of 2, nineteen presses step onto page 2 and then append pages 3 to
        // 20.
        for (int i = 0; i < 19; i++) {
            click(activity, R.id.page_next);
        }
        assertEquals("20/20", text(activity, R.id.page_numb).getText().toString());
        PageModel last = page();
        // On page 20 a further press keeps the same page and shows the atmostpage text in the
        // toolbox toast view.
        click(activity, R.id.page_next);
        assertSame(last, page());
        assertEquals("20/20", text(activity, R.id.page_numb).getText().toString());
        assertEquals(activity.getString(R.string.atmostpage), text(activity, R.id.toast_text).getText().toString());
    }

    @Test
    public void penWidthAndCustomColourAreUsedAndKept() {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        click(activity, R.id.bt_color);
        // rel_lin_three sets the pen width the next stroke uses, which the assert below expects to
        // be 6.
        click(activity, R.id.rel_lin_three);
        GridView grid = toolbox(activity).findViewById(R.id.pen_color_list);
        // Adapter position 2 is the third fixed swatch, pen_color_3, and its icon is tapped with a
        // DOWN followed by an UP.
        View fixed = grid.getAdapter().getView(2, null, grid);
        touch(fixed.findViewById(R.id.apps_icon), MotionEvent.ACTION_DOWN);
        touch(fixed.findViewById(R.id.apps_icon), MotionEvent.ACTION_UP);
        stroke(drawView(), 20, 20, 200, 120);
        Paint paint = page().commandManager.getCustomPaths().valueAt(0).get(0).getPaint();
        assertEquals(6f, paint.getStrokeWidth(), 0f);
        assertEquals(getColor(R.color.pen_color_3), paint.getColor());

        // Tapping position 9 shows the ColorPickerView instead of applying a colour.
        View custom = grid.getAdapter().getView(9, null, grid);
        touch(custom.findViewById(R.id.apps_icon), MotionEvent.ACTION_DOWN);
        touch(custom.findViewById(R.id.apps_icon), MotionEvent.ACTION_UP);
        ColorPickerView picker = toolbox(activity).findViewById(R.id.dialog_pickcolorview);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker is laid out by hand at 300 by 120, so the ACTION_UP at (100, 110) falls
        // inside it. The colour it picks must differ from pen_color_3.
        picker.layout(0, 0, 300, 120);
        touch(picker, MotionEvent.ACTION_DOWN);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 110, 0));
        stroke(drawView(), 30, 200, 250, 220);
        SparseArray<ArrayList<CustomPath>> all = page().commandManager.getCustomPaths();
        // SparseArray keeps its keys in ascending order, so valueAt(size - 1) is the entry with
        // the largest key.
        int picked = all.valueAt(all.size() - 1).get(0).getPaint().getColor();
        assertNotEquals(getColor(R.color.pen_color_3), picked);
        // The old board is destroyed before reopening. The next open replaces controller, so
        // closeBoard then handles only the new board.
        controller.pause().stop().destroy();

        // A new board keeps the width and shows the saved custom swatch.
        activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        stroke(drawView(), 20, 20, 200, 120);
        assertEquals(6f, page().commandManager.getCustomPaths().valueAt(0).get(0).getPaint().getStrokeWidth(), 0f);
        grid = toolbox(activity).findViewById(R.id.pen_color_list);
        View swatch = grid.getAdapter().getView(9, null, grid);
        // After reopening, position 9 shows the custom icon for the saved colour and position 10
        // does not.
        assertEquals(View.VISIBLE, swatch.findViewById(R.id.custom_icon_img).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(10, null, grid).findViewById(R.id.custom_icon_img).getVisibility());
    }

    /** Opens a board of the given type, draws a stroke, saves it and waits for the saved toast. */
    private NoteViewManager drawAndSave(String type) throws Exception {
        NoteViewManager activity = open(type, "AA:BB:CC:DD:EE:01");
        // Storage permissions are granted on the application shadow before saving.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stroke(drawView(), 20, 20, 200, 120);
        click(activity, R.id.bt_save);
        final TextView toast = text(activity, R.id.toast_text);
        // Completion is detected by polling until the toast text equals page_saved_album.
        waitFor("saved toast", () -> activity.getString(R.string.page_saved_album).equals(toast.getText().toString()));
        return activity;
    }

    private static File savedPng(NoteViewManager activity) {
        // The expected file lies under DCIM/Camera on external storage and is named after the
        // saveName string resource.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/"
                + activity.getString(R.string.saveName) + ".png");
    }

    @Test
    public void saveWritesPngAndReportsIt() throws Exception {
        NoteViewManager activity = drawAndSave("WhiteBoard");
        File png = savedPng(activity);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // 0x89 followed by the ASCII letters "PNG" is how the PNG file signature begins.
        assertEquals(0x89, head[0] & 0xff);
        // The first broadcast the app sent must carry the saved file's path as its data.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(png.getPath(), scan.getData().getPath());
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        // the scanned file is the album's only copy
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void aCommentBoardIsSavedToTheAlbumToo() throws Exception {
        // length() is 0 for a missing file, so this also checks that the file exists.
        assertTrue(savedPng(drawAndSave("CommentBoard")).length() > 0);
    }

    @Test
    public void strokesAndPageTurnsSyncWithAnotherParticipant() throws Exception {
        NoteViewManager activity = open("WhiteBoard", "AA:BB:CC:DD:EE:01");
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient peer = new MqttClient("tcp://127.0.0.1:" + broker.port, "peer-" + System.nanoTime(), new MemoryPersistence());
        peer.connect();
        // The peer also receives its own publications. Board messages are told apart by the sender
        // MAC at offset 9, and the command is read at offsets 6 to 8.
        peer.subscribe("topic_room1", (topic, message) -> received.add(new String(message.getPayload())));
        try {
            waitConnected();
            stroke(drawView(), 20, 20, 200, 120);
            click(activity, R.id.page_next);
            List<String> commands = new ArrayList<>();
            String message;
            // Each board message must be 79 characters long. Collecting stops at the first 034
            // message, or after 2 seconds with no message.
            while ((message = received.poll(2, TimeUnit.SECONDS)) != null) {
                assertEquals(79, message.length());
                assertEquals("AA:BB:CC:DD:EE:01", message.substring(9, 26));
                commands.add(message.substring(6, 9));
                if (message.startsWith("034", 6)) {
                    break;
                }
            }
            // The stroke's messages start with 001, include 002 and end with 003, and the page
            // turn's 034 follows them.
            assertEquals("001", commands.get(0));
            assertTrue(commands.contains("002"));
            assertEquals("034", commands.get(commands.size() - 1));
            assertEquals("003", commands.get(commands.size() - 2));

            // The peer draws on the page it turned to, turns another page, and undoes nothing.
            String peerId = "AA:BB:CC:DD:EE:02";
            // Five peer events at y=300, with x running from 100 (i=0) to 500 (i=4). The last
            // argument is each event's index in hex.
            String[] kinds = {"001", "002", "002", "002", "003"};
            for (int i = 0; i < kinds.length; i++) {
                String event = new MotionEventModel("000000", kinds[i], peerId, 100 + 100 * i, 300, "28", 0,
                        "#FF1E88E5", Long.toHexString(System.currentTimeMillis()), Integer.toHexString(i)).toString();
                peer.publish("topic_room1", event.getBytes(), 0, false);
            }
            final PageModel second = page();
            // The peer's stroke lands on the page the board turned to, in the colour given as
            // "#FF1E88E5".
            waitFor("peer stroke", () -> second.commandManager.getCustomPaths().size() == 1);
            assertEquals(0xFF1E88E5, second.commandManager.getCustomPaths().valueAt(0).get(0).getPaint().getColor());
            // The board does not republish a stroke it received.
            assertFalse(fromBoard(received));
            for (String command : new String[]{"012", "013", "012"}) {
                String event = new MotionEventModel("000001", command, peerId, 0, 0, "28", 0, "#FF000000",
                        Long.toHexString(System.currentTimeMillis()), "7").toString();
                peer.publish("topic_room1", event.getBytes(), 0, false);
            }
            // Undo, redo, undo from the peer leaves the page empty with a redo still available.
            waitFor("peer undo, redo, undo", () -> second.commandManager.getCustomPaths().size() == 0
                    && second.commandManager.canReDo());
            // A local redo restores the stroke and is published as 013 under the board's own MAC.
            // While waiting for it, messages from other senders are skipped.
            click(activity, R.id.bt_redo);
            assertEquals(1, paths());
            String redo;
            do {
                redo = received.poll(5, TimeUnit.SECONDS);
            } while (!redo.startsWith("AA:BB:CC:DD:EE:01", 9));
            assertEquals("013", redo.substring(6, 9));

            String turn = new MotionEventModel("000001", "034", peerId, 0, 0, "00", 0, "#FF000000",
                    Long.toHexString(System.currentTimeMillis()), "9").toString();
            // A peer 034 moves the board from page 2 of 2 to a new page 3 of 3.
            peer.publish("topic_room1", turn.getBytes(), 0, false);
            waitFor("peer page turn", () -> "3/3".equals(text(activity, R.id.page_numb).getText().toString()));
            assertNotSame(second, page());
            // After 300 ms the queue must still hold nothing from the board, so the received page
            // turn is not echoed.
            Thread.sleep(300);
            assertFalse(fromBoard(received));
        } finally {
            // Runs even when an assertion fails, so the peer client is always disconnected and
            // closed.
            peer.disconnect();
            peer.close();
        }
    }

    /** Whether the board sent anything back; the peer also hears its own messages. */
    static boolean fromBoard(LinkedBlockingQueue<String> received) {
        for (String message : received) {
            // Uses the same offset 9 MAC slice that the sync test checks.
            if (message.startsWith("AA:BB:CC:DD:EE:01", 9)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void strokeMessagesKeepAsciiDigitsUnderAnArabicLocale() throws Exception {
        // The default locale is switched to Arabic and restored in the outer finally, so later
        // tests keep the original locale.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            open("WhiteBoard", "AA:BB:CC:DD:EE:01");
            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
            MqttClient peer = new MqttClient("tcp://127.0.0.1:" + broker.port, "peer-" + System.nanoTime(), new MemoryPersistence());
            peer.connect();
            peer.subscribe("topic_room1", (topic, message) -> received.add(new String(message.getPayload(), "UTF-8")));
            try {
                waitConnected();
                stroke(drawView(), 20, 20, 200, 120);
                String message = received.poll(5, TimeUnit.SECONDS);
                // The pattern requires ASCII digits in the leading id and in the numeric fields
                // after the MAC. The message itself is passed as the failure text.
                assertTrue(message, message.matches("[0-9]{6}001AA:BB:CC:DD:EE:010[0-9]{4}0000[0-9]{4}0000.*"));
            } finally {
                peer.disconnect();
                peer.close();
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    static int getColor(int id) {
        // Resources.getColor(int) without a theme, resolved against the application's resources.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
