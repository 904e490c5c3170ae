package com.alvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.alvarex.activities.tasks.LoginService;
import com.alvarex.basis.location.LocationService;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;

/**
 * Drives the app as its host does: the main looper runs while AsyncTasks work in the background,
 * and an activity that the app starts is created from its intent.
 */
public final class AppDriver {
    private static final AtomicInteger users = new AtomicInteger();

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (at most 20 seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until no AsyncTask of the app runs or waits and the main looper is idle. Call it at the
     * end of a test (@After) whose screens start background work: a task that outlives its test
     * runs in the next one, against that test's application (a 401 there logs its user out).
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the next activity that the app starts and creates it from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity((Class<T>) Class.forName(started[0].getComponent().getClassName()), started[0])
                .setup().get();
    }

    /**
     * Waits for the next activity that the app starts and returns its intent, without creating it
     * (for a screen that a test only needs to see reached, so that none of its tasks outlives the test).
     */
    public static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, lets it run its course and returns the screen
     * that it opens.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main).setup();
        return startNext(expected);
    }

    /** Registers a new user on the server and logs in through the app's own services; returns its e-mail. */
    public static String login() {
        String email = "user" + System.nanoTime() + "-" + users.incrementAndGet() + "@mail.example";
        RegisterUserService.registerUser(email, "secret1", "ES");
        assertEquals(HttpStatus.OK, LoginService.login(RuntimeEnvironment.getApplication(), email, "secret1"));
        return email;
    }

    /**
     * Lets the app bind LocationService as Android would: the service is created and its binder is
     * handed to each bindService for it (Robolectric itself hands a null binder). Fixes reach it
     * through the shadow LocationManager (simulateLocation). Needed before any screen that starts
     * the service in the device-location mode, the default one.
     */
    public static void bindLocationService() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.onBind(null));
    }

    /**
     * Sets the task that the system reports on top (Utils.isApplicationActive reads it): one of
     * this app's screens when inFront, else the home screen. Robolectric reports no task at all.
     */
    public static void setAppInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = inFront ? new ComponentName(RuntimeEnvironment.getApplication(), "com.alvarex.activities.HomeActivity")
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    /**
     * Sets the running replacement server's billing to pay (true) or decline (false) every charge.
     * The server runs outside Robolectric's class loader, so it is reached through the system one.
     */
    public static void setBillingPaid(final boolean paid) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        Class<?> billing = system.loadClass("com.alvarex.stubserver.Billing");
        Object decider = Proxy.newProxyInstance(system, new Class<?>[] {billing},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "charge":
                            return paid;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return "billing, paid: " + paid;
                    }
                });
        system.loadClass("com.alvarex.stubserver.StubServer").getMethod("setBilling", billing).invoke(null, decider);
    }
}
