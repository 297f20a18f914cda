package com.renvivex.sports.draftkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.sports.draftkit.db.DKOfflineDatabaseHelper;
import com.renvivex.sports.draftkit.db.DraftKitDatabaseHelper;
import com.renvivex.sports.draftkit.network.CbsSecureSpiceService;
import com.renvivex.sports.draftkit.network.CbsSpiceService;
import com.renvivex.sports.draftkit.ui.CheatSheetActivity;
import com.octo.android.robospice.SpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Plays the Android host's part under Robolectric, for the start and the tests, and no more: points the app at the
 * replacement API server on 127.0.0.1, hands RoboSpice the binders of its services (Robolectric creates no bound
 * service), starts the launcher activity from the manifest, and runs the activities the app starts and finishes
 * (back stack, results, CLEAR_TOP / CLEAR_TASK / singleTop) while it runs the main looper.
 */
public class AppHost {

    public static final String API_URL_PROPERTY = "draftkit.api.url";

    /** Activities the app started that no activity of the app handles (browser, share, market). */
    public final List<Intent> externalIntents = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    private final List<SpiceService> services = new ArrayList<>();
    private ApiServer server;
    private long lastStep = System.currentTimeMillis();
    private long lastFrame;
    private Bitmap frame;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Back and Up as the platform does them (robolectric.properties registers this shadow): Back first pops the
     * activity's fragment back stack, and Up finishes the activity and brings its parent to the top (CLEAR_TOP), where
     * Robolectric's Activity only finishes on Back and does nothing on Up.
     */
    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            FragmentManager fragments = realActivity.getFragmentManager();
            if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
                return;
            }
            realActivity.finish();
        }

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            realActivity.finish();
            return true;
        }
    }

    /** A host whose API server runs on 127.0.0.1; the port is one for the JVM, since the app reads it once. */
    public static AppHost withServer() throws Exception {
        // A fresh install: the app's database singletons must not carry a previous run's files over.
        for (Class<?> helper : new Class<?>[] {DraftKitDatabaseHelper.class, DKOfflineDatabaseHelper.class}) {
            for (Field field : helper.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == helper) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AppHost host = new AppHost();
        host.startServer();
        host.registerServices();
        return host;
    }

    public void startServer() throws IOException {
        if (System.getProperty(API_URL_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
        String url = System.getProperty(API_URL_PROPERTY);
        server = ApiServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
    }

    public ApiServer server() {
        return server;
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public void registerServices() {
        bind(CbsSpiceService.class);
        bind(CbsSecureSpiceService.class);
    }

    private void bind(Class<? extends SpiceService> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        SpiceService service = Robolectric.setupService(serviceClass);
        services.add(service);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> activityClass) {
        Activity top = top();
        return activityClass.isInstance(top) ? (T) top : null;
    }

    /** Runs the main looper and the host for the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper and the host until the condition holds; false when it did not within the time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** Runs until an activity of that class is on top, and returns it. */
    public <T extends Activity> T runUntilTop(Class<T> activityClass, long timeoutMillis) {
        runUntil(() -> top(activityClass) != null, timeoutMillis);
        return top(activityClass);
    }

    private void step() {
        // The main looper's clock follows the real one, so that delayed messages come due as on a device.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
        // A frame every 16 ms: scrolls, pagers and drawers move only in draw passes.
        if (top() != null && now - lastFrame >= 16) {
            lastFrame = now;
            View decor = top().getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
        }
        boolean changed = false;
        // The started intents are one queue for the whole app, handed back newest first. Those queued now are the
        // top's; one that an activity starts while it is being created (InvisiblePurchaseActivity opening the store's
        // screen) is queued after that and goes to the next round, where that activity is the top.
        while (top() != null) {
            Activity requester = top();
            List<ShadowActivity.IntentForResult> queued = new ArrayList<>();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(requester).getNextStartedActivityForResult()) != null) {
                queued.add(0, started);
            }
            if (queued.isEmpty()) {
                break;
            }
            for (ShadowActivity.IntentForResult forResult : queued) {
                start(forResult.intent, requester, forResult.requestCode);
            }
            changed = true;
        }
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                changed = true;
            }
        }
        if (!changed) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Activity start(Intent intent, Activity requester, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(pm);
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            externalIntents.add(intent);
            return null;
        }
        ActivityInfo info;
        Class<? extends Activity> activityClass;
        try {
            info = pm.getActivityInfo(component, 0);
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + component + " in the manifest", e);
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishAll();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int existing = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (activityClass.isInstance(stack.get(i).controller.get())) {
                    existing = i;
                }
            }
            if (existing >= 0) {
                while (stack.size() > existing + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                if (!singleTop) {
                    destroy(stack.remove(existing));
                }
            }
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && singleTop && top.controller.get().getClass() == activityClass
                && !top.controller.get().isFinishing()) {
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            top.controller.newIntent(intent).resume();
            return top.controller.get();
        }
        if (top != null && !top.stopped && !top.controller.get().isFinishing()) {
            top.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(new Entry(controller, requester, intent, requestCode));
        if (top != null && !top.stopped && !top.controller.get().isFinishing()) {
            top.controller.stop();
            top.stopped = true;
        }
        return controller.get();
    }

    private void finish(Entry entry) {
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        Activity activity = entry.controller.get();
        if (entry.requester != null && entry.requestCode >= 0 && !entry.requester.isDestroyed()) {
            shadowOf(entry.requester).receiveResult(entry.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            below.controller.resume();
        }
        destroy(entry);
    }

    private void destroy(Entry entry) {
        ActivityController<? extends Activity> controller = entry.controller;
        if (!controller.get().isDestroyed()) {
            if (!entry.stopped) {
                controller.pause().stop();
            }
            controller.destroy();
        }
    }

    /**
     * A fresh install's first run up to the cheat sheet on the trial league: the launcher (unless it already runs),
     * the splash's data sync, then "Get started" on the intro screen.
     */
    public CheatSheetActivity openTrialCheatSheet() {
        if (top() == null) {
            launch();
        }
        if (!runUntil(() -> top() != null && top().findViewById(R.id.intro_screen_get_started_btn) != null, 30000)) {
            throw new AssertionError("no intro screen; screen shows " + screenTexts());
        }
        top().findViewById(R.id.intro_screen_get_started_btn).performClick();
        CheatSheetActivity cheatSheet = runUntilTop(CheatSheetActivity.class, 10000);
        run(300);
        return cheatSheet;
    }

    /** Recreates the top activity from its saved state, as a rotation does, and returns the new instance. */
    public Activity recreateTop() {
        return stack.get(stack.size() - 1).controller.recreate().get();
    }

    /** How many activities of that class the back stack holds. */
    public int count(Class<? extends Activity> activityClass) {
        return (int) stack.stream().filter(entry -> activityClass.isInstance(entry.controller.get())).count();
    }

    /** Closes every activity, as when the app's task is removed; the install's data and the server stay. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
    }

    /** Closes every activity the host runs, its services (their request threads end) and its server. */
    public void close() {
        finishAll();
        for (SpiceService service : services) {
            service.onDestroy();
        }
        stopServer();
    }

    /** The texts on screen: the top activity's, then the latest dialog's when it shows. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collectTexts(top().getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Adds the trimmed, non-empty texts of the view and of what it holds that are shown, in layout order. */
    static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
