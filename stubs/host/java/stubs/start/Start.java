package stubs.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.BackendServer;

/**
 * The start command's entry (stubs/start.sh): starts the server stand-in on a free localhost port,
 * then runs the app under Robolectric (Session) on commands read from standard input or a file.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("start.input", args.length > 0 ? args[0] : "-");
        BackendServer server = BackendServer.onInitialStore();
        System.setProperty("start.url", "http://127.0.0.1:" + server.getPort());
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
