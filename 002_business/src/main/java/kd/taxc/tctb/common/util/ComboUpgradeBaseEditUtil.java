/*
 * The caller supplies all data access as functions, and upgrade only drives the order. For each
 * row with old values it clears the new field, writes the new values and clears the old field. At
 * the end it appends the total and the upgraded count to the message.
 */
package kd.taxc.tctb.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;

/**
 * 下拉（多选）字段升级为基础资料（多选）字段的通用过程：
 * 逐条读取历史数据，取出旧下拉值（多选时以逗号分隔），清空新字段数据、按旧值写入新字段、清空旧字段。
 * 旧值为空或只有空格的数据不处理（已升级过的数据旧字段已被清空）。
 */
public class ComboUpgradeBaseEditUtil {

    /**
     * 三个参数的消费者：历史数据行、旧下拉值列表、附加参数
     */
    @FunctionalInterface
    public interface TriConsumer<A, B, C> {
        void accept(A a, B b, C c);
    }

    /**
     * @param historyDataSupplier 提供历史数据
     * @param oldValueGetter      取历史数据行的旧下拉值，无值时返回 null
     * @param clearNewConsumer    清空该行新字段的数据
     * @param clearOldConsumer    清空该行旧字段的值
     * @param setNewValConsumer   按旧下拉值为该行新字段赋值
     * @param paramterMap         附加参数，message（StringBuilder）记录升级过程
     */
    public static void upgrade(Supplier<List<Map<String, Object>>> historyDataSupplier,
                               Function<Map<String, Object>, String> oldValueGetter,
                               Consumer<Map<String, Object>> clearNewConsumer,
                               Consumer<Map<String, Object>> clearOldConsumer,
                               TriConsumer<Map<String, Object>, List<String>, Object> setNewValConsumer,
                               Map<String, Object> paramterMap) {
        // The supplier is called once, and its list is walked in order.
        List<Map<String, Object>> historyDatas = historyDataSupplier.get();
        int count = 0;
        // A null list is treated as no data, and the message then reports 0 of 0.
        if (historyDatas != null) {
            for (Map<String, Object> historyData : historyDatas) {
                List<String> oldDatas = split(oldValueGetter.apply(historyData));
                // Rows without any non-blank value are skipped and not counted.
                if (oldDatas.isEmpty()) {
                    continue;
                }
                // The new field is cleared before it is written, so a row processed again is not
                // doubled. The old field is cleared last, so if an earlier step throws, the old
                // value is still there.
                clearNewConsumer.accept(historyData);
                setNewValConsumer.accept(historyData, oldDatas, paramterMap);
                clearOldConsumer.accept(historyData);
                count++;
            }
        }
        // The message is written only when the map holds a StringBuilder under "message". A null
        // map or any other type is ignored.
        Object message = paramterMap == null ? null : paramterMap.get("message");
        if (message instanceof StringBuilder) {
            ((StringBuilder) message).append(String.format(ResManager.loadKDString("共%1$s条历史数据，升级%2$s条。",
                    "ComboUpgradeBaseEditUtil_0", "taxc-tctb-business"), historyDatas == null ? 0 : historyDatas.size(), count));
        }
    }

    /** 多选下拉值 ",a,b," 拆分为 [a, b]，去掉空值 */
    private static List<String> split(String oldValue) {
        List<String> values = new ArrayList<>();
        if (oldValue != null) {
            // ",a, b,," splits into "", "a", " b". The empty part is dropped and the others are
            // trimmed, which gives [a, b].
            for (String value : oldValue.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
