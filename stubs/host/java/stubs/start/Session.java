package stubs.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Map;

import stubs.pad.Pad;
import stubs.usb.Accessory;

/**
 * One run of the app from its launcher, driven by typed commands (see README): after each command
 * the screen is printed as text.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class Session {
    /** The firmware a started pad runs per model: one older than the latest the server stand-in keeps. */
    private static final Map<String, String> FIRST_FIRMWARE = Map.of(Pad.MODEL_M1, "1011", Pad.MODEL_C1, "2005",
            Pad.MODEL_FAN, "3001", "ZN-MG2", "1203");

    @Test
    public void run() throws Exception {
        String input = System.getProperty("start.input", "-");
        BufferedReader in = new BufferedReader(input.equals("-") ? new InputStreamReader(System.in) : new FileReader(input));
        Phone phone = new Phone(System.getProperty("start.url"));
        Pad pad = new Pad(Pad.MODEL_M1, "MooJiang M1", "1011").start();
        // The apps given first are on the phone before the launch.
        String line;
        while ((line = in.readLine()) != null && line.trim().matches("(install\\s.*|#.*|)")) {
            System.out.println("> " + line.trim());
            String[] a = line.trim().split("\\s+", 3);
            if (a[0].equals("install")) phone.install(a[1], a.length > 2 ? a[2] : a[1]);
        }
        phone.launch();
        System.out.print(phone.screen());
        for (; !phone.closed() && line != null; line = in.readLine()) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "": case "#": continue;
                    case "tap": phone.tap(arg); break;
                    case "longtap": phone.longTap(arg); break;
                    case "press": phone.press(arg); break;
                    case "release": phone.release(); break;
                    case "type": { String[] a = arg.split("\\s+", 2); phone.type(a[0], a.length > 1 ? a[1] : ""); break; }
                    case "drag": { String[] a = arg.split("\\s+"); phone.drag(a[0], Float.parseFloat(a[1]), Float.parseFloat(a[2])); break; }
                    case "back": phone.back(); break;
                    case "rotate": phone.rotate(arg.startsWith("land")); break;
                    case "install": { String[] a = arg.split("\\s+", 2); phone.install(a[0], a.length > 1 ? a[1] : a[0]); break; }
                    case "front": phone.front(arg); break;
                    case "pad":
                        if (arg.equals("off")) pad.powerOff();
                        // Powered on again, a stalled pad answers again.
                        else if (arg.equals("on")) { pad.ota().setAnswering(true); pad.powerOn(); }
                        else if (arg.equals("stall")) pad.ota().stallInLoader();
                        else if (arg.startsWith("temp ")) pad.setTemperature(Integer.parseInt(arg.substring(5).trim()));
                        else if (arg.startsWith("press ")) { pad.pressKey(Integer.decode(arg.substring(6).trim())); phone.waitMs(200); pad.releaseKeys(); }
                        else { String[] a = arg.split("\\s+"); pad.stop();
                            pad = new Pad(a[0], (a[0].equals(Pad.MODEL_C1) ? "Rainbow " : "MooJiang ") + a[0].substring(a[0].indexOf('-') + 1),
                                FIRST_FIRMWARE.getOrDefault(a[0], "1011")).setMode(a.length > 1 ? Integer.decode(a[1]) : 0x11).start(); }
                        phone.idle();
                        break;
                    case "usbdebug": phone.usbDebugging(arg.equals("on")); break;
                    case "broadcast": phone.broadcast(arg.split("\\s+")); break;
                    case "location": phone.location(arg.equals("on")); break;
                    case "attach": new Accessory(Pad.MODEL_M1, "1011").attach(); phone.idle(); break;
                    case "wait": phone.waitMs(Long.parseLong(arg)); break;
                    case "shot": phone.shot(new File(arg)); System.out.println("(wrote " + arg + ")"); break;
                    case "quit": return;
                    default: System.out.println("(unknown command)"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("(" + e + ")");
            }
            System.out.print(phone.screen());
        }
        System.out.println(phone.closed() ? "(the app closed)" : "(end of input)");
    }
}
