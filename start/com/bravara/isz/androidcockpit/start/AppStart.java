package com.bravara.isz.androidcockpit.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The start: Robolectric as the Android host. It starts the stand-ins, resolves the manifest's
 * launcher intent, starts that activity through the real Application, and writes what the screen
 * shows (target/start-N.png and the visible texts). Steps given in -Dstart.steps (separated by ';')
 * act as the user: "click:Text" (or "longclick:Text") taps the view, list item, dialog button or
 * link with that text, "type:Label=value" types into the field that shows that hint or follows that
 * label or into the one field of the dialog with that title, "back" presses back, "wait" lets time
 * pass (a UPnP search takes 3 s), "menu:Title" picks an options menu item, "swipe:up|down|left|right"
 * and "hold" touch the screen's chart, "date:D.M.YYYY" sets the showing date picker,
 * "notification:Title" taps that notification, "rotate" turns the device.
 * Started activities are followed and hand their results back; web pages and new notifications are
 * printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private final Set<Notification> notified = new HashSet<>();

    /** The screens that were started for a result. */
    private final Set<ActivityController<? extends Activity>> forResult = new HashSet<>();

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
                // The back key goes to a showing dialog first.
                Dialog dialog = showingDialog();
                if (dialog != null) dialog.onBackPressed(); else activity.onBackPressed();
            } else if (step.startsWith("notification:")) {
                String title = step.substring(13);
                NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
                shadowOf(nm).getAllNotifications().stream()
                        .filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                        .findFirst().orElseThrow(() -> new IllegalStateException("no notification " + title))
                        .contentIntent.send();
            } else if (step.equals("rotate")) {
                // Turning the device changes the orientation, and the screen is recreated with its saved state.
                boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                // configurationChange leaves the new screen unshown, where the system shows it.
                activity = stack.peek().configurationChange().visible().get();
            } else if (step.startsWith("menu:")) {
                menu(activity, step.substring(5));
            } else if (step.startsWith("swipe:") || step.equals("hold")) {
                gesture(activity, step);
            } else if (step.startsWith("date:")) {
                String[] dmy = step.substring(5).split("\\.");
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                picker.updateDate(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]) - 1, Integer.parseInt(dmy[0]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (step.startsWith("click:") && find(root(activity), step.substring(6)) == null && link(root(activity), step.substring(6))) {
                // a link inside a text, followed as a tap on it does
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
                    // A tap on a view that takes none goes to the nearest view around it that does.
                    while (!v.hasOnClickListeners() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                    if (step.startsWith("long")) v.performLongClick(); else v.performClick();
                }
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                View field = find(root(activity), kv[0]);
                if (!(field instanceof EditText)) {
                    ViewGroup p = (ViewGroup) field.getParent();
                    View next = p.getChildAt(p.indexOfChild(field) + 1);
                    // A dialog's title stands for the dialog's one field.
                    field = next instanceof EditText ? next : find(root(activity), EditText.class::isInstance);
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

    /**
     * Moves to the activity the current one started, or back to the one below when it finished, as the system would,
     * handing the finished one's result to the one below when it was started for a result.
     */
    private Activity follow(Activity activity) throws Exception {
        while (true) {
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                activity = start(next.intent.getComponent().getClassName(), next.intent);
                if (next.requestCode >= 0) forResult.add(stack.peek());
            } else if (activity.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> finished = stack.pop().pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.peek().restart();
                if (forResult.remove(finished)) {
                    shadowOf(below.get()).receiveResult(finished.get().getIntent(),
                            shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                }
                activity = below.resume().get();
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

    private static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root(Activity activity) {
        Dialog d = showingDialog();
        return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(View v, String text) {
        return find(v, f -> f instanceof TextView && (text.equals(String.valueOf(((TextView) f).getText()))
                || text.equals(String.valueOf(((TextView) f).getHint()))));
    }

    private static View find(View v, Predicate<View> wanted) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (wanted.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), wanted);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the link that shows the text inside a text view, if there is one. */
    private static boolean link(View root, String text) {
        View v = find(root, f -> f instanceof TextView && ((TextView) f).getText() instanceof Spanned
                && span((TextView) f, text) != null);
        if (v == null) return false;
        span((TextView) v, text).onClick(v);
        return true;
    }

    private static ClickableSpan span(TextView v, String text) {
        Spanned s = (Spanned) v.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (text.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) return span;
        }
        return null;
    }

    /** Fills the options menu as the window does for the menu key and picks the item with the title. */
    private static void menu(Activity activity, String title) {
        MenuBuilder menu = new MenuBuilder(activity);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!title.equals(String.valueOf(item.getTitle()))) continue;
            if (!item.isEnabled()) System.out.println("   menu: " + title + " (disabled)");
            else menu.performItemAction(item, 0);
            return;
        }
        throw new IllegalStateException("no menu item " + title);
    }

    /**
     * Touches the screen's chart view: "swipe:up|down" drags over most of its height,
     * "swipe:left|right" flings over most of its width, "hold" presses long without moving.
     */
    private static void gesture(Activity activity, String step) {
        View chart = find(activity.getWindow().getDecorView(), f -> f.getClass().getSimpleName().endsWith("ChartView"));
        if (chart == null) throw new IllegalStateException("no chart on this screen");
        float w = chart.getWidth(), h = chart.getHeight();
        float[] from = { w / 2, h / 2 }, to = { w / 2, h / 2 };
        int moves = 10, stepMillis = 100;
        if (step.startsWith("swipe:")) {
            int axis = step.endsWith("up") || step.endsWith("down") ? 1 : 0;
            boolean back = step.endsWith("up") || step.endsWith("left");
            from[axis] = (axis == 1 ? h : w) * (back ? 0.9f : 0.1f);
            to[axis] = (axis == 1 ? h : w) * (back ? 0.1f : 0.9f);
            if (axis == 0) stepMillis = 5;
        }
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        if (step.equals("hold")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        } else {
            for (int i = 1; i <= moves; i++) {
                chart.dispatchTouchEvent(MotionEvent.obtain(down, down + i * stepMillis, MotionEvent.ACTION_MOVE,
                        from[0] + (to[0] - from[0]) * i / moves, from[1] + (to[1] - from[1]) * i / moves, 0));
            }
        }
        long up = step.equals("hold") ? SystemClock.uptimeMillis() : down + moves * stepMillis;
        chart.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private void show(Activity activity) throws Exception {
        View root = root(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finished)" : ""));
        if (ShadowToast.getLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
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
        // Robolectric's WebView draws nothing: the page it loaded stands for it.
        if (v instanceof WebView) System.out.println("   page: " + shadowOf((WebView) v).getLastLoadedUrl());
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
