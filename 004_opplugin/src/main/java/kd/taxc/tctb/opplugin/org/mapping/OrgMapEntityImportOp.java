package kd.taxc.tctb.opplugin.org.mapping;

import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
* @Description 映射对象导入插件
 */
public class OrgMapEntityImportOp extends BatchImportPlugin {
}
