/*
 * Validates deduction rate records on save. For each bill, it rejects a tax organization that
 * another tctb_deduction_rate record already uses. It then walks the entryentity rows and checks
 * each start date with the month-start check and each end date with the month-end check, that the
 * end is not before the start, and that the collected date ranges do not overlap. The organization
 * clash is a plain error and checking goes on, but any date failure raises a fatal error and
 * returns at once.
 */
package kd.taxc.tctb.opplugin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.DateUtils;

public class DeductionRatePluginSaveOp extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.getValidators().add(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : dataEntities) {
					DynamicObject bill = dataEntity.getDataEntity();
					Object billPkId = dataEntity.getBillPkId();
					DynamicObject org = bill.getDynamicObject("org");
					long orgid = org.getLong("id");
					QFilter orgFilter = new QFilter("org","=",orgid);
					// Excluding the bill's own primary key lets an existing record be saved again
					// without matching itself.
					QFilter idFilter = new QFilter("id","!=",billPkId);
					boolean exists = QueryServiceHelper.exists("tctb_deduction_rate",new QFilter[]{orgFilter,idFilter});
					if(exists){
						this.addErrorMessage(dataEntity, ResManager.loadKDString("已存在相同编码税务组织，请修改", "DeductionRatePluginSaveOp_0", "taxc-tctb-opplugin",new Object[0]));
					}
					DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
					if(null != entryentity){
						List<String> dateList = new ArrayList<>();
						for (DynamicObject row : entryentity) {
							Date startdate = row.getDate("datestart");
							//《研发加计扣除率低工数节点》点击保存按钮时，卡表单校验中，添加整个月时间才能选
							if(null != startdate){
								LocalDate startLocalDate = DateUtils.date2LocalDate(startdate);
								if (!DateUtils.isFirstOrLastDay("start",startLocalDate)) {
									this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期起只能选择月初1号。", "DeductionRatePluginSaveOp_1", "taxc-tctb-opplugin",new Object[0]));
									// This return leaves validate() entirely, so after the first
									// date error the remaining rows and any later entities in the
									// batch are not checked.
									return;
								}
							}
							Date enddate = row.getDate("dateend");
							if(null != enddate){
								LocalDate endLocalDate = DateUtils.date2LocalDate(enddate);
								// 判断 endDate 是否为该月的最后一天
								if (!DateUtils.isFirstOrLastDay("end",endLocalDate)) {
									this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期止只能选择月末最后1天。", "DeductionRatePluginSaveOp_2", "taxc-tctb-opplugin",new Object[0]));
									return;
								}
							}
							// A row with only one of the two dates set skips the order and overlap
							// checks and adds nothing to dateList.
							if(null != startdate && null != enddate){
								if(enddate.before(startdate)){
									this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期止不能小于有效期起。", "DeductionRatePluginSaveOp_3", "taxc-tctb-opplugin",new Object[0]));
									return;
								}
								// Each complete row adds one "start end" string, and the whole
								// list is checked again after every addition, so the error is
								// raised at the first row whose range makes the list overlap.
								dateList.add(DateUtils.format(startdate).concat(" ").concat(DateUtils.format(enddate)));
								boolean overlapping = DateUtils.overlapping(dateList);
								if(overlapping){
									this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("研发加计扣除率维护有效期存在重叠，请重新选择。", "DeductionRatePluginSaveOp_4", "taxc-tctb-opplugin",new Object[0]));
									return;
								}
							}
						}
					}
				}
			}
		});
	}
}
