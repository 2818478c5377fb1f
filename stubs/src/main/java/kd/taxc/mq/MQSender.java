// Replacement for the tax cloud's shared module (kd.taxc.mq): the message sender, onto an in-memory queue.
package kd.taxc.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class MQSender {

    private static final List<Message> SENT = new ArrayList<>();

    private MQSender() {
    }

    /** A message put on a queue. */
    public static final class Message {
        private final String queue;
        private final Object body;

        Message(String queue, Object body) {
            this.queue = queue;
            this.body = body;
        }

        public String getQueue() {
            return queue;
        }

        public Object getBody() {
            return body;
        }

        @Override
        public String toString() {
            return queue + ": " + body;
        }
    }

    public static void send(String queue, Object message) {
        synchronized (SENT) {
            SENT.add(new Message(queue, message));
        }
    }

    /** Host side: every message sent so far, in order. */
    public static List<Message> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** Host side: the messages sent to one queue. */
    public static List<Message> sent(String queue) {
        return sent().stream().filter(m -> m.getQueue().equals(queue)).collect(Collectors.toList());
    }

    /** Host side: empties the queue. */
    public static void clear() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
