// Stand-in for the Kingdee Cosmic platform (host): the host runner, the start of the stand-in host. It starts the
// host (metadata, store, database, request context), reads commands, one a line, from a file or standard input,
// and prints what a person would see.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.HostDatabase;
import kd.bos.entity.cache.AppCache;
import kd.taxc.mq.MQSender;

public class HostRunner {

    private final PrintStream out;
    private final File folder;

    public HostRunner(PrintStream out, File folder) {
        this.out = out;
        this.folder = folder;
    }

    /**
     * `java kd.bos.host.HostRunner [COMMANDS.txt]`: commands from the file, else from standard input. The host
     * starts with the user, org and tenant of the system properties host.user, host.org, host.tenant.
     */
    public static void main(String[] args) throws IOException {
        start(Long.getLong("host.user", 1L), Long.getLong("host.org", 1L), System.getProperty("host.tenant", "tctb"));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        File script = args.length > 0 ? new File(args[0]) : null;
        HostRunner runner = new HostRunner(out, script == null ? new File(".") : script.getAbsoluteFile().getParentFile());
        try (InputStream in = script == null ? System.in : new FileInputStream(script)) {
            runner.run(in);
        }
    }

    /** Starts the host: its metadata, store and database, and the request context of the user. */
    public static void start(long userId, long orgId, String tenantId) {
        HostMetadata.section("entities");
        HostStore.get().clear();
        HostDatabase.connection();
        MQSender.clear();
        CacheFactory.clearAll();
        AppCache.clearAll();
        HostForms.reset();
        RequestContext.set(new RequestContext(userId, orgId, tenantId));
    }

    /** Runs every command line; a failing command prints its error and the run goes on. */
    public void run(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                execute(line);
            } catch (Exception e) {
                out.println("error: " + e);
            }
        }
    }

    public void execute(String line) throws IOException {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "data":
                data(rest);
                break;
            case "sql":
                sql(rest);
                break;
            case "show":
                show(rest);
                break;
            case "op":
            case "import":
                HostOperations.command(this, words[0], rest);
                break;
            case "call":
                HostServices.command(this, rest);
                break;
            case "task":
            case "workflow":
                HostJobs.command(this, words[0], rest);
                break;
            case "upgrade":
                HostUpgrades.command(this, rest);
                break;
            case "open":
            case "set":
            case "click":
            case "do":
            case "answer":
            case "close":
                HostForms.command(this, words[0], rest);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    /** Where the commands print what a person would see. */
    PrintStream out() {
        return out;
    }

    /** A file named in a command: absolute, or beside the commands file. */
    File file(String fileName) {
        return new File(fileName).isAbsolute() ? new File(fileName) : new File(folder, fileName);
    }

    private void data(String fileName) throws IOException {
        File file = file(fileName);
        JSONObject records = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : records.keySet()) {
            JSONArray rows = records.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                HostStore.get().put(entity, rows.getJSONObject(i));
            }
            out.println(entity + ": " + rows.size() + " record(s) stored");
        }
    }

    @SuppressWarnings("unchecked")
    private void sql(String statement) {
        Object result = HostDatabase.run(statement);
        if (result instanceof List) {
            for (Map<String, Object> row : (List<Map<String, Object>>) result) {
                out.println(format(row));
            }
            out.println(((List<?>) result).size() + " row(s)");
        } else {
            out.println(result + " row(s) changed");
        }
    }

    private void show(String entity) {
        if (!entity.isEmpty()) {
            for (DynamicObject record : HostStore.get().loadAll(entity)) {
                out.println(entity + " " + format(record.getValues()));
            }
            return;
        }
        HostForms.show(this);
        for (MQSender.Message message : MQSender.sent()) {
            out.println("message " + message);
        }
    }

    /** A record as a person reads it: references as entity#id (number), entries as lists of rows. */
    static String format(Map<String, Object> values) {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> value : values.entrySet()) {
            text.append(text.length() > 1 ? ", " : "").append(value.getKey()).append('=').append(format(value.getValue()));
        }
        return text.append('}').toString();
    }

    private static String format(Object value) {
        if (value instanceof DynamicObjectCollection) {
            StringBuilder text = new StringBuilder("[");
            for (DynamicObject row : (DynamicObjectCollection) value) {
                text.append(text.length() > 1 ? ", " : "").append(format(row.getValues()));
            }
            return text.append(']').toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            Object number = ref.getValues().get("number");
            return ref.getDataEntityType().getName() + "#" + ref.getPkValue() + (number == null ? "" : "(" + number + ")");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
        }
        return String.valueOf(value);
    }
}
