package com.pridevio.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pridevio.common.AppConfig;
import com.pridevio.common.FileUploadInfo;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.HomeworkInfo;
import com.pridevio.common.ResultBeanInfo;
import com.pridevio.common.ResultListInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 学情报告与作业接口 (服务器 /report, /homework, 文件上传), 用 Retrofit 发出; Observable 在后台线程取回整个应答,
 * 在主线程交给调用者.
 */
public class ApiClient {

	private static ApiClient instance;

	private final Service service;

	interface Service {
		@GET("report/classList.json")
		Call<ResponseBody> getReportClassList(@Query("pupilId") int pupilId);

		@GET("report/examInfo.json")
		Call<ResponseBody> getPupilExamInfo(@Query("classId") int classId, @Query("pupilId") int pupilId);

		@GET("report/list.json")
		Call<ResponseBody> getReportList(@Query("classId") int classId, @Query("pupilId") int pupilId);

		@GET("report/detail.json")
		Call<ResponseBody> getReportDetail(@Query("reportId") int reportId, @Query("pupilId") int pupilId);

		@GET("report/examRank.json")
		Call<ResponseBody> getExamRank(@Query("examId") int examId);

		@GET("homework/list.json")
		Call<ResponseBody> getHomeworkList(@Query("pupilId") int pupilId, @Query("submit") String submit,
				@Query("subject") String subject);

		@GET("homework/correctInfos.json")
		Call<ResponseBody> getCorrectInfos(@Query("pupilId") int pupilId, @Query("homeworkId") int homeworkId);

		@FormUrlEncoded
		@POST("homework/answer.json")
		Call<ResponseBody> submitHomeworkAnswer(@Field("pupilId") int pupilId, @Field("homeworkId") int homeworkId,
				@Field("topicId") String topicId, @Field("textAnswer") String textAnswer,
				@Field("answerUrl") String answerUrl);

		@FormUrlEncoded
		@POST("homework/submit.json")
		Call<ResponseBody> submitHomework(@Field("pupilId") int pupilId, @Field("homeworkId") int homeworkId);

		@Multipart
		@POST("file/upload.json")
		Call<ResponseBody> uploadFile(@Part MultipartBody.Part file);
	}

	private ApiClient() {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		service = new Retrofit.Builder().baseUrl(AppConfig.SERVER + "/").callbackExecutor(new Executor() {
			@Override
			public void execute(Runnable callback) {
				mainThread.post(callback);
			}
		}).build().create(Service.class);
	}

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** 班级列表 (学情报告) */
	public Observable<ResponseBody> getReportClassList(int pupilId) {
		return body(service.getReportClassList(pupilId));
	}

	/** 学生在班级的最新考试成绩、排名和综合得分 */
	public Observable<ResponseBody> getPupilExamInfo(int classId, int pupilId) {
		return body(service.getPupilExamInfo(classId, pupilId));
	}

	/** 学生在班级的学情报告列表 */
	public Observable<ResponseBody> getReportList(int classId, int pupilId) {
		return body(service.getReportList(classId, pupilId));
	}

	/** 一份学情报告的详情 */
	public Observable<ResponseBody> getReportDetail(int reportId, int pupilId) {
		return body(service.getReportDetail(reportId, pupilId));
	}

	/** 一场考试的全班成绩 (由高到低) */
	public Observable<ResponseBody> getExamRank(int examId) {
		return body(service.getExamRank(examId));
	}

	/** 作业列表: submit "true" 已交, "false" 未交; subject 空为全部 */
	public Call<ResponseBody> getHomeworkList(int pupilId, String submit, String subject) {
		return service.getHomeworkList(pupilId, submit, subject);
	}

	/** 作业的题目及批改 */
	public Observable<ResultListInfo<HomeworkCorrectInfo>> getCorrectInfos(int pupilId, int homeworkId) {
		return body(service.getCorrectInfos(pupilId, homeworkId)).map(
				new io.reactivex.functions.Function<ResponseBody, ResultListInfo<HomeworkCorrectInfo>>() {
					@Override
					public ResultListInfo<HomeworkCorrectInfo> apply(ResponseBody body) throws Exception {
						return JSON.parseObject(body.string(), new TypeReference<ResultListInfo<HomeworkCorrectInfo>>() {
						});
					}
				});
	}

	/** 提交一题的答案: 选择题的选项或答案图片的文件id (逗号分隔) */
	public Observable<ResultBeanInfo<String>> submitHomeworkAnswer(int pupilId, int homeworkId, String topicId,
			String textAnswer, String answerUrl) {
		return body(service.submitHomeworkAnswer(pupilId, homeworkId, topicId, textAnswer, answerUrl))
				.map(ApiClient.<ResultBeanInfo<String>>parse(new TypeReference<ResultBeanInfo<String>>() {
				}));
	}

	/** 交作业 */
	public Observable<ResultBeanInfo<HomeworkInfo>> submitHomework(int pupilId, int homeworkId) {
		return body(service.submitHomework(pupilId, homeworkId))
				.map(ApiClient.<ResultBeanInfo<HomeworkInfo>>parse(new TypeReference<ResultBeanInfo<HomeworkInfo>>() {
				}));
	}

	/** 上传文件, 应答带文件id */
	public Observable<ResultBeanInfo<FileUploadInfo>> uploadFile(String path) {
		java.io.File file = new java.io.File(path);
		MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		return body(service.uploadFile(part))
				.map(ApiClient.<ResultBeanInfo<FileUploadInfo>>parse(new TypeReference<ResultBeanInfo<FileUploadInfo>>() {
				}));
	}

	private static <T> io.reactivex.functions.Function<ResponseBody, T> parse(final TypeReference<T> type) {
		return new io.reactivex.functions.Function<ResponseBody, T>() {
			@Override
			public T apply(ResponseBody body) throws Exception {
				return JSON.parseObject(body.string(), type);
			}
		};
	}

	/** the whole answer read on a background thread, handed on on the main thread */
	private static Observable<ResponseBody> body(final Call<ResponseBody> call) {
		return Observable.fromCallable(new Callable<ResponseBody>() {
			@Override
			public ResponseBody call() throws Exception {
				retrofit2.Response<ResponseBody> response = call.execute();
				if (!response.isSuccessful() || response.body() == null) {
					throw new java.io.IOException("HTTP " + response.code());
				}
				return ResponseBody.create(MediaType.parse("application/json"), response.body().bytes());
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}
}
