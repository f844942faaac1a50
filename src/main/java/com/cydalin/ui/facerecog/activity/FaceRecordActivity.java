/*
 * Captures a face photo with the front camera, shows it rotated and mirrored for confirmation,
 * then crops it to the on-screen outline and sends it as Base64 JPEG through
 * FaceRecogManager.registerFace. onCreate registers the SurfaceHolder callback and opens the
 * camera, asking for the camera permission first and retrying from onRequestPermissionsResult.
 * setupCamera picks preview and picture sizes and lays out the preview, which also moves the
 * outline. The capture button leads to onPictureTaken, which stops the preview and swaps the
 * controls; back restarts the preview and OK uploads. Every step shares the camera field, which
 * onStop and onDestroy release and onRestart reopens.
 */
package com.cydalin.ui.facerecog.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.PermissionUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.ScreenMetrics;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录入人脸
 */
public class FaceRecordActivity extends BaseSpotmauActivity implements PictureCallback,SurfaceHolder.Callback, OnClickListener {
	private CustomTitlebar titlebar;
	private Button backButton;
    private Button captureButton;
    private Button okButton;
    private TextView hintView;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Rotated and mirrored capture kept for upload; the image view shows a separate copy, so
     * onDestroy recycles both.
     */
    private Bitmap faceBitmap;
    private ImageView faceImageView;
    private ImageView outlineView;
    private android.view.SurfaceHolder surfaceHolder;
    /**
     * Top margin of the outline in layout pixels, written by setOutlineTopMargin and adjustOutline
     * and read by uploadFace to find the crop start.
     */
    private int outlineTopMargin;
    /**
     * Makes adjustOutline run only on the first gain of window focus.
     */
    private boolean hasRequestedLayout = false;
    
    /**
     * Checked by openCamera; any denied entry is requested with code 1000, the code
     * onRequestPermissionsResult handles.
     */
    private final static String[] CAMERA_PERMISSIONS = {
        Manifest.permission.CAMERA
    };

	@Override
	public void initData() {
        titlebar = (CustomTitlebar) findViewSafely(R.id.tb_facerecord);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View scrView) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        titlebar.setBottomLineVisibility(false);
		
		faceImageView = (ImageView) findViewSafely(R.id.iv_facerecord_face);
		backButton = (Button) findViewSafely(R.id.btn_facerecord_back);
        backButton.setOnClickListener(this);
        captureButton = (Button) findViewSafely(R.id.btn_facerecord_cap);
        captureButton.setOnClickListener(this);
        okButton = (Button) findViewSafely(R.id.btn_facerecord_ok);
        okButton.setOnClickListener(this);
        hintView = (TextView) findViewSafely(R.id.tv_facerecord_hint);
        surfaceView = (SurfaceView) findViewSafely(R.id.sf_facerecord);
        // Only the capture button shows at first; handlePicture and resetToPreview swap these
        // three.
        backButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        outlineView = (ImageView) findViewSafely(R.id.iv_facerecord_outline);
        
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Waiting for window focus means the outline has been laid out, so getWidth is not the
        // zero reported before layout; the flag keeps later focus changes from resizing it again.
        if (!hasRequestedLayout && hasFocus) {
            hasRequestedLayout = true;
            adjustOutline();
        }
    }
	
	/**
     * 人脸框高度设为宽度的1.2倍
     */
    private void adjustOutline() {
        int width = outlineView.getWidth();
        // Example: an outline 600 px wide becomes 720 px tall.
        int height = (int) (width * 1.2f);
        
        LayoutParams layoutParams = (LayoutParams) outlineView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
        }
        else{
            layoutParams.height = height;
            layoutParams.width = width;
        } 
       
        // The margin is read back here, so a value set earlier by layoutPreview through
        // setOutlineTopMargin ends up in outlineTopMargin.
        outlineTopMargin = layoutParams.topMargin;
        outlineView.setLayoutParams(layoutParams);
    }

	@Override
	protected boolean useStatusBar() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_face_record;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_facerecord_back:
            resetToPreview();
            break;
        case R.id.btn_facerecord_cap:
            takePicture();
            break;
        case R.id.btn_facerecord_ok:
            uploadFace();
            break;
        default:
            break;
        }
    }
	
	/**
     * 上传人脸照片
     */
    private void uploadFace() {
        // Nothing to send until a picture has been taken and decoded.
        if (faceBitmap == null) {
            return;
        }
        showMessage(ResourceUtil.getString(R.string.facerecord_upload_ing));
        
        final int uid = UserManager.getInstance().getStoredUid();
        
        // 大小缩放为原来的一半
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        // The half scale is applied inside createBitmap through the matrix, so bm is half the size
        // of faceBitmap in each direction.
        Bitmap bm = Bitmap.createBitmap(faceBitmap, 0, 0, faceBitmap.getWidth(), faceBitmap.getHeight(), matrix, true);

        // 按人脸框位置裁剪，高度是宽度的1.2倍
        int realOutlineTop = (int) (outlineTopMargin * 0.25f);
        // Worked example: outlineTopMargin 400 gives realOutlineTop 100. A 360 px wide bm gives
        // 432. If bm is 480 tall, the first clamp leaves 432 and the second gives 480 -
        // 100 = 380, so rows 100..479 are kept.
        int realOutlineHeight = (int) (bm.getWidth() * 1.2f);
        // Two clamps keep the crop inside bm: first no taller than bm, then no lower than its
        // bottom edge given the start row.
        if (realOutlineHeight > bm.getHeight()) {
            realOutlineHeight = bm.getHeight();
        }
        if (realOutlineHeight + realOutlineTop > bm.getHeight()) {
            realOutlineHeight =bm. getHeight() - realOutlineTop;
        }

        // 如果起始点位置超出就不用处理了
        if (realOutlineHeight <= 0) {
            bm.recycle();
            return;
        }

        // Crops rows realOutlineTop through realOutlineTop + realOutlineHeight - 1 over the full
        // width; a null matrix copies without scaling.
        Bitmap uploadBm = Bitmap.createBitmap(bm, 0, realOutlineTop, bm.getWidth(), realOutlineHeight, null, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 上传图片文件质量为60
        uploadBm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] bytes = baos.toByteArray();
        // The JPEG bytes are Base64-encoded into a String, the form registerFace takes as image
        // data.
        String imgData = new String(Base64Util.encodeToCharArray(bytes));

        uploadBm.recycle();
        // The result code picks the next step: 200 opens the face manager and closes this screen,
        // and any other code goes to showUploadError.
        FaceRecogManager.getInstance().registerFace(uid, imgData, new ResultCallback() {

            @Override
            public void onResultCallback(int code, Object data) {
                onResult(code, (FaceRegisterInfo) data);
            }

            public void onResult(int code, FaceRegisterInfo info) {
                showLoading();
                if (200 == code) {
                    showError(ResourceUtil.getString(R.string.facerecord_upload_su));
                    ActivityLauncher.openFaceManager(FaceRecordActivity.this);
                    finish();
                } else {
                    showUploadError(code);
                }

            }
        });
    }
	
	/**
     * 人脸上传错误显示
     * 
     * @param code
     */
    private void showUploadError(int code) {
        String msg;
        // Codes 4800 to 4802 share one message, 4803 has its own, and every other code gets the
        // generic message.
        if (code == 4800 || code == 4801
                || code == 4802) {
            msg = ResourceUtil.getString(R.string.facerecord_upload_error_1);
        } else if (code == 4803) {
            msg = ResourceUtil.getString(R.string.facerecord_upload_error_2);
        } else {
            msg = ResourceUtil.getString(R.string.facerecord_upload_error_3);
        }
        
        CustomDialog dialog = new CustomDialog(this);
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.str_gobal_ok));
        dialog.setMessage(msg);
        dialog.showSingleButton();
        dialog.setCanceledOnTouchOutside(false);
        // Pressing the right button, the one given the OK text, returns to live preview so the
        // picture can be retaken; any button closes the dialog.
        dialog.setCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {

                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    resetToPreview();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
	
	/**
	 * Undoes handlePicture's control changes and restarts the preview on the existing camera,
	 * keeping faceBitmap until the next capture replaces it.
	 */
	private void resetToPreview() {
        captureButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        faceImageView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE); 
        outlineView.setVisibility(View.VISIBLE);
        camera.startPreview();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSurface reads surfaceView, and openCamera passes the holder that initSurface stores
        // to the camera, so these calls keep this order.
        initSurface();
        openCamera(); 
    }
	
	private void openCamera() {
	    // With any permission missing, the camera is not opened here; onRequestPermissionsResult
	    // calls openCamera again after a full grant.
	    List<String> permissions = PermissionUtil.getDeniedPermissions(this, CAMERA_PERMISSIONS);
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1000);
        } else {
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                if (camera != null) {
                    // Screen short side is passed as width and long side as height, since the
                    // preview is laid out in portrait.
                    setupCamera(ScreenMetrics.shortSide,ScreenMetrics.longSide);
                    setCameraOrientation(camera);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
            } catch (Exception e) {
                // Any failure while configuring or starting leaves camera null, which the check
                // below turns into an error message and finish.
                releaseCamera();
            }
            
            if (camera == null) {
                showError(ResourceUtil.getString(R.string.facerecord_camera_error));
                finish();
                return;
            }
        } 
	}
	
	private void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        // addCallback registers this activity, so surfaceCreated and surfaceChanged attach the
        // preview once the surface exists, even if openCamera ran before it did.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
    }
	
	private void setupCamera(int with, int height) {
	    Logs.debug("FaceRecordActivity", "screen:" + with + "*" +height);
	    if(null != camera){
	        // Each step reads fresh Parameters, commits them on its own and catches its own
	        // exception, so a rejected value in one step does not stop the next.
	        setPreviewSize(with, height);
            setCameraParams();
            setPictureSize(with, height);
	    }
	}
		  
		private void setPictureSize(int width, int height) {
	        if(null != camera){
	            try{
	                Parameters p = camera.getParameters();
	                Size s = getOptimalPreviewSize(p, width, height);
	                // The picture size is chosen from the preview size list through
	                // getOptimalPreviewSize; with no list it falls back to long side by short
	                // side.
	                p.setPictureSize((s != null) ? s.width : height, ((s != null) ? s.height : width));
	                Logs.debug("FaceRecordActivity", "pictureSize:" + s + " : " + p.getPictureSize().width+"*"+p.getPictureSize().height);
	                camera.setParameters(p);
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	    }
		 
		private void setCameraParams() {
	        if(null != camera){
	            try{
	                Parameters p = camera.getParameters();
	                p.setFocusMode(Parameters.FOCUS_MODE_AUTO);
	                p.setPictureFormat(ImageFormat.JPEG);
	                camera.setParameters(p);
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	        
	    }
		 
		private void setPreviewSize(int width, int height) {
	        if(null != camera){
	            try{
	                Parameters p = camera.getParameters();
	                Size s = getOptimalPreviewSize(p, width, height);
	                // With no supported size list, the fallback is long side by short side, the
	                // landscape order camera sizes use.
	                p.setPreviewSize((s != null) ? s.width : height, ((s != null) ? s.height : width));
	                int tempWidth = p.getPreviewSize().width;
	                int tempHeight = p.getPreviewSize().height;
	                Logs.debug("FaceRecordActivity", "previewSize:" + s + " : " + tempWidth + "*" + tempHeight);
	                camera.setParameters(p);
	                // The size read back from Parameters, not s, drives the layout, so the view
	                // follows the size the camera holds.
	                layoutPreview(tempWidth, tempHeight);
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	    }
		
		private void layoutPreview(int width, int height) {
	        LayoutParams layoutParams = (LayoutParams) surfaceView
	                .getLayoutParams();
	        
	        if(null == layoutParams){
	            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
	        
	        // Camera sizes are landscape, so width and height swap for the portrait view: a
	        // 1280x720 preview gives a surface 720 wide and 1280 tall, centered.
	        layoutParams.width = height;
	        layoutParams.height = width;
	        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        surfaceView.setLayoutParams(layoutParams);
	        
	        // 根据实际的预览尺寸调整人脸框的位置
	        if(width < ScreenMetrics.longSide){
	            // Example: longSide 1920 with that 1280 preview sets the outline's top margin to
	            // 640; a preview at least as long as the screen leaves the margin unchanged.
	            setOutlineTopMargin(ScreenMetrics.longSide - width);
	        }
	    }
		
		private void setOutlineTopMargin(int topMargin) {
		    RelativeLayout.LayoutParams params = (LayoutParams) (outlineView.getLayoutParams());
		    // With no layout params the margin is not stored, and outlineTopMargin keeps its old
		    // value.
		    if (params != null) {
		        params.topMargin = topMargin;
		        outlineTopMargin = params.topMargin;
		    }
		    outlineView.setLayoutParams(params);
		}
		
		/**
         * 开始拍照
         */
        public void takePicture() {
            if (camera != null) {
                try {
                    // Only the JPEG callback is given, so onPictureTaken receives compressed
                    // bytes; a failure to start the capture shows an error and leaves the preview
                    // running.
                    camera.takePicture(null, null, this);
                } catch (Exception e) {
                    showError(ResourceUtil.getString(R.string.facerecord_camera_takepic_error));
                }
            }
        }
		
		@Override
	    protected void onRestart() {
	        super.onRestart();
	        // onStop releases the camera, so coming back reopens it, permission check included.
	        if (camera == null) {
	            openCamera();
	        }
	    }

		@Override
	    protected void onStop() {
	        // Releasing before super.onStop frees the camera while this screen is hidden;
	        // onRestart opens it again.
	        releaseCamera();
	        super.onStop();
	    }

		@Override
	    protected void onDestroy() {
	        releaseCamera();
	        // The image view's background holds the copy made in handlePicture, separate from
	        // faceBitmap, so each is recycled here.
	        if (faceImageView != null
	                && faceImageView.getBackground() instanceof BitmapDrawable) {
	            Logs.debug("FaceRecordActivity", "on destroy recycle the mIvFace bitmap!!!");
	            ((BitmapDrawable) faceImageView.getBackground()).getBitmap().recycle();
	            faceImageView.setBackgroundDrawable(null);
	        }
	        if (faceBitmap != null && !faceBitmap.isRecycled()) {
	            Logs.debug("FaceRecordActivity", "on destroy recycle the bitmap!!!");
	            faceBitmap.recycle();
	            faceBitmap = null;
	        }
	        super.onDestroy();
	    }
	
		private void releaseCamera() {
	        // Nulling camera marks it released; openCamera, onRestart, takePicture and
	        // surfaceCreated test this.
	        if (camera != null) {
	            camera.stopPreview();
	            camera.release();
	            camera = null;
	        }
	    } 
		
		@Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        switch (requestCode) {
	            case 1000: {
	                // An empty result array counts as a denial.
	                if (grantResults.length < 1) {
	                    showToast(R.string.permission_req_deny_camera_hint);
	                    finish();
	                    return;
	                }
	                for (int i = 0; i < grantResults.length; ++i) {
	                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
	                        showToast(R.string.permission_req_deny_camera_hint);
	                        finish();
	                        return;
	                    }
	                }
	                // openCamera runs again only when every requested permission was granted, and
	                // now passes its permission check.
	                openCamera();
	            }
	        }

	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	   
	    public void setCameraOrientation(Camera camera2) {

	        // 获取前置摄像头信息
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
	        // 获取屏幕旋转角度
	        int rotation = getWindowManager().getDefaultDisplay().getRotation();
	        // 角度值
	        int degree = 0;
	        switch (rotation) {
	            case Surface.ROTATION_0:
	                degree = 0;
	                break;
	            case Surface.ROTATION_90:
	                degree = 90;
	                break;
	            case Surface.ROTATION_180:
	                degree = 180;
	                break;
	            case Surface.ROTATION_270:
	                degree = 270;
	                break;
	        }
	        // 相机方向
	        int result;
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            // 前置摄像头
	            result = (info.orientation + degree) % 360;
	            // Example: a sensor orientation of 270 on an unrotated screen gives (270 + 0) %
	            // 360 = 270, then (360 - 270) % 360 = 90 for setDisplayOrientation.
	            result = (360 - result) % 360;
	        } else {
	            // 后置摄像头
	            result = (info.orientation - degree + 360) % 360;
	        }
	        camera2.setDisplayOrientation(result);
	    }
	 
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
	        handlePicture(data);
	    }

	    private void handlePicture(byte[] data) {
	        // The preview stays stopped while the captured picture is reviewed; resetToPreview
	        // restarts it.
	        camera.stopPreview();
	        okButton.setVisibility(View.VISIBLE);
	        backButton.setVisibility(View.VISIBLE);
	        captureButton.setVisibility(View.INVISIBLE);
	        hintView.setVisibility(View.GONE);
	        outlineView.setVisibility(View.GONE);
	        // 保存Bitmap并显示拍照的图片
	        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	        // rotateBitmap turns the frame 90 degrees counterclockwise and then mirrors it left to
	        // right.
	        faceBitmap = rotateBitmap(bitmap, -90);
	        faceImageView.setVisibility(View.VISIBLE);
	        
	        LayoutParams layoutParams = (LayoutParams)faceImageView.getLayoutParams();
	        if (layoutParams == null) {
	            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        }
	        
	        // The preview size is swapped into width and height the same way as in layoutPreview,
	        // so the picture lines up with the surface it covers; the screen size is used when
	        // there is none.
	        Camera.Size size = camera.getParameters().getPreviewSize();
	        if(null != size){
	            layoutParams.width = size.height;
	            layoutParams.height = size.width;
	        }else{
	            layoutParams.width = ScreenMetrics.shortSide;
	            layoutParams.height = ScreenMetrics.longSide;
	        }
	        faceImageView.setLayoutParams(layoutParams);
	        
	        // The view gets its own copy, so uploadFace can scale faceBitmap and onDestroy can
	        // recycle each independently.
	        Bitmap face = faceBitmap.copy(faceBitmap.getConfig(), faceBitmap.isMutable());
	        faceImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), face));
	        // The isRecycled check covers the case where rotateBitmap already recycled this source
	        // bitmap.
	        if(bitmap != null && !bitmap.isRecycled()){
	            bitmap.recycle();
	        }
	        
	        Logs.debug("FaceRecordActivity", "bitmap:" + faceBitmap.getWidth() + "*" + faceBitmap.getHeight());
	    }

	    /**
	     * 旋转图片并翻转图片
	     * 
	     * @param bitmap 原图bitmap
	     * @param degrees 顺时针旋转的角度，负数为逆时针旋转
	     * @return 旋转翻转后的bitmap
	     */
	    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
	        Matrix matrix = new Matrix();
	        matrix.postRotate(degrees);
	        Bitmap newBitmap = null;
	        try {
	            // On OutOfMemoryError the unrotated bitmap is kept, and the source is recycled
	            // only when a distinct rotated bitmap was made.
	            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	                    bitmap.getHeight(), matrix, true);
	        } catch (OutOfMemoryError e) {
	        }

	        if (newBitmap == null) {
	            newBitmap = bitmap;
	        }

	        if (bitmap != newBitmap){
	            bitmap.recycle();
	        }

	        // 以纵坐标为轴,翻转图片
	        Matrix m = new Matrix();
	        // Matrix values in row order: x scaled by -1, y unchanged, no translation, which
	        // mirrors left to right; createBitmap shifts the result back into positive
	        // coordinates.
	        float[] mirrorX = new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1};
	        m.setValues(mirrorX);
	        try {
	            // If mirroring runs out of memory, the rotated but unmirrored bitmap is returned.
	            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
	                    newBitmap.getWidth(), newBitmap.getHeight(), m, true);
	        } catch (OutOfMemoryError e) {
	        }

	        return newBitmap;
	    }

	    @Override
	    public void surfaceCreated(SurfaceHolder holder) {
	        // The camera can already be open when the surface appears or reappears after being
	        // hidden; either way the preview is attached here.
	        if(null != camera){
	            try {
	                camera.setPreviewDisplay(holder);
	                camera.startPreview();
	            } catch (Exception exception) {
	                Logs.debug("FaceRecordActivity", "Error setting camera preview: " + exception.getMessage());
	            }
	        }
	    }

	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        if (surfaceHolder.getSurface() == null) {
	            // preview surface does not exist
	            return;
	        }

	        try {
	            // The preview is stopped before setPreviewDisplay and restarted after it; with a
	            // null camera both calls throw and both exceptions are caught, so nothing happens.
	            camera.stopPreview();
	        } catch (Exception e) {
	            // ignore: tried to stop a non-existent preview
	        }

	        try {
	            camera.setPreviewDisplay(surfaceHolder);
	            camera.startPreview();
	        } catch (Exception e) {
	            Logs.debug("FaceRecordActivity", "Error starting camera preview: " + e.getMessage());
	        }
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {
	    }

	    /**
	     * Callers pass the screen short side first, so h is the short side and w the long side,
	     * and matching compares each width to w. Example with w 1920, h 1080: a 1920x1080 size
	     * returns at once; with only 1280x720 and 2048x1536, differences 640 and 128 pick
	     * 2048x1536.
	     */
	    private Camera.Size getOptimalPreviewSize(Camera.Parameters param, int h, int w) {
	        Log.i("FaceRecordActivity", "PreviewSize : src width = "+w+"height = "+h);
	        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
	        if (sizes == null)
	            return null;
	        //先按照宽排序
	        Collections.sort(sizes, new PreviewSizeComparator());

	        // Sorting by width ascending plus the strict less-than below means a tie, such as w
	        // 1000 with widths 900 and 1100, goes to the smaller width.
	        Camera.Size optimalSize = null;
	        double minDiff = Double.MAX_VALUE;

	        for (Camera.Size size : sizes) {
	            //获取最匹配的分辨率
	            Log.i("FaceRecordActivity", "PreviewSize : all "+ size.width + "*" + size.height);
	            if (size.height == h && size.width == w) {
	                return size;
	            }
	            if (Math.abs(size.width-w) < minDiff) {
	                optimalSize = size;
	                minDiff = Math.abs(size.width - w);
	            }
	        }

	        if (optimalSize == null){
	            optimalSize = sizes.get(sizes.size() - 1);
	        }
	        Log.i("FaceRecordActivity", "PreviewSize : result  optimalSize w = "+optimalSize.width+"h = "+optimalSize.height);
	        return optimalSize;
	    }

	    /**
	     * Orders sizes by width alone; equal widths compare as 0, and since Collections.sort is
	     * stable they keep their list order.
	     */
	    private class PreviewSizeComparator implements Comparator<Camera.Size>{

	        @Override
	        public int compare(Camera.Size lhs, Camera.Size rhs) {
	            return compareSizes(lhs, rhs);
	        }

	        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
	            if (lhs.width == rhs.width) {
	                return 0;
	            } else if (lhs.width > rhs.width) {
	                return 1;
	            } else {
	                return -1;
	            }
	        }
	    }
}
