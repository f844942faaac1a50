/*
 * Shows one device row in a zone's device list and handles its edit actions. The constructor wires
 * the views and listeners once, and bind() redraws the row each time it is reused: icon, name,
 * divider, and whether the drag handle and delete icon appear. Whether an ItemTouchHelper is
 * present decides the mode. With a helper, touching the handle starts a drag and the delete icon
 * hands the bound device to the ItemDeleteListener. Without one, a long press by the family head
 * in a non-default zone opens a popup; after confirmation it asks the device-scene manager to bind
 * the device to the first zone from getZones().
 */
package com.cydalin.ui.zone.bean;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.zone.adapter.ItemDeleteListener;

import java.util.Arrays;

public class ZoneDevListItem extends RecyclerView.ViewHolder implements
		View.OnLongClickListener {

	private final static String TAG = "ZoneDevListItem";

	private Context mContext;

	private DeviceIconView mIconView;
	private TextView mNameView;
	private ImageView mHandleView;
	private ImageView mMidLine;
	private ImageView mIvDel;

	/**
	 * Set by bind(). Both the delete click and the remove request read it, so they act on
	 * whichever device was bound last.
	 */
	private DeviceBase mDevice;
	private ZoneDevEditPopwindow mZoneDevEditPopwindow;

	private DeviceGroup mGroup;
	/**
	 * A null value means read-only mode. It is replaced on every bind(), so the row follows the
	 * helper the adapter passes now, not the one given to the constructor.
	 */
	private ItemTouchHelper mHelper;

	public ZoneDevListItem(Context context, View itemView, DeviceGroup group,
			ItemTouchHelper helper) {
		super(itemView);
		this.mHelper = helper;
		this.mContext = context;
		mGroup = group;
		// init View
		mIconView = (DeviceIconView) itemView
				.findViewById(R.id.view_dev_icon);
		mNameView = (TextView) itemView.findViewById(R.id.dev_name_view);
		mHandleView = (ImageView) itemView.findViewById(R.id.dev_handle_view);
		mMidLine = (ImageView) itemView.findViewById(R.id.zonedev_midline);
		mIvDel = (ImageView) itemView.findViewById(R.id.dev_handle_del);

		// This is only the initial state, and bind() recomputes it. INVISIBLE keeps the delete
		// icon's space in the layout, while GONE removes it.
		if (mHelper == null) {
			mHandleView.setVisibility(View.GONE);
			mIvDel.setVisibility(View.INVISIBLE);
		} else {
			mHandleView.setVisibility(View.VISIBLE);
			mIvDel.setVisibility(View.VISIBLE);
		}

		mIvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set after construction and may still be null; in that case the
				// tap does nothing.
				if (mItemDelListener != null) {
					mItemDelListener.onDelete(mDevice);
				}
			}
		});

		mHandleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Starting the drag on ACTION_DOWN lets the handle begin reordering at once
				// instead of waiting for a long press. Returning false leaves the event to other
				// handlers.
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					mHelper.startDrag(ZoneDevListItem.this);
				}
				return false;
			}
		});
		// Registering an empty listener marks the row clickable, but a tap has no action.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		itemView.setOnLongClickListener(this);
	}

	/**
	 * Passes canDrag as false, so door lock rows bound through this overload get no handle or
	 * visible delete icon.
	 */
	public void bind(DeviceBase devInfo, boolean isLast,
			ItemTouchHelper helper) {
		bind(devInfo, isLast, helper, false);
	}

	public void bind(DeviceBase devInfo, boolean isLast,
			ItemTouchHelper helper, boolean canDrag) {
		this.mHelper = helper;
		this.mDevice = devInfo;
		mIconView.setIconByDevice(devInfo);
		mNameView.setText(DeviceNameUtils.getDisplayName(mDevice));

		// A disconnected device's name is drawn disabled.
		boolean isDisconnect = DeviceNameUtils.isDisconnected(devInfo);
		mNameView.setEnabled(!isDisconnect);

		if (isLast) {
			mMidLine.setVisibility(View.VISIBLE);
		} else {
			mMidLine.setVisibility(View.GONE);
		}

		if (mHelper == null) {
			mHandleView.setVisibility(View.GONE);
			mIvDel.setVisibility(View.GONE);
		} else {
			// Door locks show the handle and delete icon only when canDrag is true; other devices
			// always show them in edit mode. Example: a DoorLock bound with a helper and canDrag
			// false gets a GONE handle and an INVISIBLE delete icon.
			if (devInfo instanceof DoorLock
					|| devInfo instanceof SmartDoorDevice) {
				if (canDrag) {
					mHandleView.setVisibility(View.VISIBLE);
					mIvDel.setVisibility(View.VISIBLE);
				} else {
					mHandleView.setVisibility(View.GONE);
					mIvDel.setVisibility(View.INVISIBLE);
				}

			} else {
				mHandleView.setVisibility(View.VISIBLE);
				mIvDel.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public boolean onLongClick(View view) {
		DeviceGroup zoneInfo = mGroup;
		// Always returns true, so the long press is consumed. The popup opens only for the family
		// head, outside the default zone, and in read-only mode (mHelper null).
		if (!FamilyManager.isFamilyHead()
				|| ComponentLocator.getDeviceSceneManager().isDefaultZone(zoneInfo)
				|| mHelper != null) {
			return true;
		}
		if (FamilyManager.isFamilyHead()) {
			showEditPopwin(view);
		}
		return true;
	}

	private void showEditPopwin(View view) {
		// Built lazily and reused. The cast requires the holder to have been created with an
		// Activity context.
		if (mZoneDevEditPopwindow == null) {
			mZoneDevEditPopwindow = new ZoneDevEditPopwindow((Activity) this.mContext);
		}
		mZoneDevEditPopwindow.showAtBottom(view);
	}

	/**
	 * The popup's entries come from a string array resource. It reads the outer holder's current
	 * mDevice when removing.
	 */
	public class ZoneDevEditPopwindow extends ListPopupMenu {

		private ProgressDialogHelper mProgressUtil;
		private CustomDialog mDialogRemove;

		public ZoneDevEditPopwindow(Activity activity) {
			super(activity);
			mProgressUtil = new ProgressDialogHelper(mActivity);
			initData();
		}

		private void initData() {
			String[] regionHandleItems = mActivity.getResources().getStringArray(
					R.array.region_detail_remove_item_menu);
			setData(regionHandleItems);
			setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only the first entry leads to removal, and any tap dismisses the
							// menu.
							if (position == 0) {
								showConfirmDialog();
							}
							dismiss();
						}
					});
		}

		/**
		 * The target is index 0 of the zone list; with an empty list, get(0) throws.
		 */
		private DeviceGroup getFixedGroup() {

			return ComponentLocator.getDeviceSceneManager().getZones().get(0);
		}

		private void toRemoveDevFromZone() {
			// The progress dialog is cancelled in the callback whatever the status. Only a non-200
			// status adds the failure toast.
			mProgressUtil.show(ResourceUtil
					.getString(R.string.region_detail_remove_item_ing));
			ComponentLocator
					.getDeviceSceneManager()
					.bindDevices(getFixedGroup(),
							Arrays.asList(new DeviceBase[] { mDevice }),
							new ResultCallback<DeviceGroup>() {
								@Override
								public void onResultCallback(int status, DeviceGroup data) {
									mProgressUtil.cancel();
									Logs.debug(TAG, "toRemoveDevFromZone:status=" + status);
									if (status != 200) {
										ToastUtils.showShort(ZoneDevListItem.this.mContext,
												R.string.region_detail_remove_item_fail);
									}
								}
							});
		}

		/**
		 * A new dialog is built on each call. The right button dismisses it and then sends the
		 * request; the left button only dismisses.
		 */
		private void showConfirmDialog() {
			mDialogRemove = new CustomDialog(mActivity);
			mDialogRemove.setMessage(R.string.region_detail_remove_dev_confirm);
			mDialogRemove.setButtonTexts(R.string.common_cancel,
					R.string.common_ok);
			mDialogRemove.setCallback(new CustomDialog.DialogCallback() {
				@Override
				public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog mDialog) {
					switch (type) {
					case leftButton:
						mDialog.dismiss();
						break;
					case rightButton:
						mDialog.dismiss();
						toRemoveDevFromZone();
						break;
					default:
						break;
					}
				}
			});
			mDialogRemove.show();
		}
	}

	/**
	 * Optional and package-private; until it is set, the delete icon does nothing.
	 */
	ItemDeleteListener mItemDelListener;

	public void setItemDelListener(ItemDeleteListener listener) {
		this.mItemDelListener = listener;
	}
}
