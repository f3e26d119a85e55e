/*
 * Plays a debug, an info and an error call through the JS logging feature, then reads gwn.log. The
 * info and error lines must be there and the debug line must not.
 */
package com.cynonex.utils.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class NativeLogFeatureTest {

    @Test
    public void jsLinesFromInfoUpGoToTheLogFile() throws Exception {
        App.started().play("", "js NativeLogFeature debug [\"quiet\"]", "js NativeLogFeature info [\"hello\",1,null]",
                "js NativeLogFeature error [\"broken\"]");
        String log = new String(Files.readAllBytes(new File(LogbackUtils.getLogDir(RuntimeEnvironment.getApplication()), "gwn.log").toPath()),
                StandardCharsets.UTF_8);
        // The line must end right after "hello 1", so the trailing null in the arguments adds
        // nothing to the text.
        assertTrue(log, log.contains("[INFO] - ") && log.contains("hello 1\n"));
        assertTrue(log, log.contains("[ERROR] - ") && log.contains("broken\n"));
        assertFalse(log, log.contains("quiet"));
    }
}
