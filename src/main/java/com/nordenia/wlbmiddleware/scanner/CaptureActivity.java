/*
 * Scanner screen. The camera preview runs on preview_view; each preview frame is handed to a
 * decode thread, read as a luminance source and decoded with zxing's MultiFormatReader (QR codes
 * and bar codes). A frame that gives no code asks for the next one. A code can also be typed into
 * codereturn (or sent there by a scanner that types it and ends with Enter) and confirmed with
 * Enter or codeOk. Either way the code goes back to the caller in the "barcode" extra of the result
 * (setResultIntent, which subclasses extend). The extras "flog" (title) and "prompt" (what is
 * scanned, e.g. 条码) only label the screen.
 *
 * codeOk confirms through a listener of its own, not through onClick: a subclass that points
 * codeOk at onClick (BillScanCode offers its options there after calling super.onClick) takes the
 * button over, and its typed codes are confirmed with Enter. onClick handles codeCancel.
 */
package com.nordenia.wlbmiddleware.scanner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends ActivitySupportParent implements
		View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 手工输入条码后确认 */
	protected Button codeOk;
	protected TextView txtTitle;
	private Button codeCancel;
	/** 手工输入的条码 */
	private EditText codereturn;
	private SurfaceView surfaceView;

	private Camera camera;
	private boolean hasSurface = false;
	/** 扫描到(或输入)的条码, setResultIntent 放入 "barcode" */
	private String barcode = "";

	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/** Receives the decode thread's answers on the UI thread. */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode_succeeded) {
				handleDecode((String) message.obj);
			} else if (message.what == R.id.decode_failed) {
				requestPreviewFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Work-order QR codes may hold Chinese text.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader.setHints(hints);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		codeOk = (Button) findViewById(R.id.codeOk);
		codeCancel = (Button) findViewById(R.id.codeCancel);
		codereturn = (EditText) findViewById(R.id.codereturn);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		// FastCodeBillParent passes its action bar title, a CharSequence.
		CharSequence flog = getIntent().getCharSequenceExtra("flog");
		if (flog != null) {
			txtTitle.setText(flog);
		}
		CharSequence prompt = getIntent().getCharSequenceExtra("prompt");
		if (prompt != null) {
			codereturn.setHint(prompt);
		}
		codeOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmTypedCode();
			}
		});
		codeCancel.setOnClickListener(this);
		codereturn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						confirmTypedCode();
					}
					return true;
				}
				return false;
			}
		});

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					String text = decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
					if (text != null) {
						Message.obtain(resultHandler, R.id.decode_succeeded, text).sendToTarget();
					} else {
						Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
					}
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == codeCancel) {
			backWithoutScan();
			finish();
		}
	}

	/**
	 * 确认手工输入(或扫描枪输入)的条码
	 */
	private void confirmTypedCode() {
		String code = codereturn.getText().toString().trim();
		if (code.equals("")) {
			ToastUtil.showMessage(mContext, "请输入或扫描条码");
		} else {
			handleDecode(code);
		}
	}

	@Override
	public void onBackPressed() {
		backWithoutScan();
		super.onBackPressed();
	}

	/**
	 * 未扫描返回: the caller gets RESULT_CANCELED and no barcode.
	 */
	protected void backWithoutScan() {
		setResult(RESULT_CANCELED);
	}

	/**
	 * 返回结果中放入条码
	 */
	protected void setResultIntent(Intent intent) {
		intent.putExtra("barcode", barcode);
	}

	/**
	 * 扫描(或输入)完成, 把条码返回给调用的页面
	 */
	protected void handleDecode(String code) {
		if (isFinishing()) {
			return;
		}
		barcode = code;
		Intent intent = new Intent();
		setResultIntent(intent);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 解码; null when the source holds no code.
	 */
	public synchronized String decode(LuminanceSource source) {
		try {
			Result result = multiFormatReader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException re) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	/**
	 * Decodes one NV21 preview frame. The screen shows the landscape frame turned to portrait, so
	 * a bar code held across the screen lies upright in the frame: when the frame as delivered
	 * gives nothing, its luminance plane is read again turned a quarter.
	 */
	private String decodeFrame(byte[] data, int width, int height) {
		String text = decode(new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false));
		if (text == null) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			text = decode(new PlanarYUVLuminanceSource(rotated, height, width,
					0, 0, height, width, false));
		}
		return text;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		Message.obtain(decodeHandler, R.id.decode, size.width, size.height, data)
				.sendToTarget();
	}

	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			return;
		}
		// Without a usable camera the typed entry still works.
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtil.showMessage(mContext, "无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
