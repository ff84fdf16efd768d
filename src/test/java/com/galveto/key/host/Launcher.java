package com.galveto.key.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: runs the app on the phone's stand-in and takes a user's actions, one a line, on
 * standard input: show, tap ID, long ID, type ID TEXT, done ID (the keyboard's Done), menu ID, drag ID X,Y X,Y ..., back, wait MS,
 * shot FILE, contact NAME NUMBER, pick FILE, finger none|hardware|enrolled|touch|wrong,
 * token TOKEN and push JSON (the push service's deliveries), notification (taps the latest one),
 * open CLASS (starts an activity by class name), location LAT LON (the phone's position).
 * ID#N names the Nth view with that id (rows of a list), screenshot (the user takes one),
 * select ID TEXT (picks an item of a spinner or list), restart (the app is closed and opened again).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone().start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show": phone.show(); break;
                    case "tap": phone.tap(words[1]); break;
                    case "long": phone.longTap(words[1]); break;
                    case "select": phone.select(words[1], words[2]); break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "menu": phone.menu(words[1]); break;
                    case "done": phone.done(words[1]); break;
                    case "back": phone.back(); break;
                    case "restart": phone.restart(); break;
                    case "wait": phone.waitMs(Long.parseLong(words[1])); break;
                    case "shot": phone.shot(new File(words[1])); break;
                    case "screenshot": phone.screenshot(); break;
                    case "pick": phone.pick(new File(words[1])); break;
                    case "location": phone.location(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
                    case "token": phone.pushToken(words[1]); break;
                    case "push": phone.pushMessage(line.trim().substring("push".length()).trim()); break;
                    case "notification": phone.tapNotification(); break;
                    case "open": phone.openActivity(words[1]); break;
                    case "finger": phone.finger(words[1]); break;
                    case "contact": {
                        String rest = line.trim().substring("contact".length()).trim();
                        int cut = rest.lastIndexOf(' ');
                        phone.contacts.addContact(rest.substring(0, cut), rest.substring(cut + 1));
                        break;
                    }
                    case "drag": {
                        String[] parts = line.trim().split("\\s+");
                        float[][] points = new float[parts.length - 2][];
                        for (int i = 2; i < parts.length; i++) {
                            String[] xy = parts[i].split(",");
                            points[i - 2] = new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
                        }
                        phone.drag(parts[1], points);
                        break;
                    }
                    case "": break;
                    default: System.out.println("unknown action: " + words[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            if (phone.current() == null) break;
        }
    }
}
