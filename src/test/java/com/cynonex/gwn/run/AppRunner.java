/*
 * Drives the app from the command line under Robolectric. It starts the chosen launcher activity,
 * then hands each line of a script file to the app, in file order.
 */
package com.cynonex.gwn.run;

import io.dcloud.CustomMainActivity;
import io.dcloud.DebugMainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (run.sh): the app from its launcher (DebugMainActivity with -Ddebug=true),
 * then the lines of the file -Dscript names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        // App gets System.out for its output and the launcher class to start. Running with
        // -Ddebug=true chooses the debug launcher.
        App app = new App(System.out, Boolean.getBoolean("debug") ? DebugMainActivity.class : CustomMainActivity.class);
        String script = System.getProperty("script");
        // Without -Dscript the run ends once the app is up.
        if (script == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Trimming happens first, so blank lines and indented lines starting with # are both
            // skipped.
            if (!line.isEmpty() && !line.startsWith("#")) {
                app.line(line);
            }
        }
    }
}
