/*
 * Hosts a MosaicView for editing one working image: it loads a captured or picked picture, lets
 * the user crop, brush a mosaic or adjust a processing level with a seek bar, and then saves the
 * result and finishes with RESULT_OK. onCreate reads the intent extras and resolves the source to
 * a file path. The picture is re-encoded as a JPEG under Event.IMAGE_DIR using the croppedFileName
 * extra, and that file is loaded into the view. Worker threads and the Controller callbacks never
 * touch views directly: they post message codes to messageHandler, which updates the UI on the
 * main thread. ProcessTask pushes a level into the view and the seek bar. The flags isSaving,
 * isBrushing and isBrightening, together with editStatus, are shared by the button handlers, the
 * worker threads and the handler to keep these steps in order.
 */
package com.pridevio.promosaic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.intsig.scanner.ScannerSDK;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.pridevio.activity.CropActivity;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.DialogHelper;
import com.pridevio.utils.MediaTypeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity wraps {@link MosaicView}.
 * User can apply different modes and effects on the picture.
 * And can star/step the image process to preview effect.
 * 
 * @see MosaicView
 */
public class ProMosaic extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, Controller {

    public static final String TAG = "ProMosaic";

    /**
     * Compared only in onActivityResult. pickImage itself sends request code 39, so gallery picks
     * made from this screen arrive in the later 39 branch.
     */
    private static final int REQUEST_PICK_IMAGE = 1984;

    /**
     * REQUEST_CAPTURE is a startActivityForResult code. The MSG_ constants that follow are
     * Message.what values for messageHandler. A message whose what matches none of them, such as
     * the seek-bar message from obtainMessage (what 0), falls through to the handler's final
     * branch, which reads arg1 as a level.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_RESET = 3;
    private static final int MSG_ACTIVE = 4;
    private static final int MSG_INACTIVE = 5;
    private static final int MSG_VISIBLE = 6;
    private static final int MSG_INVISIBLE = 7;
    private static final int MSG_SAVED = 8;
    private static final int MSG_SAVE_FAILED = 9;
    private static final int MSG_IMAGE_READY = 10;
    private static final int MSG_IMAGE_RELOAD = 11;

    private MosaicView mosaicView;

    private ImageView mosaicButton;
    private TextView clearMosaicButton;
    private ImageView cropButton;

    private ImageView nextButton;
    private ImageView lastButton;

    private ImageView brightButton;
    private TextView redoButton;
    private TextView useOriginalButton;

    private RadioGroup widthGroup;

    private MenuPopup effectMenu;
    private MenuPopup modeMenu;

    private LinearLayout progressLayout;
    private ImageView progressImage;

    private TextView doneButton;
    private Dialog progressDialog;
    private SeekBar binarySeekBar;
    /**
     * Holds the latest progress seen while the user drags. It is sent only when the drag ends, so
     * one drag causes one reprocessing run.
     */
    private int seekProgress = 0;

    private Uri inputUri = null;
    /**
     * onCreate overwrites this with the "action" extra, so it can become null. A null action
     * matches neither "pick" nor "pickAnswer" and takes the capture path.
     */
    private String action = "capture";

    /**
     * CROP at start, MOASIC while brushing the mosaic, and null after the bright or done buttons
     * have left crop mode. The toolbar handlers branch on all three states.
     */
    private EditStatus editStatus = null;

    private ScannerSDK scannerSdk;

    /**
     * Set on ACTION_DOWN by touchListener and compared on ACTION_UP.
     */
    private long lastTouchTime = 0;
    /**
     * Read from the intent. When finishing, both branches that test it set RESULT_OK.
     */
    private boolean isLastStep = false;

    /**
     * The default is replaced in onCreate by the "original_fileName" extra. This is the file the
     * camera writes into and that copyOriginal reads back.
     */
    private String originalFileName = "temp.jpg";
    /**
     * The working file under Event.IMAGE_DIR. Every load, save and reload in this activity targets
     * this name.
     */
    private String croppedFileName;

    /**
     * Set true when mosaic or bright editing starts from crop mode. The done button then saves
     * through saveMosaic instead of saveImage.
     */
    private boolean isBrushing = false; // 是否已开始涂抹编辑
    /**
     * Set by the bright button. The next ProcessTask completion or MSG_INACTIVE clears it and
     * toggles the seek bar once.
     */
    private boolean isBrightening = false; // 是否正在进行图像增强

    private ObjectAnimator progressAnimation = null; // 加载画面需要的动画

    // remember last input image path
    private String pickedPath = "";
    private SubjectInfo subjectInfo;
    
	

	/**
	 * Paired with a null editStatus, which means neither mode is active.
	 */
	private enum EditStatus {
        CROP, MOASIC
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before any loading starts, because startMosaicFrom and
        // ProcessTask use mosaicView and binarySeekBar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_mosaic);

        // If construction throws IllegalAppException, the error is only logged and scannerSdk
        // stays null. ProcessTask still passes that null to setScanner.
        try {
            scannerSdk = new ScannerSDK(this);
        } catch (ScannerSDK.IllegalAppException e) {
            Log.d("lintao", "IllegalAppException " + e.getMessage());
        }

        mosaicView = (MosaicView) findViewById(R.id.iv_content);
        mosaicView.setContext(this);
        mosaicView.setController(this);
        // Starting size. The width radio group later replaces it with 8, 20, 32, 44 or 56.
        mosaicView.setMosaicSize(9);
        mosaicView.setOnClickListener(this);

        // NORMAL mode with CROP status is the starting state. The crop button handler treats CROP
        // as already active and does nothing more.
        mosaicView.setMode(MosaicView.Mode.NORMAL);
        editStatus = EditStatus.CROP;

        Intent intent = getIntent();
        if (intent != null) {
            originalFileName = intent.getStringExtra("original_fileName");
            croppedFileName = intent.getStringExtra("croped_filename");
            inputUri = intent.getData();
            action = intent.getStringExtra("action");
            subjectInfo = (SubjectInfo) intent.getSerializableExtra("key_subject_info");
            isLastStep = intent.getBooleanExtra("isLastStep", false);
        }

        binarySeekBar = (SeekBar) findViewById(R.id.seekbar_binary);
        // The seek bar is wired before any load, because the loaders start ProcessTask, which sets
        // the bar's progress.
        binarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                seekProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only a user's finished drag reaches this method. The posted message has what 0 and
            // arg1 = progress, so it lands in the handler's final branch, which shows a rotate
            // dialog and runs ProcessTask with that level.
            public void onStopTrackingTouch(SeekBar seekBar) {
                AnalyticsEvents.onEvent(ProMosaic.this, "count_promosaic_adjustment_click");
                Message msg = messageHandler.obtainMessage();
                msg.arg1 = seekProgress;
                msg.sendToTarget();
            }
        });

        progressLayout = (LinearLayout) findViewById(R.id.gif_progress_layout);
        progressImage = (ImageView) findViewById(R.id.progress_2);

        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(clickListener);

        redoButton = (TextView) findViewById(R.id.re_do);
        redoButton.setOnClickListener(clickListener);

        useOriginalButton = (TextView) findViewById(R.id.use_original_picture);
        useOriginalButton.setOnClickListener(clickListener);

        clearMosaicButton = (TextView) findViewById(R.id.btn_clear_moasic);
        clearMosaicButton.setOnClickListener(this);

        cropButton = (ImageView) findViewById(R.id.btn_crop);
        cropButton.setOnClickListener(this);

        widthGroup = (RadioGroup) findViewById(R.id.moasic_width);
        widthGroup.setOnCheckedChangeListener(this);

        lastButton = (ImageView) findViewById(R.id.moasic_last);
        lastButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.moasic_next);
        nextButton.setOnClickListener(this);

        mosaicButton = (ImageView) findViewById(R.id.btn_moasic);
        mosaicButton.setOnClickListener(this);

        brightButton = (ImageView) findViewById(R.id.btn_bright);
        brightButton.setOnClickListener(this);

        // Pick paths turn the URI into a file path. A content URI is queried for the DATA column,
        // and a file URI has its scheme prefix removed. Any other scheme leaves path empty, so
        // nothing is loaded.
        if ("pick".equals(action) || "pickAnswer".equals(action)) {
            if (inputUri != null) {
                String path = "";
                if (inputUri.getScheme().toString().compareTo("content") == 0) {
                    String[] proj = {
                        MediaStore.Images.Media.DATA
                    };
                    // managedQuery ties the cursor to the activity's lifecycle. It is closed here
                    // only below API 14 and otherwise left to the activity.
                    Cursor cursor = managedQuery(inputUri, proj, null, null, null);
                    if (cursor != null && !cursor.isClosed()) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                        if (Build.VERSION.SDK_INT < 14) {
                            cursor.close();
                        }
                    }
                }
                else if (inputUri.getScheme().compareTo("file") == 0) {
                    path = inputUri.toString();
                    path = path.replace("file://", "");
                }

                if (!TextUtils.isEmpty(path)) {
                    // Video and audio selections show a toast and end the activity instead of
                    // loading.
                    if (MediaTypeUtils.isVideoFile(path)) {
                        Toast.makeText(this, "不支持视频文件，请重选!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (MediaTypeUtils.isAudioFile(path)) {
                        Toast.makeText(this, "不支持音频文件，请重选!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        pickedPath = path;
                        startMosaicFrom(path);
                    }
                }
            }
        } else {
            // Capture path: if an earlier shot already exists under the original name, it is
            // re-encoded into the working file. Otherwise the camera is opened, and its result
            // comes back as REQUEST_CAPTURE.
            File file = new File(Event.IMAGE_DIR + originalFileName);
            Log.d("info", "-------------file.getPath() 2 = " + file.getPath());
            if (file.exists()) {
                saveScaledCopy(Event.IMAGE_DIR + originalFileName);
            } else {
                launchCamera();
            }
        }
    }

    /**
     * Decodes the file through decodeBitmap, so the copy is halved only for large images. It
     * writes a quality-100 JPEG to the working file and then posts MSG_IMAGE_READY, and the
     * handler loads that file and runs ProcessTask with level 30. A missing file, a failed decode
     * or a write exception posts nothing, so the view stays empty.
     */
    private void saveScaledCopy(String oringinalPath) {
        File file = new File(oringinalPath);
        if (file.exists()) {
            Log.d("info", "--------file.getPath() = " + file.getPath());
            Uri uri = Uri.fromFile(new File(oringinalPath));
            Bitmap bitmap = decodeBitmap(uri);
            if (bitmap == null) {
                Log.d("info", "----------bitmap == null");
            } else {
                try {
                    FileOutputStream out = new FileOutputStream(Event.IMAGE_DIR + croppedFileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();

                    // Posting instead of loading directly lets the load run after the current
                    // lifecycle callback has returned.
                    messageHandler.sendEmptyMessage(MSG_IMAGE_READY);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the working file from the original camera file for the use-original button. It
     * deletes the old working file first and posts no message, because its caller reloads the view
     * itself. A missing or undecodable source returns early and leaves the previous working file
     * untouched.
     */
    private void copyOriginal(String orignialPath) {
        File file = new File(orignialPath);
        if (!file.exists()) {
            return;
        }
        Uri uri = Uri.fromFile(new File(orignialPath));
        Bitmap bitmap = decodeBitmap(uri);
        if (bitmap == null) {
            return;
        }
        try {
            File cropFile = new File(Event.IMAGE_DIR + croppedFileName);
            if (cropFile.exists()) {
                cropFile.delete();
            }
            FileOutputStream out = new FileOutputStream(Event.IMAGE_DIR + croppedFileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a picked file into the working file and loads it into the view. The load passes false
     * as its third argument, unlike the reload paths, and is followed by ProcessTask with level
     * 30. If the source is missing or cannot be decoded, it returns without touching the view.
     */
    private void startMosaicFrom(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        Bitmap bitmap = decodeBitmap(uri);
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(Event.IMAGE_DIR + croppedFileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            mosaicView.setFileName(croppedFileName);
            mosaicView.loadImage(action, Event.IMAGE_DIR + croppedFileName, false);
            new ProcessTask().execute(30);
            bitmap.recycle();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy as copyOriginal, but for a picked path. The existing working file is deleted
     * before it is rewritten. Nothing is loaded here; the caller does that.
     */
    private void replaceCroppedFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        Bitmap bitmap = decodeBitmap(uri);
        if (bitmap == null) {
            return;
        }
        try {
            File cropFile = new File(Event.IMAGE_DIR + croppedFileName);
            if (cropFile.exists()) {
                cropFile.delete();
            }
            FileOutputStream out = new FileOutputStream(Event.IMAGE_DIR + croppedFileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bitmap.recycle();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes at full size below 921600 pixels, otherwise at half size in RGB_565.
     */
    private Bitmap decodeBitmap(Uri uri) {
        // Returns null when the file cannot be opened, when decoding fails, or on
        // OutOfMemoryError.
        Bitmap result = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The first pass reads only the dimensions into outWidth and outHeight. Each decode
            // opens a new stream because the first one has already been read.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri), null,
                    options);

            // Example: 1024x768 gives 786432, which is below the limit, so the image decodes at
            // full size in ARGB_8888. 1280x720 gives exactly 921600, which is not below it, so it
            // decodes at 640x360 in RGB_565.
            if (options.outWidth * options.outHeight < 921600) {
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                result = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri),
                        null, options);
            } else {
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                result = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri),
                        null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

        return result;
    }

    /**
     * EXTRA_OUTPUT tells the camera app to write the full image to the original file. The
     * REQUEST_CAPTURE branch then reads that file back.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.IMAGE_DIR, originalFileName)));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Uses request code 39, which onActivityResult handles by resolving the returned URI.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 39);
    }

    /**
     * Used by the redo button to get a new picture from the same kind of source this screen was
     * opened with.
     */
    private void chooseOrCapture() {
        if ("pick".equals(action) || "pickAnswer".equals(action)) {
            pickImage();
        } else {
            launchCamera();
        }
    }

    /**
     * Handles the done, redo and use-original buttons. The toolbar buttons go to the activity's
     * own onClick instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilds the working file from the untouched source, reloads it with true as the
            // third argument, and resets both the view level and the seek bar to 0.
            if (v.equals(useOriginalButton)) {
                mosaicView.setFileName(croppedFileName);

                if ("pick".equals(action) || "pickAnswer".equals(action)) {
                    replaceCroppedFile(pickedPath);
                } else {
                    copyOriginal(Event.IMAGE_DIR + originalFileName);
                }

                mosaicView.setFileName(croppedFileName);
                mosaicView.loadImage(action, Event.IMAGE_DIR + croppedFileName, true);
                mosaicView.setLevel(0);
                binarySeekBar.setProgress(0);
            } else if (v.equals(doneButton)) {
                // The progress bar shows first on every press, even when a save is already running
                // and nothing else starts.
                showProgress();
                // The brushing path hands saving to the view on a worker thread and posts no
                // message from here.
                if (isBrushing) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isBrushing) {
                                mosaicView.saveMosaic();
                            } else {
                                mosaicView.saveResult();
                            }
                        }
                    }).start();
                } else if (!isSaving) {
                    isSaving = true;
                    // Clearing the mode and editStatus takes the view out of crop editing before
                    // saveImage is called with true. On success MSG_SAVED finishes the activity;
                    // on failure MSG_SAVE_FAILED leaves the user on this screen.
                    mosaicView.setMode((MosaicView.Mode)null);
                    cropButton.setImageResource(R.drawable.btn_crop);
                    editStatus = null;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = mosaicView.saveImage(Event.IMAGE_DIR + croppedFileName, true);
                            isSaving = false;
                            if (success) {
                                messageHandler.sendEmptyMessage(MSG_SAVED);
                            } else {
                                messageHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                            }
                        }
                    }).start();
                }
            } else if (v.equals(redoButton)) {
                chooseOrCapture();
            }
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. Because this field
     * is set up with the activity on the main thread, handleMessage runs on the UI thread, and
     * worker threads and Controller callbacks send codes here instead of touching views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAUSE) {
                // PAUSE
                mosaicView.stopProcess();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressLayout.setVisibility(View.GONE);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }

            } else if (msg.what == MSG_RESET) {
                // RESET
                mosaicView.stopProcess();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressLayout.setVisibility(View.GONE);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }
            } else if (msg.what == MSG_ACTIVE) {
                // ACTIVE
                mosaicView.startProcess();
                new ProcessTask().execute(20);
            } else if (msg.what == MSG_INACTIVE) {
                // INACTIVE
                mosaicView.stopProcess();
                if (isBrightening) {
                    isBrightening = false;
                    if (binarySeekBar.isShown()) {
                        binarySeekBar.setVisibility(View.GONE);
                    } else {
                        binarySeekBar.setVisibility(View.VISIBLE);
                    }
                }

                progressLayout.setVisibility(View.GONE);
            } else if (msg.what == MSG_VISIBLE) {
                // VISIBLE
                progressLayout.setVisibility(View.GONE);
                if (("capture").equals(action) || ("pick").equals(action)) {
                    if (isLastStep) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        Log.d("info", "----------1--isLastStep = false");
                        setResult(Activity.RESULT_OK);
                    }
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            } else if (msg.what == MSG_INVISIBLE) {
                progressLayout.setVisibility(View.GONE);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }
                // Error path: the progress bar is stopped and a toast is shown, and the activity
                // stays open.
                Toast.makeText(ProMosaic.this, "图片处理错误!", Toast.LENGTH_SHORT).show();
            } else if (msg.what == MSG_SAVED) {
                // SAVE
                mosaicView.setFileName(mosaicView.getFileName());
                mosaicView.loadImage(action, Event.IMAGE_DIR + mosaicView.getFileName(), false);
                if (("capture").equals(action) || ("pick").equals(action)) {
                    if (isLastStep) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        Log.d("info", "----------2--isLastStep = false");
                        setResult(Activity.RESULT_OK);
                    }
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            } else if (msg.what == MSG_SAVE_FAILED) {
                // A failed save only stops the progress bar. The cleared mode and editStatus set
                // by the done button stay as they are.
                progressLayout.setVisibility(View.GONE);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }
            } else if (msg.what == MSG_IMAGE_READY) {
                // IMAGE_READY and IMAGE_RELOAD do the same work: load the working file with true
                // as the third argument, run ProcessTask with level 30, and stop the progress
                // animation.
                mosaicView.setFileName(croppedFileName);
                mosaicView.loadImage(action, Event.IMAGE_DIR + croppedFileName, true);
                new ProcessTask().execute(30);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }
            } else if (msg.what == MSG_IMAGE_RELOAD) {
                mosaicView.setFileName(croppedFileName);
                mosaicView.loadImage(action, Event.IMAGE_DIR + croppedFileName, true);
                new ProcessTask().execute(30);
                if (progressAnimation != null && progressAnimation.isRunning()) {
                    progressAnimation.cancel();
                    progressAnimation.removeAllListeners();
                }
            } else { // other
                // Seek-bar messages arrive here with the level in arg1. A new rotate dialog is
                // created each time, and ProcessTask's onResultReady dismisses it.
                int delta = msg.arg1;
                progressDialog = DialogHelper.createRotateDialog(ProMosaic.this);
                progressDialog.show();
                new ProcessTask().execute(delta);
            }
        }
    };

    /**
     * The background step only publishes the level it was given. The view calls happen on the UI
     * thread, in onProgressUpdate and onPostExecute.
     */
    private class ProcessTask extends AsyncTask<Integer, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each run. scannerSdk may be null if the SDK failed to
            // construct.
            mosaicView.setScanner(scannerSdk);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return processStep(params);
        }

        /**
         * publishProgress hands the level to onProgressUpdate on the UI thread. The null return
         * reaches onResultReady as its result.
         */
        protected Bitmap processStep(Integer... params) {
            int delta = params[0];
            publishProgress(delta);
            return null;
        }

        /**
         * When pendingRender is set, the view is refreshed, the mosaic is saved on a worker
         * thread, and the flag is cleared. Otherwise any rotate dialog is dismissed and the view
         * is refreshed. In both cases a pending bright action toggles the seek bar once and the
         * progress bar is stopped.
         */
        protected void onResultReady(Bitmap result) {
            if (pendingRender) {
                mosaicView.refresh();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mosaicView.saveMosaic();
                    }
                }).start();
                pendingRender = false;
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mosaicView.refresh();
            }

            if (isBrightening) {
                isBrightening = false;
                if (binarySeekBar.isShown()) {
                    binarySeekBar.setVisibility(View.GONE);
                } else {
                    binarySeekBar.setVisibility(View.VISIBLE);
                }
            }

            progressLayout.setVisibility(View.GONE);
            if (progressAnimation != null && progressAnimation.isRunning()) {
                progressAnimation.cancel();
                progressAnimation.removeAllListeners();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onResultReady(result);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            publishStep(params);
        }

        /**
         * Example: execute(30) sets the view level and the bar progress to 30. setProgress
         * triggers onProgressChanged, which updates seekProgress, but not onStopTrackingTouch, so
         * no new message is posted and no loop forms.
         */
        protected void publishStep(Integer... params) {
            super.onProgressUpdate(params);
            int delta = params[0];
            mosaicView.setLevel(delta);
            binarySeekBar.setProgress(delta);
        }
    }

    /**
     * An up event 300 ms or more after the last down is consumed. For example, down at 1000 and up
     * at 1350 is 350 ms, so it returns true. Shorter taps return false, so normal click handling
     * continues.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = System.currentTimeMillis();
            }

            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastTouchTime >= 300) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Controller callbacks may come from outside the UI thread. Apart from start, which does
     * nothing, each one only posts a message code.
     */
    @Override
    public void start() {
        return;
    }

    @Override
    public void pause() {
        messageHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void reset() {
        messageHandler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            messageHandler.sendEmptyMessage(MSG_ACTIVE);
        } else {
            messageHandler.sendEmptyMessage(MSG_INACTIVE);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            messageHandler.sendEmptyMessage(MSG_VISIBLE);
        } else {
            messageHandler.sendEmptyMessage(MSG_INVISIBLE);
        }
    }

    /**
     * Grows the image's scaleX from 0 to 1 through five keyframes, with pivotX fixed at 0 so it
     * grows from the left edge. Each pass lasts 4000 ms and repeatCount 2 adds two more passes,
     * about 12 s in all. Each call replaces the progressAnimation reference.
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("scaleX", new float[] {0.0f, 0.25f, 0.5f, 0.75f, 1.0f});
        PropertyValuesHolder alphaHolder2 = PropertyValuesHolder.ofFloat("pivotX", new float[] {0.0f});
        progressAnimation = ObjectAnimator.ofPropertyValuesHolder(progressImage, new PropertyValuesHolder[] {alphaHolder, alphaHolder2});
        progressAnimation.setDuration(4000L);
        progressAnimation.setRepeatCount(2);
        progressAnimation.start();
    }

    /**
     * The output name depends on action. For example, "capture" or "pick" writes
     * temp_croped_mosaic.jpg, while "pickAnswer" matches neither and writes
     * answer_temp_croped_mosaic.jpg. Returns false only when an IOException is caught.
     */
    public boolean saveMosaicBitmap(Bitmap bitmap) {
        try {
            FileOutputStream out;
            if (("capture").equals(action) || ("pick").equals(action)) {
                out = new FileOutputStream(Event.IMAGE_DIR + "temp_croped_mosaic.jpg");
            } else {
                out = new FileOutputStream(Event.IMAGE_DIR + "answer_temp_croped_mosaic.jpg");
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to write image content");
            return false;
        }
        return true;
    }

    /**
     * The menu is built once and cached in effectMenu. The item order fixes the indexes
     * effectListener uses: 0 grid, 1 blur, 2 color.
     */
    private void showEffectMenu() {
        if (effectMenu == null) {
            effectMenu = new MenuPopup(ProMosaic.this);
            List<MenuPopup.Item> items = new LinkedList<MenuPopup.Item>();
            MenuPopup.Item item;
            item = new MenuPopup.Item(null, this.getResources().getString(R.string.effect_grid));
            items.add(item);

            item = new MenuPopup.Item(null, this.getResources().getString(R.string.effect_blur));
            items.add(item);

            item = new MenuPopup.Item(null, this.getResources().getString(R.string.effect_color));
            items.add(item);

            effectMenu.setItems(items);
            effectMenu.setListener(effectListener);
        }
    }

    /**
     * Built once and cached in modeMenu. Index 0 maps to PATH and index 1 to GRID in modeListener.
     */
    private void showModeMenu() {
        if (modeMenu == null) {
            modeMenu = new MenuPopup(ProMosaic.this);
            List<MenuPopup.Item> items = new LinkedList<MenuPopup.Item>();
            MenuPopup.Item item;
            item = new MenuPopup.Item(null, this.getResources().getString(R.string.mode_path));
            items.add(item);

            item = new MenuPopup.Item(null, this.getResources().getString(R.string.mode_grid));
            items.add(item);

            modeMenu.setItems(items);
            modeMenu.setListener(modeListener);
        }
    }

    private MenuPopup.ItemListener effectListener = new MenuPopup.ItemListener() {

        @Override
        public void onItemSelected(int index) {
            if (index == 0) {
                mosaicView.setEffect(MosaicView.Effect.GRID);
            } else if (index == 1) {
                mosaicView.setEffect(MosaicView.Effect.BLUR);
            } else if (index == 2) {
                // The opaque ARGB color is set before the effect is switched to COLOR. Indexes
                // outside 0 to 2 change nothing.
                mosaicView.setMosaicColor(0xff4d4d4d);
                mosaicView.setEffect(MosaicView.Effect.COLOR);
            }
        }
    };

    private MenuPopup.ItemListener modeListener = new MenuPopup.ItemListener() {
        @Override
        public void onItemSelected(int index) {
            if (index == 0) {
                mosaicView.setMode(MosaicView.Mode.PATH);
            } else if (index == 1) {
                mosaicView.setMode(MosaicView.Mode.GRID);
            }
        }
    };


	/**
	 * True while a worker thread is in saveImage. It blocks the back key, repeat presses of done,
	 * and second saves from the mosaic and bright buttons.
	 */
	private boolean isSaving = false;
    /**
     * When true, the next ProcessTask completion also saves the mosaic on a worker thread and then
     * clears the flag.
     */
    private boolean pendingRender = false;
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here, so every branch below runs only for
        // successful results.
        if (resultCode != RESULT_OK) {
            Log.d("ProMosaic", "user cancelled");
            return;
        }
        // Resolves the picked content URI to a file path through the DATA column before loading
        // it.
        if (requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = data.getData();
            String[] filePathColumn = {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            startMosaicFrom(picturePath);
        }
        // Request code 32 re-encodes the existing working file, and MSG_IMAGE_READY then loads it.
        if (requestCode == REQUEST_CAPTURE + 31) {
            saveScaledCopy(Event.IMAGE_DIR + croppedFileName);
        }
        if (resultCode == RESULT_OK) {
            // Codes 40 and 48 start CropActivity for a second photo, with fixed file names and
            // with action set to capture or captureAnswer.
            if (requestCode == 40) {
                Intent cropIntent = new Intent(ProMosaic.this, CropActivity.class);
                cropIntent.putExtra("original_fileName", "second_temp.jpg");
                cropIntent.putExtra("croped_filename", "second_temp_croped.jpg");
                cropIntent.putExtra("action", "capture");
                cropIntent.putExtra("second_photo", true);
                startActivityForResult(cropIntent, 41);
            } else if (requestCode == 48) {
                Intent cropIntent = new Intent(ProMosaic.this, CropActivity.class);
                cropIntent.putExtra("original_fileName", "answer_second_temp.jpg");
                cropIntent.putExtra("croped_filename", "answer_second_temp_croped.jpg");
                cropIntent.putExtra("action", "captureAnswer");
                cropIntent.putExtra("second_photo", true);
                startActivityForResult(cropIntent, 49);
            } else if (requestCode == REQUEST_CAPTURE) {
                // The camera wrote to the original file. The UI is reset to crop mode with both
                // controls hidden before the new shot is copied and loaded. A missing file changes
                // nothing.
                File file = new File(Event.IMAGE_DIR + originalFileName);
                if (file.exists()) {
                    binarySeekBar.setVisibility(View.GONE);
                    widthGroup.setVisibility(View.GONE);
                    if (editStatus == null || editStatus == EditStatus.MOASIC) {
                        editStatus = EditStatus.CROP;
                        mosaicView.setMode(MosaicView.Mode.NORMAL);
                    }
                    mosaicButton.setImageResource(R.drawable.btn_moasic);
                    cropButton.setImageResource(R.drawable.btn_crop_pressed);
                    saveScaledCopy(Event.IMAGE_DIR + originalFileName);
                }
            } else if (requestCode == 39) {
                // Resolves the picked path the same way onCreate does. pickedPath is updated even
                // when the path comes out empty, but loading and the UI reset happen only for a
                // non-empty path.
                if (data != null) {
                    String path = "";
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        if (selectedImageUri.getScheme().toString().compareTo("content") == 0) {
                            Cursor cursor = managedQuery(selectedImageUri, new String[] {
                                MediaStore.Images.Media.DATA
                            }, null, null, null);
                            if (!cursor.isClosed()) {
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                path = cursor.getString(column_index);
                                if (Build.VERSION.SDK_INT < 14) {
                                    cursor.close();
                                }
                            }
                        }
                        else if (selectedImageUri.getScheme().compareTo("file") == 0) {
                            path = selectedImageUri.toString();
                            path = path.replace("file://", "");
                        }

                        pickedPath = path;
                        if (!TextUtils.isEmpty(path)) {
                            binarySeekBar.setVisibility(View.GONE);
                            widthGroup.setVisibility(View.GONE);
                            if (editStatus == null || editStatus == EditStatus.MOASIC) {
                                editStatus = EditStatus.CROP;
                                mosaicView.setMode(MosaicView.Mode.NORMAL);
                            }
							mosaicButton.setImageResource(R.drawable.btn_moasic);
							cropButton.setImageResource(R.drawable.btn_crop_pressed);

                            startMosaicFrom(path);
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to sizes growing in steps of 12, from 8 up to 56. Any other id leaves the
        // size unchanged.
        if (group.equals(widthGroup)) {
            if (checkedId == R.id.width_one) {
                mosaicView.setMosaicSize(8);
            } else if (checkedId == R.id.width_four) {
                mosaicView.setMosaicSize(20);
            } else if (checkedId == R.id.width_seven) {
                mosaicView.setMosaicSize(32);
            } else if (checkedId == R.id.width_ten) {
                mosaicView.setMosaicSize(44);
            } else if (checkedId == R.id.width_thirteen) {
                mosaicView.setMosaicSize(56);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toolbar clicks. The crop, mosaic and bright buttons move editStatus between CROP, MOASIC
        // and null and swap their icons to match.
        switch (v.getId()) {
            case R.id.btn_crop:
                if (binarySeekBar.isShown()) {
                    binarySeekBar.setVisibility(View.GONE);
                }
                // Leaving for crop ends brushing, so done falls back to the saveImage path.
                isBrushing = false;

                // Already in crop mode, so only the seek bar was hidden.
                if (editStatus == EditStatus.CROP) {
                    break;
                }

                if (widthGroup.isShown()) {
                    widthGroup.setVisibility(View.GONE);
                }
				
                if (editStatus == null || editStatus == EditStatus.MOASIC) {
                    editStatus = EditStatus.CROP;
                    mosaicView.setMode(MosaicView.Mode.NORMAL);
                }
                 mosaicButton.setImageResource(R.drawable.btn_moasic);
                 cropButton.setImageResource(R.drawable.btn_crop_pressed);
                break;

            case R.id.btn_moasic:
                if (binarySeekBar.isShown()) {
                    binarySeekBar.setVisibility(View.GONE);
                }
				
				// Pressing mosaic again while brushing only reapplies PATH mode.
				if (editStatus == EditStatus.MOASIC) {
                    mosaicView.setMode(MosaicView.Mode.PATH);
                    break;
                }
				
                // Going from crop to mosaic saves the current working image without the done flag
                // and reloads it on a worker thread. A failed save posts MSG_INACTIVE to stop the
                // progress bar. The save is skipped if another one is running.
                if (editStatus == EditStatus.CROP) {
                    cropButton.setImageResource(R.drawable.btn_crop);
                    mosaicButton.setImageResource(R.drawable.btn_moasic_pressed);
                    if (!widthGroup.isShown()) {
                        widthGroup.setVisibility(View.VISIBLE);
                        editStatus = EditStatus.MOASIC;
                        mosaicView.setMode(MosaicView.Mode.PATH);

                        progressLayout.setVisibility(View.VISIBLE);
                        showProgress();
                        if (isSaving) {
                            break;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isSaving = true;
                                boolean success = mosaicView.saveImage(Event.IMAGE_DIR + croppedFileName, false);
                                isSaving = false;
                                if (success) {
                                    mosaicView.setFileName(croppedFileName);
                                    mosaicView.reloadImage(action, Event.IMAGE_DIR + croppedFileName);
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_INACTIVE);
                                }
                            }
                        }).start();
                    }
                    // Set even when the width group was already visible, so done will save through
                    // saveMosaic.
                    isBrushing = true;
                    break;
                }
				
				// Reached when editStatus is null, for example after bright. Only the icon and the
				// width group change, and no save is started.
				mosaicButton.setImageResource(R.drawable.btn_moasic_pressed);
                if (!widthGroup.isShown()) {
                    widthGroup.setVisibility(View.VISIBLE);
                    editStatus = EditStatus.MOASIC;
                    mosaicView.setMode(MosaicView.Mode.PATH);
                }
                break;

            case R.id.btn_clear_moasic:
                mosaicView.clearMosaic();
                break;

            case R.id.moasic_last:
                if (binarySeekBar.isShown()) {
                    binarySeekBar.setVisibility(View.GONE);
                }
                // undo and redo receive the view itself as their argument, and each is followed by
                // a refresh to redraw.
                mosaicView.undo(mosaicView);
                mosaicView.refresh();
                break;

            case R.id.moasic_next:
                if (binarySeekBar.isShown()) {
                    binarySeekBar.setVisibility(View.GONE);
                }
                mosaicView.redo(mosaicView);
                mosaicView.refresh();
                break;

            case R.id.btn_bright:
                // From crop mode, bright leaves crop editing, marks a pending bright action, and
                // saves and reloads the working image on a worker thread. The seek bar is toggled
                // later, when the pending flag is handled.
                if (editStatus == EditStatus.CROP) {
                    mosaicView.setMode((MosaicView.Mode)null);
                    cropButton.setImageResource(R.drawable.btn_crop);
                    editStatus = null;

                    isBrightening = true;
                    progressLayout.setVisibility(View.VISIBLE);
                    showProgress();
                    if (isSaving) {
                        break;
                    }
                    isSaving = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isSaving = true;
                            boolean res = mosaicView.saveImage(Event.IMAGE_DIR + croppedFileName, false);
                            isSaving = false;
                            if (res) {
                                mosaicView.setFileName(croppedFileName);
                                mosaicView.reloadImage(action, Event.IMAGE_DIR + croppedFileName);
                            }
                        }
                    }).start();
                    isBrushing = true;
                }

                // On the first press from crop mode isSaving was just set true, so this toggle is
                // normally skipped. Later presses, with editStatus null, only show or hide the
                // seek bar.
                if (!isSaving) {
                    if (binarySeekBar.isShown()) {
                        binarySeekBar.setVisibility(View.GONE);
                    } else {
                        binarySeekBar.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The worker threads clear isSaving once saveImage returns, whether it succeeded or not,
        // so back works again after the save ends.
        Log.d("lintao", "11---------------mIsImageSaving:" + isSaving);
        // ignore back key while the image is being saved
        if (!isSaving) {
            super.onBackPressed();
        }
    }

}
