package com.pridevio.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pridevio.common.AppConfig;
import com.pridevio.common.FileUploadInfo;
import com.pridevio.common.HomeworkInfo;
import com.pridevio.common.ResultBeanInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 作业接口: each call runs on an io thread and reports on the main thread; the server answers {flag, msg, data}.
 */
public class ApiClient {

	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** 提交一题的答案: the choices, or the ids of the uploaded answer pictures */
	public Observable<ResultBeanInfo<String>> submitHomeworkAnswer(int pupilId, int hwId, String topicId,
			String textAnswer, String answerUrls) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pupilId", String.valueOf(pupilId));
		params.put("hwId", String.valueOf(hwId));
		params.put("topicId", topicId);
		params.put("textAnswer", textAnswer);
		params.put("answerUrl", answerUrls);
		return post("/homework/submitAnswer.json", params, new TypeReference<ResultBeanInfo<String>>() {});
	}

	/** 上传答案图片 */
	public Observable<ResultBeanInfo<FileUploadInfo>> uploadFile(final String path) {
		return schedule(Observable.fromCallable(new Callable<ResultBeanInfo<FileUploadInfo>>() {
			@Override
			public ResultBeanInfo<FileUploadInfo> call() {
				int id = CommonUtils.uploadFileWithParams(new File(path), AppConfig.UPLOAD_URL,
						new HashMap<String, String>());
				ResultBeanInfo<FileUploadInfo> result = new ResultBeanInfo<FileUploadInfo>();
				result.setFlag(id > 0 ? 0 : 1);
				FileUploadInfo info = new FileUploadInfo();
				info.setId(id);
				result.setData(info);
				return result;
			}
		}));
	}

	/** 提交作业 */
	public Observable<ResultBeanInfo<HomeworkInfo>> submitHomework(int pupilId, int hwId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pupilId", String.valueOf(pupilId));
		params.put("hwId", String.valueOf(hwId));
		return post("/homework/submit.json", params, new TypeReference<ResultBeanInfo<HomeworkInfo>>() {});
	}

	private static <T> Observable<T> post(final String path, final Map<String, String> params,
			final TypeReference<T> type) {
		return schedule(Observable.fromCallable(new Callable<T>() {
			@Override
			public T call() throws Exception {
				return JSON.parseObject(NetworkUtils.post(new BaseRequest(AppConfig.SERVER + path), params), type);
			}
		}));
	}

	private static <T> Observable<T> schedule(Observable<T> call) {
		return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}
}
