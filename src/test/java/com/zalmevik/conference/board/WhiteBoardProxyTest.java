/*
 * Checks WhiteBoardProxy end to end under Robolectric. startBoard launches NoteViewManager for
 * topic_<meeting id>; the board then connects to the broker address taken from system properties;
 * a stroke drawn on it becomes undoable; and closeBoard finishes the board. The properties are
 * cleared after each test.
 */
package com.zalmevik.conference.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevik.boardapi.paint.PageModel;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.hisenseboardapidemo.note.NoteViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteBoardProxyTest {

    @After
    public void clearSettings() {
        // Cleared so the port of this test's socket does not leak into later tests.
        System.clearProperty(WhiteBoardProxy.SERVER_IP_SETTING);
        System.clearProperty(WhiteBoardProxy.SERVER_PORT_SETTING);
    }

    @Test
    public void startBoardOpensTheBoardOnTheConfiguredBrokerAndCloseBoardClosesIt() throws Exception {
        // Port 0 gives a free port; the socket is only used to see that a connection arrives.
        try (ServerSocket broker = new ServerSocket(0)) {
            System.setProperty(WhiteBoardProxy.SERVER_IP_SETTING, "127.0.0.1");
            System.setProperty(WhiteBoardProxy.SERVER_PORT_SETTING, String.valueOf(broker.getLocalPort()));
            Activity host = Robolectric.setupActivity(Activity.class);
            // The activity runs with no active network reported.
            shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            new WhiteBoardProxy().startBoard(host, "42", WhiteBoardProxy.WHITE_BOARD_TOKEN, false);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(NoteViewManager.class.getName(), started.getComponent().getClassName());
            // The room id is "topic_" followed by the meeting id, so "42" gives "topic_42".
            assertEquals("topic_42", started.getBundleExtra("bundleValue").getString("roomId"));

            // The board is built from the exact intent startBoard sent.
            ActivityController<NoteViewManager> controller = Robolectric.buildActivity(NoteViewManager.class, started).setup();
            NoteViewManager board = controller.get();
            // The board is registered with AppExitManager before closeBoard is called, and the
            // test then expects it to be finishing.
            AppExitManager.getInstance().addActivity(board);
            // The board's MQTT client dials the configured address.
            broker.setSoTimeout(10000);
            try (Socket connection = broker.accept()) {
                assertTrue(connection.getInetAddress().isLoopbackAddress());
            }

            // drawView is a static field, read by reflection.
            View drawView = ReflectionHelpers.getStaticField(NoteViewManager.class, "drawView");
            long t = SystemClock.uptimeMillis();
            // One stroke: down at (10,10), a move to (60,40) and up at (120,80), 10 ms apart.
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 80, 0));
            // The main looper is advanced 300 ms so the drawing work posted to it runs.
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
            PageModel page = ReflectionHelpers.getField(NoteViewManager.getMainPresenter().getDrawViewPresenter(), "mPage");
            // An undoable command shows the stroke reached the page model.
            assertTrue(page.commandManager.canUndo());

            assertFalse(board.isFinishing());
            new WhiteBoardProxy().closeBoard();
            assertTrue(board.isFinishing());
            // The activity is driven through to destroy so it does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
