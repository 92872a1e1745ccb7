/*
 * Lets the user choose a topic type, single-choice or other, record an answer, and hand the choice
 * back to the caller through setResult. onClick moves between the type panel and the text-answer
 * panel. For single-choice, showSingleOptionDialog stages picks in pendingOptions and copies them
 * into selectedOptions on confirm; showAnswerSourceDialog then offers camera, gallery or no image.
 * Image routes pass through CropActivity, and onActivityResult matches request codes to chain the
 * camera or picker into the crop step and then finish with topicType, textAnswer and
 * hasAnswerBitmap. The click handlers, dialogs and adapter share topicType, selectedOptions,
 * pendingOptions and optionChecked.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click listener for both type containers and the next, skip and back buttons, all
 * registered in initViews, so onClick dispatches on which view was tapped.
 */
public class TopicTypeSelectActivity extends BaseActivity {
	
    private TextView backButton, titleView;
    private LinearLayout topicTypeContainer,singleOptionAnswerContainer, otherTopicAnswerContainer;
    private RelativeLayout singleOptionContainer, otherTypeContainer;
    private ImageView singleOptionSelected, otherTypeSelected;
    private Button nextButton, skipButton;
    private EditText otherTopicAnswer;
    
    private GridView singleOptionsGrid;
    private OptionAdapter optionAdapter;
    /**
     * Only pendingOptions is initialised here; selectedOptions stays null until an option cell is
     * first toggled, which is why callers test it for null. Both lists hold option texts without
     * duplicates.
     */
    private ArrayList<String> selectedOptions,pendingOptions = new ArrayList<String>();
    /**
     * Holds one flag per option, indexed like the adapter positions. It is reallocated each time
     * the answer dialog opens, so earlier ticks are dropped then.
     */
    private boolean[] optionChecked;
   
	/**
	 * initViews overwrites these defaults with the launching intent's extras, even with null when
	 * an extra is absent. They are read only to send the user back to ProMosaic.
	 */
	private String action = "capture", originalFileName = "temp.jpg", croppedFileName;
	private Uri dataUri;
	
    /**
     * Holds "singleOption", "otherOption" or "" once a type cell has been tapped, and null before
     * that; the result intents and the next-button checks branch on it.
     */
    private  String topicType;
    
	/**
	 * Request codes for the text-answer photo path: STEP_CAPTURE for the camera and STEP_PICK for
	 * the crop that follows. The dialog paths use the literal codes 20, 19, 50 and 51 instead.
	 */
	private static final int STEP_CAPTURE = 0;
	private static final int STEP_PICK = STEP_CAPTURE + 1;
	private static final int STEP_ANSWER = STEP_PICK + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_type_select_layout);
		initViews();
	}
	
	/**
	 * Routes finished sub-activities by request code; a result other than RESULT_OK skips both
	 * blocks and leaves the screen open. A camera result (STEP_CAPTURE or 20) opens CropActivity
	 * on answer_temp.jpg, the file the camera wrote. A crop result (STEP_PICK, 19 or 51) ends this
	 * activity with the answer plus hasAnswerBitmap. Example: launchCamera returns with 20, the
	 * crop is started with 19, and its result finishes here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("topictype", "--------------activity result topicTypeSelect:");
		if (resultCode == RESULT_OK) {
			if(requestCode == STEP_CAPTURE){
			   Intent in = new Intent(this, CropActivity.class);
			   in.putExtra("original_fileName", "answer_temp.jpg");
			   in.putExtra("croped_filename", "answer_temp_croped.jpg");
			   in.putExtra("action", "captureAnswer");
			   startActivityForResult(in, STEP_PICK);
			}else if(requestCode==STEP_PICK){
				// For single-choice the answer is the list of selected option texts; otherwise it
				// is the typed text, which is left out when blank.
				Intent result=new Intent();
				result.putExtra("topicType", topicType);
				if("singleOption".equals(topicType)){
					result.putStringArrayListExtra("textAnswer",selectedOptions);
				}else if(!TextUtils.isEmpty(otherTopicAnswer.getText())){
					result.putExtra("textAnswer", otherTopicAnswer.getText().toString());
				}
				
				result.putExtra("hasAnswerBitmap", true);
				setResult(RESULT_OK, result);
				Log.d("topictype", "2---------------------finish:");
				finish();
			}
		}
		if (resultCode == RESULT_OK) {
			Intent in;
			// These codes come from the answer-source dialog: 20 is its camera shot and 19 the
			// crop that follows it.
			if(requestCode == 20){
			   in = new Intent(this, CropActivity.class);
			   in.putExtra("original_fileName", "answer_temp.jpg");
			   in.putExtra("croped_filename","answer_temp_croped.jpg");
			   in.putExtra("action", "captureAnswer");
			   startActivityForResult(in, 19);
			}else if(requestCode==19 || requestCode==51){
				Log.d("topictype", "--------------answer capture");
				Intent result=new Intent();
				result.putExtra("topicType", topicType);
				if("singleOption".equals(topicType)){
					result.putStringArrayListExtra("textAnswer", selectedOptions);
				}else if(!TextUtils.isEmpty(otherTopicAnswer.getText())){
					result.putExtra("textAnswer", otherTopicAnswer.getText().toString());
				}
				result.putExtra("hasAnswerBitmap", true);
				setResult(RESULT_OK, result);
				Log.d("topictype", "1---------------------finish:");
				finish();
			}
			
			// A gallery pick is forwarded to CropActivity with the chosen URI and the action
			// pickAnswer. A missing data intent or URI leaves the screen unchanged.
			if(requestCode==50){//pick answer image
				if(data!=null){
					Uri answerUri=data.getData();
					if(answerUri!=null){
						Intent in1 = new Intent(this, CropActivity.class);
						in1.putExtra("original_fileName", "answer_temp.jpg");
						in1.putExtra("croped_filename", "answer_temp_croped.jpg");
						in1.putExtra("action", "pickAnswer");
						in1.setData(answerUri);
						startActivityForResult(in1, 51);
					}
				}
			}
		}
	
	}
	
	/**
	 * Stored as each row's tag; the item-click listeners read the option text back through it.
	 */
	class ViewHolder{
		TextView textView;
	}
	
	/**
	 * Grid adapter over a fixed option array. Row colours come from the activity's optionChecked
	 * field, so that array must be at least as long as options before the grid is drawn.
	 */
	class OptionAdapter extends BaseAdapter{
		private String[] options;
		private Context context;
		private LayoutInflater inflater;
		
		public OptionAdapter(Context context,String []options){
			this.options=options;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			// A null array yields an empty grid.
			return options!=null?options.length:0;
		}

		@Override
		public Object getItem(int position) {
			return options!=null?options[position]:null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given and keeps or creates its ViewHolder. The text is painted
		 * blue when optionChecked marks the position, gray otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			View v=convertView;
			if(v==null){
				v= inflater.inflate(R.layout.singe_option_item, parent, false);
			}
			
			if(v.getTag()==null){
				holder=new ViewHolder();	
			}else{
				holder=(ViewHolder)v.getTag();
			}
			
			// The cast requires the root of singe_option_item to be a TextView.
			holder.textView=(TextView)v;
			holder.textView.setText(options[position]);
			
			if(optionChecked[position]){
				holder.textView.setTextColor(context.getResources().getColor(R.color.blue));
			}else{
				holder.textView.setTextColor(context.getResources().getColor(R.color.gray));
			}
			v.setTag(holder);
			
			
			return v;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Each type container keeps a three-state tag: null before the first tap, then true or
		// false as it toggles. Selecting one container forces the other's tag to false and hides
		// its check mark.
		if (v.equals(singleOptionContainer)) {
			if (singleOptionContainer.getTag() == null) {
				singleOptionContainer.setTag(true);
				singleOptionSelected.setVisibility(View.VISIBLE);
				topicType = "singleOption";
			} else {
				if ((Boolean) singleOptionContainer.getTag()) {
					singleOptionContainer.setTag(false);
					singleOptionSelected.setVisibility(View.GONE);
					topicType = "";
				} else {
					singleOptionContainer.setTag(true);
					singleOptionSelected.setVisibility(View.VISIBLE);
					topicType = "singleOption";
				}
			}
			
			if(otherTypeContainer.getTag()!=null){
					otherTypeContainer.setTag(false);
					otherTypeSelected.setVisibility(View.GONE);
			}
			
			// Choosing single-choice clears any earlier answer text and opens the option dialog at
			// once.
			if(!TextUtils.isEmpty(topicType)){
				if("singleOption".equals(topicType)){
					selectedAnswersView.setText("");
					showSingleOptionDialog();
				}
			}
		} else if (v.equals(otherTypeContainer)) {
			if (otherTypeContainer.getTag() == null) {
				otherTypeContainer.setTag(true);
				otherTypeSelected.setVisibility(View.VISIBLE);
				topicType = "otherOption";
				selectedAnswersView.setText("");
			} else {
				if ((Boolean) otherTypeContainer.getTag()) {
					otherTypeContainer.setTag(false);
					otherTypeSelected.setVisibility(View.GONE);
					topicType = "";
				} else {
					otherTypeContainer.setTag(true);
					otherTypeSelected.setVisibility(View.VISIBLE);
					topicType = "otherOption";
					selectedAnswersView.setText("");
				}
			}
			
			if(singleOptionContainer.getTag()!=null){
				singleOptionContainer.setTag(false);
				singleOptionSelected.setVisibility(View.GONE);
			}
			
		} else if (v.equals(nextButton)) {
			// Checks run first: on the type panel a type is required, and single-choice also needs
			// a confirmed answer list.
			if (topicTypeContainer.isShown() && TextUtils.isEmpty(topicType)) {
				Toast.makeText(this, "请选择题型！", Toast.LENGTH_SHORT).show();
			}else if("singleOption".equals(topicType)&&(selectedOptions==null||selectedOptions.size()<=0)){
	           Toast.makeText(this, "请选择答案!", Toast.LENGTH_SHORT).show();
			}else{
				// Single-choice moves on to the answer-source dialog; the other type swaps the
				// type panel for the text-answer panel and relabels next and skip.
				if (topicTypeContainer.isShown()) {
					if ("singleOption".equals(topicType)) {
						showAnswerSourceDialog();
					}else if(topicTypeContainer.isShown()){
						topicTypeContainer.setVisibility(View.GONE);
						otherTopicAnswerContainer.setVisibility(View.VISIBLE);
						nextButton.setText(R.string.capture_answer_and_save);
						skipButton.setVisibility(View.VISIBLE);
						skipButton.setText(R.string.save);
						titleView.setText(R.string.answer_and_analyse);
						// Returning here stops this same tap from reaching the camera launch
						// below, because the answer panel has just become visible.
						return;
					}
				}
				// On the text-answer panel, next takes the answer photo under STEP_CAPTURE.
				if (otherTopicAnswerContainer.isShown()) {
				 launchCameraForAnswer();
				}
			}
		}else if (v == skipButton) {
			// Skip, labelled save on the text-answer panel, returns the answer with isLastStep and
			// without hasAnswerBitmap.
			Intent result=new Intent();
			result.putExtra("topicType", topicType);
			if("singleOption".equals(topicType)){
			   result.putStringArrayListExtra("textAnswer",selectedOptions);
			}else if(!TextUtils.isEmpty(otherTopicAnswer.getText())){
			   result.putExtra("textAnswer", otherTopicAnswer.getText().toString());
			}
			
			result.putExtra("isLastStep", true);
			setResult(RESULT_OK, result);
			finish();
		}else if (v == backButton) {
			// Back reopens ProMosaic under request code 2, passing the file names, action and URI
			// this screen received.
			Intent in= new Intent(this,ProMosaic.class);
			in.putExtra("original_fileName", originalFileName);
			in.putExtra("croped_filename", croppedFileName);
			in.putExtra("action", action);
			in.putExtra("isLastStep", true);
			if (dataUri != null) {
				in.setData(dataUri);
			}
			startActivityForResult(in, 2);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Offers the add_answer items. Index 0 shoots with the camera (code 20) and 1 picks from the
	 * gallery (code 50). Index 2 finishes at once with the answer but no hasAnswerBitmap flag.
	 * Other indexes do nothing.
	 */
	public void showAnswerSourceDialog(){
		ThemeDialog.Builder builder = new ThemeDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.capture_or_pick_answer)).
		setItems(R.array.add_answer, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
		            switch (which) {
		            case 0:// capture image
		            	launchCamera();
		            	break;
		            case 1://pick from picture
		            	pickAnswerImage();
		            	break;
		            case 2://skip add answer
		            	dialog.dismiss();
		            	Intent result=new Intent();
						result.putExtra("topicType", topicType);
						if("singleOption".equals(topicType)){
							result.putStringArrayListExtra("textAnswer",selectedOptions);
						}else if(!TextUtils.isEmpty(otherTopicAnswer.getText())){
							result.putExtra("textAnswer", otherTopicAnswer.getText().toString());
						}
		            	setResult(RESULT_OK,result);
		            	finish();
		            	break;
		            default:
		                break;
		            }
			}
		}).show();
		}
	
	/**
	 * Builds a fresh option grid on each call. optionChecked is reallocated to the option count
	 * before the adapter exists, so getView can index it.
	 */
	public void showSingleOptionDialog(){
		View singleOptionSelect = View.inflate(this, R.layout.single_option_answer_select , null);
		
		String[] options = getResources().getStringArray(R.array.single_options);
		optionChecked= new boolean[options.length];
		
		final OptionAdapter adapter = new OptionAdapter(this, options);
		GridView singleOptions = (GridView) singleOptionSelect.findViewById(R.id.single_options);
		singleOptions.setAdapter(adapter);
		singleOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long pos) {
				// Toggling writes only to pendingOptions; selectedOptions is created if absent but
				// is filled only when the dialog is confirmed.
				ViewHolder holder = (ViewHolder) view.getTag();
				if(optionChecked[position]){
					optionChecked[position] = false;
				}else{
					optionChecked[position] = true;
				}
				if(selectedOptions==null){
					selectedOptions=new ArrayList<String>();
				}
				if(optionChecked[position]){
					String op = holder.textView.getText().toString();
					if(!pendingOptions.contains(op)){
					   pendingOptions.add(op);	
					}
				}else{
					String op=holder.textView.getText().toString();
					if(pendingOptions.contains(op)){
						pendingOptions.remove(op);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		ThemeDialog.Builder builder = new ThemeDialog.Builder(this);
		builder.setMessage("选择答案").setCustomView(singleOptionSelect)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						  // An empty pending list keeps the previous selection, and when there was
						  // none the toast fires. Otherwise the staged picks replace it; ticking
						  // two options, for example, stores both and shows their texts joined
						  // with no separator.
						  if(pendingOptions.size()>0){
							  selectedOptions.clear();
							  selectedOptions.addAll(pendingOptions);  
						  }
						  if (selectedOptions == null || selectedOptions.size() == 0) {
							Toast.makeText(getApplicationContext(), "请选择答案!", Toast.LENGTH_SHORT).show();
						 } else {
							selectedAnswersView.setVisibility(View.VISIBLE);
							String storeOptions = "";
							for(int j = 0;j<selectedOptions.size();j++){
								storeOptions += selectedOptions.get(j);
							}
							selectedAnswersView.setText(storeOptions);
							// The tag becomes false while topicType stays singleOption, so the
							// next tap on the container sets it true again and reopens this
							// dialog.
							singleOptionSelected.setVisibility(View.GONE);
							pendingOptions.clear();
							if(singleOptionContainer.getTag()!=null){
			            		singleOptionContainer.setTag(false);
			            		singleOptionSelected.setVisibility(View.GONE);
							}
						  }
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling discards staged and confirmed picks and clears the marks, so
						// the next button asks for an answer again.
						pendingOptions.clear();
						for(int i=0;i<optionChecked.length;i++){
							optionChecked[i]=false;
						}
						selectedAnswersView.setText("");
						if(singleOptionContainer.getTag()!=null){
		            		singleOptionContainer.setTag(false);
		            		singleOptionSelected.setVisibility(View.GONE);
						}
						if(selectedOptions!=null&&selectedOptions.size()>0){
							selectedOptions.clear();
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				}).setOnCancelListener2(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Closing the dialog any other way resets the same state as the cancel
						// button.
						pendingOptions.clear();
						for(int i=0;i<optionChecked.length;i++){
							optionChecked[i]=false;
						}
						selectedAnswersView.setText("");
						if(singleOptionContainer.getTag()!=null){
		            		singleOptionContainer.setTag(false);
		            		singleOptionSelected.setVisibility(View.GONE);
						}
						if(selectedOptions!=null&&selectedOptions.size()>0){
							selectedOptions.clear();
							adapter.notifyDataSetChanged();
						}
						
					}
				});
		
		builder.create().show();
	}
	
	/**
	 * Set in initViews; shows the confirmed options as one string.
	 */
	private TextView selectedAnswersView;

	    /**
	     * Asks the camera app to write into answer_temp.jpg under Event.PATH_ROOT_DIR ("output" is
	     * the MediaStore extra-output key). Code 20 routes the result into the dialog's crop
	     * chain.
	     */
	    private void launchCamera() {
	        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            File file = new File(Event.PATH_ROOT_DIR, "answer_temp.jpg");
	            Uri outputFileUri = Uri.fromFile(file);
	            intent.putExtra("output", outputFileUri);
	            startActivityForResult(intent, 20);
	        }
	    
	    /**
	     * Writes the same shot into the same file as launchCamera, but STEP_CAPTURE routes it
	     * through the STEP_PICK crop branch; both chains finish with the same result fields.
	     */
	    private void launchCameraForAnswer(){
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Event.PATH_ROOT_DIR, "answer_temp.jpg");
            Uri outputFileUri = Uri.fromFile(file);
            intent.putExtra("output", outputFileUri);
            startActivityForResult(intent, STEP_CAPTURE);
	    }
	    
	    /**
	     * Accepts any image type; the returned URI arrives under code 50.
	     */
	    private void pickAnswerImage(){
	    	Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
	    	intent.setType("image/*");
	    	startActivityForResult(intent, 50);
	    }
	
	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		
	}

	/**
	 * Reads the launch extras, then binds the header, type containers, buttons and answer panels,
	 * registering this activity as their click listener.
	 */
	@Override
	public void initViews() {
		Intent intent = this.getIntent();
		if (intent != null) {
			action = intent.getStringExtra("action");	
			originalFileName = intent.getStringExtra("original_fileName");
			croppedFileName = intent.getStringExtra("croped_filename");
			dataUri = intent.getData();
		}
		//back
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.last_step);
		backButton.setOnClickListener(this);
		//title
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.title_select_topic_type));
		
		topicTypeContainer = (LinearLayout) findViewById(R.id.topic_type_select_container);
		
		singleOptionContainer = (RelativeLayout) findViewById(R.id.single_option_container);
		singleOptionContainer.setOnClickListener(this);
		singleOptionSelected = (ImageView) findViewById(R.id.single_option_selected);
		selectedAnswersView = (TextView)findViewById(R.id.selected_answers);
		
		otherTypeContainer = (RelativeLayout) findViewById(R.id.other_type_container);
		otherTypeContainer.setOnClickListener(this);
		otherTypeSelected = (ImageView) findViewById(R.id.other_type_selected);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.VISIBLE);
		skipButton = (Button) findViewById(R.id.btn_skip);
		skipButton.setOnClickListener(this);
		
		singleOptionsGrid = (GridView) findViewById(R.id.single_options);
		// This in-layout grid toggles selections straight into selectedOptions, unlike the
		// dialog's staged list. It relies on optionChecked having been allocated by an earlier
		// showSingleOptionDialog call.
		singleOptionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if(optionChecked[position]){
					optionChecked[position] = false;
				}else{
					optionChecked[position] = true;
				}
				if(selectedOptions==null){
					selectedOptions=new ArrayList<String>();
				}
				if(optionChecked[position]){
					String op = holder.textView.getText().toString();
					if(!selectedOptions.contains(op)){
					   selectedOptions.add(op);	
					}
				}else{
					String op=holder.textView.getText().toString();
					if(selectedOptions.contains(op)){
						selectedOptions.remove(op);
					}
				}
				optionAdapter.notifyDataSetChanged();
			}
		});
		
		singleOptionAnswerContainer = (LinearLayout) findViewById(R.id.single_option_answer_container);
		otherTopicAnswerContainer = (LinearLayout) findViewById(R.id.other_topic_answer_container);
		otherTopicAnswer = (EditText) findViewById(R.id.other_topic_answer);
	}

	@Override
	public void initData() {

	}

}
