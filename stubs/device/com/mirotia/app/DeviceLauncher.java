// Stand-in for a phone: starts the stub server, launches MainActivity, runs -Dsteps and prints each screen's texts and a PNG.
package com.mirotia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.app.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLauncher {

    private static ActivityController<MainActivity> controller;
    private static Toast lastToast;

    @Test
    public void run() throws Exception {
        StubServer.start(System.getProperty("panel", "stubs/server/app_data.json"));
        if (System.getProperty("device_id") != null) {
            PreferencesUtils.setPreferenceContext(RuntimeEnvironment.getApplication());
            PreferencesUtils.setStringSinglePref("UUID", System.getProperty("device_id"));
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        String action = System.getProperty("action", Intent.ACTION_MAIN);
        launch(action);
        report(0, action, screens);
        int n = 0;
        for (String entry : System.getProperty("steps", "").split(",")) {
            if (!entry.trim().isEmpty()) {
                step(entry.trim());
                report(++n, entry.trim(), screens);
            }
        }
    }

    public static MainActivity launch(String action) throws Exception {
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        settle();
        return controller.get();
    }

    public static void step(String entry) throws Exception {
        String[] parts = entry.split(":", 2);
        switch (parts[0]) {
            case "back":
                View top = roots().get(0);
                // The back key goes straight to the top window's decor view as a down and up pair,
                // not through the system input pipeline as on a phone.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(160);
                break;
            case "offline":
            case "online":
                boolean on = parts[0].equals("online");
                // Only the shadow ConnectivityManager's active network changes; the JVM's real
                // sockets, including those to StubServer, keep working.
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                break;
            case "allow":
            case "deny":
                // A phone shows the system VPN consent screen; here its result goes straight to
                // the activity, and after allow prepare is set to return null, as
                // VpnService.prepare does once consent exists.
                shadowOf(controller.get()).receiveResult(VpnService.prepare(controller.get()), parts[0].equals("allow") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                if (parts[0].equals("allow")) {
                    ShadowVpnService.setPrepareResult(null);
                }
                break;
            case "panel":
                StubServer.setPanel(parts[1]);
                break;
            case "fail":
                StubServer.failAction(parts[1]);
                break;
            case "relaunch":
                // The activity is rebuilt in the same process, so static fields carry over, which
                // a cold start of the app would reset.
                controller.pause().stop().destroy();
                launch(parts.length > 1 ? parts[1] : Intent.ACTION_MAIN);
                return;
            case "quick":
                find(parts[1]).performClick();
                settle(1);
                return;
            case "type":
                String[] field = parts[1].split("=", 2);
                ((EditText) find(field[0])).setText(field[1]);
                break;
            default:
                View view = find(entry);
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
        }
        settle();
    }

    public static void settle() throws InterruptedException {
        settle(40);
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Each round sleeps 50 ms of real time but advances the main looper by 100 ms, so
            // device time runs faster than the wall clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (controller != null) {
                draw();
            }
        }
    }

    public static View find(String idName) throws Exception {
        Class<?> ids = R.id.class;
        try {
            ids.getField(idName);
        } catch (NoSuchFieldException notInApp) {
            ids = android.R.id.class;
        }
        View view = find(roots().get(0), idName.startsWith("row:") ? idName.substring(4) : ids.getField(idName).getInt(null));
        if (view == null) {
            throw new AssertionError("No shown view " + idName + " in the top window");
        }
        return view;
    }

    public static String texts() {
        StringBuilder all = new StringBuilder();
        for (View root : roots()) {
            StringBuilder line = new StringBuilder(root == controller.get().getWindow().getDecorView() ? "screen:" : "dialog:");
            collect(root, line);
            all.append(line).append('\n');
        }
        return all.toString();
    }

    private static View find(View view, Object key) {
        if (!view.isShown()) {
            return null;
        }
        if (key.equals(view.getId()) || view instanceof TextView && !(view instanceof EditText) && key.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder line) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            line.append(line.charAt(line.length() - 1) == ':' ? " " : " | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), line);
        }
    }

    private static List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !dialogs.contains(dialog) && ownedByActivity(dialog.getContext())) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private static boolean ownedByActivity(Context context) {
        for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context == controller.get()) {
                return true;
            }
        }
        return false;
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(controller.get().getWindow().getDecorView());
        return roots;
    }

    private static void report(int n, String entry, File screens) throws Exception {
        System.out.println("== step " + n + ": " + entry);
        System.out.print(texts());
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(intent));
        }
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d.png", n)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw() {
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<Dialog> dialogs = dialogs();
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            if (view.getWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (attributes.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            // Dialogs are always drawn centred over the activity, dimmed by their dim amount,
            // whatever their window gravity or position.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.toString();
    }
}
