// Replacement for the tax cloud's shared module (kd.taxc.mq): the message sender, onto an in-memory queue.
package kd.taxc.mq;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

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

        @Override
        public String toString() {
            return queue + ": " + JSON.toJSONString(body);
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

    /** Host side: empties the queue. */
    public static void clear() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
