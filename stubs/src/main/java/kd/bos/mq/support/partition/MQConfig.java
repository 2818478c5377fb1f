// Stand-in for the Kingdee Cosmic platform (host): a provider of an app's message-queue configuration.
package kd.bos.mq.support.partition;

public interface MQConfig {

    /** The consumer configuration (XML text). */
    String generateConfig();
}
