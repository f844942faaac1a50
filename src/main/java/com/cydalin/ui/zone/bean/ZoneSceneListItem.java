/*
 * Shows one scene row in a zone's scene list and acts on it. The presence of an ItemTouchHelper
 * selects edit mode (drag handle and delete icon) or view mode (an execute button). In view mode
 * the button's label and enabled state follow the scene's isAbnormity and enable fields. bind()
 * swaps in SceneManager's cached copy of the scene by id before drawing the icon and name. The
 * delete icon either deletes the scene, after a permission check and confirmation, when
 * setNeedDel(true) was called, or just reports the scene to the ItemDeleteListener. A long press
 * by the family head in a non-default zone, in view mode, opens a popup that moves the scene to
 * the first zone by upserting a clone with a new zone_id.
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
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.smartctrl.scene.SceneDialogs;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.zone.adapter.ItemDeleteListener;

public class ZoneSceneListItem extends RecyclerView.ViewHolder implements
		View.OnLongClickListener {

	private final static String TAG = "ZoneSceneListItem";

	private Context mContext;

	private ImageView mIconView;
	private TextView mNameView;
	private TextView mHandleView;
	private TextView mLookView;
	private ImageView mMidLine;
	private ImageView mIvDel;
	/**
	 * Chooses what the delete icon does. It is false by default, so the icon only notifies the
	 * listener.
	 */
	private boolean mNeedDel = false;

	/**
	 * bind() replaces it with the cached scene when one exists, so later execute, delete and move
	 * actions use that object.
	 */
	private ControlScene mSceneInfo;
	private ZoneSceneEditPopwindow mZoneSceneEditPopwindow;

	private DeviceGroup mGroup;
	private ItemTouchHelper mHelper;

	public ZoneSceneListItem(Context context, View itemView, DeviceGroup group,
			ItemTouchHelper helper) {
		super(itemView);

		this.mHelper = helper;
		this.mContext = context;
		mGroup = group;
		// init View
		mIconView = (ImageView) itemView.findViewById(R.id.view_scene_icon);
		mNameView = (TextView) itemView.findViewById(R.id.scene_name_view);
		mHandleView = (TextView) itemView.findViewById(R.id.scene_handle_view);
		mLookView = (TextView) itemView.findViewById(R.id.scene_look_view);
		mMidLine = (ImageView) itemView.findViewById(R.id.zonescene_midline);
		mIvDel = (ImageView) itemView.findViewById(R.id.view_scene_del);

		// This is only the initial state, and bind() recomputes it. View mode shows the execute
		// button in place of the handle.
		if (mHelper == null) {
			mHandleView.setVisibility(View.GONE);
			mLookView.setVisibility(View.VISIBLE);
			mIvDel.setVisibility(View.INVISIBLE);
		} else {
			mHandleView.setVisibility(View.VISIBLE);
			mLookView.setVisibility(View.GONE);
			mIvDel.setVisibility(View.VISIBLE);
		}
		mIvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting requires being the family head or a manager of the zone that holds this
				// scene, found by sceneId. Anyone else gets a toast and nothing is deleted.
				if (mNeedDel) {
					if (!FamilyManager.isFamilyHead() && !ComponentLocator.getDeviceSceneManager()
							.isZoneManager(ComponentLocator.getDeviceSceneManager()
									.getZoneOfScene(mSceneInfo.sceneId))) {
						ToastUtils.showShort(mContext,
								R.string.scene_not_permission);
						return;
					}
					showDelDialog();
				} else if (mItemDelListener != null) {
					mItemDelListener.onDelete(mSceneInfo);
				}
			}
		});

		mHandleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					// Starts the drag as soon as the handle is touched. Returning false leaves the
					// event to other handlers.
					mHelper.startDrag(ZoneSceneListItem.this);
				}
				return false;
			}
		});
		// The empty listener only marks the row clickable.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		itemView.setOnLongClickListener(this);

		// The execute button is visible only in view mode.
		mLookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				execute();
			}
		});
	}

	/**
	 * When sceneInfo is null, the method returns before touching any view or mHelper, so the row
	 * keeps what it showed before.
	 */
	public void bind(ControlScene sceneInfo, boolean isLast,
			ItemTouchHelper helper) {
		mSceneInfo = sceneInfo;
		if (mSceneInfo == null) {
			return;
		}
		this.mHelper = helper;
		if (mHelper == null) {
			mHandleView.setVisibility(View.GONE);
			mLookView.setVisibility(View.VISIBLE);
			mIvDel.setVisibility(View.GONE);
			// An abnormal scene shows the execute label disabled. Otherwise, enable == 1 shows it
			// enabled and any other value shows the exception label disabled. Example: isAbnormity
			// false and enable 0 give the exception label, disabled.
			if (mSceneInfo.isAbnormity) {
				mLookView.setText(R.string.zone_scene_execute);
				mLookView.setEnabled(false);
			} else {
				if (mSceneInfo.enable == 1) {
					mLookView.setText(R.string.zone_scene_execute);
					mLookView.setEnabled(true);
				} else {
					mLookView.setText(R.string.zone_scene_exception);
					mLookView.setEnabled(false);
				}
			}
		} else {
			mHandleView.setVisibility(View.VISIBLE);
			mLookView.setVisibility(View.GONE);
			mIvDel.setVisibility(View.VISIBLE);
		}
		// The label above was decided from the passed scene; the icon and name below use the
		// cached copy if one is found.
		ControlScene scene = SceneManager.getInstance().getScene(mSceneInfo.sceneId);
		if (scene != null) {
			mSceneInfo = scene;
		}
		setSceneIcon(mSceneInfo);

		mNameView.setText(mSceneInfo.name);
		if (isLast) {
			mMidLine.setVisibility(View.VISIBLE);
		} else {
			mMidLine.setVisibility(View.GONE);
		}
	}

	public void setNeedDel(boolean needDel) {
		mNeedDel = needDel;
	}

	/**
	 * Runs only when the scene has an icon name; otherwise the icon view and the name's enabled
	 * state are left as they were.
	 */
	private void setSceneIcon(ControlScene sceneInfo) {
		if (!StringUtils.isEmpty(sceneInfo.icon)) {
			mIconView.setVisibility(View.VISIBLE);
			// Abnormal scenes get the off icon and a disabled name; the others get the on icon and
			// an enabled name.
			if (sceneInfo.isAbnormity) {
				mIconView.setBackgroundResource(SceneIcon
						.getSceneIconByName(sceneInfo.icon).getIconOff());
				mNameView.setEnabled(false);
			} else {
				mIconView.setBackgroundResource(SceneIcon
						.getSceneIconByName(sceneInfo.icon).getIconOn());
				mNameView.setEnabled(true);
			}
		}
	}

	/**
	 * The checks run in order: abnormal first, then disabled (enable == 0), each with its own
	 * toast. Only after both pass is the scene run by its id.
	 */
	private void execute() {
		if (mSceneInfo == null) {
			return;
		}
		// 检测是否有效，是否启用
		if (mSceneInfo.isAbnormity) {
			ToastUtils.showShort(mContext,
					R.string.zone_manage_scene_exception);
			return;
		}
		if (mSceneInfo.enable == 0) {
			ToastUtils.showShort(mContext,
					R.string.zone_manage_scene_disable);
			return;
		}
		// 执行场景
		SceneManager.getInstance().executeSceneById(mSceneInfo.sceneId,
				new ResultCallback<Boolean>() {
					@Override
					public void onResultCallback(int status, Boolean data) {
						// Status 200 reports success. A handful of specific statuses map to their
						// own message resources, and any other status falls back to the generic
						// run error.
						if (200 == status) {
							ToastUtils.showShort(mContext,
									R.string.run_succ);
						} else if (status == 1308) {
							ToastUtils.showShort(mContext,
									R.string.device_xboxlose_error);
						} else if (status == 604) {
							ToastUtils.showShort(mContext,
									R.string.device_xbox_offline);
						} else if (status == 5900) {
							Toast.makeText(mContext,
									R.string.run_err_unable_unlocking,
									Toast.LENGTH_SHORT).show();
						} else if (status == 5902) {
							Toast.makeText(mContext,
									R.string.run_err_unable_saving,
									Toast.LENGTH_SHORT).show();
						} else if (status == 5800) {
							Toast.makeText(mContext,
									R.string.run_err_unable,
									Toast.LENGTH_SHORT).show();
						} else if (status == 5901) {
							Toast.makeText(mContext,
									R.string.run_err_unable_open_saving,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.run_err,
									Toast.LENGTH_SHORT).show();
						}
					}

				});

	}

	@Override
	public boolean onLongClick(View view) {
		DeviceGroup zoneInfo = mGroup;
		// Always consumes the long press. The popup opens only for the family head, outside the
		// default zone, and when no helper is set.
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
		// Built once and reused. The cast requires an Activity context.
		if (mZoneSceneEditPopwindow == null) {
			mZoneSceneEditPopwindow = new ZoneSceneEditPopwindow((Activity) this.mContext);
		}
		mZoneSceneEditPopwindow.showAtBottom(view);
	}

	/**
	 * Mirrors the device popup, but the move is done by editing the scene's zone instead of
	 * binding devices.
	 */
	public class ZoneSceneEditPopwindow extends ListPopupMenu {

		private ProgressDialogHelper mProgressUtil;
		private CustomDialog mDialogRemove;

		public ZoneSceneEditPopwindow(Activity activity) {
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
							// Only the first menu entry leads to the confirm dialog; every tap
							// dismisses the menu.
							if (position == 0) {
								showConfirmDialog();
							}
							dismiss();
						}
					});
		}

		private DeviceGroup getFixedGroup() {

			// Index 0 of the zone list is the target; an empty list makes get(0) throw.
			return ComponentLocator.getDeviceSceneManager().getZones().get(0);
		}

		/**
		 * The progress dialog is shown before the clone. If clone() throws, only the stack trace
		 * is printed and the dialog is not cancelled on that path.
		 */
		private void toRemoveSceneFromZone() {
			mProgressUtil.show(ResourceUtil
					.getString(R.string.region_detail_remove_item_ing));
			
			try {
				final ControlScene scene = mSceneInfo.clone();
				// The move is expressed as an upsert of the cloned scene carrying the first zone's
				// groupId, instead of setting it on mSceneInfo.
				scene.zone_id = getFixedGroup().groupId;
				SceneManager.getInstance().upsertScene(scene, new ResultCallback<Boolean>() {
							@Override
							public void onResultCallback(int status, Boolean data) {
								// The dialog is cancelled whatever the status; only a non-200
								// status shows the failure toast.
								mProgressUtil.cancel();
								Logs.debug(TAG, "toRemoveSceneFromZone:status=" + status);
								if (status != 200) {
									ToastUtils.showShort(ZoneSceneListItem.this.mContext,
											R.string.region_detail_remove_item_fail);
								}
							}
				});
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * A new dialog is built on each call. The right button dismisses it and starts the move;
		 * the left button only dismisses.
		 */
		private void showConfirmDialog() {
			mDialogRemove = new CustomDialog(mActivity);
			mDialogRemove.setMessage(R.string.region_detail_remove_scene_confirm);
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
						toRemoveSceneFromZone();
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
	 * Optional. Without it, the icon's notify path and the post-delete callback have no listener
	 * to call.
	 */
	ItemDeleteListener mItemDelListener;

	public void setItemDelListener(ItemDeleteListener listener) {
		this.mItemDelListener = listener;
	}

	/**
	 * The host context must be a BaseSpotmauActivity, because it is cast to show messages and
	 * toasts.
	 */
	private void showDelDialog() {
		CustomDialog dialog = SceneDialogs
				.createDeleteHintDialog(mContext);
		dialog.setCallback(new CustomDialog.DialogCallback() {
			@Override
			public void DialogsCallBack(CustomDialog.ButtonType type,
					CustomDialog mDialog) {
				// Any button closes the dialog first. The left button stops there, and any other
				// button starts the deletion.
				mDialog.cancel();
				if (type.equals(CustomDialog.ButtonType.leftButton)) {
					return;
				}
				((BaseSpotmauActivity) mContext)
						.showMessage(ResourceUtil
								.getString(R.string.scene_del_ing_hint));
				// Deletes by the sceneId captured when the callback runs, not when the dialog
				// opened.
				SceneManager.getInstance().deleteScene(mSceneInfo.sceneId, new ResultCallback<Boolean>() {
					@Override
					public void onResultCallback(int status, Boolean data) {
						((BaseSpotmauActivity) mContext).showLoading();
						// On 200 the listener receives the scene so the list can drop it; on
						// failure only a toast appears.
						if (status == 200) {
							((BaseSpotmauActivity) mContext)
									.showTipToast(R.string.scene_del_suc);
							if (mItemDelListener != null) {
								mItemDelListener.onDelete(mSceneInfo);
							}
						} else {
							((BaseSpotmauActivity) mContext)
									.showTipToast(R.string.scene_del_fail);
						}
					}
				});
			}
		});
		dialog.show();
	}
}
