/*
 * Test base that starts a fresh host before each test and captures what a runner command prints as
 * a UTF-8 string. Subclasses seed entities with put and compare run's output text.
 */
package kd.taxc.tctb.opplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.junit.Before;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Starts a fresh host; runs runner commands (op, import) and gives back what they printed. */
public abstract class OpTestSupport {

    @Before
    public void startHost() {
        // Runs before every test of each subclass, so the store starts empty each time.
        HostRunner.start(1L, 100L, "tctb");
    }

    protected static void put(String entity, String json) {
        HostStore.get().put(entity, JSON.parseObject(json));
    }

    /**
     * folder is handed to the runner; import tests pass a temporary folder that holds the JSON
     * file named in the command.
     */
    protected static String run(File folder, String line) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new HostRunner(new PrintStream(bytes, true, "UTF-8"), folder).execute(line);
        return text(bytes);
    }

    protected static String run(String line) throws IOException {
        return run(new File("."), line);
    }

    /**
     * Decoded as UTF-8 to match the PrintStream, so Chinese error messages compare equal.
     */
    private static String text(ByteArrayOutputStream bytes) throws UnsupportedEncodingException {
        return bytes.toString("UTF-8");
    }
}
