/*
 * The start command (README, Start): plays the device that hosts the app. Robolectric creates the
 * Application named in the manifest; StartApp then starts the MAIN/LAUNCHER activity, runs every
 * activity of the app's own that it starts in turn (task flags, finish and back as a device does
 * them; another app's screen is only kept for a test to read), lets
 * time pass as on a device, and prints which screen shows with its visible texts and dialogs.
 * Nothing here answers a dialog or a gate: Host only does what a user does when a test asks.
 * Not named *Test, so Surefire's default run skips it:
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zalmevik.videoconference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host();
        host.launch();
        host.settleFor(2000);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println(host.describe());
    }

    /** The device side: the activity stack, the clock and what a user can see and touch. */
    public static final class Host {
        private static final long STEP_MS = 20;
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Set<ActivityController<? extends Activity>> resumed = new HashSet<>();
        private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
        private final List<Intent> otherApps = new ArrayList<>();

        /** Starts the MAIN/LAUNCHER activity the manifest names, as the launcher does. */
        public Activity launch() {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
            main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(main);
            return settle();
        }

        /** Runs what is due now: queued work, started and finished activities. */
        public Activity settle() {
            boolean changed = true;
            while (changed) {
                shadowOf(Looper.getMainLooper()).idle();
                changed = false;
                // Robolectric hands out the newest start first; they run in the order made.
                List<Intent> started = new ArrayList<>();
                int firstNew = otherApps.size();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    // Another app's screen (the share sheet, the installer) is kept for the test to answer, as a user does.
                    if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                        started.add(0, next);
                    } else {
                        otherApps.add(firstNew, next);
                    }
                }
                for (Intent next : started) {
                    start(next);
                    changed = true;
                }
                if (!changed && removeFinished()) {
                    changed = true;
                }
            }
            return top();
        }

        /** Lets ms of time pass in steps, as on a device, running what falls due. */
        public Activity settleFor(long ms) {
            for (long t = 0; t < ms; t += STEP_MS) {
                step();
            }
            return settle();
        }

        /** Lets time pass until the condition holds; false if it still fails after timeoutMs. */
        public boolean settleUntil(BooleanSupplier condition, long timeoutMs) {
            for (long t = 0; t < timeoutMs; t += STEP_MS) {
                settle();
                if (condition.getAsBoolean()) {
                    return true;
                }
                step();
            }
            settle();
            return condition.getAsBoolean();
        }

        private void step() {
            settle();
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }

        /** Jumps Robolectric's clock (not the wall clock) by ms at once, running what falls due. */
        public Activity advance(long ms) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            return settle();
        }

        /** Turns night mode on or off, as a user does in the quick settings: the top screen is made anew unless it handles the change. */
        public Activity switchNightMode(boolean on) {
            RuntimeEnvironment.setQualifiers(on ? "+night" : "+notnight");
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            Activity before = c.get();
            c.configurationChange();
            if (c.get() != before) {
                c.visible().windowFocusChanged(true);
            }
            return settle();
        }

        /** Closes every screen, as when the user swipes the app away. */
        public void closeAll() {
            while (!stack.isEmpty()) {
                destroy(stack.get(stack.size() - 1));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The intents of other apps' screens the app started, oldest first; none of them runs here. */
        public List<Intent> otherAppsStarted() {
            return otherApps;
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** The dialog on top of the screen, if one shows. */
        public Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Activity owner = shown.get(i).getOwnerActivity();
                if (shown.get(i).isShowing() && (owner == null || owner == top())) {
                    return shown.get(i);
                }
            }
            return null;
        }

        /** A view the user can reach: in the dialog on top if one shows, else in the top screen. */
        public View find(int id) {
            Dialog d = dialog();
            View v = d == null || d.getWindow() == null ? null : d.getWindow().getDecorView().findViewById(id);
            if (v == null && top() != null) {
                v = top().findViewById(id);
            }
            return v;
        }

        public Activity click(int id) {
            View v = find(id);
            if (v == null || !v.isShown()) {
                throw new AssertionError("not on screen: " + app.getResources().getResourceEntryName(id)
                        + "\n" + describe());
            }
            v.performClick();
            return settle();
        }

        public Activity type(int id, String text) {
            ((EditText) find(id)).setText(text);
            return settle();
        }

        public Activity back() {
            top().onBackPressed();
            return settle();
        }

        public String latestToast() {
            return ShadowToast.getTextOfLatestToast();
        }

        /** The screen, its visible texts and the dialog on top, one line each. */
        public String describe() {
            StringBuilder sb = new StringBuilder();
            Activity top = top();
            sb.append("screen: ").append(top == null ? "none (app closed)" : top.getClass().getName()).append('\n');
            if (top != null) {
                texts(top.getWindow().getDecorView(), sb, "  ");
            }
            Dialog d = dialog();
            if (d != null && d.getWindow() != null) {
                sb.append("dialog:\n");
                texts(d.getWindow().getDecorView(), sb, "  ");
            }
            String toast = latestToast();
            if (toast != null) {
                sb.append("toast: ").append(toast).append('\n');
            }
            return sb.toString();
        }

        public List<String> visibleTexts() {
            StringBuilder sb = new StringBuilder();
            if (top() != null) {
                texts(top().getWindow().getDecorView(), sb, "");
            }
            Dialog d = dialog();
            if (d != null && d.getWindow() != null) {
                texts(d.getWindow().getDecorView(), sb, "");
            }
            List<String> out = new ArrayList<>();
            for (String line : sb.toString().split("\n")) {
                if (!line.isEmpty()) {
                    out.add(line);
                }
            }
            return out;
        }

        private static void texts(View v, StringBuilder sb, String indent) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                CharSequence text = tv.getText();
                if (text != null && text.length() > 0) {
                    sb.append(indent).append(text).append('\n');
                } else if (v instanceof EditText && tv.getHint() != null) {
                    sb.append(indent).append('[').append(tv.getHint()).append("]\n");
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    texts(g.getChildAt(i), sb, indent);
                }
            }
        }

        private void start(Intent intent) {
            int flags = intent.getFlags();
            String name = intent.getComponent().getClassName();
            // As on a device, screens a start clears go after the new one is up.
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                cleared.addAll(stack);
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                int found = -1;
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass().getName().equals(name)) {
                        found = i;
                        break;
                    }
                }
                if (found >= 0) {
                    ActivityController<? extends Activity> target = stack.get(found);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        while (stack.size() - 1 > found) {
                            destroy(stack.get(stack.size() - 1));
                        }
                        if (stopped.remove(target)) {
                            target.restart().start();
                        }
                        target.newIntent(intent);
                        toFront(target);
                        return;
                    }
                    cleared.addAll(stack.subList(found, stack.size()));
                }
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && resumed.remove(below)) {
                below.windowFocusChanged(false).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(load(name), intent).setup();
            stack.add(c);
            resumed.add(c);
            if (below != null && !below.get().isFinishing() && !stopped.contains(below) && !cleared.contains(below)) {
                below.stop();
                stopped.add(below);
            }
            for (ActivityController<? extends Activity> old : cleared) {
                destroy(old);
            }
            if (!c.get().isFinishing()) {
                c.windowFocusChanged(true);
            }
        }

        private void toFront(ActivityController<? extends Activity> c) {
            if (stopped.remove(c)) {
                c.restart().start();
            }
            if (!resumed.contains(c)) {
                c.resume();
                resumed.add(c);
            }
            c.windowFocusChanged(true);
        }

        private boolean removeFinished() {
            boolean any = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    destroy(stack.get(i));
                    any = true;
                    if (wasTop && !stack.isEmpty()) {
                        toFront(stack.get(stack.size() - 1));
                    }
                }
            }
            return any;
        }

        private void destroy(ActivityController<? extends Activity> c) {
            stack.remove(c);
            Activity a = c.get();
            if (!a.isFinishing()) {
                a.finish();
            }
            if (resumed.remove(c)) {
                c.pause();
            }
            if (!stopped.remove(c)) {
                c.stop();
            }
            c.destroy();
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> load(String name) {
            try {
                return (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
