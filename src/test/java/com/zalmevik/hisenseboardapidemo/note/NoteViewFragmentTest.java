/*
 * Hosts the board fragment from WhiteBoardProxy inside a plain FragmentActivity. It checks that
 * drawing, undo, redo and page turning work through the fragment's own buttons. The server address
 * comes from a system property, which close clears again. The fragment's drawing state is read by
 * reflection, through the static drawView field and the presenter's mPage page model.
 */
package com.zalmevik.hisenseboardapidemo.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.boardapi.paint.PageModel;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.hisenseboardapidemo.DrawView;
import com.zalmevik.hisenseboardapidemo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteViewFragmentTest {
    private ActivityController<FragmentActivity> controller;

    @After
    public void close() {
        // The property is JVM-wide and would otherwise carry over into later tests.
        System.clearProperty(WhiteBoardProxy.SERVER_IP_SETTING);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static PageModel page() {
        // Reads the private mPage field on every call, so the result follows whichever page the
        // presenter currently shows.
        return ReflectionHelpers.getField(NoteViewFragment.getMainPresenter().getDrawViewPresenter(), "mPage");
    }

    @Test
    public void boardFragmentDrawsUndoesAndTurnsPagesInItsHost() {
        System.setProperty(WhiteBoardProxy.SERVER_IP_SETTING, "127.0.0.1");
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        // Robolectric's shadow then reports no active network, so the fragment is created with the
        // device offline.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment fragment = new WhiteBoardProxy().startBoardFragment(host, "42", WhiteBoardProxy.WHITE_BOARD_TOKEN);
        assertNotNull(fragment);
        // commitNow followed by idling the main looper takes the fragment through view creation
        // before its views are used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Reuses the stroke helper from NoteViewManagerTest, which sends a down event, ten moves
        // and an up event; one stroke gives one path entry.
        DrawView drawView = ReflectionHelpers.getStaticField(NoteViewFragment.class, "drawView");
        NoteViewManagerTest.stroke(drawView, 20, 20, 200, 120);
        assertEquals(1, page().commandManager.getCustomPaths().size());

        fragment.getView().findViewById(R.id.bt_undo).performClick();
        assertEquals(0, page().commandManager.getCustomPaths().size());
        fragment.getView().findViewById(R.id.bt_redo).performClick();
        assertEquals(1, page().commandManager.getCustomPaths().size());

        fragment.getView().findViewById(R.id.page_next).performClick();
        // Pressing next on a one-page board adds a page, so the counter reads "2/2" and the new
        // page starts with no paths.
        assertEquals("2/2", ((TextView) fragment.getView().findViewById(R.id.page_numb)).getText().toString());
        assertEquals(0, page().commandManager.getCustomPaths().size());
    }
}
