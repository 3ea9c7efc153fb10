package com.bravara.isz.androidcockpit.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The start: Robolectric as the Android host. It starts the stand-ins, resolves the manifest's
 * launcher intent, starts that activity through the real Application, and writes what the screen
 * shows (target/start-N.png and the visible texts). Steps given in -Dstart.steps (separated by ';')
 * act as the user: "click:Text" (or "longclick:Text") taps the view, list item or dialog button
 * with that text, "type:Label=value" types into the field that shows that hint or follows that
 * label, "back" presses back, "wait" lets time pass (a UPnP search takes 3 s).
 * Started activities are followed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        StandIns.startMeters(RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Activity activity = follow(start(found.get(0).activityInfo.name, launcher));
        show(activity);
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("> " + step);
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("click:") || step.startsWith("longclick:")) {
                String text = step.substring(step.indexOf(':') + 1);
                View v = find(root(activity), text);
                if (v == null) throw new IllegalStateException("nothing shows " + text);
                View item = v;
                ViewParent p = v.getParent();
                while (p instanceof View && !(p instanceof AdapterView)) {
                    item = (View) p;
                    p = p.getParent();
                }
                if (p instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p;
                    list.performItemClick(item, list.getPositionForView(item), list.getItemIdAtPosition(list.getPositionForView(item)));
                } else {
                    p = v.getParent();
                    // A label beside its button (the dashboard icons) stands for the button.
                    for (int i = 0; !v.hasOnClickListeners() && !v.isLongClickable() && i < ((ViewGroup) p).getChildCount(); i++) {
                        if (((ViewGroup) p).getChildAt(i).hasOnClickListeners()) v = ((ViewGroup) p).getChildAt(i);
                    }
                    if (step.startsWith("long")) v.performLongClick(); else v.performClick();
                }
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                View field = find(root(activity), kv[0]);
                if (!(field instanceof EditText)) {
                    ViewGroup p = (ViewGroup) field.getParent();
                    field = p.getChildAt(p.indexOfChild(field) + 1);
                }
                ((EditText) field).setText(kv[1]);
            }
            settle();
            activity = follow(activity);
            show(activity);
        }
    }

    private Activity start(String name, Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek().pause().stop();
            if (below.get().isFinishing()) stack.pop().destroy();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
        return stack.peek().get();
    }

    /** Moves to the activity the current one started, or back to the one below when it finished, as the system would. */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next.getComponent().getClassName(), next);
            } else if (activity.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                activity = stack.peek().restart().resume().get();
                settle();
            } else {
                return activity;
            }
        }
    }

    /** Lets the main looper and the app's background tasks run for a while. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            // The device clock goes on with the real time, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Instant.now().toEpochMilli() - System.currentTimeMillis())));
            Thread.sleep(50);
        }
    }

    private View root(Activity activity) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (text.equals(String.valueOf(((TextView) v).getText()))
                || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = root(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        if (ShadowToast.getLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        texts(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File f = new File("target/start-" + (shot++) + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + f);
        }
    }

    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            boolean password = t.getTransformationMethod() instanceof PasswordTransformationMethod;
            System.out.println("   " + (password ? "*".repeat(t.getText().length()) : t.getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
