// Stand-in for the Kingdee Cosmic platform (host): an import's log: messages by row, and the rows that failed.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ImportLogger {

    private final Map<Integer, List<String>> messages = new TreeMap<>();
    private final TreeSet<Integer> failed = new TreeSet<>();
    private int last;

    public ImportLogger log(Integer index, String message) {
        last = index;
        messages.computeIfAbsent(index, i -> new ArrayList<>()).add(message);
        return this;
    }

    public ImportLogger logAll(Integer index, List<?> all) {
        last = index;
        messages.computeIfAbsent(index, i -> new ArrayList<>()).addAll(all.stream().map(String::valueOf).collect(Collectors.toList()));
        return this;
    }

    /** Marks the row last logged as failed. */
    public ImportLogger fail() {
        failed.add(last);
        return this;
    }

    /** The host's: the messages by row. */
    public Map<Integer, List<String>> getMessages() {
        return messages;
    }

    /** The host's: the rows that failed. */
    public TreeSet<Integer> getFailed() {
        return failed;
    }

    /** A message of a row's log. */
    public static class ImportLog {

        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
