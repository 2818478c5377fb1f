// Stand-in for the Kingdee Cosmic platform (host): the high-availability policy of a distributed cache.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean first;
    private final boolean second;

    public DistributeCacheHAPolicy(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "DistributeCacheHAPolicy(" + first + ", " + second + ")";
    }
}
