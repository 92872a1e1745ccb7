package com.pridevio.common;

/**
 * 服务器地址配置: every URL is built on SERVER (system property cuotiben.server).
 * Requests looked up by class name (X.class.toString()) all send a dataType, so they share the
 * dispatching servlet BASE_URL; files are fetched by id from FILE_URL (?file_id=) or by md5(key)
 * under IMAGE_BASE_URL, and uploaded to UPLOAD_URL.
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
