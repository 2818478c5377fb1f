/*
 * Turns provision tax bills into one queue message and sends it. Given bill ids, it loads bills of
 * entity itp_proviston_taxes with a fixed field list. It maps each loaded bill to one message
 * entry and wraps the entries in a single message. The send step then stamps a fixed topic and the
 * caller's event key on that message and posts it as JSON to a fixed queue. It sends only when at
 * least one entry was built.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.mq.ProvistonTaxesMessage;
import kd.taxc.bdtaxr.common.mq.ProvistonTaxesMessageInfo;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.mq.MQSender;

public class TaxprovisionTaxesBusiness {
	

	
	/**
	 * Loads every bill whose id is in the given array; keep the field list in step with the fields
	 * that buildMessageInfo reads.
	 */
	public static DynamicObject[] queryProvisionTaxesByIds( Object[] ids) {
        return BusinessDataServiceHelper.load(
                "itp_proviston_taxes", 
                "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,entryentity,taxorg,accountorg,"
                + "taxsystem,taxtype,provistonitem,startdate,enddate,entrydate,coins,total,isvoucher,entitytype,entitynumber,"
        		+ "voucherno,accountsettype,sourcedrafttype,extend,entryentity.seq,taxarea",
                new QFilter[]{new QFilter("id", "in", ids)});
    }
	
	
    /**
     * 构建消息
     * @param selectedIds
     * @return
     */
    public static ProvistonTaxesMessage buildMessageInfo(Object[] selectedIds) {
    	
        DynamicObject[] objects = queryProvisionTaxesByIds(selectedIds);
        // The message is created before the check, so callers get a non-null object even when no
        // bill is found.
        ProvistonTaxesMessage provistonTaxesMessage = new ProvistonTaxesMessage();

        // When nothing matches, message infos are never set here, and sendMessage then skips
        // sending.
        if (objects != null && objects.length > 0) {
            List<ProvistonTaxesMessageInfo> messageInfos = new ArrayList<>(objects.length);
            Arrays.stream(objects).forEach(o -> {
            	ProvistonTaxesMessageInfo messageInfo = new ProvistonTaxesMessageInfo();
                messageInfo.setId(o.getLong("id"));
                messageInfo.setBillno(o.getString("billno"));
                messageInfo.setBillstatus(o.getString("billstatus"));
                // Reference fields are sent as the id of the referenced record, and an empty
                // reference leaves that message field unset.
                if( o.getDynamicObject("taxorg")!=null) {
                	messageInfo.setTaxorg(o.getDynamicObject("taxorg").getLong("id"));
                }
                if( o.getDynamicObject("accountorg")!=null) {
                	messageInfo.setAccountorg(o.getDynamicObject("accountorg").getLong("id"));
                }
                if( o.getDynamicObject("taxsystem")!=null) {
                	messageInfo.setTaxsystem(o.getDynamicObject("taxsystem").getLong("id"));
                }
                if( o.getDynamicObject("taxtype")!=null) {
                	messageInfo.setTaxtype(o.getDynamicObject("taxtype").getLong("id"));
                }
                if( o.getDynamicObject("provistonitem")!=null) {
                	messageInfo.setProvistonitem(o.getDynamicObject("provistonitem").getLong("id"));
                }
                // Dates, the total amount and the text fields are passed through as read from the
                // bill.
                messageInfo.setStartdate(o.getDate("startdate"));
                messageInfo.setEnddate(o.getDate("enddate"));
                messageInfo.setEntrydate(o.getDate("entrydate"));
                if( o.getDynamicObject("coins")!=null) {
                	messageInfo.setCoins(o.getDynamicObject("coins").getLong("id"));
                }
                messageInfo.setTotal(o.getBigDecimal("total"));
                messageInfo.setIsvoucher(o.getString("isvoucher"));
                messageInfo.setEntitytype(o.getString("entitytype"));
                messageInfo.setEntitynumber(o.getString("entitynumber"));
                messageInfo.setVoucherno(o.getString("voucherno"));
                messageInfo.setAccountsettype(o.getString("accountsettype"));
                messageInfo.setSourcedrafttype(o.getString("sourcedrafttype"));
                if( o.getDynamicObject("taxarea")!=null) {
                	messageInfo.setTaxarea(o.getDynamicObject("taxarea").getLong("id"));
                }
                messageInfos.add(messageInfo);
            });
            provistonTaxesMessage.setMessageInfos(messageInfos);
        }
        return provistonTaxesMessage;
    }
	
	
    /**
     * 发送消息
     * @param ids
     * @param key
     */
    public static void sendMessage(Object[] ids, String key) {
    	
        ProvistonTaxesMessage provistonTaxesMessage = buildMessageInfo(ids);
        // Guards against sending an empty message, for example when none of the ids matches a
        // stored bill.
        if(provistonTaxesMessage != null && !CollectionUtils.isEmpty(provistonTaxesMessage.getMessageInfos())){
        	// The topic is fixed while the event comes from the caller's key, so different keys
        	// share one topic.
        	provistonTaxesMessage.setTopic("SJJT"); 
            provistonTaxesMessage.setEvent(key);
            // The whole message, with all its entries, goes as one JSON payload to the
            // taxc.common.declare.statistics queue.
            MQSender.send("taxc.common.declare.statistics", JsonUtil.toJson(provistonTaxesMessage));
        }
        
    }

}
