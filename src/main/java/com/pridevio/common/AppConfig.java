package com.pridevio.common;

/**
 * 服务器地址配置: the app's own server ("LoginServer") URLs, in one place.
 *
 * <p>Every server URL of the app is built on {@link #SERVER}, read once (when this class loads) from
 * the system property {@code cuotiben.server}, default {@code https://api.example/LoginServer}.
 *
 * <p>URL scheme (the code gives the paths below only where noted; the rest follow this scheme):
 * <ul>
 * <li>{@link #BASE_URL} = SERVER + "/appServlet": the servlet that dispatches on the {@code dataType}
 * sent in the form (as a field or inside the {@code params} JSON), as GetClassInfoRequest and the exam
 * Download screen call it by name. Every request looked up by its class string
 * ({@code X.class.toString()}, e.g. "class com.pridevio.request.GradeListRequest") through
 * getUrl/getRequestUrl/getServiceUrl/getDataUrl/getUrlForClass/getAlternateUrlForClass/get/getTopicUrl
 * sends a dataType, so all of them answer this servlet; the key names the caller only.
 * Voice files are fetched from it too ({@code ?dataType=getVoiceFile&fileName=}).</li>
 * <li>Files by id: {@link #FILE_URL} = SERVER + "/file/download.json", callers add {@code ?file_id=<id>};
 * {@link #FILE_URL_FORMAT} = FILE_URL + "?file_id=%s".</li>
 * <li>Images by key: {@link #IMAGE_BASE_URL} = SERVER + "/upload/", callers add md5(key): the
 * uploaded files stored under the md5 of their key.</li>
 * <li>Uploads: {@link #UPLOAD_URL} = SERVER + "/file/upload.json".</li>
 * <li>Other single endpoints without a path in the code: SERVER + "/" + their name in lower camel
 * case + ".json" (ORDER_LIST_URL -&gt; "/orderList.json", getDeviceTokenUrl() -&gt; "/deviceToken.json").</li>
 * </ul>
 * Requests whose path the code spells out use {@code AppConfig.SERVER + "/path"} in place.
 */
public class AppConfig {

	/** 服务器根地址 */
	public static final String SERVER = System.getProperty("cuotiben.server", "https://api.example/LoginServer");

	/** dataType 接口 */
	public static final String BASE_URL = SERVER + "/appServlet";
	public static final String VOICE_SERVER_URL = BASE_URL;

	/** 按文件id下载, 调用处拼 ?file_id= */
	public static final String FILE_URL = SERVER + "/file/download.json";
	public static final String FILE_DOWNLOAD_URL = FILE_URL;
	public static final String VIEW_FILE_URL = FILE_URL;
	public static final String fileUrl = FILE_URL;
	public static final String imageUrl = FILE_URL;
	public static final String FILE_URL_FORMAT = FILE_URL + "?file_id=%s";
	public static final String VOICE_DOWNLOAD_URL_FORMAT = FILE_URL_FORMAT;
	public static final String VOICE_URL_FORMAT = FILE_URL_FORMAT;

	/** 按key的md5取图片(头像、题目、答案) */
	public static final String IMAGE_BASE_URL = SERVER + "/upload/";
	public static final String imageBaseUrl = IMAGE_BASE_URL;
	public static final String baseUrl = IMAGE_BASE_URL;
	public static final String IMAGE_URL = IMAGE_BASE_URL;
	public static final String IMAGE_URL_PREFIX = IMAGE_BASE_URL;
	public static final String IMAGE_PREFIX = IMAGE_BASE_URL;
	public static final String IMAGE_PATH_PREFIX = IMAGE_BASE_URL;
	public static final String IMAGE_SERVER_URL = IMAGE_BASE_URL;
	public static final String IMAGE_HOST = IMAGE_BASE_URL;
	public static final String DOWNLOAD_FILE_URL = IMAGE_BASE_URL;
	public static final String TOPIC_IMAGE_PREFIX = IMAGE_BASE_URL;
	public static final String TOPIC_IMAGE_URL = IMAGE_BASE_URL;
	public static final String AVATAR_URL = IMAGE_BASE_URL;
	public static final String AVATAR_URL_PREFIX = IMAGE_BASE_URL;
	public static final String HEADER_PIC_BASE_URL = IMAGE_BASE_URL;
	public static final String HEADER_PIC_DIR = IMAGE_BASE_URL;
	public static final String PUPIL_HEADER_URL = IMAGE_BASE_URL;

	/** 文件上传 */
	public static final String UPLOAD_URL = SERVER + "/file/upload.json";
	public static final String uploadUrl = UPLOAD_URL;
	public static final String UPLOAD_IMAGE_URL = UPLOAD_URL;
	public static final String IMAGE_UPLOAD_URL = UPLOAD_URL;
	public static final String FILE_UPLOAD_URL = UPLOAD_URL;
	public static final String UPLOAD_VOICE_URL = UPLOAD_URL;
	public static final String VOICE_UPLOAD_URL = UPLOAD_URL;
	public static final String QUICK_OCR_URL = SERVER + "/quickOcr.json";

	/** 收费班级、订单 */
	public static final String FEE_CLASS_URL = SERVER + "/feeClass.json";
	public static final String CHARGE_CLASS_INFO_URL = SERVER + "/chargeClassInfo.json";
	public static final String CHARGE_CLASS_LIST_URL = SERVER + "/chargeClassList.json";
	public static final String CHARGE_CLASS_LIST_ALT_URL = SERVER + "/chargeClassListAlt.json";
	public static final String CHARGE_CLASS_LIST_EXTRA_URL = SERVER + "/chargeClassListExtra.json";
	public static final String CHARGE_CLASS_PUPILS_URL = SERVER + "/chargeClassPupils.json";
	public static final String ADD_COLLECT_CLASS_URL = SERVER + "/addCollectClass.json";
	public static final String CANCEL_COLLECT_CLASS_URL = SERVER + "/cancelCollectClass.json";
	public static final String ORDER_LIST_URL = SERVER + "/orderList.json";
	public static final String DELETE_ORDER_URL = SERVER + "/deleteOrder.json";
	public static final String PAY_INFO_URL = SERVER + "/payInfo.json";
	public static final String jjwRegisterUrl = SERVER + "/jjwRegister.json";

	private static AppConfig instance;

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/** 按请求类名取地址 (X.class.toString()) */
	public String getUrl(String key) {
		return BASE_URL;
	}

	public String getRequestUrl(String key) {
		return getUrl(key);
	}

	/** extra: 追加在地址后的部分, 空则不加 */
	public String getRequestUrl(String key, String extra) {
		return extra == null ? getUrl(key) : getUrl(key) + extra;
	}

	public String getServiceUrl(String key) {
		return getUrl(key);
	}

	public String getServiceUrl(String key, String extra) {
		return getRequestUrl(key, extra);
	}

	public String getDataUrl(String key) {
		return getUrl(key);
	}

	public String getDataUrl() {
		return BASE_URL;
	}

	public String getUrlForClass(String key) {
		return getUrl(key);
	}

	public String getAlternateUrlForClass(String key) {
		return getUrl(key);
	}

	public String get(String key) {
		return getUrl(key);
	}

	public String getTopicUrl(String key) {
		return getUrl(key);
	}

	public String getBaseUrl() {
		return SERVER;
	}

	public String getDeviceTokenUrl() {
		return SERVER + "/deviceToken.json";
	}

	public String getLearnAnalyseUrl() {
		return SERVER + "/learnAnalyse.json";
	}

	public String getKnowledgeReportUrl() {
		return SERVER + "/knowledgeReport.json";
	}

	public String getDailyTopicsReportUrl() {
		return SERVER + "/dailyTopicsReport.json";
	}

	public String getRankingUrl() {
		return SERVER + "/ranking.json";
	}

	public String getClassRankingUrl() {
		return SERVER + "/classRanking.json";
	}

	public String getStudyPlanUrl() {
		return SERVER + "/studyPlan.json";
	}

	public String getFeedbackUrl() {
		return SERVER + "/feedback.json";
	}

	public String getCommitUrl() {
		return SERVER + "/commit.json";
	}
}
