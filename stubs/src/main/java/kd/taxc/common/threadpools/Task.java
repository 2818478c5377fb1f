// Replacement for the tax cloud's shared module (kd.taxc.common): a job split into parts for the thread pool.
package kd.taxc.common.threadpools;

import java.util.List;

/**
 * A job for {@link ThreadPoolsService}: {@link #getValue()} splits the work into parts,
 * and {@link #executor(Object)} runs on one part and gives its result.
 */
public abstract class Task {

    public abstract List<?> getValue();

    public abstract Object executor(Object resolveObj);
}
