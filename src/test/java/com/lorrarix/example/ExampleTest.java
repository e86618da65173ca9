/*
 * Reads the calls file line by line. Blank lines and lines starting with # are skipped, and each
 * other line is one of "render View {json}", "wait ms", "bike disconnect" or "Module.method [json
 * args]". After every line, the events raised so far are printed. The test fails if any line
 * printed starts with "error ".
 */
package com.lorrarix.example;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The example: does the app's part and runs the calls file given by -Dcalls (example/calls.txt by
 * default), one call a line, printing every callback and event. See README for the format.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void runsTheCallsFile() throws Exception {
        List<String> errors = new ArrayList<>();
        // Every line is printed, and lines starting with "error " are collected as well.
        Consumer<String> out = line -> {
            System.out.println(line);
            if (line.startsWith("error ")) {
                errors.add(line);
            }
        };
        ReactHost host = new ReactHost(out);
        for (String rawLine : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            String line = rawLine.trim();
            // Splits into at most three words, so a render's JSON props may contain spaces.
            String[] words = line.split("\\s+", 3);
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (words[0].equals("render")) {
                host.render(words[1], new JSONObject(words.length > 2 ? words[2] : "{}"));
            } else if (words[0].equals("wait")) {
                // The condition is never true, so this runs the looper and prints events for the
                // whole time.
                host.waitFor(Long.parseLong(words[1]), () -> false);
            } else if (line.equals("bike disconnect")) {
                host.bike.disconnect();
            } else {
                // Splits into two parts only, so the JSON args keep their spaces;
                // "BikeSdk.cancelOTA" splits into BikeSdk and cancelOTA.
                String[] call = line.split("\\s+", 2);
                String[] name = call[0].split("\\.", 2);
                try {
                    host.call(name[0], name[1], toArgs(new JSONArray(call.length > 1 ? call[1] : "[]")));
                } catch (Throwable e) {
                    // Events raised before the failure are printed first, so they appear ahead of
                    // the error line.
                    host.showEvents();
                    out.accept("error " + call[0] + " " + e);
                }
            }
            host.showEvents();
        }
        // Comparing with an empty list makes a failure show every error line.
        assertEquals(new ArrayList<String>(), errors);
    }

    private static Object[] toArgs(JSONArray array) {
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            // opt returns JSONObject.NULL for a JSON null, which fromJson turns into null.
            args[i] = array.opt(i);
        }
        return args;
    }
}
