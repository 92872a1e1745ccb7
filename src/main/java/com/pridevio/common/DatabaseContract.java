/*
 * Gathers the names used to address a content provider's data: each nested class stands for one
 * table or resource path and holds its content URIs plus column-name strings. All URIs share one
 * authority, and most classes offer a pair that differ only in the query value notify=true or
 * notify=false. Several classes add a helper that appends a row id as a path segment. Every table
 * class implements TableColumns, so it also inherits BaseColumns' _ID and _COUNT and the shared
 * userType column with its two values. The constants are only strings and URIs; nothing here
 * checks that a column exists in a given table.
 */
package com.pridevio.common;

import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {
	/**
	 * Base for all table classes below. Because it extends BaseColumns, each of them inherits _ID
	 * ("_id") and _COUNT ("_count") even where it also declares its own id column.
	 */
	public interface TableColumns extends BaseColumns {
		public static final String userTypeColumn = "userType";
		/**
		 * The two values declared for userTypeColumn; no other user type value is defined here.
		 */
		public static final int userTypeOne = 1;
		public static final int userTypeTwo = 2;
	}
	/**
	 * Class rows: a collection URI pair under the "class" path and an item URI built by
	 * classItemUri.
	 */
	public static final class ClassTable implements TableColumns {
		/**
		 * This and noNotifyUri address the same path and differ only in the notify value, so a
		 * caller chooses the flag by choosing the constant.
		 */
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/class?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/class?notify=false");
		/**
		 * Appends the id in decimal and the flag as "true" or "false": classItemUri(42, true) ends
		 * in "class/42?notify=true", and a negative id such as -3 gives "class/-3".
		 */
		public static Uri classItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/class/"+id+"?notify=" + isNotify);
		}
		
		/**
		 * "id" here differs from the inherited _ID "_id", so both names are in scope in this class
		 * and a query has to use the one the table has.
		 */
		public static final String idColumn = "id";
		public static final String classCodeColumn = "classCode";
		public static final String classNameColumn = "className";
		public static final String gradeNameColumn = "gradeName";
		public static final String teachersColumn = "teachers";
		public static final String studentsColumn = "students";
		public static final String classSubjectTypeColumn = "classSubjectType";
		public static final String subjectCodeColumn = "subjectCode";
		public static final String classProvinceColumn = "classProvince";
		public static final String classCityColumn = "classCity";
		public static final String classDistrictColumn = "classDistrict";
		public static final String classTypeColumn = "classType";
		
	}
	/**
	 * User rows, with parent-account and pupil-account columns side by side plus location and
	 * status fields. It declares no id column of its own, so the inherited _ID is its only id
	 * name.
	 */
	public static final class UserTable implements TableColumns {
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/user?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/user?notify=false");
		/**
		 * Same pattern as classItemUri, under the "user" path: userItemUri(8, false) ends in
		 * "user/8?notify=false".
		 */
		public static Uri userItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/user/"+id+"?notify=" + isNotify);
		}
		
		public static final String parentUsernameColumn = "parentUsername";
		public static final String parentPhoneNumberColumn = "parentPhoneNumber";
		public static final String parentNameColumn = "parentName";
		public static final String parentPasswordColumn = "parentPassword";
		public static final String parentHeaderPicColumn = "parentHeaderPic";
		public static final String parentNickNameColumn = "parentNickName";
		public static final String parentRegisterTimeColumn = "parentRegisterTime";
		
		/**
		 * Same string "userType" as the inherited userTypeColumn, so both constants name one
		 * column.
		 */
		public static final String userTypeColumn2 = "userType";
		public static final String userBelongsColumn = "userBelongs";
		public static final String loginStatusColumn = "loginStatus";
		public static final String jjwUserIdColumn = "jjwUserId";
		public static final String classCodeColumn = "classCode";
		public static final String pupilIdColumn = "pupilId";
		public static final String pupilUsernameColumn = "pupilUsername";
		public static final String pupilPhoneNumberColumn = "pupilPhoneNumber";
		public static final String pupilNameColumn = "pupilName";
		public static final String pupilPasswordColumn = "pupilPassword";
		public static final String pupilHeaderPicColumn = "pupilHeaderPic";
		public static final String regionColumn = "region";
		public static final String schoolColumn = "school";
		public static final String gradeColumn = "grade";
		public static final String pupilClassColumn = "pupilClass";
		public static final String pupilRegisterTimeColumn = "pupilRegisterTime";
		public static final String pupilNickNameColumn = "pupilNickName";
		public static final String signatureColumn = "signature";
		public static final String genderColumn = "gender";
		public static final String qrCodeColumn = "qr_code";
		
		/**
		 * The province, city and district names repeat the strings used in SchoolTable, and
		 * ClassTable uses prefixed forms of them.
		 */
		public static final String infoCompleteColumn = "infoComplete";
		public static final String channelIdColumn = "channelId";
		public static final String provinceColumn = "province";
		public static final String cityColumn = "city";
		public static final String districtColumn = "district";
		public static final String parentIdColumn = "parentId";
		
	}
	
	/**
	 * TV school rows: only the collection URI pair under "tvSchool", with no item-URI helper.
	 */
	public static final class TvSchoolTable implements TableColumns {
		
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/tvSchool?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/tvSchool?notify=false");
		
		/**
		 * Same string as the inherited _ID.
		 */
		public static final String idColumn = "_id";
		public static final String gradeColumn = "grade";
		public static final String subjectTypeColumn = "subjectType";
		public static final String lectureColumn = "lecture";
		public static final String contentColumn = "content";
		
	}
	
	/**
	 * Study plan rows. The row key idColumn "_id" is a distinct column from studyPlanIdColumn.
	 */
	public static final class StudyPlanTable implements TableColumns {
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/studyplan?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/studyplan?notify=false");
		/**
		 * Builds "studyplan/<id>" in lowercase, matching the collection URIs above.
		 */
		public static Uri studyPlanItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/studyplan/"+id+"?notify=" + isNotify);
		}
		
		public static final String idColumn = "_id";
		public static final String studyPlanIdColumn = "studyPlanId";
		public static final String studIdColumn = "studId";
		public static final String nameColumn = "name";
		public static final String subjectCodeColumn = "subjectCode";
		public static final String subjectNameColumn = "subjectName";
		public static final String teacherNameColumn = "teacherName";
		public static final String startTimeColumn = "startTime";
		public static final String endTimeColumn = "endTime";
		public static final String studDescColumn = "studDesc";
		public static final String studUploadFlagColumn = "studUploadFlag";
		public static final String projectIdColumn = "projectId";
		public static final String courseIdColumn = "courseId";
		public static final String courseNameColumn = "courseName";
		
		
		/**
		 * Video metadata columns: id, name, extension, thumbnail, duration, file name and size.
		 */
		public static final String videoIdColumn = "videoId";
		public static final String videoNameColumn = "videoName";
		public static final String videoExtColumn = "videoExt";
		public static final String thumbnailColumn = "thumbnail";
		public static final String durationColumn = "duration";
		public static final String fileNameColumn = "fileName";
		public static final String fileSizeColumn = "fileSize";
		
		/**
		 * File path, attachment, upload time, feedback, completion, teacher comment and
		 * viewed-flag columns.
		 */
		public static final String filePathColumn = "filePath";
		public static final String createDateColumn = "createDate";
		public static final String attachmentPathColumn = "attachmentPath";
		public static final String attachmentNameColumn = "attachmentName";
		public static final String uploadTimeColumn = "uploadTime";
		public static final String studFeedBackColumn = "studFeedBack"; // 反馈内容
		public static final String studCompetedTimeColumn = "studCompetedTime";
		public static final String teacherCommentColumn = "teacherComment";
		public static final String isLookedColumn = "isLooked";
		public static final String fileExtColumn = "fileExt";
	
	}
	
	/**
	 * One set of columns serves four resource paths, topic, answer, examinfo and examsearch, each
	 * with a notify and a no-notify URI.
	 */
	public static final class TopicTable implements TableColumns {
		public static final Uri topicNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/topic?notify=true");
		public static final Uri topicNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/topic?notify=false");
		public static final Uri answerNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/answer?notify=true");
		public static final Uri answerNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/answer?notify=false");
		public static final Uri examInfoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/examinfo?notify=true");
		public static final Uri examInfoNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/examinfo?notify=false");
		
		public static final Uri examSearchNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/examsearch?notify=true");
		public static final Uri examSearchNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/examsearch?notify=false");
		
		/**
		 * Only topic rows have an item helper; topicItemUri(7, false) ends in
		 * "topic/7?notify=false". Answer, exam info and exam search rows have no id-based URI
		 * here.
		 */
		public static Uri topicItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/topic/"+id+"?notify=" + isNotify);
		}
		
		/**
		 * Same "_id" as the inherited _ID.
		 */
		public static final String idColumn = "_id";
		public static final String topicUrlColumn = "topicUrl";
		public static final String answerUrlColumn = "answerUrl";
		public static final String textAnswerColumn = "textAnswer";
		/**
		 * Holds the same string "topicType" as topicTypeColumn below, so both constants name one
		 * column.
		 */
		public static final String topicTypeAltColumn = "topicType";
		public static final String subjectTypeColumn = "subjectType";
		public static final String needUploadColumn = "needUpload";
		public static final String createTimeColumn = "createTime";
		public static final String lastModifyColumn = "lastModify";
		
		public static final String topicTagColumn = "topicTag";
		public static final String knowledgePointColumn = "knowledgePoint";
		public static final String faultAnilysisColumn = "faultAnilysis";
		public static final String importanceColumn = "importance";
		public static final String errorNumColumn = "errorNum";
		public static final String summarizeColumn = "summarize";
		public static final String topicCategoryColumn = "topicCategory";
		
		/**
		 * Upload flags in groups of three for topic and answer: the base name, then the same name
		 * with suffix 1 and with suffix 2.
		 */
		public static final String topicUploadedColumn = "topicUploaded";
		public static final String topicUploaded1Column = "topicUploaded1";
		public static final String topicUploaded2Column = "topicUploaded2";
		public static final String answerUploadedColumn = "answerUploaded";
		public static final String answerUploaded1Column = "answerUploaded1";
		public static final String answerUploaded2Column = "answerUploaded2";
		
		public static final String isParentTopicColumn = "isParentTopic";
		public static final String pupilIdColumn = "pupilId";
		public static final String examKeyColumn = "examKey";
		public static final String topicTypeColumn = "topicType";
		public static final String selectAnswerColumn = "selectAnswer";
		public static final String noselectUrlColumn = "noselectUrl";
		
		/**
		 * Draft, source and voice message columns.
		 */
		public static final String isDraftColumn = "isDraft";
		public static final String topicSourceColumn = "topicSource";
		public static final String voiceMsgTimeColumn = "voiceMsgTime";
		public static final String voiceMsgUrlColumn = "voiceMsgUrl";
		public static final String voiceFileUploadedColumn = "voiceFileUploaded";
		
		public static final String isLearnColumn = "isLearn";
		
		/**
		 * Exam columns. Score and count columns are separate names, and the count names use a
		 * lowercase "count", as in "selfExamcount".
		 */
		public static final String examTypeColumn = "examType";
		public static final String examStatusColumn = "examStatus";
		public static final String examParentColumn = "examParent";
		public static final String examPupilColumn = "examPupil";
		public static final String examTimeColumn = "examTime";
		public static final String examTimeDateColumn = "examTimeDate";
		public static final String selfExamScoreColumn = "selfExamScore";
		public static final String inviteExamScoreColumn = "inviteExamScore";
		public static final String shouldExamScoreColumn = "shouldExamScore";
		public static final String selfExamcountColumn = "selfExamcount";
		public static final String inviteExamcountColumn = "inviteExamcount";
		public static final String shouldExamcountColumn = "shouldExamcount";
		
		
		public static final String topicStartTimeColumn = "topicStartTime";
		public static final String topicStopTimeColumn = "topicStopTime";
		public static final String parentNameColumn = "parentName";
		public static final String pupilNameColumn = "pupilName";
		
		/**
		 * Invite columns; currentTime, isExamed, presentCount and isConfirm among them carry no
		 * "invite" prefix.
		 */
		public static final String inviteExamKeyColumn = "inviteExamKey";
		public static final String inviteExamSubjectColumn = "inviteExamSubject";
		public static final String inviteExamKnowledgeColumn = "inviteExamKnowledge";
		public static final String inviteTopicTypeColumn = "inviteTopicType";
		public static final String inviteErrorAnalyseColumn = "inviteErrorAnalyse";
		public static final String inviteImportanceColumn = "inviteImportance";
		public static final String inviteErrorCountColumn = "inviteErrorCount";
		public static final String inviteTopicCountColumn = "inviteTopicCount";
		public static final String currentTimeColumn = "currentTime";
		public static final String isExamedColumn = "isExamed";
		public static final String presentCountColumn = "presentCount";
		public static final String isConfirmColumn = "isConfirm";
		public static final String inviteTestCountColumn = "inviteTestCount";
		
		public static final String inviteTopicCategoryColumn = "inviteTopicCategory";
	}
	
	/**
	 * One collection URI pair and one item helper per subject path, ten subjects in all: chinese,
	 * math, english, physics, chemistry, biology, history, politics, geography and toefl. Every
	 * subject path shares the column set declared at the bottom of this class.
	 */
	public static final class SubjectTable implements TableColumns {
		
		public static final Uri chineseNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chinese?notify=true");
		public static final Uri chineseNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chinese?notify=false");
		
		public static final Uri mathNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/math?notify=true");
		public static final Uri mathNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/math?notify=false");
		
		public static final Uri englishNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/english?notify=true");
		public static final Uri englishNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/english?notify=false");
		
		public static final Uri physicsNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/physics?notify=true");
		public static final Uri physicsNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/physics?notify=false");
		
		public static final Uri chemistryNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chemistry?notify=true");
		public static final Uri chemistryNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chemistry?notify=false");
		
		public static final Uri biologyNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/biology?notify=true");
		public static final Uri biologyNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/biology?notify=false");
		
		public static final Uri historyNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/history?notify=true");
		public static final Uri historyNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/history?notify=false");
		
		public static final Uri politicsNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/politics?notify=true");
		public static final Uri politicsNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/politics?notify=false");
		
		public static final Uri geographyNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/geography?notify=true");
		public static final Uri geographyNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/geography?notify=false");
		 
		public static final Uri toeflNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/toefl?notify=true");
		public static final Uri toeflNoNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/toefl?notify=false");
		
		/**
		 * The ten item helpers differ only in their path segment: mathItemUri(5, true) ends in
		 * "math/5?notify=true".
		 */
		public static Uri chineseItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chinese/"+id+"?notify=" + isNotify);
		}
		public static Uri mathItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/math/"+id+"?notify=" + isNotify);
		}
		public static Uri englishItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/english/"+id+"?notify=" + isNotify);
		}
		public static Uri physicsItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/physics/"+id+"?notify=" + isNotify);
		}
		public static Uri chemistryItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/chemistry/"+id+"?notify=" + isNotify);
		}
		public static Uri biologyItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/biology/"+id+"?notify=" + isNotify);
		}
		public static Uri historyItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/history/"+id+"?notify=" + isNotify);
		}
		public static Uri politicsItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/politics/"+id+"?notify=" + isNotify);
		}
		public static Uri geographyItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/geography/"+id+"?notify=" + isNotify);
		}
		public static Uri toeflItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/toefl/"+id+"?notify=" + isNotify);
		}
		
		
		/**
		 * Two id names: "_id", equal to the inherited _ID, and plainIdColumn "id", a separate
		 * column name.
		 */
		public static final String idColumn = "_id";
		public static final String plainIdColumn = "id";
		public static final String subjectTypeColumn = "subjectType";
		
		public static final String gradeColumn = "grade";
		public static final String versionColumn = "version";
		public static final String levelColumn = "level";
		public static final String contentColumn = "content";
		public static final String pidColumn = "pid";
		
		
	}
	
	/**
	 * School rows under the plural "schools" path, with the item helper schoolItemUri.
	 */
	public static final class SchoolTable implements TableColumns {
		
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/schools?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/schools?notify=false");
		
		/**
		 * schoolItemUri(12, false) ends in "schools/12?notify=false".
		 */
		public static Uri schoolItemUri(long id, boolean isNotify) {
			return Uri.parse("content://com.cuotiben.dongtaikecheng.settings/schools/"+id+"?notify=" + isNotify);
		}
		
		public static final String idColumn = "_id";
		
		public static final String provinceColumn = "province";
		public static final String cityColumn = "city";
		public static final String districtColumn = "district";
		public static final String schoolColumn = "school";
		public static final String stageColumn = "stage";
		public static final String regionColumn = "region";
		public static final String postcodeColumn = "postcode";
		public static final String telephoneColumn = "telephone";
		public static final String websiteColumn = "website";
		
	}
	
	/**
	 * Grade rows: a single URI with no notify parameter and no item helper, so code that reads
	 * that parameter finds it absent on this URI.
	 */
	public static final class GradeTable implements TableColumns {
		
		public static final Uri gradeUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/grade");
		
		/**
		 * "id" here, not the inherited "_id".
		 */
		public static final String idColumn = "id";
		public static final String nameColumn = "name";
	}
	
	/**
	 * Tag rows under "taginfo": only the collection URI pair, no item helper.
	 */
	public static final class TagTable implements TableColumns {
		
		public static final Uri notifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/taginfo?notify=true");
		public static final Uri noNotifyUri = Uri.parse("content://com.cuotiben.dongtaikecheng.settings/taginfo?notify=false");
		
		public static final String idColumn = "id";
		public static final String userNameColumn = "userName";
		public static final String tagIdColumn = "tagId";
		public static final String typeNameColumn = "typeName";
		public static final String aliasColumn = "alias";
		/**
		 * "id_typeName" is a single column name, distinct from both idColumn and typeNameColumn.
		 */
		public static final String idTypeNameColumn = "id_typeName";
		public static final String tagTypeIdColumn = "tagTypeId";
		public static final String topicTagColumn = "topicTag";
		public static final String categoryColumn = "category";
		public static final String categoryUsernameColumn = "categoryUsername";
		public static final String subjectTypeColumn = "subjectType";
	}
}
