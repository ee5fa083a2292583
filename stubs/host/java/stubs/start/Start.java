package stubs.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import stubs.server.BackendServer;

/**
 * The start command's entry (stubs/start.sh): starts the server stand-in on a free localhost port,
 * then runs the app under Robolectric (Session) on commands read from standard input or a file.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("start.input", args.length > 0 ? args[0] : "-");
        Path store = Files.createTempDirectory("server-store");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/host/server-data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = store.resolve(Paths.get("stubs/host/server-data").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to); else Files.copy(from, to);
            }
        }
        BackendServer server = new BackendServer(store.toFile(), 0);
        System.setProperty("start.url", "http://127.0.0.1:" + server.getPort());
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
