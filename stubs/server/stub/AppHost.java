/*
 * Stand-in for the Android device that hosts the app (the start command): runs MainActivity under
 * Robolectric against the account API stand-in, prints the texts on screen and takes a user's
 * input from stdin, one command a line:
 *   type <view> <text>    types into the field named by its id, hint or the number of a dialog field
 *   click <view>          clicks the view named by its id or its text
 *   screen                prints the screen again
 *   quit
 * An open dialog takes the commands before the activity does.
 */
package stub;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.amnezia.awg.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private MainActivity activity;
    private int toasts;

    @Test
    public void run() throws Exception {
        AccountApiServer server = AccountApiServer.start();
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split(" ", 3);
                try {
                    if (words[0].equals("type") && words.length == 3) {
                        ((EditText) find(words[1], EditText.class)).setText(words[2]);
                    } else if (words[0].equals("click") && words.length >= 2) {
                        // Clicks by calling performClick directly, so unlike a finger tap on a
                        // device no touch events are dispatched and touch listeners don't run;
                        // substring(6) drops the leading "click " so a name with spaces stays
                        // whole.
                        find(line.trim().substring(6), View.class).performClick();
                    } else if (!words[0].equals("screen")) {
                        System.out.println("[host] commands: type <view> <text>, click <view>, screen, quit");
                        continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("[host] " + e.getMessage());
                    continue;
                }
                settle();
                print();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the app's background requests run until the screen is still. */
    private void settle() throws InterruptedException {
        // Unlike a device, where the main looper runs on its own, this looper only moves during
        // these 30 rounds: each advances its clock 50 ms and then sleeps 50 ms of real time, so
        // background threads can post results that run in a later round.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private View find(String name, Class<?> type) {
        List<View> views = new ArrayList<>();
        collect(root(), views);
        int field = 0;
        for (View view : views) {
            if (!type.isInstance(view)) continue;
            field++;
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            TextView text = view instanceof TextView ? (TextView) view : null;
            if (name.equals(id) || name.equals(String.valueOf(field))
                    || (text != null && (name.equalsIgnoreCase(text.getText().toString().split("\n")[0])
                            || name.equalsIgnoreCase(String.valueOf(text.getHint()))))) {
                return view;
            }
        }
        throw new IllegalArgumentException("nothing on screen named " + name);
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown()) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    private void print() {
        System.out.println("---- screen ----");
        List<View> views = new ArrayList<>();
        collect(root(), views);
        for (View view : views) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (!(view instanceof TextView)) {
                if (view.isClickable() && !id.isEmpty()) System.out.println("button " + id);
                continue;
            }
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text.getHint() == null) continue;
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            System.out.println(kind + (id.isEmpty() ? "" : " " + id) + ": " + (shown.isEmpty() ? "(" + text.getHint() + ")" : shown));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent; (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("opened: " + intent.getAction() + " " + intent.getDataString());
        }
    }
}
