package com.alvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alvarex.activities.tasks.LoginService;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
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
