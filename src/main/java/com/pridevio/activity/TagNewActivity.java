/*
 * Shows four categories of tags (topic source, topic type, error analysis, custom) and lets the
 * user select, add and delete them. Each category is keyed by a second-level type ID string, which
 * is set as the view tag of its add button, its edit button and its AutoLineRadioGroup; every
 * handler finds its category through that tag. initData seeds the selected names per type from the
 * intent, loads tags off the main thread into tagsByType, and then refreshTagViews draws them.
 * Added tags get an empty id, deletions of saved tags are recorded in deletedTags, and confirm
 * collects the tags with an empty id into an AddTagInfosTask. initViews must run before initData,
 * because the map entries and view tags it sets are read during loading.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AddTagInfosTask;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.ThemeDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：标签页面的标签选择；需要考虑添加标签，改变标签状态，删除标签几种操作。
 */
public class TagNewActivity extends BaseActivity {
    /**
     * Intent extra keys written by start. initData reads four of them, each holding the
     * comma-separated selected tag names of one category; IMPORTANCE_KEY is written but not read
     * here.
     */
    public static final String SUBJECT_KEY = "subject";
    public static final String TOPIC_SOURCE_KEY = "topicSource";
    public static final String ERROR_ANALYSE_KEY = "errorAnalyse";
    public static final String TOPIC_TYPE_KEY = "topicType";
    public static final String IMPORTANCE_KEY = "importance";
    public static final String CUSTOM_TAG_KEY = "custom_tag";

    // 标签二级类型ID：自定义标签
    public static final String CUSTOM_TAG_TYPE_ID = "11";

    private static final String LOG_TAG = "TagNewActivity";

    // 标签二级类型ID
    private static final String TOPIC_SOURCE_TYPE_ID = "9";
    /**
     * Type IDs shared by the maps, the view tags and TagInfo.tagTypeId; a loaded tag is only
     * placed if its tagTypeId is one of these four or CUSTOM_TAG_TYPE_ID.
     */
    private static final String TOPIC_TYPE_TYPE_ID = "10";
    private static final String ERROR_ANALYSE_TYPE_ID = "12";

    /**
     * ButterKnife fills these views in onCreate's bind call; they are null before it, so initViews
     * must follow bind.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_confirm)
    TextView toolbarConfirm;

    // 试卷来源
    @BindView(R.id.add_topic_source_tag)
    TextView addTopicSourceTag;
    @BindView(R.id.edit_topic_source_tag)
    TextView editTopicSourceTag;
    /**
     * Each radio group's view tag holds its type ID, which refreshTagViews, deleteClickListener
     * and saveSelection use to match a group to its tag list.
     */
    @BindView(R.id.tipic_source_rg)
    AutoLineRadioGroup tipicSourceRg;

    // 题目类型
    @BindView(R.id.add_topic_type_tag)
    TextView addTopicTypeTag;
    @BindView(R.id.edit_toppic_type_tag)
    TextView editToppicTypeTag;
    @BindView(R.id.topic_type_rg)
    AutoLineRadioGroup topicTypeRg;

    // 错因分析
    @BindView(R.id.add_error_analyse_tag)
    TextView addErrorAnalyseTag;
    @BindView(R.id.edit_error_analyse_tag)
    TextView editErrorAnalyseTag;
    @BindView(R.id.error_analyse_rg)
    AutoLineRadioGroup errorAnalyseRg;

    // 自定义标签
    @BindView(R.id.add_custom_tag)
    TextView addCustomTag;
    @BindView(R.id.edit_custom_tag)
    TextView editCustomTag;
    @BindView(R.id.custom_tag_rg)
    AutoLineRadioGroup customTagRg;

    /**
     * 储存已选择的分类标签
     * (1) key是二级类型ID
     * (2) value是已选择标签名，以逗号分隔
     */
    private Map<String, String> selectedTagStrings;
    /**
     * These list objects are the same ones registered in tagsByType, so changes through either
     * reference are seen by both; loading clears and refills them in place.
     */
    private List<TagInfo> topicSourceTags;
    private List<TagInfo> topicTypeTags;
    private List<TagInfo> errorAnalyseTags;
    private List<TagInfo> customTags;
    private HashMap<String, List<TagInfo>> tagsByType;
    /**
     * Insertion order in initViews fixes the order in which refreshTagViews and saveSelection walk
     * the groups.
     */
    private List<AutoLineRadioGroup> tagGroups;

    private String topicSource;
    private String topicType;
    private String errorAnalyse;
    private String customTag;
    /**
     * The edit button pressed last, so that leaving edit mode from another category's button can
     * reset the first button's text as well.
     */
    private TextView lastEditView;
    /**
     * Its username is used for the database query and stamped on new tags in createTagInfo.
     */
    private UserInfo pupilUser;
    private TopicLoader tagDao;
    private String mSubjectType = "math";
    /**
     * One flag for all four categories; only the group whose type equals currentTagTypeId shows
     * delete markers while it is set.
     */
    private boolean editMode;
    /**
     * Set from the clicked view's tag by toggleEditMode and showAddTagDialog; validateNewTag reads
     * it for the 20-tag limit.
     */
    private String currentTagTypeId;
    /**
     * Keyed by the stored tag's id and valued with the tapped TagInfo; deleting another tag with
     * the same id overwrites the entry.
     */
    private HashMap<String, TagInfo> deletedTags;

    /**
     * Collections are created here so they are never null when the view callbacks run; editMode
     * starts false.
     */
    public TagNewActivity() {
        super();
        editMode = false;
        selectedTagStrings = new HashMap<>();
        topicSourceTags = new ArrayList<>();
        topicTypeTags = new ArrayList<>();
        errorAnalyseTags = new ArrayList<>();
        customTags = new ArrayList<>();
        tagsByType = new HashMap<>();
        tagGroups = new ArrayList<>();
        deletedTags = new HashMap<>();
    }


    // 启动标签页面
    public static void start(Context context, CreateTopicInfo info) {
        // Fields are copied only for a non-null info; with null info every extra is absent,
        // getStringExtra returns null, and no tag starts checked.
        Intent intent = new Intent(context, TagNewActivity.class);
        if (info != null) {
            intent.putExtra(ERROR_ANALYSE_KEY, info.mFaultAnilysis);
            intent.putExtra(IMPORTANCE_KEY, info.mImportance);
            intent.putExtra(CUSTOM_TAG_KEY, info.topicTag);
            intent.putExtra(TOPIC_SOURCE_KEY, info.topicSource);
            intent.putExtra(TOPIC_TYPE_KEY, info.mTopicType);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_new);

        // Binding must come before initViews, which dereferences the bound views.
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    @Override
    public void initViews() {
        // Back navigation finishes without submitting, so additions and deletions held only in
        // memory are dropped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagNewActivity.this.finish();
            }
        });
        toolbarTitle.setText(R.string.title_tag);
        toolbarConfirm.setText(R.string.confirm);
        toolbarConfirm.setVisibility(View.VISIBLE);
        tagsByType.put(TOPIC_SOURCE_TYPE_ID, topicSourceTags);
        tagsByType.put(TOPIC_TYPE_TYPE_ID, topicTypeTags);
        tagsByType.put(ERROR_ANALYSE_TYPE_ID, errorAnalyseTags);
        tagsByType.put(CUSTOM_TAG_TYPE_ID, customTags);

        // The same type ID on the add button, edit button and group links the three; onViewClicked
        // does not pass the type itself.
        addTopicSourceTag.setTag(TOPIC_SOURCE_TYPE_ID);
        addTopicTypeTag.setTag(TOPIC_TYPE_TYPE_ID);
        addErrorAnalyseTag.setTag(ERROR_ANALYSE_TYPE_ID);
        addCustomTag.setTag(CUSTOM_TAG_TYPE_ID);
        editTopicSourceTag.setTag(TOPIC_SOURCE_TYPE_ID);
        editToppicTypeTag.setTag(TOPIC_TYPE_TYPE_ID);
        editErrorAnalyseTag.setTag(ERROR_ANALYSE_TYPE_ID);
        editCustomTag.setTag(CUSTOM_TAG_TYPE_ID);

        tipicSourceRg.setTag(TOPIC_SOURCE_TYPE_ID);
        topicTypeRg.setTag(TOPIC_TYPE_TYPE_ID);
        errorAnalyseRg.setTag(ERROR_ANALYSE_TYPE_ID);
        customTagRg.setTag(CUSTOM_TAG_TYPE_ID);

        tipicSourceRg.setTag(TOPIC_SOURCE_TYPE_ID);
        topicTypeRg.setTag(TOPIC_TYPE_TYPE_ID);
        errorAnalyseRg.setTag(ERROR_ANALYSE_TYPE_ID);
        customTagRg.setTag(CUSTOM_TAG_TYPE_ID);

        tagGroups.add(tipicSourceRg);
        tagGroups.add(topicTypeRg);
        tagGroups.add(errorAnalyseRg);
        tagGroups.add(customTagRg);
    }

    @Override
    public void initData() {

        // Each extra may be null; a null value in selectedTagStrings means nothing is selected for
        // that type.
        Intent intent = getIntent();
        topicSource = intent.getStringExtra(TOPIC_SOURCE_KEY);
        topicType = intent.getStringExtra(TOPIC_TYPE_KEY);
        errorAnalyse = intent.getStringExtra(ERROR_ANALYSE_KEY);
        customTag = intent.getStringExtra(CUSTOM_TAG_KEY);

        selectedTagStrings.put(TOPIC_SOURCE_TYPE_ID, topicSource);
        selectedTagStrings.put(TOPIC_TYPE_TYPE_ID, topicType);
        selectedTagStrings.put(ERROR_ANALYSE_TYPE_ID, errorAnalyse);
        selectedTagStrings.put(CUSTOM_TAG_TYPE_ID, customTag);

        pupilUser = getCurrentUser();
        // The DAO is the session manager; task1 queries it with the subject and the pupil's
        // username.
        tagDao = ClientApplication.getInstance().getSessionManager();

        // Emits the database list only when it is non-empty; otherwise it completes without items,
        // which lets concat go on to task2.
        Observable<List<TagInfo>> task1 = Observable.create(new ObservableOnSubscribe<List<TagInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TagInfo>> e) throws Exception {
                ArrayList<TagInfo> tagInfos = tagDao
                        .getTags(TagNewActivity.this, mSubjectType, pupilUser.pupilUsername);
                Logger.log("TagNewActivity--db--mSubjectType=" + mSubjectType);
                if (tagInfos != null) {
                    Logger.log("TagNewActivity--db--size=" + tagInfos.size()
                            + ",currentThread=" + Thread.currentThread().getName());
                }
                if (tagInfos != null && !tagInfos.isEmpty()) {
                    e.onNext(tagInfos);
                }
                e.onComplete();
            }
        });
        // Builds and emits a list of two newly constructed TagInfo objects; concat subscribes to
        // it only after task1 completes.
        Observable<List<TagInfo>> task2 = Observable.create(new ObservableOnSubscribe<List<TagInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TagInfo>> e) throws Exception {
                List<TagInfo> tagInfos = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    tagInfos.add(new TagInfo());
                }
                Logger.log("TagNewActivity--Network--size=" + tagInfos.size()
                        + ",currentThread=" + Thread.currentThread().getName());
                e.onNext(tagInfos);
                e.onComplete();
            }
        });

        // 先取本地数据库的标签，没有时再取第二个来源
        Observable<List<TagInfo>> preloadTags = Observable.concat(task1
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                task2.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
        // take(1) keeps the first emitted list, so task2 runs only when the database gave nothing.
        // flatMap turns the list into single tags, and distinct drops repeats by type ID plus
        // name, e.g. type "10" and name "选择题" give the key "10选择题". groupBy then splits the tags
        // by type ID.
        preloadTags
                .take(1)
                .flatMap(new Function<List<TagInfo>, ObservableSource<TagInfo>>() {
                    @Override
                    public ObservableSource<TagInfo> apply(@NonNull List<TagInfo> localTagInfos) throws Exception {
                        return Observable.fromIterable(localTagInfos);
                    }
                })
                .distinct(new Function<TagInfo, String>() {
                    @Override
                    public String apply(@NonNull TagInfo tagInfo) throws Exception {
                        return tagInfo.tagTypeId.concat(tagInfo.topicTag);
                    }
                })
                .groupBy(new Function<TagInfo, String>() {
                    @Override
                    public String apply(@NonNull TagInfo tagInfo) throws Exception {
                        return tagInfo.tagTypeId;
                    }
                })
                .subscribe(new Observer<GroupedObservable<String, TagInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.log("TagNewActivity--take--d=");
                    }

                    @Override
                    public void onNext(final GroupedObservable<String, TagInfo> group) {
                        // The key must be one of the four registered type IDs; otherwise
                        // tagsByType.get returns null.
                        final String key = group.getKey();
                        Logger.log("TagNewActivity--take--getKey=" + key + ",size=" + tagsByType.get(key).size());
                        // Clearing first makes the loaded tags replace the list contents instead
                        // of being appended to them.
                        tagsByType.get(key).clear();
                        group.subscribe(new Consumer<TagInfo>() {
                            @Override
                            public void accept(@NonNull TagInfo tagInfo) throws Exception {
                                // group.getKey() equals key here; each tag of the group is
                                // appended as it arrives.
                                tagsByType.get(group.getKey()).add(tagInfo);
                                Logger.log("TagNewActivity--take--accept--getKey=" + key
                                        + ",size=" + tagsByType.get(key).size());
                            }
                        });
                        Logger.log("TagNewActivity--take---end---getKey=" + key + ",size=" + tagsByType.get(key).size());
                    }

                    // On error the lists keep what was already added and onComplete does not run,
                    // so no tag views are drawn.
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.log("TagNewActivity--take--e=" + throwable);
                    }

                    // Draws once, after all groups have been filled, using whatever editMode is at
                    // that moment.
                    @Override
                    public void onComplete() {
                        refreshTagViews(editMode);
                        Logger.log("TagNewActivity--take--onComplete");
                    }
                });
    }

    /**
     * Rebuilds every group from scratch by removing all children first, so repeated calls don't
     * duplicate views. Check state is not carried over from the old views; outside edit mode it
     * comes only from selectedTagStrings.
     */
    private void refreshTagViews(boolean editMode) {
        // 根据tagsByType的顺序，对应添加到不同的group中
        for (AutoLineRadioGroup group : tagGroups) {
           group.removeAllViews();
        }
        for (AutoLineRadioGroup group : tagGroups) {
            List<TagInfo> tagInfoList;
            String tagType;
            // A group without a String tag is skipped and stays empty.
            if (group.getTag() instanceof String) {
                tagType = (String) group.getTag();
            } else {
                tagType = null;
            }
            if (!TextUtils.isEmpty(tagType)) {
                tagInfoList = tagsByType.get(tagType);
                if (tagInfoList != null && !tagInfoList.isEmpty()) {
                    String originTagString = selectedTagStrings.get(tagType);
                    for (TagInfo tagInfo : tagInfoList) {
                        // Inflated with a null parent; group.addView then attaches it.
                        View tagView = this.getLayoutInflater().inflate(R.layout.tag_edit_view, null);
                        CheckBox tagContent = (CheckBox) tagView.findViewById(R.id.tag_content);
                        tagContent.setText(tagInfo.topicTag);
                        // The TagInfo is set on the checkbox for checkedChangeListener and on the
                        // row view for deleteClickListener.
                        tagContent.setTag(tagInfo);
                        tagView.setTag(tagInfo);
                        // In edit mode the checkbox can't be clicked, so taps go to the row. Tags
                        // whose userName is "null" get no listener, tags of currentTagTypeId show
                        // the delete marker and get the delete listener, and user tags of other
                        // types get neither.
                        if (editMode) {
                            tagContent.setClickable(false);
                            if (tagInfo.userName.equals(NULL_USER_NAME)) {
                                tagView.setOnClickListener(null);
                            } else if(tagType.equals(currentTagTypeId)) {
                                tagView.findViewById(R.id.tag_del).setVisibility(View.VISIBLE);
                                tagView.setOnClickListener(deleteClickListener);
                            }
                        } else {
                            tagView.findViewById(R.id.tag_del).setVisibility(View.INVISIBLE);
                            // The match is a substring test on the whole comma-joined string, not
                            // on whole names.
                            if (!TextUtils.isEmpty(originTagString) && originTagString.contains(tagInfo.topicTag)) {
                                tagContent.setChecked(true);
                            }
                            // The listener is attached after setChecked, so the initial check does
                            // not trigger it.
                            tagContent.setOnCheckedChangeListener(checkedChangeListener);
                        }
                        group.addView(tagView);
                    }
                }
            }
        }
    }

    /**
     * Tags whose userName equals this literal string count as not editable in refreshTagViews and
     * toggleEditMode.
     */
    public static final String NULL_USER_NAME = "null";

    /**
     * Only reads the TagInfo from the checkbox tag; saveSelection later reads the chosen tags from
     * the checkbox states.
     */
    CompoundButton.OnCheckedChangeListener  checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.log("TagNewActivity----isChecked="+isChecked+",buttonView="+buttonView);
            TagInfo info = null;
            Object tag = buttonView.getTag();
            if (tag instanceof TagInfo) {
                info = (TagInfo) tag;
            }
        }
    };

    /**
     * Removes the tapped tag from its type's list and then from its group's views, without a full
     * redraw.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showToast("删除"+v.getTag());
            TagInfo tag = null;
            Object tag1 = v.getTag();
            if (tag1 instanceof TagInfo) {
                tag = (TagInfo) tag1;
            }
            if (tag != null) {
                String tagTypeId = tag.tagTypeId;// 这个是二级标签类型的ID
                List<TagInfo> tagInfos = tagsByType.get(tagTypeId);
                // The list is changed during the for-each loop, but the break right after remove
                // stops the iterator before it would advance on the changed list.
                for (TagInfo info : tagInfos) {
                    // 移除同名标签；已有id的标签记入待删除表
                    if (info.topicTag.equals(tag.topicTag)) {
                        tagInfos.remove(info);
                        // Only saved tags (non-empty id) are recorded for deletion; an unsaved tag
                        // just leaves the list, so submitTags no longer finds it.
                        if (!TextUtils.isEmpty(info.id)) {
                            deletedTags.put(info.id, tag);
                        }
                        break;
                    }
                }

                // tagGroup就是存放二级类型标签的group，先把这个group中相同的标签删除
                for (AutoLineRadioGroup tagGroup : tagGroups) {
                    if (tagTypeId.equals(tagGroup.getTag())) {
                        for (int i = 0; i < tagGroup.getChildCount(); i++) {
                            View tagView = tagGroup.getChildAt(i);
                            CheckBox tagContent = (CheckBox)tagView.findViewById(R.id.tag_content);
                            if (tagContent.getText().toString().equals(tag.topicTag)) {
                                tagGroup.removeView(tagView);
                                break;
                            }
                        }
                    }
                }

                String originTagString = selectedTagStrings.get(tagTypeId);
                if (!TextUtils.isEmpty(originTagString) && originTagString.contains(tag.topicTag)) {
                    String selectTag = null;
                    String[] array = originTagString.split(",");
                    for (String tagName : array) {
                        if (!tag.topicTag.equals(tagName)) {
                            if (TextUtils.isEmpty(selectTag)) {
                                selectTag = tagName;
                            } else {
                                selectTag += tagName;
                            }
                        }
                    }
                    selectedTagStrings.put(tagTypeId, originTagString);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onTaskResult(int taskType, BaseRequest request) {

    }

    /**
     * One handler for the four add buttons, the four edit buttons and confirm; the category comes
     * from each view's tag, not from the case.
     */
    @OnClick({R.id.add_topic_source_tag, R.id.edit_topic_source_tag, R.id.add_topic_type_tag, R.id.edit_toppic_type_tag, R.id.add_error_analyse_tag, R.id.edit_error_analyse_tag, R.id.add_custom_tag, R.id.edit_custom_tag, R.id.toolbar_confirm})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.add_topic_source_tag:
                showAddTagDialog(v);
                break;
            case R.id.edit_topic_source_tag:
                toggleEditMode(v);
                break;
            case R.id.add_topic_type_tag:
                showAddTagDialog(v);
                break;
            case R.id.edit_toppic_type_tag:
                toggleEditMode(v);
                break;
            case R.id.add_error_analyse_tag:
                showAddTagDialog(v);
                break;
            case R.id.edit_error_analyse_tag:
                toggleEditMode(v);
                break;
            case R.id.add_custom_tag:
                showAddTagDialog(v);
                break;
            case R.id.edit_custom_tag:
                toggleEditMode(v);
                break;
            case R.id.toolbar_confirm:
                showToast("确定按钮");
                submitTags();
                break;
            default:
        }
    }

    // 处理待删除的标签，并提交新增的标签
    private void submitTags() {
        // Only entries recorded by deleteClickListener, that is tags that had an id, reach this
        // pipeline, which runs on the io scheduler.
        if (deletedTags.size() > 0) {
            Observable.fromIterable(deletedTags.keySet())
                    .map(new Function<String, TagInfo>() {
                        @Override
                        public TagInfo apply(@NonNull String s) throws Exception {
                            return deletedTags.get(s);
                        }
                    })
                    .map(new Function<TagInfo, Boolean>() {
                        @Override
                        public Boolean apply(@NonNull TagInfo tagInfo) throws Exception {
                            return false;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Boolean>() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (!aBoolean) {
                                disposable.dispose();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
        // New tags are those with an empty id, which createTagInfo sets; TextUtils.isEmpty also
        // counts a null id as empty. Tags of all four types are scanned.
        List<TagInfo> newTags = new ArrayList<>();
        Set<Map.Entry<String, List<TagInfo>>> entries = tagsByType.entrySet();
        for (Map.Entry<String, List<TagInfo>> entry : entries) {
            List<TagInfo> value = entry.getValue();
            for (TagInfo tagInfo : value) {
                if (TextUtils.isEmpty(tagInfo.id)) {
                    newTags.add(tagInfo);
                }
            }
        }

        // No request is sent when nothing is new.
        if (!newTags.isEmpty()) {
            // 提交新增的标签
            sendRequest(new AddTagInfosTask(this, newTags), this);
        }
    }

    /**
     * Entering edit mode needs at least one tag in the pressed category whose userName is not
     * "null"; otherwise it shows a toast and returns without redrawing or updating lastEditView.
     * Pressing any edit button while in edit mode leaves it, even for another category.
     */
    private void toggleEditMode(View view) {
        currentTagTypeId = view.getTag() instanceof String ? (String) view.getTag() : null;
        if (!editMode) {
            boolean hadTagCanEdit = false;
            List<TagInfo> tagInfos = tagsByType.get(currentTagTypeId);
            // tagsByType.get returns a list for the four IDs registered in initViews.
            for (TagInfo info : tagInfos) {
                if (!info.userName.equals(NULL_USER_NAME)) {
                    hadTagCanEdit = true;
                    break;
                }
            }
            if (hadTagCanEdit) {
                editMode = true;
                ((TextView) view).setText("完成");
                // Every selected-name string is emptied on entering edit mode, before the redraw.
                clearSelectedTags();
            } else {
                showToast("没有需要编辑的标签");
                return;
            }
        } else {
            editMode = false;
            // Resets the button of the category where edit mode was entered when it is left from
            // another button.
            if (lastEditView != view) {
                lastEditView.setText("编辑");
            }
            ((TextView) view).setText("编辑");
            // The selection must be read before refreshTagViews discards the views whose checkbox
            // states saveSelection reads.
            saveSelection(view);
        }
        refreshTagViews(editMode);
        // Updated both on entering and on leaving edit mode.
        lastEditView = (TextView) view;
    }

    /**
     * Sets every value to null but keeps the keys; put on an existing key does not change the
     * map's structure, so iterating entrySet meanwhile does not throw
     * ConcurrentModificationException.
     */
    private void clearSelectedTags() {
        Set<Map.Entry<String, String>> entries1 = selectedTagStrings.entrySet();
        for (Map.Entry<String, String> entry1 : entries1) {
            selectedTagStrings.put(entry1.getKey(), null);
        }
    }

    /**
     * For each group, joins the checked names in view order with commas, e.g. A and C checked
     * among A, B, C give "A,C". A group with nothing checked stores null; view is used only in the
     * error log.
     */
    private void saveSelection(View view) {
        for (AutoLineRadioGroup tagGroup : tagGroups) {
            String currentGroupTag = null;
            if (tagGroup.getTag() instanceof String) {
                currentGroupTag = (String) tagGroup.getTag();
            }
            if (TextUtils.isEmpty(currentGroupTag)) {
                Log.e(LOG_TAG, "editTags: 没有给"+view+"打标签");
                continue;
            }
            // 创建记录已选择标签字符串，整理后插入selectedTagStrings中
            // 标签之间以逗号分隔，第一个不加逗号。
            Logger.log("TagNewActivity-selectStr-groupType="+currentGroupTag);
            String selectStr = null;
            int selectCount = tagGroup.getChildCount();
            for (int i = 0; i < selectCount; i++) {
                View childAt = tagGroup.getChildAt(i);
                CheckBox checkBox = (CheckBox) childAt.findViewById(R.id.tag_content);
                Logger.log("TagNewActivity-selectStr-getText="+checkBox.getText().toString()+",isChecked="+checkBox.isChecked());
                if (checkBox.isChecked()) {
                    // The isEmpty test means the first name gets no leading comma.
                    selectStr = TextUtils.isEmpty(selectStr) ? checkBox.getText().toString() : selectStr + "," + checkBox.getText();
                }
            }
            selectedTagStrings.put(currentGroupTag, selectStr);
            Logger.log("TagNewActivity-selectStr-selectMap="+selectedTagStrings);
        }
    }

    /**
     * The type ID is copied into a final local so that the dialog listener keeps the category that
     * was clicked.
     */
    private void showAddTagDialog(View view) {
        currentTagTypeId = view.getTag() instanceof String ? (String) view.getTag() : null;
        final String groupTypeId = currentTagTypeId;
        View inflate = View.inflate(TagNewActivity.this, R.layout.activity_tag_add_tags, null);
        final EditText tagEditText = (EditText) inflate.findViewById(R.id.edit_tag_et);
        new ThemeDialog.ThemeDialogBuilder(TagNewActivity.this).setMessage("请输入要添加的标签")
            .setCustomView(inflate)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The keyboard is hidden before validation, so it closes even when the input
                    // is rejected.
                    InputMethodManager inputMethodManager = (InputMethodManager) TagNewActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(tagEditText.getWindowToken(), 0);

                    // Trimming makes whitespace-only input empty, which validateNewTag rejects.
                    String newTag = tagEditText.getEditableText().toString().trim();
                    if (validateNewTag(newTag)) {
                        // The new tag goes only into the in-memory list; it is sent when confirm
                        // runs submitTags, and dismiss is called only after a valid tag is added.
                        TagInfo info = createTagInfo(newTag, groupTypeId);
                        tagsByType.get(groupTypeId).add(info);
                        dialog.dismiss();
                        refreshTagViews(editMode);
                    }
                }
            }).create().show();
    }

    /**
     * The empty id and tagId mark the tag as unsaved, which is how submitTags picks it up;
     * category gets the subject type and categoryUsername the user.
     */
    private
    @android.support.annotation.NonNull
    TagInfo createTagInfo(String newTag, String groupTypeId) {
        TagInfo tagInfo = new TagInfo();
        tagInfo.subjectType = mSubjectType;
        tagInfo.userName = pupilUser.pupilUsername;
        tagInfo.tagTypeId = groupTypeId;
        tagInfo.topicTag = newTag;
        tagInfo.tagId = "";
        tagInfo.id = "";
        tagInfo.category = mSubjectType;
        tagInfo.categoryUsername = pupilUser.pupilUsername;
        return tagInfo;
    }

    /**
     * Checks in this order: empty name, network, the 20-tag limit, then a unique name. The first
     * failure shows a toast and returns false.
     */
    private boolean validateNewTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            showToast("标签不能为空");
            return false;
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast("添加标签需要联网哦");
                return false;
            }
            // The local list is the one for currentTagTypeId, whatever its type; with 20 tags
            // already in it, a 21st is rejected.
            List<TagInfo> customTags = tagsByType.get(currentTagTypeId);
            if (customTags != null && customTags.size() >= 20) {
                showToast("最多20个标签");
                return false;
            }
            // The name must differ from every tag of all four types, compared with exact,
            // case-sensitive equality.
            Set<Map.Entry<String, List<TagInfo>>> entries = tagsByType.entrySet();
            for (Map.Entry<String, List<TagInfo>> entry : entries) {
                List<TagInfo> value = entry.getValue();
                if (value != null && !value.isEmpty()) {
                    for (TagInfo info : value) {
                        if (tag.equals(info.topicTag)) {
                            showToast("标签不能相同");
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

}
