/*
 * Builds one view per exam question: it inflates a row layout, shows the question text and its
 * number, then fills a MyLinerLayout with answer controls chosen by the question's type. Every
 * option label is drawn through BitmapCache.displayTextImage. Click handlers write the user's
 * choice directly into the question's AnswerOption objects, so the selections live in the model,
 * not in the views. When the page changes, onPageChanged reads those selected flags back to
 * recompute the answered and unanswered flags for the question at the new position.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.core.model.AnswerOption;
import com.telbevio.core.model.Question;
import com.telbevio.cuotibenexam.ui.MyLinerLayout;
import com.telbevio.cuotibenexam.util.PageChangeListener;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;
import com.pridevio.common.AppConfig;

import java.util.List;

public class ExamTopicAdapter extends BaseAdapter implements PageChangeListener{
	
	
	/**
	 * Questions being shown; a null list is treated as empty by getCount and getItem.
	 */
	private List<Question> items = null;
    private BitmapCache textRenderer;
    private Context context;
    /**
     * Set by onPageChanged from the model, and answered is also set by the click handlers of the
     * current controls.
     */
    private boolean unanswered = false;
    private boolean answered = false;
    private BitmapCache contentRenderer;


    //选项左边的边距
	private int answerPadding = 40;
	/**
	 * Options of the question last bound in getView or selected in onPageChanged; the checkbox
	 * builder only logs its size.
	 */
	private List<AnswerOption> currentAnswers = null;
    private int currentPosition = 0;
    
    /**
     * Default image URL passed to every displayTextImage call, built on the configured server
     * base.
     */
    private String defaultImageUrl=AppConfig.SERVER + "/product/test1.jpg";

    private final LayoutInflater inflater;
    
    
    /**
     * The text renderer gets its cache directory here, before any getView call uses it.
     */
    public ExamTopicAdapter(Context context, List<Question> items) {
        this.items = items;
        this.context =context;
        inflater = LayoutInflater.from(context);
		textRenderer = new BitmapCache(this.context);
		textRenderer.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
	}

	
	
	
	private List<CreateTopicInfo> topics;

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when items is null, but getView casts the result and dereferences it, so
		// getView needs a non-null list.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class AnswerViewHolder {
        public TextView subjectContent;
        public TextView subjectIndex;
        public MyLinerLayout answerLayout;
    }
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new holder and a fresh inflated layout are made on every call, ignoring convertView,
		// so the answer controls are always rebuilt from the AnswerOption state.
		AnswerViewHolder holder = new AnswerViewHolder();
		final Question item = (Question) getItem(position);
		
     
		Log.v("alexwu", "1111111111111111111");
        convertView = inflater.inflate(R.layout.processitem, parent, false);
        Log.v("Alex","getView posintion"+position);
        currentAnswers = item.getAnswers();
        holder.subjectContent = ((TextView) convertView.findViewById(R.id.subjectContent));
        holder.subjectIndex = ((TextView) convertView.findViewById(R.id.subjectIndex));
        String sContent = item.getContent();
        Log.v("Alex","sContent context"+sContent);
        
        //设置文字大小;
        int textSize = (sContent.length() > context.getResources().getInteger(R.integer.subjectContentMaxLength) ?context.getResources().getInteger(R.integer.subjectContentSmallFont) :context.getResources().getInteger(R.integer.subjectContentNormalFont));
        // Content longer than the subjectContentMaxLength resource gets the
        // subjectContentSmallFont size, otherwise subjectContentNormalFont.
        holder.subjectContent.setTextSize(textSize);
        textRenderer.displayTextImage(context, holder.subjectContent, defaultImageUrl, sContent);
        holder.subjectContent.setWidth(480);
        //设置第几题
        holder.subjectIndex.setText(String.format(context.getResources().getString(R.string.subjectIndex), String.valueOf(item.getIndex() + 1)));
        // The layout's mode is set to the adapter position; the checkbox click handler reads it
        // back through getMode in its log. The label above uses index plus one, so index 0 is
        // shown as "1" in the subjectIndex format string.
        holder.answerLayout = (MyLinerLayout) convertView.findViewById(R.id.answerLayout);
        holder.answerLayout.setMode(position);

        //添加选项
        addAnswerViews(holder.answerLayout, item.getType(), item.getAnswers());
        convertView.setTag(holder);
		
		return convertView;
	}


    /**
     * Type 0 gives radio buttons, 1 checkboxes and 2 a two-button choice; any other type adds no
     * answer controls.
     */
    private void addAnswerViews(LinearLayout ll, int eType, List<AnswerOption> answers){
        // 0: 单选, 1: 多选, 2: 判断
        switch (eType){
            case 0:
                addRadioAnswers(ll, answers);
                break;
            case 1:
                addCheckboxAnswers(ll, answers);
                break;
            case 2:
                addSingleChoiceAnswers(ll, answers);
                break;
        }
    }


    /**
     * All buttons go into one RadioGroup, so only one can look checked at a time.
     */
    private void addRadioAnswers(LinearLayout ll, final List<AnswerOption> answers){
        RadioGroup radioGroup = new RadioGroup(context);

        //循环加载选项
        for (int i = 0; i < answers.size(); i++){
            String answerText = answers.get(i).getText();
            final RadioButton button = new RadioButton(context);
            Log.v("Alex", "answerContent"+ answerText);
            //设置相关属性
            button.setTag(ll);
            // The id is the option's list index, which the click handler uses to find the matching
            // AnswerOption.
            button.setId(i);
            button.setButtonDrawable(R.drawable.myradio);
            button.setPadding(answerPadding, 0, 0, 0);
            //设置字体
            int textSize = answers.get(i).getText().length() > context.getResources().getInteger(R.integer.answerContentMaxLength) ?
                            context.getResources().getInteger(R.integer.answerContentNormalFont) : context.getResources().getInteger(R.integer.answerContentSmallFont);
            // Text longer than answerContentMaxLength gets answerContentNormalFont, otherwise
            // answerContentSmallFont; the other builders use the same rule.
            button.setTextSize(textSize);
            textRenderer.displayTextImage(context, button, defaultImageUrl, answerText);

            button.setTextColor(context.getColor(R.color.processTextColor));
            //点击事件
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.setChecked(true);
                    answered = true;
                    // Clearing every option before marking the clicked one keeps exactly one
                    // option selected in the model.
                    for (AnswerOption ao : answers) {
                        ao.setSelected(false);
                    }
                    answers.get(button.getId()).setSelected(true);
                }
            });

            //添加到group中
            radioGroup.addView(button);
        }

        ll.addView(radioGroup);
    }

    @Override
    public void onPageChanged(int pos) {
        currentPosition = pos;
        answered = false;
        unanswered = true;
        currentAnswers = items.get(currentPosition).getAnswers();
        for(AnswerOption ao : currentAnswers){
            if (ao.isSelected()){
                answered = true;
                unanswered = false;
            }
        }
    }


    /**
     * Checkboxes are added straight to the vertical layout with no group, so any number of them
     * can be selected.
     */
    private void addCheckboxAnswers(LinearLayout ll, final List<AnswerOption> answers){
        ll.setOrientation(ll.VERTICAL);

        for (int i = 0; i < answers.size(); i++){
            final CheckBox item = new CheckBox(context);
            Log.v("Alex","answers.size"+answers.size());
            Log.v("Alex","currentAnswerGroup.size"+currentAnswers.size());
            item.setTag(ll);
            item.setId(i);
            item.setButtonDrawable(R.drawable.mycheck);
            item.setPadding(answerPadding, 0, 0, 0);
            //设置文字大小;
            int textSize = answers.get(i).getText().length() > context.getResources().getInteger(R.integer.answerContentMaxLength) ? context.getResources().getInteger(R.integer.answerContentNormalFont) : context.getResources().getInteger(R.integer.answerContentSmallFont);
            item.setTextSize(textSize);

            textRenderer.displayTextImage(context, item, defaultImageUrl, answers.get(i).getText());
            item.setTextColor(context.getColor(R.color.processTextColor));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the box has already toggled. answered follows only
                    // this box's new state.
                    item.setChecked(item.isChecked());
                    answered = item.isChecked();
                    Log.v("alexwu", "((MyLinerLayout)item.getTag()).getIndex()"+((MyLinerLayout)item.getTag()).getMode());
                    // The model flag is set to match the box, so unchecking a box clears that
                    // option's selection.
                    answers.get(item.getId()).setSelected(item.isChecked());
                }
            });
            ll.addView(item);
        }
    }

    /**
     * Buttons are sorted by isCorrect into a right slot and a wrong slot. If an answer type has
     * more than one option, a later option replaces an earlier one in the same slot.
     */
    private void addSingleChoiceAnswers(LinearLayout ll, final List<AnswerOption> answers){
        RadioGroup group = new RadioGroup(context);
        RadioButton rightButton = null;
        RadioButton wrongButton = null;

        //add all true false options
        for (int i = 0; i < answers.size(); i++){
            final RadioButton button = new RadioButton(context);
            // The index is stored as an Integer tag, not as the view id, and the click handler
            // casts it back to find the option.
            button.setTag(i);
            button.setPadding(55,15,0,20);
            button.setTextColor(context.getResources().getColor(R.color.processTextColor));
            int textSize = answers.get(i).getText().length() > context.getResources().getInteger(R.integer.answerContentMaxLength) ?
                    context.getResources().getInteger(R.integer.answerContentNormalFont) : context.getResources().getInteger(R.integer.answerContentSmallFont);
            button.setTextSize(textSize);
            textRenderer.displayTextImage(context, button, defaultImageUrl, answers.get(i).getText());

            //分别将选项(正确/错误)添加
            if (answers.get(i).isCorrect()){
                // Correct and incorrect options get different button drawables.
                button.setButtonDrawable(R.drawable.radiobutton_yes);
                rightButton = button;
            }
            else {
                button.setButtonDrawable(R.drawable.radiobutton_no);
                wrongButton = button;
            }
            //添加点击事件
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.setChecked(true);
                    answered = true;
                    // As with the radio type, all options are cleared first so that only the
                    // clicked one stays selected.
                    for (AnswerOption ao : answers) {
                        ao.setSelected(false);
                    }

                    answers.get((Integer)button.getTag()).setSelected(true);
                }
            });
        }
        // The right button is added before the wrong one, so the correct option appears first
        // whatever its place in the list.
        group.addView(rightButton);
        group.addView(wrongButton);
        ll.addView(group);
    }

}
