/* The host that starts the app from the launcher, as a phone would, under Robolectric (stubs/, not
   part of the app). It launches SplashActivity, answers its permission prompt, follows every
   activity and service the app starts (handing a result back to the activity below), and then runs what the game and the user do, one command a
   line, from the file named by -Dhost.script:
     api ACTION [JSON]        the game calls GameAPI.apiCall(ACTION, JSON), as it does
     type ID TEXT             types TEXT into the view with id name ID
     click ID [N]             clicks the view with id name ID (in the top activity or a dialog), or its Nth child
     tap TEXT                 clicks the visible view showing TEXT (or its nearest clickable parent)
     button TEXT              clicks the dialog button labelled TEXT
     back                     presses the back key
     screen                   lists the top activity, its visible views, dialogs and toasts
     png FILE                 saves the screen as a PNG
     start CLASS [K=V ...]    starts an activity of the app with extras (numbers, true/false, text)
     broadcast ACTION [K=V ...]  sends a broadcast with such extras
     wait MS                  lets MS milliseconds pass
     account facebook|google ID [NAME]  signs ID in on the Facebook or Google stand-in (none: signed out)
     page [ADDRESS]           prints the address the open web view was given, or sends it to ADDRESS
     server maintenance TEXT|off  sets or lifts the server stand-in's maintenance notice
     server received PATH     prints the decoded parameters the server stand-in got on PATH
   It starts the account server stand-in (stubs/server) on the build's port first; -Dhost.version=CODE
   has it offer a newer version CODE with a download, -Dhost.maintenance=TEXT announce maintenance.
   What the game receives is printed by the cocos2dlua stand-in as "[game] ..." lines.
   -Dhost.permissions=deny answers the permission prompt with a denial. */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverex.android.tank.SplashActivity;
import com.cyverex.gameapi.GameAPI;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private Application app;
    private StubServer server;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(Integer.getInteger("api.port"), System.getProperty("stub.keystore"),
                System.getProperty("stub.password"), "tank-app-secret");
        Integer version = Integer.getInteger("host.version");
        if (version != null) {
            server.setLatestVersion(version, String.valueOf(version), "https://api.sdk.test:" + server.getPort()
                    + "/download/tank-" + version + ".apk", 100000, "version " + version);
        }
        server.setMaintenance(System.getProperty("host.maintenance"));
        launch(new Intent(app, SplashActivity.class));
        settle(500);
        BufferedReader lines = new BufferedReader(new FileReader(System.getProperty("host.script")));
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                System.out.println(step(line.split(" ", 3), line));
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            settle(300);
        }
    }

    private String step(String[] w, String line) throws Exception {
        Activity top = top();
        switch (w[0]) {
            case "api":
                return "returned: " + GameAPI.apiCall(Integer.parseInt(w[1]), w.length > 2 ? w[2] : "", null);
            case "type": {
                TextView view = (TextView) find(w[1]);
                view.setText(w.length > 2 ? w[2] : "");
                return "typed into " + w[1];
            }
            case "click": {
                View view = find(w[1]);
                if (w.length > 2) {
                    view = ((ViewGroup) view).getChildAt(Integer.parseInt(w[2]));
                }
                view.performClick();
                return "clicked " + line.substring(6);
            }
            case "tap": {
                String text = line.substring(4).trim();
                Predicate<View> showing = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
                View view = first(window().getDecorView(), showing);
                if (view == null) {
                    view = first(top().getWindow().getDecorView(), showing);
                }
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    return "no view showing " + text;
                }
                view.performClick();
                return "tapped " + text;
            }
            case "page": {
                WebView web = (WebView) first(window().getDecorView(), v -> v instanceof WebView);
                if (web == null) {
                    return "no web view";
                }
                if (w.length > 1) {
                    Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, w[1]);
                    return "sent the page to " + w[1];
                }
                return "page: " + Shadows.shadowOf(web).getLastLoadedUrl();
            }
            case "server":
                if (w[1].equals("maintenance")) {
                    String text = w.length > 2 ? w[2] : "off";
                    server.setMaintenance(text.equals("off") ? null : text);
                    return "maintenance " + text;
                }
                return "received on " + w[2] + ": " + server.received(w[2]);
            case "button":
                return clickButton(line.substring(7).trim());
            case "back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return "back pressed on " + top.getClass().getSimpleName();
            case "screen":
                return screen();
            case "png": {
                View decor = window().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                FileOutputStream out = new FileOutputStream(w[1]);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return "saved " + w[1];
            }
            case "start": {
                Intent intent = new Intent(app, Class.forName(w[1]));
                extras(intent, line.split(" "), 2);
                launch(intent);
                return "started " + w[1];
            }
            case "broadcast": {
                Intent intent = new Intent(w[1]).setPackage(app.getPackageName());
                extras(intent, line.split(" "), 2);
                app.sendBroadcast(intent);
                return "sent " + w[1];
            }
            case "wait":
                settle(Long.parseLong(w[1]));
                return "waited " + w[1] + " ms";
            case "account": {
                String[] a = line.split(" ", 4);
                String id = a.length > 2 ? a[2] : null, name = a.length > 3 ? a[3] : id;
                if (w[1].equals("facebook")) {
                    com.facebook.login.LoginManager.setAccount(id == null ? null : new org.json.JSONObject().put("id", id).put("name", name).put("email", id + "@mail.test"), new org.json.JSONArray());
                } else {
                    com.google.android.gms.auth.api.signin.GoogleSignIn.setAccount(id == null ? null
                            : new com.google.android.gms.auth.api.signin.GoogleSignInAccount(id, id + "@mail.test", name));
                }
                return w[1] + " account " + id;
            }
            default:
                return "unknown command";
        }
    }

    private static void extras(Intent intent, String[] words, int from) {
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                String key = words[i].substring(0, eq), value = words[i].substring(eq + 1);
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The window in front: the latest showing dialog, else the top activity's. */
    private android.view.Window window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /** The first visible view in the tree under view that matches. */
    private static View first(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String clickButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && text.contentEquals(button.getText())) {
                    button.performClick();
                    return "clicked " + text;
                }
            }
        }
        return "no button " + text;
    }

    private String screen() {
        StringBuilder out = new StringBuilder("activity: " + top().getClass().getName() + "\n");
        list(top().getWindow().getDecorView(), out, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            list(dialog.getWindow().getDecorView(), out, "  ");
        }
        for (Toast toast : Shadows.shadowOf(app).getShownToasts()) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            break;
        }
        Shadows.shadowOf(app).getShownToasts().clear();
        return out.toString().trim();
    }

    private void list(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                name = "";
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (!name.isEmpty()) out.append(" #").append(name);
            if (!text.isEmpty()) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }

    private void launch(Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) loadClass(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        System.out.println("shown: " + type.getSimpleName());
    }

    private static Class<?> loadClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            return null;
        }
    }

    /** Lets time pass on the main looper and for background threads, following what the app starts. */
    private void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            follow();
        } while (SystemClock.uptimeMillis() < end);
        ShadowLooper.idleMainLooper();
        follow();
    }

    private void follow() {
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                answerPermissions(started);
            } else if (started.getComponent() != null && loadClass(started) != null
                    && Activity.class.isAssignableFrom(loadClass(started))) {
                launch(started);
            } else {
                System.out.println("intent outside the app: " + started);
            }
        }
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) loadClass(service);
            if (type != null) {
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("service started: " + type.getSimpleName());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                System.out.println("closed: " + activity.getClass().getSimpleName());
                if (i > 0) {
                    answer(activity, stack.get(i - 1).get());
                }
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
    }

    /** An activity started for a result hands it to the one below it, as on a phone. */
    private static void answer(Activity finished, Activity caller) {
        try {
            Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                    Shadows.shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result goes back
        }
    }

    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        boolean grant = !"deny".equals(System.getProperty("host.permissions"));
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            Shadows.shadowOf(app).grantPermissions(names);
        }
        System.out.println("permission prompt answered: " + (grant ? "allow" : "deny"));
        top().onRequestPermissionsResult(0, names, results);
    }
}
