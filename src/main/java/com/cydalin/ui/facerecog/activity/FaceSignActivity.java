/*
 * Lets the user frame one face in a still image and file it under a chosen stranger category.
 * createIntent copies the caller's bitmap into the static sourceBitmap, and initData reads it from
 * there, so it must be called before this activity starts. The touch listener drags or
 * pinch-scales the sign box, and the moveRect and scaleRect methods keep four mask views laid
 * around it. The complete button opens the category picker. Its result leads to submitSign, which
 * crops the boxed area, JPEG-encodes it and sends it as Base64 to FaceRecogManager.
 */
package com.cydalin.ui.facerecog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Base64Util;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.ByteArrayOutputStream;

/**
 * 人脸签到
 */

public class FaceSignActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private ViewGroup signLayout;
    private ImageView bitmapView;
    private View signRect;
    private ImageButton completeButton;

    private TextView tipsText;
    private TextView helpText;

    private View rectTop;
    private View rectLeft;
    private View rectRight;
    private View rectBottom;

    /**
     * Shared across instances, set only by createIntent and cleared in onDestroy once the activity
     * is finishing.
     */
    private static Bitmap sourceBitmap;

    /**
     * Set by ACTION_DOWN (1) or ACTION_POINTER_DOWN (2) and reset to 0 when any pointer goes up,
     * so ACTION_MOVE acts only while a gesture is in progress.
     */
    private int touchMode;  // 触摸模式，0 无操作，1 拖动模式，2 缩放模式
    private int touchStartX;  // 拖动时的起始X坐标
    private int touchStartY;  // 拖动时的起始Y坐标
    private int pinchStartDistance; // 缩放时的起始距离
    /**
     * Box bounds captured when a gesture starts; moveRect and scaleRect compute from this
     * snapshot, not from the live view, so each move is relative to the gesture's start.
     */
    private Rect rect;

    public static Intent createIntent(Context context, Bitmap bitmap) {
        Intent intent = new Intent(context, FaceSignActivity.class);
        if (bitmap != null) {
            // The copy is what the activity keeps, so the caller's bitmap stays separate. A null
            // bitmap leaves any earlier sourceBitmap in place.
            sourceBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_sign;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // With no bitmap there is nothing to crop, so the screen closes before any view is looked
        // up.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showBackAndTitle(getString(R.string.facerecord_stranger_category_select_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                finish();
            }
        });

        signLayout = (ViewGroup) findViewById(R.id.layout_sign_face);

        bitmapView = (ImageView) findViewById(R.id.imv_bitmap);
        // Posted so getWidth returns the measured width; the image area is then given a 16:9
        // height, e.g. width 1080 gives height 607.
        bitmapView.post(new Runnable() {
            @Override
            public void run() {
                bitmapView.getLayoutParams().height = bitmapView.getWidth() * 9 / 16;
                bitmapView.setImageBitmap(sourceBitmap);
            }
        });
        signRect = findViewById(R.id.view_sign_rect);

        signLayout.setOnTouchListener(touchListener);

        completeButton = (ImageButton) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(FaceSignActivity.this, StrangerCategorySelectActivity.class),
                        1);
            }
        });

        tipsText = (TextView) findViewById(R.id.tv_face_sign_tips);
        helpText = (TextView) findViewById(R.id.tv_face_sign_help);
        initHelpText();

        rectTop = findViewById(R.id.view_sign_rect_top);
        rectLeft = findViewById(R.id.view_sign_rect_left);
        rectRight = findViewById(R.id.view_sign_rect_right);
        rectBottom = findViewById(R.id.view_sign_rect_bottom);

        // Waits until signRect has been laid out, seeds rect from its bounds, then scales by 1 so
        // the four mask views are placed around the box without resizing it.
        signRect.postDelayed(new Runnable() {
            @Override
            public void run() {
                rect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                scaleRect(1f);
            }
        }, 100);
    }

    private void initHelpText() {
        String notice = getString(R.string.facerecord_face_sign_help_tips);
        String click = getString(R.string.facerecord_face_sign_help_click);

        // Only the click text is made tappable and coloured; the notice text is appended after it
        // as plain text. LinkMovementMethod is required for the span's onClick to fire.
        SpannableString spannableString = new SpannableString(click);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }

            @Override
            public void onClick(View view) {
                String url = AppContext.getInstance().getAppConfig().getSupportUrl();
                ActivityLauncher.openCustomWeb(FaceSignActivity.this, url);
            }
        }, 0, click.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        helpText.append(spannableString);
        helpText.append(notice);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result that carries a "result_data" category
        // starts a submit.
        if (resultCode == Activity.RESULT_OK) {
            FaceCategoryInfo categoryInfo = data.getParcelableExtra("result_data");
            if (categoryInfo != null) {
                submitSign(categoryInfo);
            }
        }
    }

    private void submitSign(FaceCategoryInfo category) {
        Bitmap bitmap = cropSignBitmap();

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The crop is sent as JPEG at quality 60, then Base64-encoded to travel as a string
            // with the category id, name and family id.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] byteArrayImage = baos.toByteArray();
            String imgData = Base64Util.encodeToString(byteArrayImage);

            showMessage(getString(R.string.facerecord_signing));
            FaceRecogManager.getInstance().addStrangerFace(category.getId(), category.getName(), imgData,
                    FamilyManager.getId() + "", new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleSignResult(code, (String) data);
                }

                public void handleSignResult(int code, String data) {
                    showLoading();
                    // Only 200 closes the screen. The codes 4800, 4801 and 4802 each show their
                    // own message, and every other code shows the generic failure text while the
                    // user stays to adjust the box.
                    if (200 == code) {
                        showTipToast(R.string.facerecord_sign_success);
                        finish();
                    } else if (code == 4800) {
                        showTipToast(R.string.facerecord_sign_fail_no_face);
                    } else if (code == 4801) {
                        showTipToast(R.string.facerecord_sign_fail_face_more);
                    } else if (code == 4802) {
                        showTipToast(R.string.facerecord_sign_fail_quality);
                    } else {
                        showTipToast(R.string.facerecord_sign_fail);
                    }
                }
            });
        } else {
            // A null crop means sourceBitmap was already gone, so the screen closes after the
            // generic failure message.
            showTipToast(R.string.facerecord_sign_fail);
            finish();
        }
    }

    /**
     * 移动人脸框
     * @param offsetX X轴方向偏移量
     * @param offsetY Y轴方向偏移量
     */
    private void moveRect(int offsetX, int offsetY) {
        // The offset is added to the box position captured at ACTION_DOWN, then each axis is
        // clamped so the box stays inside bitmapView; e.g. view width 1080, box width 300, newLeft
        // 900 is clamped to 780.
        int newLeft = rect.left + offsetX;
        int newTop = rect.top + offsetY;
        if (newLeft < 0) {
            newLeft = 0;
        } else if (newLeft > (bitmapView.getWidth() - signRect.getWidth())) {
            newLeft = bitmapView.getWidth() - signRect.getWidth();
        }

        if (newTop < 0) {
            newTop = 0;
        } else if (newTop > (bitmapView.getHeight() - signRect.getHeight())) {
            newTop = bitmapView.getHeight() - signRect.getHeight();
        }

        int newRight = newLeft + signRect.getWidth();
        int newBottom = newTop + signRect.getHeight();
        signRect.layout(newLeft, newTop, newRight, newBottom);

        // The four masks cover everything outside the box. Top spans the full width above it, left
        // and right run from the box top to the view bottom, and bottom fills the gap under the
        // box between them.
        rectTop.layout(0, 0, bitmapView.getWidth(), newTop);
        rectLeft.layout(0, newTop, newLeft, bitmapView.getHeight());
        rectRight.layout(newRight, newTop, bitmapView.getWidth(), bitmapView.getHeight());
        rectBottom.layout(newLeft, newBottom, newRight, bitmapView.getHeight());
    }

    /**
     * 缩放人脸框
     * @param scale 缩放比例
     */
    private void scaleRect(float scale) {
        // The new size is computed from the box captured at pinch start, so the pinch ratio is
        // applied once to that start size, not repeatedly to the growing box.
        int oldWidth = rect.right - rect.left;
        int oldHeight = rect.bottom - rect.top;

        int newWidth = (int) (oldWidth * scale);
        int newHeight = (int) (oldHeight * scale);

        // Any step that would make either side smaller than 100 px is ignored, which sets the
        // box's minimum size.
        if (newWidth < 100 || newHeight < 100) {
            return;
        }

        // The size change is split evenly on both sides to grow around the centre, e.g. a 200x200
        // box at (100,50) scaled by 1.5 becomes 300x300 at (50,0), with top clamped at 0.
        int newLeft = Math.max(0, rect.left - (newWidth - oldWidth) / 2);
        int newTop = Math.max(0, rect.top - (newHeight - oldHeight) / 2);
        int newRight = newLeft + newWidth;
        int newBottom = newTop + newHeight;

        // If the box overruns the right or bottom edge, it is shifted back inside, keeping its
        // size until it reaches 0.
        if (newRight > bitmapView.getWidth()) {
            newLeft = Math.max(0, newLeft - (newRight - bitmapView.getWidth()));
            newRight = bitmapView.getWidth();
        }
        if (newBottom > bitmapView.getHeight()) {
            newTop = Math.max(0, newTop - (newBottom - bitmapView.getHeight()));
            newBottom = bitmapView.getHeight();
        }

        // Once the box is as tall as the image, its width is reset to that height, starting from
        // the box's current left, so it stays square.
        if (newBottom - newTop >= bitmapView.getHeight()) {
            newLeft = signRect.getLeft();
            newRight = newLeft + bitmapView.getHeight();
        }

        signRect.layout(newLeft, newTop, newRight, newBottom);

        rectTop.layout(0, 0, bitmapView.getWidth(), newTop);
        rectLeft.layout(0, newTop, newLeft, bitmapView.getHeight());
        rectRight.layout(newRight, newTop, bitmapView.getWidth(), bitmapView.getHeight());
        rectBottom.layout(newLeft, newBottom, newRight, bitmapView.getHeight());
    }

    /**
     * 计算两个点之间的距离
     *
     * @param x1 第一个点的X坐标
     * @param y1 第一个点的Y坐标
     * @param x2 第二个点的X坐标
     * @param y2 第二个点的Y坐标
     * @return 两个点之间的距离
     */
    private int distance(float x1, float y1, float x2, float y2) {
        // Each offset is truncated to int before squaring, e.g. points (0,0) and (3.9,4.9) give
        // offsets 3 and 4 and a distance of 5.
        int offsetX = (int) (x1 - x2);
        int offsetY = (int) (y1 - y2);
        return (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Masking the action lets pointer-down and pointer-up events for a second finger be
            // told apart from the first finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   // 第一个手指按下事件
                    rect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                    // A drag starts only when the first finger lands inside the box; touches
                    // elsewhere leave touchMode at 0.
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        touchMode = 1;
                        touchStartX = (int) event.getX();
                        touchStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:   // 多点触摸发生时
                    // Pinch mode needs exactly two fingers; its start distance is the baseline for
                    // every later scale ratio.
                    if (event.getPointerCount() == 2) {
                        rect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                        touchMode = 2;
                        pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (1 == touchMode) {
                        moveRect((int) event.getX() - touchStartX, (int) event.getY() - touchStartY);
                    } else if (2 == touchMode && event.getPointerCount() == 2) {
                        int pinchEndDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        float scale = ((float) pinchEndDistance) / pinchStartDistance;
                        scaleRect(scale);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture, so a drag does not resume when one of
                    // two fingers stays down.
                    touchMode = 0;
                    break;
            }
            // Returning true for every event keeps the following move and up events coming to this
            // listener.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // Only a finishing instance recycles and clears the bitmap.
        if (isFinishing() && sourceBitmap != null) {
            // Clears the shared static field so a later instance without a new bitmap finishes in
            // initData. An instance destroyed to be recreated (a rotation) keeps it for the next.
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    private Bitmap cropSignBitmap() {
        if (sourceBitmap != null) {
            // View-to-bitmap factor from the widths, applied to both axes, e.g. a 1920 px bitmap
            // shown 1080 px wide gives 1.78, so a box left of 270 maps to 480.
            float scale = (float) sourceBitmap.getWidth() / bitmapView.getWidth();
            int left = (int) (signRect.getLeft() * scale);
            int top = (int) (signRect.getTop() * scale);
            int width = (int) (signRect.getWidth() * scale);
            int height = (int) (signRect.getHeight() * scale);

            // The size is trimmed so the crop never reaches past the bitmap's right or bottom
            // edge, which createBitmap would reject.
            width = Math.min(width, sourceBitmap.getWidth() - left);
            height = Math.min(height, sourceBitmap.getHeight() - top);

            return Bitmap.createBitmap(sourceBitmap, left, top, width, height);
        }

        return null;
    }
}
