package com.lanmetia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanmetia.services.MainRadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** Android's part for the tests and the start: what the device and the system do, never app code. */
public final class TestDevice {
    private static final List<ServiceController<MainRadioService>> services = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Play services app installed on the device. */
    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    public static void addGoogleAccount(String address) {
        shadowOf(AccountManager.get(app())).addAccount(new Account(address, "com.google"));
    }

    /** The actions broadcast so far; the service's threads add to the list while it is read. */
    public static List<String> broadcastActions() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        List<String> actions = new ArrayList<>();
        synchronized (sent) {
            for (Intent i : sent) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    /** Creates the real service, as the system does on the first bindService, and hands its binder to binders. */
    public static MainRadioService startRadioService() {
        return onMain(() -> {
            ServiceController<MainRadioService> controller = Robolectric.buildService(MainRadioService.class).create();
            services.add(controller);
            MainRadioService service = controller.get();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), MainRadioService.class),
                    service.onBind(new Intent(app(), MainRadioService.class)));
            return service;
        });
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return onMain(() -> {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            return controller.get();
        });
    }

    /**
     * Runs the call on the main thread, as the system runs lifecycle calls: at once when this is the
     * main thread, else queued on the main looper (the start's looper runs on its own thread).
     */
    public static <T> T onMain(Supplier<T> call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call.get();
        }
        FutureTask<T> task = new FutureTask<>(call::get);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Launches the activity that the given one started, as the system does; null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest instance of the given activity launched here: a recreate replaces the instance. */
    public static <T extends Activity> T latest(Class<T> type) {
        T newest = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (type.isInstance(c.get())) {
                newest = type.cast(c.get());
            }
        }
        return newest;
    }

    /** Runs the main looper in real time for the given milliseconds. */
    public static void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    /**
     * Runs the main looper in real time until the condition holds; false when the time ran out. A main
     * looper on its own thread runs by itself, as on a device: only its clock is moved on here.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis();
        while (true) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } else {
                long now = System.currentTimeMillis();
                ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
                last = now;
            }
            if (onMain(condition::getAsBoolean)) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Ends what the tests left running: activities, then the services with their timers and players. */
    public static void shutDown() {
        onMain(() -> {
            endAll();
            return null;
        });
    }

    private static void endAll() {
        for (ActivityController<? extends Activity> c : activities) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        activities.clear();
        try {
            for (ServiceController<MainRadioService> c : services) {
                c.destroy();
            }
        } finally {
            services.clear();
        }
    }
}
