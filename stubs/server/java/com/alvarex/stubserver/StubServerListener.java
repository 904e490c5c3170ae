// Starts the replacement server (StubServer) once per test run; surefire registers it as a listener.
package com.alvarex.stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
