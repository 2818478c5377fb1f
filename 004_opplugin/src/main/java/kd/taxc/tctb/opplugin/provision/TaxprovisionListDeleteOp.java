/*
 * Before a delete of provision tax rows commits, finds the draft numbers whose stored provision
 * rows are all part of this delete and resets the matching declaration drafts so they no longer
 * show a generated business document. The rows being deleted are grouped by draft number and
 * compared with every stored row for those numbers. Only numbers whose rows are fully covered are
 * reset. Rows whose draft could not be saved are removed from the operation's data entities.
 */
package kd.taxc.tctb.opplugin.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.StringUtil;

public class TaxprovisionListDeleteOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(TaxprovisionListDeleteOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        logger.info("start TaxprovisionListDeleteOp beginOperationTransaction " +operationKey );
        // Only the delete operation is handled; any other key leaves the data entities untouched.
        if(StringUtil.equalsIgnoreCase(operationKey,"delete")){
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> ids = Arrays.stream(dataEntities).map(o -> o.getPkValue()).collect(Collectors.toList());
            QFilter idQ = new QFilter("id", "in", ids);
            // Re-reads the rows being deleted to get their draft number (entitynumber) and source
            // draft type.
            DynamicObjectCollection collection = QueryServiceHelper.query("itp_proviston_taxes", "entitytype,entitynumber,id,sourcedrafttype", new QFilter[]{idQ});
            //带删除草稿编号list
            List<String> reverseList = new ArrayList<>(8);
            //key:草稿编号 Value:当前系统id
            Map<String,List<String>> currentMap = new HashMap<>(12);
            if(!ObjectUtils.isEmpty(collection)){
                // currentMap groups the ids being deleted by draft number; for example, rows 1 and
                // 2 with number D1 give D1 -> [1, 2].
                collection.stream().forEach(row->{
                    String draftNumber = row.getString("entitynumber");
                    String entityId = row.getString("id");
                    if(currentMap.containsKey(draftNumber) ){
                        currentMap.get(draftNumber).add(entityId);
                    }else {
                        List<String> list = new ArrayList<>();
                        list.add(entityId);
                        currentMap.put(draftNumber,list);
                    }
                } );
                List<String> sourceDraftTypeList = collection.stream().map(o -> o.getString("sourcedrafttype")).collect(Collectors.toList());
                List<String> entityNumberList = collection.stream().map(o -> o.getString("entitynumber")).collect(Collectors.toList());
                QFilter sourceDraftTypeQ = new QFilter("sourcedrafttype", "in", sourceDraftTypeList);
                QFilter entityNumberQ = new QFilter("entitynumber", "in", entityNumberList);
                // The two in filters apply independently, so a stored row matches when its type is
                // any selected type and its number is any selected number; entityMap below is
                // keyed by number only.
                DynamicObjectCollection oldCol = QueryServiceHelper.query("itp_proviston_taxes", "id,billno,entitytype,entitynumber,sourcedrafttype", new QFilter[]{sourceDraftTypeQ,entityNumberQ});
                //key:草稿编号 Value:每条编号对应的当前系统id
                Map<String,List<String>> entityMap = new HashMap<>();
                oldCol.stream().forEach(row->{
                    String draftNumber = row.getString("entitynumber");
                    String entityId = row.getString("id");
                    if(entityMap.containsKey(draftNumber) ){
                        entityMap.get(draftNumber).add(entityId);
                    }else {
                        List<String> list = new ArrayList<>();
                        list.add(entityId);
                        entityMap.put(draftNumber,list);
                    }
                } );
                Set<Map.Entry<String, List<String>>> currentEntrySet = currentMap.entrySet();
                currentEntrySet.stream().forEach(entry->{
                    String draftNumber = entry.getKey();
                    List<String> currentIds = entry.getValue();
                    // A draft number is reversed only when every stored row for it is in this
                    // delete. With stored rows 1 and 2 for D1 and both deleted, D1 is added; with
                    // stored rows 1, 2 and 3 it is not, because row 3 remains.
                    if(!ObjectUtils.isEmpty(entityMap.get(draftNumber)) && currentIds.containsAll(entityMap.get(draftNumber)) ){
                        reverseList.add(draftNumber);
                    }
                });
            }
            logger.info("reverseList "+reverseList.size());
            if (!ObjectUtils.isEmpty(reverseList)){
                //设置草稿表反关联要素生成状态-已生成业务单据的值为否
                logger.info("reverseList billnos"+reverseList.get(0));
                QFilter billNoQ = new QFilter("billno", "in", reverseList);
                // Loads the declaration drafts by bill number as full objects so they can be
                // modified and saved.
                DynamicObject[] draftDeleteList = BusinessDataServiceHelper.load("tpo_declare_main_tsd", "billno,generatebusinessdoc,businessdocno", new QFilter[]{billNoQ});
                Arrays.stream(draftDeleteList).forEach(dynamicObject -> {
                    // Clears the generated-business-document flag and sets the document number to
                    // a single space.
                    dynamicObject.set("generatebusinessdoc", Boolean.FALSE);
                    dynamicObject.set("businessdocno", " ");
                });

                List<String> successNumber = new ArrayList<>();
                Object[] save = SaveServiceHelper.save(draftDeleteList);
                // Bill numbers are read from the returned saved objects to tell which drafts were
                // written.
                Arrays.stream(save).forEach(o->successNumber.add(((DynamicObject) o).getString("billno")));
                logger.info("reverseList successNumber billnos "+successNumber.size());
                List<String> failIdList = new ArrayList<>();
                // What remains counts as failed. This includes any draft number with no matching
                // declaration draft loaded above, since such a number never appears in
                // successNumber.
                reverseList.removeAll(successNumber);
                //失败
                if(!ObjectUtils.isEmpty(reverseList)){
                    StringBuilder recordfailbillnos = new StringBuilder();
                    reverseList.stream().forEach(o->{
                        // Maps each failed draft number back to the provision row ids being
                        // deleted under it.
                        if(currentMap.containsKey(o)){
                            failIdList.addAll(currentMap.get(o));
                        }
                        recordfailbillnos.append(o).append(" ");
                    });
                    logger.info("reverseList fail billnos "+recordfailbillnos);
                }
                if (!ObjectUtils.isEmpty(failIdList)){
                    //过滤掉删除失败的
                    List<DynamicObject> result = new ArrayList<>(8);
                    // Drops those rows from the operation so they are not deleted while their
                    // draft keeps its generated state; when nothing failed, the data entities are
                    // left as they were.
                    Arrays.stream(args.getDataEntities()).forEach(row->{
                        if(!failIdList.contains(row.getString("id"))){
                            result.add(row);
                        }
                    });
                    args.setDataEntities(result.toArray(new DynamicObject[result.size()]));
                    logger.info("sucess result"+result.size());
                }

            }
        }
    }
}
