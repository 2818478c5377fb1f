package kd.taxc.tctb.mservice.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.HostDatabase;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A fresh host (store and database) for an upgrade test; seeds it and runs the runner's upgrade command. */
final class UpgradeHost {

    private UpgradeHost() {
    }

    /**
     * Every test starts from a new host and an emptied database, so rows from earlier tests never
     * leak in.
     */
    static void start() {
        HostRunner.start(1L, 1L, "tctb");
        HostDatabase.reset();
    }

    static void sql(String... statements) {
        for (String statement : statements) {
            HostDatabase.run(statement);
        }
    }

    static void put(String entity, String json) {
        HostStore.get().put(entity, JSON.parseObject(json));
    }

    /** What the runner printed for `upgrade CLASS`. */
    static String upgrade(Class<?> service) {
        // The runner writes UTF-8 and the bytes are decoded as UTF-8, so Chinese log text survives
        // for the contains checks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File(".")).execute("upgrade " + service.getName());
        } catch (IOException e) {
            // Wrapped so that tests need not declare IOException.
            throw new UncheckedIOException(e);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The first column of every row of a query, as text. */
    @SuppressWarnings("unchecked")
    static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        // Meant for one-column queries: only the first value of each row is read, and a null value
        // comes back as the text "null".
        for (Map<String, Object> row : (List<Map<String, Object>>) HostDatabase.run(query)) {
            values.add(String.valueOf(row.values().iterator().next()));
        }
        return values;
    }
}
