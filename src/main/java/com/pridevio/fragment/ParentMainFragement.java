/*
 * Builds an analysis screen with one line chart per subject, counting items per day over the last
 * week or month, or per month over the last year. initViews wires the radio bar and picks the
 * subject list, based on whether a user is logged in, then starts loadAnalysisData. That method
 * issues one TopicLoader request per subject per day or month, according to the menu mode (topics,
 * self exams or invite exams). Results return through topicCallback or examCallback, which on the
 * UI thread store each list under its Calendar key in a per-subject map inside subjectStats.
 * SubjectChartAdapter reads that same TreeMap, so each callback refreshes its subject names and
 * redraws.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event.AnalysisMenuMode;
import com.pridevio.common.Event.AnalysisMode;
import com.pridevio.common.ExamAnalysisCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicAnalysisCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CustomListView;
import com.pridevio.view.MyChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fragment listens to its own radio bar; onClick has an empty body, so only onCheckedChanged
 * reacts to input.
 */
public class ParentMainFragement extends BaseFragment implements OnClickListener, OnCheckedChangeListener {
    private Activity activity;
    private View rootView;
    private RadioGroup topMenu;
    private CustomListView analysisList;
    private Dialog progressDialog;
    private TopicLoader dataManager;
    private UserInfo userInfo;
    private SubjectChartAdapter chartAdapter;
    /**
     * Maps subject name to per-period lists of loaded items, and the adapter holds this same
     * instance. The callbacks mutate it only inside runOnUiThread, the thread getView reads it on.
     * Chart order follows the subjects list, not this map's sorted keys.
     */
    private TreeMap<String, HashMap<Calendar, List<BaseInfo>>> subjectStats = new TreeMap<String, HashMap<Calendar, List<BaseInfo>>>();
    /**
     * Assigned in initViews, or lazily in refreshSubjectNames: the temporary subject list when no
     * user is logged in, otherwise the saved one.
     */
    List<SubjectInfo> subjects;
    private AnalysisMode analysisMode = AnalysisMode.Week;
    private AnalysisMenuMode analysisMenuMode = AnalysisMenuMode.TOPIC;
    /**
     * When the menu mode changes, checking the week button runs onCheckedChanged synchronously
     * while the old menu mode is still stored. The mode is then replaced, the period forced to
     * Week, and data reloaded. topMenu is assigned only in initViews, so a changing call needs
     * initViews to have run.
     */
    public void setAnalysisMenuMode(AnalysisMenuMode mode){
        if(analysisMenuMode!=null&&analysisMenuMode!=mode){
            topMenu.check(R.id.analysis_week);
        }
        analysisMenuMode = mode;
        analysisMode = AnalysisMode.Week;
        loadAnalysisData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment keeps the view so initViews can look up the
        // radio bar in it.
        rootView = (View) inflater.inflate(R.layout.parent_main_fragment,null);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity(); 
        // Runs only once the activity exists, because initViews looks up the chart list through
        // the activity and needs it as a Context.
        initViews();
    }
    
    @Override
    public void onClick(View v) {
    }
    private void initViews(){
        topMenu = (RadioGroup) rootView.findViewById(R.id.top_menu);
        topMenu.setOnCheckedChangeListener(this);
        // Background level 0 marks the week tab; onCheckedChanged sets 1 for month and 2 for year.
        topMenu.getBackground().setLevel(0);
        
        dataManager = ClientApplication.getInstance().getSessionManager();
        // The chart list is found in the activity's layout, not in rootView.
        analysisList = (CustomListView)activity.findViewById(R.id.analysis_list);
        userInfo = dataManager.getLoginedUser(activity);
		if (userInfo == null) { 
			subjects = AppPreferences.getInstance().getTempSubjectInfos();
		} else { 
			subjects = AppPreferences.getInstance().getSubjectInfos();
		}
        // Restores the period from the checked button; any id other than week or month is treated
        // as Year.
        if(topMenu.getCheckedRadioButtonId() == R.id.analysis_week){
            analysisMode = AnalysisMode.Week;
        }else if(topMenu.getCheckedRadioButtonId() == R.id.analysis_month){
            analysisMode = AnalysisMode.Month;
        }else{
            analysisMode = AnalysisMode.Year;
        }
        // The adapter is built only when the menu mode is TOPIC. It shares subjectStats by
        // reference, so later changes to that map reach the list.
        if(analysisMenuMode == AnalysisMenuMode.TOPIC){
            chartAdapter = new SubjectChartAdapter(activity,subjectStats);	
        }else if(analysisMenuMode == AnalysisMenuMode.SELFEXAM){
            
        }
        // The adapter is attached before loading, so callbacks that call notifyDataSetChanged
        // update a list that is already bound.
        analysisList.setAdapter(chartAdapter);
        loadAnalysisData();
    }
    /**
     * Dispatches on menu mode, then on period. Each request gets the subject, one Calendar slot, a
     * callback and the subject's date map, and the callback hands the same map back to be filled.
     */
    private void loadAnalysisData(){
        if(analysisMenuMode == AnalysisMenuMode.TOPIC){
	        if(subjects!=null){
	        	// Clearing both the shared map and the adapter's names before issuing requests
	        	// keeps charts from a previous period from mixing with new results.
	        	if(subjectStats!=null)
	                subjectStats.clear();
                chartAdapter.clearStats();
	        	if(analysisMode == AnalysisMode.Week){
		            Calendar calendar = Calendar.getInstance();
		            calendar.set(calendar.DATE, calendar.get(calendar.DATE)-6);
		            int firstDay = calendar.get(calendar.DATE);
		            int currentMonth = calendar.get(calendar.MONTH);
		            int curntYear = calendar.get(calendar.YEAR);
		            
		            // Each subject gets a fresh date map. In topic mode it enters subjectStats
		            // only when topicCallback delivers its first result.
		            for(int n=0;n<subjects.size();n++){
		            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
		            	// one request per day of the last seven days
		            	for(int i=0;i<7;i++){
		            		// Lenient Calendar normalizes out-of-range days. On March 3, day 3-6 =
		            		// -3 becomes Feb 25 (in a non-leap year), and adding i = 0..6 yields
		            		// Feb 25 through March 3, with today's time of day kept.
		            		Calendar dateItem = Calendar.getInstance();
		            		dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-6);
		            		dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		            		dataManager.loadTopicsForAnalysis(activity, subjects.get(n),dateItem, topicCallback, dateMap, analysisMode);
		            	}
		            }
		        }else if (analysisMode == AnalysisMode.Month){
		            Calendar calendar = Calendar.getInstance();
		            int days = calendar.get(calendar.DATE);
		            // The window length is the current month's day count, e.g. 31 in March.
		            int avgDays = calendar.getActualMaximum(calendar.DATE);
		            calendar.set(calendar.DATE, days-avgDays+1);
		            int firstDay = calendar.get(calendar.DATE);
		            for(int n=0;n<subjects.size();n++){
		            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
		            	for(int i=0;i<avgDays;i++){
		            		Calendar dateItem = Calendar.getInstance();
		            		// Starting at today minus (days - 1). On March 15 with 31 days, day
		            		// -15 normalizes to Feb 13, and i = 0..30 walks Feb 13 through March
		            		// 15.
		            		dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-avgDays+1);
		            		dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		            		dataManager.loadTopicsForAnalysis(activity, subjects.get(n),dateItem, topicCallback, dateMap, analysisMode);
		            	}
		            }
		        }else {
		            Calendar calendar = Calendar.getInstance();
		            calendar.set(calendar.MONTH, calendar.get(calendar.MONTH)-12);
		            int firstMonth = calendar.get(calendar.MONTH);
		            for(int n=0;n<subjects.size();n++){
		            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
			            for(int i=0;i<12;i++){
			            	Calendar dateItem = Calendar.getInstance();
			            	// Starting 11 months back. In March (month 2), 2-11 = -9 normalizes to
			            	// April of last year, and i = 0..11 runs through this March. Today's
			            	// day-of-month is kept, so a day beyond a target month's length spills
			            	// into the next month.
			            	dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)-11);
			            	dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)+i);
			            	dataManager.loadTopicsForAnalysis(activity, subjects.get(n),dateItem, topicCallback, dateMap, analysisMode);
			            }
		            }
		        }
	        }
        }else if(analysisMenuMode == AnalysisMenuMode.SELFEXAM){
            // Filters shared by every request in this branch; only subjectType changes per
            // subject.
            HashMap<String, String> conditionMap = new HashMap<String, String>();
        	conditionMap.put("examType","selfexam");
        	conditionMap.put("examPupil",userInfo.pupilUsername);
        	if(analysisMode == AnalysisMode.Week){
	            Calendar calendar = Calendar.getInstance();
	            calendar.set(calendar.DATE, calendar.get(calendar.DATE)-6);
	            int firstDay = calendar.get(calendar.DATE);
	            int currentMonth = calendar.get(calendar.MONTH);
	            int curntYear = calendar.get(calendar.YEAR);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	// Unlike the topic branch, each subject's map is registered before any
	            	// request, replacing the map left from the previous period.
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            for(int i=0;i<7;i++){
		            	
		                Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-6);
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		                
		                // The same conditionMap object is passed to every request, with
		                // subjectType overwritten for each subject.
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
		                dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
		                		this.examCallback, analysisMode, dateMap);
		            }
	            }
	            // Redraws with the freshly registered empty maps; names are refreshed only when
	            // examCallback runs.
	            chartAdapter.notifyDataSetChanged();
	        }else if (analysisMode == AnalysisMode.Month){
	            Calendar calendar = Calendar.getInstance();
	            int days = calendar.get(calendar.DATE);
	            int avgDays = calendar.getActualMaximum(calendar.DATE);
	            calendar.set(calendar.DATE, days-avgDays+1);
	            int firstDay = calendar.get(calendar.DATE);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            
		            for(int i=0;i<avgDays;i++){
		                Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-avgDays+1);
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		                
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
		                dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
		                        this.examCallback, analysisMode, dateMap);
		            }
	            }
	            chartAdapter.notifyDataSetChanged();
	        }else {
	            Calendar calendar = Calendar.getInstance();
	            calendar.set(calendar.MONTH, calendar.get(calendar.MONTH)-12);
	            int firstMonth = calendar.get(calendar.MONTH);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            for(int i=0;i<12;i++){
		            	Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)-11);
		                dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)+i);
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
		                dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
		                        this.examCallback, analysisMode, dateMap);
		            }
	            }
	            chartAdapter.notifyDataSetChanged();
	        }
        }else if(analysisMenuMode == AnalysisMenuMode.INVATEEXAM){
            HashMap<String, String> conditionMap = new HashMap<String, String>();
        	// Invite exams are filtered to those already taken, with the same per-subject,
        	// per-period requests as the self-exam branch.
        	conditionMap.put("examType","invate");
        	conditionMap.put("examStatus","examed");
        	if(analysisMode == AnalysisMode.Week){
	            Calendar calendar = Calendar.getInstance();
	            calendar.set(calendar.DATE, calendar.get(calendar.DATE)-6);
	            int firstDay = calendar.get(calendar.DATE);
	            int currentMonth = calendar.get(calendar.MONTH);
	            int curntYear = calendar.get(calendar.YEAR);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            for(int i=0;i<7;i++){
		            	
		                Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-6);
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		                
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
	                    dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
	                            this.examCallback, analysisMode, dateMap);
		            }
	            }
	        }else if (analysisMode == AnalysisMode.Month){
	            Calendar calendar = Calendar.getInstance();
	            int days = calendar.get(calendar.DATE);
	            int avgDays = calendar.getActualMaximum(calendar.DATE);
	            calendar.set(calendar.DATE, days-avgDays+1);
	            int firstDay = calendar.get(calendar.DATE);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            
		            for(int i=0;i<avgDays;i++){
		                Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)-avgDays+1);
		                dateItem.set(dateItem.DATE, dateItem.get(dateItem.DATE)+i);
		                
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
	                    dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
	                            this.examCallback,analysisMode,dateMap);
		            }
	            }
	        }else {
	            Calendar calendar = Calendar.getInstance();
	            calendar.set(calendar.MONTH, calendar.get(calendar.MONTH)-12);
	            int firstMonth = calendar.get(calendar.MONTH);
	            for(int n=0;n<subjects.size();n++){
	            	HashMap<Calendar, List<BaseInfo>> dateMap = new HashMap<Calendar, List<BaseInfo>>();
	            	subjectStats.put(subjects.get(n).subjectName, dateMap);
		            for(int i=0;i<12;i++){
		            	Calendar dateItem = Calendar.getInstance();
		                dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)-11);
		                dateItem.set(dateItem.MONTH, dateItem.get(dateItem.MONTH)+i);
		                conditionMap.put("subjectType", subjects.get(n).subjectName);
	                    dataManager.loadExamsByConditions(activity, conditionMap, subjects.get(n), dateItem,
	                            this.examCallback, analysisMode, dateMap);
		            }
	            }
	        }
        }
        // Closes the rotate dialog that onCheckedChanged shows for month and year. For week, no
        // dialog may exist yet, hence the null check.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
    /**
     * One row per subject name in subjectNames. Each row turns the subject's date map into item
     * counts per Calendar key and draws them as a line chart scaled to the largest count.
     */
    class SubjectChartAdapter extends BaseAdapter{
        private TreeMap<String, HashMap<Calendar, List<BaseInfo>>> statsData = null;
        private Context context = null;
        private LayoutInflater inflater;
        private List<String> subjectNames = new ArrayList<String>();
        public SubjectChartAdapter(Context context,TreeMap<String, HashMap<Calendar, List<BaseInfo>>> stats){
            this.context = context;
            // statsData is still null during construction, so nothing is cleared here; the adapter
            // then shares the caller's map.
            if(statsData!=null)
                statsData.clear();
            statsData = stats;
            refreshSubjectNames();
            inflater = LayoutInflater.from(this.context);
        }
        /**
         * Empties the shared map itself, the same object as subjectStats, so getCount drops to
         * zero until callbacks refill it.
         */
        public void clearStats(){
            if(statsData!=null)
                statsData.clear();
            subjectNames.clear();
        }
        // collects the subjects that have stats, in the order of the subject list
        public void refreshSubjectNames(){
            subjectNames.clear();
        	// Falls back to the same logged-in-or-temporary rule as initViews when the subject
        	// list is not yet loaded.
        	if(subjects==null)
    		 	if (userInfo == null) { 
    				subjects = AppPreferences.getInstance().getTempSubjectInfos();
    			} else { 
    				subjects = AppPreferences.getInstance().getSubjectInfos();
    			}
        	if(subjects == null)
        		return;
        	// Compares every subject with every key. A subject listed twice in subjects yields two
        	// rows, and keys with no matching subject are never shown.
        	for(int i=0;i<subjects.size();i++){
        		SubjectInfo subject = subjects.get(i);
        		for (Map.Entry<String, HashMap<Calendar, List<BaseInfo>>> entry : statsData.entrySet()) {  
                    String key = entry.getKey();
                    if(subject.subjectName.equals(key)){
                    	subjectNames.add(key);
                    }
       			}
        	}
        }
        @Override
        public int getCount() {
            return subjectNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; rows are built from subjectNames and statsData in getView.
            if(statsData!=null&&statsData.size()>0){
                
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call and never attached to the view as a tag, so the
            // view lookups repeat even for recycled rows.
            ChartViewHolder holder = new ChartViewHolder();
            HashMap<Calendar, Integer> data = new HashMap<Calendar, Integer>();
            if(convertView ==null)
                convertView = inflater.inflate(R.layout.analysis_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.analysis_subject);
            holder.chartView = (MyChartView) convertView.findViewById(R.id.analysis_view);
            
            // Names come only from keys present in statsData, so this lookup finds the subject's
            // map.
            String subject = subjectNames.get(position);
            holder.title.setText(subject);
            HashMap<Calendar, List<BaseInfo>> dateStats = statsData.get(subject);
            if(dateStats!=null)
            	holder.chartView.setTopicInfos(dateStats);
            int maxValueCount = 0;
            // Each Calendar slot maps to the size of its list, and the largest size is kept for
            // scaling the y axis.
            for (Map.Entry<Calendar, List<BaseInfo>> entry : dateStats.entrySet()) {  
                Calendar dateTimeKey = entry.getKey();  
                List<BaseInfo> infos = entry.getValue();  
                int len = infos.size(); 
                data.put(dateTimeKey, len);  
                maxValueCount = maxValueCount>=len?maxValueCount:len; 
            }
            // Week labels every day, month labels every sixth day, and year labels every point in
            // month mode with the month unit.
            if(analysisMode == AnalysisMode.Week){
                holder.chartView.setChartData(data,10,2,"日","道",false);
                holder.chartView.setLabelInterval(1);
                holder.chartView.setMonthMode(false);
            }else if (analysisMode == AnalysisMode.Month){
                holder.chartView.setChartData(data,10,2,"日","道",false);
                holder.chartView.setLabelInterval(6);
                holder.chartView.setMonthMode(false);
            }else if (analysisMode == AnalysisMode.Year){
                holder.chartView.setChartData(data,10,2,"月","道",false);
                holder.chartView.setLabelInterval(1);
                holder.chartView.setMonthMode(true);
            }
            // Counts up to 20 keep a fixed 0–20 axis in steps of 5. Above that, the axis tops at
            // the maximum with integer step max/5, e.g. 37 gives step 7.
            if(maxValueCount<=20){
                holder.chartView.setMaxValue(20);
                holder.chartView.setStep(5);
            }else {
                holder.chartView.setMaxValue(maxValueCount);
                holder.chartView.setStep(maxValueCount/5);
            }
            
            holder.chartView.setOffsetY(15);
            holder.chartView.setBottomMargin(50);
            holder.chartView.setStyle(MyChartView.Mstyle.Line);
            return convertView;
        }
        
    }
    class ChartViewHolder{
        public TextView title;
        public MyChartView chartView;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.analysis_week){
            topMenu.getBackground().setLevel(0);
            if(analysisMode!=AnalysisMode.Week){
                analysisMode = AnalysisMode.Week;
                loadAnalysisData();
            }
        }else if(checkedId == R.id.analysis_month){
        	// A new dialog object replaces any previous reference each time month is chosen.
        	progressDialog = DialogHelper.createRotateDialog(activity);
            progressDialog.show();
            topMenu.getBackground().setLevel(1);
            if(analysisMode!=AnalysisMode.Month){
                analysisMode = AnalysisMode.Month;
                loadAnalysisData();
            }
        }else{
        	progressDialog = DialogHelper.createRotateDialog(activity);
            progressDialog.show();
            topMenu.getBackground().setLevel(2);
            if(analysisMode!=AnalysisMode.Year){
                analysisMode = AnalysisMode.Year;
                loadAnalysisData();
            }
        }
    }
    /**
     * Receives exam lists per subject and date slot from loadExamsByConditions.
     */
    private ExamAnalysisCallback examCallback = new ExamAnalysisCallback(){
        @Override
        public void onExamsAnalyzed(final List<BaseInfo> infos,final SubjectInfo subject,final HashMap<Calendar, List<BaseInfo>> dateListByDate,final Calendar date) {
            for(int i=0;i<infos.size();i++){
                if(infos.get(i) instanceof ExamInfo){
                    ExamInfo item = (ExamInfo) infos.get(i);
                    Date d= new Date();
                    d.setTime(item.mexamTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                    String strTime = sdf.format(d);
                }
            }
            // The map write and redraw are posted to the UI thread, because the adapter reads the
            // same maps during getView.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                	
                    // dateListByDate is the map registered under the subject in subjectStats
                    // before the request, so this put alone makes the results visible to the
                    // chart.
                    dateListByDate.put(date, infos);
                    chartAdapter.refreshSubjectNames();
                    chartAdapter.notifyDataSetChanged();
                }
            });
        }
        @Override
        public void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> list) {
        }
        @Override
        public void onExamsLoaded(List<ExamInfo> list) {
            
        }
    };
    
    HashMap<Calendar,List<CreateTopicInfo>> topicsByDate;
    /**
     * Receives topic lists per subject and date slot from loadTopicsForAnalysis.
     */
    private TopicAnalysisCallback topicCallback = new TopicAnalysisCallback(){
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> infos) {
        }
        @Override
        public void onTopicsLoaded(final List<BaseInfo> infos,final Calendar date,final SubjectInfo si,final HashMap<Calendar, List<BaseInfo>> dateStats) {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Stores the day's or month's list, then registers the subject's map. Repeated
                    // puts of the same map object under one name leave a single entry, and
                    // refreshing names lets the new subject appear as a row.
                    dateStats.put(date, infos);
                    subjectStats.put(si.subjectName, dateStats);
                    chartAdapter.refreshSubjectNames();
                    chartAdapter.notifyDataSetChanged();
                }
            });
        }
    };
}
