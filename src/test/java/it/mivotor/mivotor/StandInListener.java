package it.mivotor.mivotor;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import app2018.StandInServer;

/**
 * Starts the server stand-in on a free 127.0.0.1 port before any test, and so before the app's
 * classes read the server setting, and points that setting at it.
 */
public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        int port = StandInServer.start(".", 0).getAddress().getPort();
        System.setProperty("mivotor.server", "http://127.0.0.1:" + port + "/app2018/");
    }
}
