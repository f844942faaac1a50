/*
 * Shows one image whose URL arrives in the intent and lets the user pinch-zoom, drag and tap it.
 * The PinchView reports gestures to this activity through PinchListener; onZoom and onDrag change
 * the ImageView's scale and translation directly, and onPinchEnd animates the translation back
 * inside bounds. Every handler clamps translation on each axis to plus or minus (size × scale −
 * size) / 2, taken from the current or new scale. A tap closes the screen.
 */
package com.cydalin.ui.albumplayer.activity;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.cydalin.base.BasePresenter;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.PinchView;

// 显示云图像
public class CloudImageDisplayActivity extends BaseSpotmauActivity implements PinchView.PinchListener {

    private PinchView pinchView;

    private ImageView imageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_image_display;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; all logic lives in the gesture callbacks below.
        return null;
    }

    @Override
    public void initData() {
        imageView = (ImageView) findViewById(R.id.imv_image);

        // A missing or empty URL extra leaves the ImageView without an image, but the gesture
        // listener is still attached.
        String imgPath = getIntent().getStringExtra("key_web_url");
        if (!TextUtils.isEmpty(imgPath)) {
            ImageLoader.showWithOptions(this, imgPath, imageView, null);
        }
        pinchView = (PinchView) findViewById(R.id.pv_image);
        // From here on PinchView drives onZoom, onDrag, onTap and onPinchEnd on this activity.
        pinchView.setOnPinchControlListener(this);
    }

    /**
     * Each zoom callback moves the scale by a fixed 0.05 step, not by the gesture's factor: scale
     * only picks the direction, below 1 shrinks, above 1 grows, exactly 1 takes no step. The
     * result is clamped to 1..3, and when it differs from the current scale the translation is
     * shifted in proportion to how far the pinch point lies from the view centre.
     */
    @Override
    public void onZoom(float scale, Point mPointZoom) {
        float mCurrentScale = imageView.getScaleX();
        float mNewScale = imageView.getScaleX();
        if (scale < 1) {
            if (mNewScale > 1) {
                mNewScale -= 0.05;
            }
        }
        if (scale > 1) {
            if (mNewScale < 3) {
                mNewScale += 0.05;
            }
        }
        // The clamp runs even when no step was taken, so a current scale outside 1..3 is pulled
        // back into range here.
        if (mNewScale < 1) {
            mNewScale = 1;
        }
        if (mNewScale > 3) {
            mNewScale = 3;
        }
        if (mCurrentScale != mNewScale) {//缩放图片
            // mPoint is the view's centre in its own coordinates, offset by its current
            // translation.
            Point mPoint = new Point();
            mPoint.x = (int) (imageView.getWidth() / 2 + imageView.getTranslationX());
            mPoint.y = (int) (imageView.getHeight() / 2 + imageView.getTranslationY());
            // mSize is the half-diagonal: for a 400×300 view, distance(0, 0, 200, 150) = 250.
            float mSize = distance(0, 0, imageView.getWidth() / 2, imageView.getHeight() / 2);
            float mDistance = distance(mPoint.x, mPoint.y, mPointZoom.x, mPointZoom.y);
            // How far each half-edge grows for this step: 0.05 × 400 / 2 ≈ 10 px horizontally and
            // 0.05 × 300 / 2 ≈ 7.5 px vertically.
            float mZoomSizeX = (mNewScale - mCurrentScale) * imageView.getWidth() / 2;
            float mZoomSizeY = (mNewScale - mCurrentScale) * imageView.getHeight() / 2;
            // The shift grows with the pinch point's distance from the centre relative to the
            // half-diagonal; a point 125 px away on that 400×300 view gives half of 10 and 7.5,
            // roughly 5 and 3 px after truncation, and a point at the centre gives no shift.
            int mMoveSizeX = (int) Math.abs((mDistance / mSize) * mZoomSizeX);
            int mMoveSizeY = (int) Math.abs((mDistance / mSize) * mZoomSizeY);
            float x,
                    y;
            // Zooming in subtracts the shift on x when the pinch point is right of centre and adds
            // it otherwise, and adds it on y when the point is above centre (smaller y) and
            // subtracts it otherwise; zooming out uses the opposite signs.
            if (scale > 1) {
                if (mPointZoom.x > mPoint.x) {
                    if (mPointZoom.y < mPoint.y) {
                        x = imageView.getTranslationX() - mMoveSizeX;
                        y = imageView.getTranslationY() + mMoveSizeY;
                    } else {
                        x = imageView.getTranslationX() - mMoveSizeX;
                        y = imageView.getTranslationY() - mMoveSizeY;
                    }
                } else {
                    if (mPointZoom.y < mPoint.y) {
                        x = imageView.getTranslationX() + mMoveSizeX;
                        y = imageView.getTranslationY() + mMoveSizeY;
                    } else {
                        x = imageView.getTranslationX() + mMoveSizeX;
                        y = imageView.getTranslationY() - mMoveSizeY;
                    }
                }
            } else {
                if (mPointZoom.x > mPoint.x) {
                    if (mPointZoom.y < mPoint.y) {
                        x = imageView.getTranslationX() + mMoveSizeX;
                        y = imageView.getTranslationY() - mMoveSizeY;
                    } else {
                        x = imageView.getTranslationX() + mMoveSizeX;
                        y = imageView.getTranslationY() + mMoveSizeY;
                    }
                } else {
                    if (mPointZoom.y < mPoint.y) {
                        x = imageView.getTranslationX() - mMoveSizeX;
                        y = imageView.getTranslationY() - mMoveSizeY;
                    } else {
                        x = imageView.getTranslationX() - mMoveSizeX;
                        y = imageView.getTranslationY() + mMoveSizeY;
                    }
                }
            }
            // Limits use the new scale, so zooming out shrinks the allowed travel: at scale 2 on a
            // 400 px wide view x stays within ±200, and at scale 1 both limits are 0 and the image
            // is recentred.
            float mXLimit = (imageView.getWidth() * mNewScale - imageView.getWidth()) / 2;
            float mYLimit = (imageView.getHeight() * mNewScale - imageView.getHeight()) / 2;

            if (x > mXLimit) {
                x = mXLimit;
            } else if (x < -mXLimit) {
                x = -mXLimit;
            }
            if (y > mYLimit) {
                y = mYLimit;
            } else if (y < -mYLimit) {
                y = -mYLimit;
            }

            imageView.setTranslationX(x);
            imageView.setTranslationY(y);
        }
        // Scale is written even when unchanged, and both axes get the same value.
        imageView.setScaleX(mNewScale);
        imageView.setScaleY(mNewScale);
    }

    /**
     * Both offsets are truncated to int before squaring and the root is truncated too, so
     * distance(0, 0, 3.9, 4.9) yields offsets 3 and 4 and a result of 5.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        int Distance_x = (int) (x1 - x2);
        int Distance_y = (int) (y1 - y2);
        int Distance = (int) Math.sqrt(Distance_x * Distance_x + Distance_y * Distance_y);
        return Distance;
    }


    /**
     * Adds the drag delta to the current translation and clamps it with the same limits as onZoom,
     * taken from the current scale; at scale 1 the limits are 0, so dragging leaves the image in
     * place.
     */
    @Override
    public void onDrag(float x, float y) {
        float x_a = imageView.getTranslationX() + x;
        float y_a = imageView.getTranslationY() + y;
        float mScale = imageView.getScaleX();
        float mXLimit = (imageView.getWidth() * mScale - imageView.getWidth()) / 2;
        float mYLimit = (imageView.getHeight() * mScale - imageView.getHeight()) / 2;

        if (x_a > mXLimit) {
            x_a = mXLimit;
        } else if (x_a < -mXLimit) {
            x_a = -mXLimit;
        }
        if (y_a > mYLimit) {
            y_a = mYLimit;
        } else if (y_a < -mYLimit) {
            y_a = -mYLimit;
        }

        imageView.setTranslationX(x_a);
        imageView.setTranslationY(y_a);
    }

    @Override
    public void onTap() {
        finish();
    }

    /**
     * Runs when a pinch finishes: clamps the current translation into the limits for the current
     * scale and animates to it instead of jumping. A scale below 1, which onZoom itself never
     * leaves, is animated back to 1 in the same animation.
     */
    @Override
    public void onPinchEnd() {
        float mZoomOut = imageView.getScaleX();
        //计算宽高
        float mXLimit = (imageView.getWidth() * mZoomOut - imageView.getWidth()) / 2;
        float mYLimit = (imageView.getHeight() * mZoomOut - imageView.getHeight()) / 2;
        float mImageX = imageView.getTranslationX();
        float mImageY = imageView.getTranslationY();

        float x;
        float y;
        if (mImageX > mXLimit) {
            x = mXLimit;
        } else if (mImageX < -mXLimit) {
            x = -mXLimit;
        } else {
            x = mImageX;
        }

        if (mImageY > mYLimit) {
            y = mYLimit;
        } else if (mImageY < -mYLimit) {
            y = -mYLimit;
        } else {
            y = mImageY;
        }

        ViewPropertyAnimator animator = imageView.animate();
        // The scale step joins the same animator before start, so scale and translation animate
        // together; at 1 or above the scale is left unchanged.
        if (imageView.getScaleX() < 1 ) {
            animator.scaleX(1).scaleY(1);
        }
        animator.translationX(x)
                .translationY(y)
                .start();
    }
}
