package kd.taxc.tctb.business.message;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 过滤数据源
 * 构建组或者人员
 */
public interface IMessageFilterDataSource {

    /**
     * bill 发送信息规则
     * 需要返回给发送信息的最终数据
     *
     * @param task bill 发送信息规则
     * @return 最终数据
     */
    Map<Long, Map<String, List<DynamicObject>>> filterDataSource(DynamicObject task);

    /**
     * 获取接收者List
     * @param orgId 组织id
     * @param task  task
     */
    Set<Long> getMessageReceiver(Long orgId, DynamicObject task);

    /**
     *  获取task
     * @param orgId 组织id
     * @param task  规则
     * @param values 过滤后的数据
     */
    List<? super RemindTaskRequest> buildRemindTaskDto(Long orgId, DynamicObject task, Map<String, List<DynamicObject>> values);
}
