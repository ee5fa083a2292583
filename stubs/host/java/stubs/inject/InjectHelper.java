/*
 * Stand-in for the touch-inject helper ("wisega"), an outside program that runs with shell rights
 * on the phone and injects touches. install() puts its launcher wisega.sh where InjectSocketServer
 * starts it ("sh wisega.sh PORT" from the app's external files folder, as adb would push it); it
 * runs as its own process on this machine: connects to the app's loopback port, says "v 1", and
 * records each command line it is told ("s W_H", "r N", "i 0", "i 1", "q", touch commands) in
 * wisega.log beside the launcher, which told() reads. It ends when the app closes the link, or
 * when stop() ends the process (the helper dying on the phone).
 */
package stubs.inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class InjectHelper {
    public static final int VERSION = 1;
    private static final String LAUNCHER = "wisega.sh";
    private static final String LOG = "wisega.log";
    private static final String PID = "wisega.pid";

    /** The helper process: args are the app's port and the log file. */
    public static void main(String[] args) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
             PrintWriter log = new PrintWriter(new FileWriter(args[1], true), true)) {
            Files.write(Paths.get(args[1]).resolveSibling(PID), String.valueOf(ProcessHandle.current().pid()).getBytes(StandardCharsets.US_ASCII));
            log.println("(started)");
            OutputStream out = socket.getOutputStream();
            out.write(("v " + VERSION + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            for (String cmd; (cmd = in.readLine()) != null; ) {
                log.println(cmd);
            }
        }
    }

    /** Puts the launcher in dir (the app's external files folder). */
    public static void install(File dir) throws IOException, URISyntaxException {
        URL self = InjectHelper.class.getResource("InjectHelper.class");
        String path = self.toString();
        String classes = path.startsWith("jar:")
                ? Paths.get(new URL(path.substring(4, path.indexOf("!/"))).toURI()).toString()
                : Paths.get(self.toURI()).getParent().getParent().getParent().toString();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        dir.mkdirs();
        Files.write(new File(dir, LAUNCHER).toPath(), ("exec '" + java + "' -cp '" + classes + "' "
                + InjectHelper.class.getName() + " \"$1\" '" + new File(dir, LOG) + "'\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Ends the helper process, if it runs. */
    public static void stop(File dir) throws IOException {
        File pid = new File(dir, PID);
        if (pid.exists()) {
            ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath()), StandardCharsets.US_ASCII).trim()))
                    .ifPresent(ProcessHandle::destroy);
        }
    }

    /** What the helper was told so far ("(started)" when it started). */
    public static List<String> told(File dir) throws IOException {
        File log = new File(dir, LOG);
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }
}
