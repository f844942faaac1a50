/*
 * Shows a full-window dialog that spotlights one on-screen view with a hint picture beside it.
 * `showGuide` draws the target view into a bitmap and records where it sits on screen. When the
 * dialog builds its content, `layoutGuide` puts that bitmap back over the same spot and places a
 * key-specific hint image around it. Call order matters: `showGuide` must run before
 * `initContentView`, which reads `isShowing` and dismisses at once if no snapshot was taken.
 * Tapping the content reports the key to `UserShowGuideUtils.setGuideShown` and closes the dialog,
 * and `onDismiss` recycles the bitmap.
 */
package com.cydalin.ui.guide;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.support.ScreenUtils;
import com.cydalin.ui.view.BaseDialogFragment;

/**
 * Supplies its layout, window size, gravity and dim level to `BaseDialogFragment` through the
 * protected hooks below, and fills the content in `initContentView`.
 */
public class CommonGuideDialog extends BaseDialogFragment {

    /**
     * True only when `showGuide` got a visible, non-empty view and drew its snapshot without an
     * exception. `initContentView` lays out the guide only in that case; otherwise it dismisses.
     */
    private boolean isShowing = false;
    /**
     * Snapshot of the target view, or a square icon image for `MSG_SET`. It is owned by this
     * dialog and recycled in `onDismiss`. Its width and height also drive most hint positions.
     */
    private Bitmap bitmap;
    /**
     * Screen coordinates `{x, y}` of the snapshot's top-left corner, filled by
     * `getLocationOnScreen` and shifted for `MSG_SET` so the redrawn icon lines up with the real
     * one.
     */
    private int[] viewLocation;
    private int statusBarHeight;
    private ImageView showImage;
    private ImageView hintImage;
    /**
     * Chosen guide; it selects both the snapshot method in `showGuide` and the layout branch in
     * `layoutGuide`, and it is the key passed to `setGuideShown` on tap.
     */
    private UserShowGuideUtils.GuideKey guideKey;

    @Override
    protected int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    /**
     * Width and height both return the `MATCH_PARENT` constant, so the base class gets the window
     * layout constant instead of a fraction, letting the overlay span the window.
     */
    @Override
    protected double getWidthRatio() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_dialog;
    }

    /**
     * Dim level handed to the base class for the area behind the dialog.
     */
    @Override
    protected float getDefaultDimAmount() {
        return 0.7f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after `super.onActivityCreated`, by which point `getDialog()` has its window.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.guide_anim_style;
    }

    @Override
    protected void initContentView(View contentView) {
        // A back press can also close the dialog. That route does not pass through the click
        // listener below, so it does not call `setGuideShown` in this class.
        setCancelable(true);

        showImage = (ImageView) contentView.findViewById(R.id.iv_common_guide_show);
        hintImage = (ImageView) contentView.findViewById(R.id.iv_common_guide_hint);

        // Any tap on the full-window content marks the guide as shown and closes it, so the user
        // never has to hit a specific button.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserShowGuideUtils.setGuideShown(guideKey);
                dismiss();
            }
        });

        // Read before layoutGuide, which turns screen coordinates into the dialog's content
        // coordinates by subtracting this height.
        statusBarHeight = ScreenUtils.getStatusBarHeight();

        // Both outcomes depend on `showGuide` having run before this point; a dialog shown without
        // it, or after a failed snapshot, closes immediately.
        if (isShowing) {
            layoutGuide();
        } else {
            dismiss();
        }
    }

    /**
     * Prepares the guide for `key` by capturing `view`, and must be called before the dialog's
     * content is built. It returns early with `isShowing` false if `view` is null, hidden, or has
     * zero width or height. Any exception while snapshotting also leaves `isShowing` false, which
     * makes `initContentView` dismiss.
     */
    public void showGuide(final UserShowGuideUtils.GuideKey key, View view) {
        // The width and height checks also keep `Bitmap.createBitmap` in the default branch from
        // receiving a zero size, which it would reject.
        isShowing = view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
        // `key` must not be null, because `name()` is read here, outside the try block.
        Logs.debug("CommonGuideDialog", "key = " + key.name() + ", mIsShow == " + isShowing);

        if (!isShowing) {
            return;
        }

        // A fresh array on each call, so a previous guide's coordinates never carry over.
        viewLocation = new int[] {0, 0};

        try {
            guideKey = key;
            switch (key) {
                case MSG_SET:
                    // Draw the icon centered in a square bitmap and align its location with it
                    int size;
                    // Throws `ClassCastException` if the `MSG_SET` target is not an `ImageView`,
                    // and an NPE if it has no drawable. Both are caught below and turn the guide
                    // off.
                    Drawable drawable = ((ImageView) view).getDrawable();
                    Rect dr = drawable.copyBounds();

                    // Example: `size` 100 and bounds right/bottom 48 give a translate of 26 on
                    // both axes, so the icon occupies pixels 26 to 74 in each direction. The
                    // bounds' right and bottom edges serve as the icon's width and height.
                    size = ResourceUtil.getDimension(R.dimen.guide_msg_set_height);
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(bitmap);
                    canvas1.translate(size / 2 - dr.right / 2, size / 2 - dr.bottom / 2);
                    drawable.draw(canvas1);

                    // Continuing the example with a view at screen `(200, 400)`, `paddingLeft` 10
                    // and height 60: x = 200 + 10 − 26 = 184, so the icon's left edge at bitmap x
                    // 26 lands on screen x 210. y = 400 + 30 − 50 = 380, which centres the
                    // 100-pixel bitmap on the view's vertical middle.
                    view.getLocationOnScreen(viewLocation);
                    viewLocation[0] += view.getPaddingLeft() - (size / 2 - dr.right / 2);
                    viewLocation[1] += view.getHeight() / 2 - size / 2;
                    break;
                default:
                    // Every other key copies the whole view at its own size, so the snapshot's
                    // top-left is simply the view's screen position.
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);

                    view.getLocationOnScreen(viewLocation);
                    break;
            }

        } catch (Exception e) {
            // `bitmap` or `guideKey` may already be set at this point, but only `isShowing`
            // decides whether the guide is laid out.
            isShowing = false;
            Logs.error("CommonGuideDialog", "setShowView err == " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Frees the snapshot's pixel memory when the dialog closes; the null check covers dialogs
        // where `showGuide` never produced a bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    // Places the snapshot of the target view and its hint image for the current guide key
    private void layoutGuide() {
        // Shared spacing used by most branches, either as a gap between snapshot and hint or as an
        // inset.
        final int margin = ResourceUtil.getDimension(R.dimen.guide_common_margin);

        // Set for every key before the switch. `MDB_SHRINK` clears it again, and a key with no
        // case below keeps the snapshot at its layout position with no hint picture.
        showImage.setImageBitmap(bitmap);
        switch (guideKey) {
            // Snapshot placed at its screen position minus the status bar so it covers the real
            // icon, with the hint starting right at the snapshot's bottom edge.
            case MSG_SET: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundResource(R.drawable.shape_btn_login_n);

                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.setImageResource(R.drawable.guidepages_message_01);
                // `hintImage`'s size is only known after a layout pass with the new picture, so
                // any X or Y that depends on it is set in this listener. The listener unregisters
                // itself first so later layouts don't move the hint again; the same pattern is
                // used in the branches below.
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The hint's right edge ends half a bitmap width plus `margin` right of
                        // the snapshot's left edge. Example: snapshot x 300, bitmap width 100,
                        // margin 16, hint width 200 gives x = 300 − 200 + 50 + 16 = 166, so the
                        // right edge is at 366.
                        hintImage.setX(showImage.getX() - hintImage.getWidth() + bitmap.getWidth() / 2 + margin);
                    }
                });
                break;
            }
            case PERSON_TAB_QRCODE: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                // Same horizontal rule as `MSG_SET`, but the hint sits an extra `margin` below the
                // snapshot.
                hintImage.setY(showImage.getY() + bitmap.getHeight() + margin);
                hintImage.setImageResource(R.drawable.guidepages_perset_01);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX(showImage.getX() - hintImage.getWidth() + bitmap.getWidth() / 2 + margin);
                    }
                });
                break;
            }
            // X is left at its layout value here and in other branches without `setX`, so only the
            // snapshot's vertical position comes from the target.
            case PERSON_TAB_SET: {
                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                showImage.setY(viewLocation[1] - statusBarHeight);

                // Subtracting `margin` makes the hint overlap the snapshot's bottom by that
                // amount.
                hintImage.setY(showImage.getY() + bitmap.getHeight() - margin);
                hintImage.setImageResource(R.drawable.guidepages_perset_02);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Right-aligns the hint within the bitmap width, inset by `listMargin`
                        // less `margin`. Example: width 1080, hint 400, `listMargin` 32, `margin`
                        // 16 gives x = 664.
                        hintImage.setX(bitmap.getWidth() - hintImage.getWidth() - listMargin + margin);
                    }
                });
                break;
            }
            case HOME_CARD: {
                final int padding = ResourceUtil.getDimension(R.dimen.guide_home_card_padding_top);
                // The top padding shows a band of the white background above the snapshot.
                // Shifting Y up by the same padding keeps the snapshot's pixels over the real
                // card.
                showImage.setPadding(0, padding, 0, 0);
                showImage.setY(viewLocation[1] - statusBarHeight - padding);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                // Measured from the padded Y, so the hint starts `padding` above the card's
                // bottom. Example: card at 500, padding 20, height 200 gives `showImage` Y 480 and
                // hint Y 680.
                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.setX(ResourceUtil.getDimension(R.dimen.guide_home_card_hint_margin_left));
                hintImage.setImageResource(R.drawable.guidepages_home_01);
                break;
            }
            case HOME_MSG: {
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setX(ResourceUtil.getDimension(R.dimen.guide_home_card_hint_margin_left));
                hintImage.setImageResource(R.drawable.guidepages_home_02);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Puts the hint's bottom edge on the snapshot's top edge, so the hint
                        // appears directly above it.
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case HOME_BACK: {
                final int padding = ResourceUtil.getDimension(R.dimen.guide_home_back_show_padding);
                // Equal padding on all sides, offset on both axes, frames the snapshot with the
                // background shape while its pixels stay over the target.
                showImage.setPadding(padding, padding, padding, padding);
                showImage.setX(viewLocation[0] - padding);
                showImage.setY(viewLocation[1] - statusBarHeight - padding);
                showImage.setBackgroundResource(R.drawable.shape_btn_login_n);

                hintImage.setY(showImage.getY());
                hintImage.setImageResource(R.drawable.guidepages_home_03);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Hint sits left of the framed snapshot, `margin` apart, with their top
                        // edges aligned.
                        hintImage.setX(showImage.getX() - hintImage.getWidth() - margin);
                    }
                });
                break;
            }
            case DEV_TAB_ITEM: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                final int hintMarginLeft = ResourceUtil.getDimension(R.dimen.guide_dev_tab_item_hint_margin_left);
                // Uses no hint size, so no layout listener is needed; the hint starts a fixed
                // offset right of the snapshot and `margin` below it. `SCENE_TAB_ITEM` repeats
                // this with the same dimension.
                hintImage.setX(showImage.getX() + hintMarginLeft);
                hintImage.setY(showImage.getY() + bitmap.getHeight() + margin);
                hintImage.setImageResource(R.drawable.guidepages_device_01);
                break;
            }
            case DEV_TAB_SET: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                // Hint top starts one third of the way down the snapshot; integer division drops
                // any remainder.
                hintImage.setY(showImage.getY() + bitmap.getHeight() / 3);
                hintImage.setImageResource(R.drawable.guidepages_device_02);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX(showImage.getX() - hintImage.getWidth() - margin);
                    }
                });
                break;
            }
            case SCENE_TAB_ITEM: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                final int hintMarginLeft = ResourceUtil.getDimension(R.dimen.guide_dev_tab_item_hint_margin_left);
                hintImage.setX(showImage.getX() + hintMarginLeft);
                hintImage.setY(showImage.getY() + bitmap.getHeight() + margin);
                hintImage.setImageResource(R.drawable.guidepages_scene_01);
                break;
            }
            case FAMILY_FACE: {
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setImageResource(R.drawable.guidepages_perset_03);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Centres the hint horizontally over a span of bitmap width starting at x
                        // 0. Example: bitmap 1080 and hint 400 give x = 340. The same centring
                        // appears in several branches below.
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case FAMILY_VOICE_BOX: {
                showImage.setY(viewLocation[1] - statusBarHeight);

                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                hintImage.setImageResource(R.drawable.guidepages_perset_04);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Right-aligned within the bitmap width and pulled in by both `listMargin`
                        // and `margin`, with the hint placed above the snapshot.
                        hintImage.setX(bitmap.getWidth() - hintImage.getWidth() - listMargin - margin);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case FAMILY_ADD_MEMBER: {

                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                hintImage.setImageResource(R.drawable.guidepages_perset_05);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX(bitmap.getWidth() - hintImage.getWidth() - listMargin - margin);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case USER_FACE: {
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                hintImage.setImageResource(R.drawable.guidepages_perset_06);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case USER_WECHAT_BIND: {
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                hintImage.setImageResource(R.drawable.guidepages_perset_07);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case MDB_HOR: {
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.setImageResource(R.drawable.guidepages_doorbell_01);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                    }
                });
                break;
            }
            case MDB_ALBUM: {
                // Reuses `margin` as the frame padding, then frames the snapshot the same way
                // `HOME_BACK` does.
                final int padding = margin;
                showImage.setPadding(padding, padding, padding, padding);
                showImage.setX(viewLocation[0] - padding);
                showImage.setY(viewLocation[1] - statusBarHeight - padding);
                showImage.setBackgroundResource(R.drawable.shape_btn_login_n);

                hintImage.setY(showImage.getY() + bitmap.getHeight() / 2);
                hintImage.setImageResource(R.drawable.guidepages_doorbell_02);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Integer math runs left to right: a hint width of 301 gives 301 / 3 × 2 =
                        // 200. The hint therefore starts 200 left of the framed snapshot and
                        // overlaps it by its last third.
                        hintImage.setX(showImage.getX() - hintImage.getWidth() / 3 * 2);
                    }
                });
                break;
            }
            case MDB_SHRINK: {
                // No snapshot is drawn for this key; the bitmap's size is still used to centre the
                // hint.
                showImage.setImageBitmap(null);

                hintImage.setImageResource(R.drawable.guidepages_doorbell_04);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        // Centres the hint inside the bitmap-sized area anchored at the window's
                        // top-left corner.
                        hintImage.setY((bitmap.getHeight() - hintImage.getHeight()) / 2);
                    }
                });
                break;
            }
            case MDB_LIGHT: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                // Hint goes right of the snapshot with a `margin` gap, its top at the snapshot's
                // vertical middle; only known sizes are used, so no listener is needed.
                hintImage.setX(showImage.getX() + bitmap.getWidth() + margin);
                hintImage.setY(showImage.getY() + bitmap.getHeight() / 2);
                hintImage.setImageResource(R.drawable.guidepages_doorbell_03);
                break;
            }
            case MDB_FACE_MEM: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                // Halves the sum of snapshot X and bitmap width, i.e. half the snapshot's
                // right-edge coordinate. Example: x 40 and width 600 give 320.
                hintImage.setX((showImage.getX() + bitmap.getWidth()) / 2f);
                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_01);
                break;
            }
            case MDB_FACE_MARK: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_white));

                // Same halved right-edge value as `MDB_FACE_MEM`, moved left by `margin`; only Y
                // waits for layout, to place the hint above.
                hintImage.setX((showImage.getX() + bitmap.getWidth()) / 2f - margin);
                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_02);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case MDB_CALL_ADD: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_normal));

                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_03);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Hint sits below the snapshot with its right edge `listMargin` in from
                        // the bitmap width.
                        hintImage.setX(bitmap.getWidth() - hintImage.getWidth() - listMargin);
                    }
                });
                break;
            }
            case MDB_SCREEN_ON: {
                showImage.setX(viewLocation[0]);
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_04);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case MDB_BREATHING_LIGHT: {
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_normal));

                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_05);
                hintImage.setY(showImage.getY() + bitmap.getHeight());
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                    }
                });
                break;
            }
            case MDB_TALK: {
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_06);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hintImage.setX((bitmap.getWidth() - hintImage.getWidth()) / 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case MDB_POWER: {
                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                showImage.setY(viewLocation[1] - statusBarHeight);
                showImage.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_normal));

                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_07);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Fixed X of twice the list margin, independent of the snapshot; only Y
                        // waits for the measured height.
                        hintImage.setX(listMargin * 2);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
            case MDB_WIFI: {
                final int listMargin = ResourceUtil.getDimension(R.dimen.public_list_margin);
                showImage.setY(viewLocation[1] - statusBarHeight);

                hintImage.setImageResource(R.drawable.guidepages_tsdoorbell_08);
                hintImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        hintImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Right-aligned like `MDB_CALL_ADD`, but placed above the snapshot instead
                        // of below it.
                        hintImage.setX(bitmap.getWidth() - hintImage.getWidth() - listMargin);
                        hintImage.setY(showImage.getY() - hintImage.getHeight());
                    }
                });
                break;
            }
        }
    }
}
