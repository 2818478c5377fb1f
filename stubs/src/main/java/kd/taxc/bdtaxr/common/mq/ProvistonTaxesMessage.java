// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the message about provision bills for the statistics queue.
package kd.taxc.bdtaxr.common.mq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Topic, event (the operation) and one info a provision bill. */
public class ProvistonTaxesMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String topic;
    private String event;
    private List<ProvistonTaxesMessageInfo> messageInfos = new ArrayList<>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<ProvistonTaxesMessageInfo> getMessageInfos() {
        return messageInfos;
    }

    public void setMessageInfos(List<ProvistonTaxesMessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
    }
}
