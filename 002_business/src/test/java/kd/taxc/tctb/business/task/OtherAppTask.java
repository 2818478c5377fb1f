package kd.taxc.tctb.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

/** Another app's task, as the task monitor dispatches them: it fails when its params say so. */
public class OtherAppTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Only the presence of the key decides failure. Its value is put into the message that the
        // dispatch prints.
        if (map.containsKey("fail")) {
            throw new KDException("申报失败：" + map.get("fail"));
        }
    }
}
