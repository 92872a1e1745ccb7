/*
 * Shows a list of downloadable exam files fetched over HTTP and downloads a chosen file into the
 * exam directory. Each start, and each tap on the reload button, calls refreshList, which needs
 * Wi-Fi; it fetches and parses the list on a background thread and binds it on the main thread.
 * Tapping a row's button checks for a local copy and either asks to overwrite it or starts a
 * DownloadTask thread. That thread reports back through a main-thread Handler using arg2 codes and
 * sets the activity result to SUCCESS or FAILED.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.net.FileDownloader;
import com.pridevio.common.Event;
import com.pridevio.net.NetworkUtils;
import com.pridevio.cuotiben.R;
import com.pridevio.common.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Download extends Activity {
	/**
	 * Shown when the list could not be loaded or Wi-Fi is off; hidden again once a list has been
	 * bound.
	 */
	private ImageButton reloadButton;
	/**
	 * Held in a field so the download Handler can dismiss it; each new download replaces it.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		reloadButton = (ImageButton) findViewById(R.id.reloadBtn);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
	}
	
	
	/**
	 * Refreshes after a 100 ms delay on every start, including a return from another activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshList();
			}
		}, 100);
	}


	private void refreshList() {
		if (NetworkUtils.isWifiConnected(Download.this)) {
			final ProgressDialog loadingDialog = ProgressDialog.show(Download.this, 
					getResources().getString(R.string.xmlLoadingTitle), 
					getResources().getString(R.string.xmlLoadingTip),
					true);
			
			new Thread() { // 在后台线程读取列表，回到主线程显示
				public void run() {
					// Runs the blocking HTTP fetch off the main thread; an empty list is bound
					// when fetching fails.
					final List<HashMap<String,Object>> items = fetchFileList();
					runOnUiThread(new Runnable() {
						public void run() {
							ListView fileList = (ListView)findViewById(R.id.fileList);
							fileList.setAdapter(new SimpleAdapter(Download.this, items, R.layout.downloaditem,
									new String[]{"title","description","creator","url"}, new int[]{R.id.listTitle,
									R.id.listInfo,R.id.listAuthor,R.id.listFileName}));
							loadingDialog.dismiss();
							// This runnable is queued after the one that fetchFileList's finally
							// posts to show the button, so on this path the button ends up hidden.
							reloadButton.setVisibility(View.INVISIBLE);
						}
					});
				}
			}.start();
		} else {
			// Without Wi-Fi nothing is fetched and the current list stays as it is.
			reloadButton.setVisibility(View.VISIBLE);
			Toast.makeText(Download.this, getResources().getString(R.string.noWIFI), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * The button's parent row holds the listFileName TextView, whose text is the url field of the
	 * list entry.
	 */
	public void download(View view) {
		ImageButton btn = (ImageButton) view;
		View outerView = (View)view.getParent();
		
		// The button stays disabled if the download starts; only the overwrite path below
		// re-enables it.
		btn.setClickable(false);
		btn.setImageResource(R.drawable.download_false);
		
		String fileName = ((TextView)outerView.findViewById(R.id.listFileName)).getText().toString();
		// For "dir/exam1.xml" this keeps "/exam1.xml", including the slash, and appends it to
		// PATH_EXAM_DIR.
		String fileLocalPath = Event.PATH_EXAM_DIR + fileName.substring(fileName.lastIndexOf("/"));
		File fileToDownload = new File(fileLocalPath);
		if (fileToDownload.exists()) {
			showOverwriteDialog(fileName);
			btn.setImageResource(R.drawable.download_true);
			btn.setClickable(true);
		} else {
			download(fileName);
		}
	}
	
	
	/**
	 * Must be called on the main thread, because the Handler created here binds to the calling
	 * thread's looper and shows toasts.
	 */
	private void download(final String fileName) {
		progressDialog = ProgressDialog.show(Download.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", String.format(getResources().getString(R.string.dlDownloadingTip), fileName), true);
		Handler downloadHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Only arg2 values 1084 (done) and -1 (failed) are acted on; progress messages,
				// whose arg2 is 0, are ignored.
				if (msg.arg2 == 1084) {
					Toast.makeText(Download.this, 
							String.format(getResources().getString(R.string.dlCompleteTip), fileName), 
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} else if (msg.arg2 == -1) { // 下载失败
					Toast.makeText(Download.this, getResources().getString(R.string.dlConnectError), Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
				
			}
		};
		
		new Thread(new DownloadTask(downloadHandler, fileName)).start();
	}


	/**
	 * Cancel simply closes the dialog; only the positive button starts the download.
	 */
	private void showOverwriteDialog(final String fileName) {
		AlertDialog dialog = new AlertDialog.Builder(Download.this)
								.setTitle(R.string.duplicatNameTitle)
								.setMessage(R.string.fileExistsTip)
								.setPositiveButton(R.string.buttonOverWriteOK, new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										download(fileName);
									}
								})
								.setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).create();
		dialog.show();
	}
	
	
	/**
	 * Runs on a worker thread and talks to the UI only through the Handler and setResult.
	 */
	private final class DownloadTask implements Runnable {
		private Handler handler;
		private String url;
		public DownloadTask(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}
		
		
		
		public void run() {
			boolean downResult = true;
			// For "dir/exam1.xml" the local name is "exam1.xml"; with no '/' the index is -1 + 1 =
			// 0, so the whole string is used.
			String fileLocalPath = Event.PATH_EXAM_DIR + url.substring(url.lastIndexOf('/')+1);
			try{
				FileDownloader fileDownloader = new FileDownloader();
				fileDownloader.download(url, fileLocalPath);
				long progress;
				// Polls nextProgress until it returns -1, sending each value in arg1.
				while((progress = fileDownloader.nextProgress()) != -1) {
					Message msg = handler.obtainMessage();
					msg.arg1 = (int) progress;
					handler.sendMessage(msg);
				}
				handler.removeCallbacks(this);
				Message msg = handler.obtainMessage();
				msg.arg2 = 1084;
				handler.sendMessage(msg);
			}catch (Exception e) {
				downResult = false;
				Log.e("androidexam", "Download failure ! " + e.getMessage());
				// Sends a message with what 0, arg1 0 and arg2 -1, which the handler treats as
				// failure.
				handler.sendMessage(handler.obtainMessage(0, 0, -1));
			}finally{
				// Runs on both paths, so the activity result code is always 1084 with RS telling
				// the outcome.
				Intent result = new Intent();
				result.putExtra("RS", downResult ? "SUCCESS" : "FAILED");
				setResult(1084,result);
			}
		}
	}

	/**
	 * Blocking call; returns an empty list on a non-200 status, for which no toast is shown.
	 */
	private List<HashMap<String, Object>> fetchFileList() {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HttpGet getRequest = new HttpGet(AppConfig.BASE_URL);
		try{
			HttpResponse response = new DefaultHttpClient().execute(getRequest);
			if(response.getStatusLine().getStatusCode() == 200) {
				String xmlList = readStream(response.getEntity().getContent());
				// "".split returns one empty element, so the else branch below runs only when
				// readStream returned null.
				String[] list = xmlList == null ? new String[0] : xmlList.split("\n"); // 读取中断时按连接失败处理
				if (list.length > 0) {
					for (String file : list) {
						// Lines starting with "#" or having fewer than six comma fields are
						// dropped; field 4 is never used.
						if (!file.startsWith("#") && file.split(",").length >= 6) { // 跳过空行和不完整的行
							String[] parts = file.split(",");
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("icon", R.drawable.download_true);
							item.put("type", parts[0]);
							item.put("title", parts[1]);
							item.put("description", parts[2]);
							item.put("creator", parts[3]);
							// For "exam,Title,Desc,Author,x,dir/exam1.xml" the url is
							// "dir/exam1.xml".
							item.put("url", parts[5]);
							items.add(item);
						}
					}
					if (items.isEmpty()) {
						showToast(R.string.dlNoList, Toast.LENGTH_LONG);
					}
				} else {
					showToast(R.string.dlConnectError, Toast.LENGTH_LONG);
				}
			}
		}catch (ClientProtocolException e) {
			showToast(R.string.dlClientError, Toast.LENGTH_LONG);
		}catch (IOException e) {
			showToast(R.string.dlConnectError, Toast.LENGTH_SHORT);
		}finally{
			// Queued before refreshList's own runnable, which hides the button again once the list
			// is bound.
			runOnUiThread(new Runnable() {
				public void run() {
					reloadButton.setVisibility(View.VISIBLE);
				}
			});
		}
		return items;
	}

	/** 列表在后台线程读取，提示回到主线程显示 */
	private void showToast(final int textId, final int duration) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Download.this, getResources().getString(textId), duration).show();
			}
		});
	}

	/**
	 * Reads the stream to its end in 1 KB chunks; returns null if reading fails partway.
	 */
	private String readStream(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		try{
			while((length = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, length);
			}
		}catch(IOException e) {
			Log.e("androidexam", "InStream2String error !" + e.getMessage());
			return null;
		}
		// Decodes the bytes with the platform default charset.
		return new String(byteArrayOutputStream.toByteArray());
	}
}
