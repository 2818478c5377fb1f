/*
 * Draws a month calendar on the form: a Sunday-first weekday header in "flex_head" and a six-week
 * grid of day cells in "flexcontent", with today and a tax filing deadline highlighted. The date
 * field drives everything: new data starts at today, the left and right panels step a month, and
 * each change of "datefield" rebuilds the grid through setDateFlex. To find the deadline,
 * getTaxInfos takes the org from the parent view, loads its tax record and registered address, and
 * resolves a province and city. getInfoFromCalendar then reads that month's column from the tax
 * calendar, preferring a city row over a province row. Rebuilding removes the previous rows first,
 * so repeated redraws replace the grid.
 */
package kd.taxc.tctb.formplugin.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.address.AddressUtils;
import kd.taxc.common.cal.eval.tokenizer.ParseException;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.StringUtil;

public class CalendarPlugin extends AbstractFormPlugin {

	private static Log logger = LogFactory.getLog(CalendarPlugin.class);
	private static final String entity = "tctb_tax_main";
	private static final String REGISTER_ADDR = "registeraddress";
	private static final String ENTITY_CATEGORY = "categoryentryentity";
	private static final String ENABLE_FIELD = "enable";
	private static final String ENTITY_CALENDAR = "tpo_tax_calendar";
	private static final String TAX_TYPE = "taxtype";
	private static final String PAYMENT_PERIOD = "deadline";
	/**
	 * Month numbers 1 to 12 map to the calendar entity's column names; getInfoFromCalendar uses
	 * them to pick which column to select.
	 */
	private static Map<Integer, String> monthMap = new HashMap<>();
	private static String[] heads;
	private static Map<String, String> CATEGORY_MAP;
	private static Map<String, String> METHOD_MAP;
	private static Map<String, String> APPID_MAP;
	static {
		monthMap.put(1, "january");
		monthMap.put(2, "february");
		monthMap.put(3, "march");
		monthMap.put(4, "april");
		monthMap.put(5, "may");
		monthMap.put(6, "june");
		monthMap.put(7, "july");
		monthMap.put(8, "august");
		monthMap.put(9, "september");
		monthMap.put(10, "october");
		monthMap.put(11, "november");
		monthMap.put(12, "december");
		
		heads = getHeaders();
		
		// Maps a tax type code from the tax record to the calendar's "entryentity.taxtype" value;
		// zzs, yhs and xfs all share "1".
		CATEGORY_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
			put("zzs", "1");
			put("qysds", "2");
			put("yhs", "1");
			put("xfs", "1");
			put("fcscztdsys", "4");
			put("fjsf", "5");
		}};
		
		// Maps a tax record's deadline code to the calendar's "entryentity.methods" value.
		METHOD_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
			put("ajsb", "1");
			put("aysb", "2");
			put("aqhz", "5");
			put("hdzs", "4");
		}};
		
		// Maps the form's app id to the tax type code whose deadline the grid highlights.
		APPID_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
			put("tcvat", "zzs");
			put("tccit", "qysds");
			put("tcct", "xfs");
			put("tcsd", "yhs");
			put("tcret", "fcscztdsys");
		}};
	}
	@Override
	public void initialize() {	
		// The two arrow panels are the month navigation; day panels get their listeners later, in
		// setDateFlex.
		addClickListeners(new String[] { "flexleft", "flexright" });
	}

	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		if ("datefield".equals(e.getProperty().getName())) {
			try {
				Date date = (Date) this.getModel().getValue("datefield");
				// A cleared date leaves the existing grid as it is.
				if (date != null)
					setDateFlex(date);
			} catch (ParseException e1) {
				logger.error(e1.getMessage());
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		Date date = (Date) this.getModel().getValue("datefield");

		if (date == null) {
			return;
		}

		// Any other key, such as a day panel registered in setDateFlex, keeps offset 0 and only
		// moves the date to the 1st of the shown month.
		int monthOffset = 0;
		if ("flexleft".equals(key)) {
			monthOffset = -1;
		} else if ("flexright".equals(key)) {
			monthOffset = 1;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, monthOffset);
		// Day 1 is set after the month shift, so overflow cannot skip a month: 2024-03-31 with
		// flexleft becomes 2024-02-29 and then 2024-02-01.
		calendar.set(Calendar.DATE, 1);
		this.getModel().setValue("datefield", calendar.getTime());
	}

	public void createNewData(BizDataEventArgs e) {
		try {
			Date date = new Date();
			setDateFlex(date);
		} catch (ParseException e1) {
			logger.error(e1.getMessage());
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		addhead();
	}
	
	/**
	 * Adds one centered column panel per weekday label, keyed "panel" plus the label, in the same
	 * Sunday-first order as the grid's columns.
	 */
	private void addhead() {
		Container head = this.getView().getControl("flex_head");
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		for (String titleString: getHeaders()) {
			FlexPanelAp flexAp = new FlexPanelAp();
			flexAp.setKey("panel" + titleString);
			flexAp.setDirection("column");
			flexAp.setAlignItems("center");
			flexAp.setAlignContent("center");
			flexAp.setGrow(1);
			flexAp.setJustifyContent("flex-start");
			flexAp.setShrink(1);
			
			LabelAp title = new LabelAp();
			title.setKey(titleString);
			title.setName(new LocaleString(titleString));
			title.setTextAlign("center");
			title.setFontSize(12);
			flexAp.getItems().add(title);
			
			Border border = new Border();
			border.setBottom("1px");
			border.setLeft("2px");
			
			Margin margin = new Margin();
			margin.setBottom("2px");
			margin.setTop("2px");
			margin.setLeft("2px");
			margin.setRight("2px");
			

			Style style = new Style();
			style.setMargin(margin);
			flexAp.setStyle(style);
			list.add(flexAp.createControl());
		}
		head.addControls(list);
	}
	
	/**
	 * Returns tax type code to formatted deadline for the org's enabled tax types. It returns null
	 * when the parent view or org lookup throws, when no tax record or address division exists,
	 * and an empty map when the record has no category rows.
	 */
	private Map<String, String> getTaxInfos(Date date) {
		long orgId;
		try {
			Object value = this.getView().getParentView().getModel().getValue("org");
			// An empty org gives id 0, which simply filters for a tax record with orgid 0.
			orgId = value != null ? ((DynamicObject)value).getLong("id") : 0L;
		} catch (Exception exception) {
			return null;
		}
		
		QFilter orgFilter = new QFilter("orgid","=", orgId);
		// 报税的税种
		DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(entity,
				REGISTER_ADDR + "," + "id" + "," + ENTITY_CATEGORY + "." + ENABLE_FIELD + "," + ENTITY_CATEGORY + "." + TAX_TYPE + "," + ENTITY_CATEGORY + "." + PAYMENT_PERIOD, new QFilter[] { orgFilter });
		if (taxMain == null) {
			return null;
		}
		// 注册地址
		DynamicObject division = AddressUtils.getAdmindivision(taxMain.getLong(REGISTER_ADDR));
		if (division == null) {
			return null;
		}  
		// 注册地址 （省 - 市）
		long level = division.getLong("basedatafield.level");
		long provinceid = 0;
		long cityid = -1;
		// Level 1 is taken as a province and leaves cityid at -1, so the city-level calendar query
		// finds nothing and the province-only fallback is used. Levels outside 1 and above leave
		// provinceid at 0.
		if (level == 1) {
			provinceid = division.getLong("id");
		} else if (level == 2) {
			cityid = division.getLong("id");
			provinceid = division.getLong("parent");//获取父级属性
		} else if (level == 3) {
			cityid = division.getLong("parent");
			DynamicObject city = AddressUtils.getAdmindivision(cityid);
			if(city != null) {
				provinceid = city.getLong("parent");
			}
		} else if (level > 3) {
			long streetid = division.getLong("parent");
			DynamicObject area = AddressUtils.getAdmindivision(streetid);
			if (area != null) {
				cityid = area.getLong("parent");
				DynamicObject city = AddressUtils.getAdmindivision(cityid);
				if(city != null) {
					provinceid = city.getLong("parent");
				}
			}
		}
		QFilter provinceFilter  = new QFilter("entryentity.provinces","=", provinceid);
		QFilter cityFilter  = new QFilter("entryentity.city","=", cityid);
		Map<String, String> targetMap = new HashMap<>();
		DynamicObjectCollection cateColl = taxMain.getDynamicObjectCollection(ENTITY_CATEGORY);
		if(cateColl == null || cateColl.isEmpty()) {
			return targetMap;
		}
		for (DynamicObject d : cateColl) {
			// Only rows whose enable value is "1" are looked up; the others get no map entry.
			if ("1".equals(d.getString(ENABLE_FIELD))) {
				//添加过滤条件 税种
				QFilter taxtypeFilter = new QFilter("entryentity.taxtype", "=", CATEGORY_MAP.get(d.getString(TAX_TYPE)));
				QFilter methodsFilter = null;
				// Only zzs and xfs take the method from the row's deadline code; yhs is fixed to
				// the "aysb" method. Every other type passes a null methods filter.
				if("zzs".equals(d.getString(TAX_TYPE)) || "xfs".equals(d.getString(TAX_TYPE))){
					//缴款方式
					methodsFilter  = new QFilter("entryentity.methods", "=", METHOD_MAP.get(d.getString(PAYMENT_PERIOD)));
				} 
				if("yhs".equals(d.getString(TAX_TYPE))) {//印花税 只有按月申报
					methodsFilter  = new QFilter("entryentity.methods", "=", METHOD_MAP.get("aysb"));
				}
				Date methodDate = getInfoFromCalendar(provinceFilter, cityFilter, taxtypeFilter, methodsFilter, date);
				if(methodDate != null) {
					// The stored value is later compared with yyyy-MM-dd text of each grid day in
					// setDateFlex.
					targetMap.put(d.getString(TAX_TYPE), DateUtils.format(methodDate));
				}
					
			}
		}
		return targetMap;
	}

	/**
	 * Finds the deadline for monthDate's month and year: it selects that month's column from the
	 * tax calendar, first with the city filter and then without it. It returns null when no row
	 * matches or the text lacks the month and day markers.
	 */
	private Date getInfoFromCalendar(QFilter provinceFilter, QFilter cityFilter, QFilter taxtypeFilter, QFilter methodsFilter, Date monthDate) {
		// Date.getYear is years since 1900 and getMonth is 0-based, so these give a calendar year
		// and a 1-to-12 month for monthMap.
		int year = monthDate.getYear() + 1900;
		int month = monthDate.getMonth() + 1;
		QFilter yearFilter = new QFilter("year", "=", String.valueOf(year));
		Date date = null;
		DynamicObject calendarRow  = QueryServiceHelper.queryOne(ENTITY_CALENDAR, "id, entryentity." + monthMap.get(month) + " as date", new QFilter[] {provinceFilter, cityFilter, taxtypeFilter, methodsFilter, yearFilter});
		if(calendarRow == null) {
			calendarRow  = QueryServiceHelper.queryOne(ENTITY_CALENDAR, "id, entryentity." + monthMap.get(month) + " as date", new QFilter[] {provinceFilter, taxtypeFilter, methodsFilter, yearFilter});
		}
		if (calendarRow != null) {
			String datestr = calendarRow.getString("date");	
			// Both markers must sit after position 0, which means there is at least one digit
			// before "月".
			if(datestr != null  && datestr.indexOf(ResManager.loadKDString("月", "CalendarPlugin_0", "taxc-tctb-formplugin", new Object[0])) > 0 &&
					datestr.indexOf(ResManager.loadKDString("日", "CalendarPlugin_1", "taxc-tctb-formplugin", new Object[0])) > 0) {
				// Parses text such as "4月15日" as month index 3 and day 15 in the looked-up year.
				// The month comes from the text, not from monthDate.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, Integer.parseInt(datestr.substring(0, datestr.indexOf(ResManager.loadKDString("月", "CalendarPlugin_0", "taxc-tctb-formplugin", new Object[0])))) - 1);
				calendar.set(Calendar.DATE, Integer.parseInt(datestr.substring(datestr.indexOf(ResManager.loadKDString("月", "CalendarPlugin_0", "taxc-tctb-formplugin", new Object[0])) + 1,
						datestr.indexOf(ResManager.loadKDString("日", "CalendarPlugin_1", "taxc-tctb-formplugin", new Object[0])))));
				date = calendar.getTime();
			}
		}
		return date;
	}
	
	/**
	 * Rebuilds the 42-cell grid for date's month, starting on the Sunday on or before the 1st.
	 * Each cell is keyed by MMdd, which stays unique across 42 consecutive days.
	 */
	private void setDateFlex(Date date) throws ParseException {
		Date current = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DATE, 1);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Steps back "week" days so that the first cell's +1 lands on the grid's Sunday. If the
		// 1st is a Wednesday (week=4), the calendar moves to the Saturday before, and cells 0 to 2
		// belong to the previous month.
		calendar.add(Calendar.DATE, 0 - week);

		int index = 0;

		SimpleDateFormat dfdd = new SimpleDateFormat("dd");
		SimpleDateFormat dfmmdd = new SimpleDateFormat("MMdd");
		SimpleDateFormat dfnyr = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cdar = Calendar.getInstance();
		cdar.setTime(date);
		cdar.set(Calendar.DAY_OF_MONTH, 15);	
		//获取税款所属期抬头信息
		Map<String, String> infoMap = getTaxInfos(date); 


		
		Container flexpanelap = this.getView().getControl("flexcontent");
		// Removing the old rows first keeps redraws from stacking duplicate row keys.
		flexpanelap.deleteControls(new String[] {"row0","row1","row2","row3","row4","row5"});
		ArrayList<Map<String, Object>> listitem = new ArrayList<>();
		for (int i = 0; i < 6 && index < 42; i++) {


			FlexPanelAp flexRow = new FlexPanelAp();
			flexRow.setKey("row" + i);
			flexRow.setBackColor("#ffffff");
			flexRow.setAlignSelf("stretch");
			//show flex row


			for (int j = 0; j <= 6 && index < 42; index++, j++) {

				calendar.add(Calendar.DATE, 1);


				FlexPanelAp flexAp = new FlexPanelAp();
				flexAp.setKey("panel_day" + dfmmdd.format(calendar.getTime()));
				flexAp.setDirection("column");
				flexAp.setAlignItems("center");
				//柱子伸展开来填充，而不是内容伸缩弹性布局
				flexAp.setAlignSelf("stretch");
				flexAp.setGrow(1);
				flexAp.setShrink(1);
				flexAp.setHeight(new LocaleString("100%"));

				LabelAp title = new LabelAp();
				title.setKey("day" + dfmmdd.format(calendar.getTime()));

				// Today's cell shows the localized "today" label in blue; the deadline highlight
				// is only checked for the other cells.
				if (dfnyr.format(current.getTime()).equals(dfnyr.format(calendar.getTime()))) {
					title.setName(new LocaleString(ResManager.loadKDString("今", "CalendarPlugin_2", "taxc-tctb-formplugin", new Object[0])));
					title.setBackColor("#5F89F3");
					title.setForeColor("rgba(255,255,255,1)");
				} else {
					if(infoMap != null && !infoMap.isEmpty()) {
						String appId = this.getView().getFormShowParameter().getAppId();
						// An empty app id falls back to zzs. An app id missing from APPID_MAP
						// gives a null key, so no value is found and no cell matches.
						String taxType = StringUtil.isEmpty(appId) ? "zzs" : APPID_MAP.get(appId);
						String value = infoMap.get(taxType);
						if(StringUtils.trimToEmpty(value).equals(dfnyr.format(calendar.getTime()))) {
							title.setBackColor("#FC8555");
							title.setForeColor("rgba(255,255,255,1)");
						}
					}
					title.setName(new LocaleString(dfdd.format(calendar.getTime())));
				}

				title.setTextAlign("center");
				title.setFontSize(12);
				title.setRadius("50%");
				flexAp.getItems().add(title);
				Margin margin = new Margin();
				margin.setTop("1px");
				margin.setLeft("1px");

				Padding padding = new Padding();
				padding.setTop("5px");
				padding.setBottom("5px");
				padding.setLeft("7px");
				padding.setRight("7px");

				Style style = new Style();
				style.setPadding(padding);
				flexAp.setBackColor("#ffffff");
				title.setStyle(style);
				//set last week day & next week day
				if (index < week -1 ){
					flexAp.setForeColor("#ccc");
				}

				// The month's last day sits at index week+max-2, so later cells are greyed. With
				// week=4 and max=30 that is index 32, and indexes 33 to 41 turn grey.
				if (index - week - max + 2 > 0 ){
					flexAp.setForeColor("#ccc");
				}

				flexRow.getItems().add(flexAp);
				flexAp.setClickable(true);
				// Registering each day panel sends its clicks to click(), which resets the date to
				// the 1st of the shown month.
				addClickListeners(new String[] { flexAp.getKey() });
				}

			listitem.add(flexRow.createControl());
			}
		flexpanelap.addControls(listitem);
	}
	
	/**
	 * The Sunday label reuses resource key CalendarPlugin_1, the same key getInfoFromCalendar uses
	 * as its day marker, so changing that translation affects both.
	 */
	private static String[] getHeaders() {
		//新建日历表头
		return new String[]{ResManager.loadKDString("日", "CalendarPlugin_1", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("一", "CalendarPlugin_3", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("二", "CalendarPlugin_4", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("三", "CalendarPlugin_5", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("四", "CalendarPlugin_6", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("五", "CalendarPlugin_7", "taxc-tctb-formplugin", new Object[0]),
				ResManager.loadKDString("六", "CalendarPlugin_8", "taxc-tctb-formplugin", new Object[0])};
	}
	
}
