/*
 * Shows one watch's profile (avatar, name, sex, birthday, phone number and product code) and lets
 * the user change it. onResume reads the Device passed under "device_info" and asks ImageService
 * for the avatar and DeviceService for the details. Both services answer through dataSetHandler,
 * and the details reply stores deviceInfo and fills the rows. Clicks do nothing until that reply
 * has arrived. A row click swaps fl_content for an edit fragment that gets the device under
 * "info". An avatar click opens a photo dialog; the camera or gallery result goes through the
 * system crop activity, and the cropped file is then uploaded for deviceUserId.
 */
package com.midalor.fragment.myset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Device;
import com.midalor.service.DeviceService;
import com.midalor.service.ImageService;
import com.midalor.view.RoundImageViewByXfermode;
import com.midalor.view.SetItemView;

import java.io.File;

public class MySetDeviceInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Avatar row; clicking it opens the take-photo / pick-picture dialog.
	 */
	private View rlSetIcon;
	private RoundImageViewByXfermode headerIcon;
	private SetItemView sivName;
	private SetItemView sivSex;
	private SetItemView sivBirthday;
	private Activity activity;
	private ImageService imageService;
	/**
	 * Set from the argument device in onResume and used both to fetch the avatar and to upload a
	 * new one, so an upload depends on onResume having run first.
	 */
	private String deviceUserId;
	private SetItemView sivPhoneNumber;
	/**
	 * Shows the device's productCode; it gets no click listener, so it cannot be edited.
	 */
	private SetItemView sivDeviceImei;

	@Override
	public void onAttach(Activity activity) {
		// Field initializers run when the fragment is constructed, so dataSetHandler already
		// exists here even though it is declared further down; both services are ready before
		// onResume uses them.
		this.activity = activity;
		imageService = new ImageService(dataSetHandler);
		deviceService = new DeviceService(dataSetHandler);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_my_set_baby_info, null);
		rlSetIcon = view.findViewById(R.id.rl_set_icon);
		headerIcon = (RoundImageViewByXfermode) view.findViewById(R.id.imagev_user_head_icon);
		sivName = (SetItemView) view.findViewById(R.id.siv_name);
		sivSex = (SetItemView) view.findViewById(R.id.siv_sex);
		sivBirthday = (SetItemView) view.findViewById(R.id.siv_birthday);
		sivPhoneNumber = (SetItemView) view.findViewById(R.id.rl_phone_number);
		// The phone-number and product-code views are SetItemViews found under rl_ ids; only the
		// phone number gets a listener below.
		sivDeviceImei = (SetItemView) view.findViewById(R.id.rl_device_imei);
		rlSetIcon.setOnClickListener(this);
		sivName.setOnClickListener(this);
		sivSex.setOnClickListener(this);
		sivBirthday.setOnClickListener(this);
		sivPhoneNumber.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.device_info));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			((BaseFragmentActivity) activity).setTitleBarSureType(4, null);
		}
		// The fetch runs on every resume, so coming back from an edit fragment on the back stack
		// reloads the details and the avatar with any changes.
		Bundle bundle = getArguments();
		if (bundle != null) {
			Device device = (Device) bundle.getSerializable("device_info");
			// deviceUserId is kept so that the upload in onActivityResult targets the same device.
			deviceUserId = device.userId;
			imageService.getImage(2,deviceUserId);
			deviceService.getDeviceDetail(deviceUserId);
		}
	}

	private MySetChangeBirthdayFragment changeBirthdayFragment;
	private Device deviceInfo;

	/**
	 * Called only from the details reply, after deviceInfo has been set.
	 */
	private void freshUI() {
		// Requests the avatar again for the id in the fresh details, so each details load is
		// followed by a second image reply.
		imageService.getImage(2,deviceInfo.userId);
		sivName.setInfo(deviceInfo.userName);
		// Only the string "1" maps to male; any other value, including null, shows female.
		sivSex.setInfo("1".equals(deviceInfo.sex) ? getResources().getString(R.string.male) : getResources().getString(R.string.female));
		sivBirthday.setInfo(deviceInfo.birthday);
		sivPhoneNumber.setInfo(deviceInfo.mobilePhone);
		sivDeviceImei.setInfo(deviceInfo.productCode);
	}

	private MySetChangeSexFragment changeSexFragment;
	private MySetChangeNickNameFragment changeNickNameFragment;
	private MySetChangePhoneNumberFragment changePhoneNumberFragment;

	@Override
	public void onClick(View v) {
		// Before the details reply arrives, every click, including the avatar row, is ignored.
		if (deviceInfo != null) {
			if (R.id.rl_set_icon == v.getId()) {
				showSetIconDialog();
			} else {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
				Bundle bundle = new Bundle();
				switch (v.getId()) {
				case R.id.siv_name:
					// Each edit fragment is looked up in three steps: first the cached field, then
					// the fragment manager by tag, and otherwise a new instance is created. The
					// same tag is passed to replace, so a later lookup finds it.
					if (changeNickNameFragment == null) {
						Fragment fragment = getFragmentManager().findFragmentByTag("change_nick_name");
						if (fragment == null) {
							changeNickNameFragment = new MySetChangeNickNameFragment();
						} else {
							changeNickNameFragment = (MySetChangeNickNameFragment) fragment;
						}
					}
					// Each edit screen receives the current deviceInfo in a fresh bundle under
					// "info".
					bundle.putSerializable("info", deviceInfo);

					changeNickNameFragment.setArguments(bundle);
					transaction.replace(R.id.fl_content, changeNickNameFragment, "change_nick_name");
					break;
				case R.id.siv_sex:
					if (changeSexFragment == null) {
						Fragment fragment = getFragmentManager().findFragmentByTag("change_sex");
						if (fragment == null) {
							changeSexFragment = new MySetChangeSexFragment();
						} else {
							changeSexFragment = (MySetChangeSexFragment) fragment;
						}
					}
					bundle.putSerializable("info", deviceInfo);
					changeSexFragment.setArguments(bundle);
					transaction.replace(R.id.fl_content, changeSexFragment, "change_sex");
					break;
				case R.id.siv_birthday:
					if (changeBirthdayFragment == null) {
						Fragment fragment = getFragmentManager().findFragmentByTag("change_birthday");
						if (fragment == null) {
							changeBirthdayFragment = new MySetChangeBirthdayFragment();
						} else {
							changeBirthdayFragment = (MySetChangeBirthdayFragment) fragment;
						}
					}
					bundle.putSerializable("info", deviceInfo);
					changeBirthdayFragment.setArguments(bundle);
					transaction.replace(R.id.fl_content, changeBirthdayFragment, "change_birthday");
					break;
				case R.id.rl_phone_number:
					if (changePhoneNumberFragment == null) {
						Fragment fragment = getFragmentManager().findFragmentByTag("change_device_phone_number");
						if (fragment == null) {
							changePhoneNumberFragment = new MySetChangePhoneNumberFragment();
						} else {
							changePhoneNumberFragment = (MySetChangePhoneNumberFragment) fragment;
						}
					}
					bundle.putSerializable("info", deviceInfo);
					changePhoneNumberFragment.setArguments(bundle);
					transaction.replace(R.id.fl_content, changePhoneNumberFragment, "change_device_phone_number");
					break;
				}
				// Pushing the transaction makes Back return to this page, and that return triggers
				// onResume and its refetch.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	/**
	 * Request codes that tell apart the camera, gallery and crop results in onActivityResult.
	 */
	private final int RESULT_OPEN_SYS_CAPTURE = 1;
	private final int RESULT_GET_SYS_PHONE_DATA = 2;
	private final int RESULT_GET_SYS_CROP=3;
	private Uri uritempFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results stop here, so no crop or upload starts.
		if (resultCode != Activity.RESULT_OK) return;

		switch (requestCode) {
		case RESULT_OPEN_SYS_CAPTURE:
			// The camera wrote its picture to the same path that was passed as EXTRA_OUTPUT in
			// showSetIconDialog.
			File temp = new File("/sdcard/AppFolder/head.jpg");
			cropPhoto(Uri.fromFile(temp));
			break;
		case RESULT_GET_SYS_PHONE_DATA:
			// The gallery returns the chosen image as the result's data URI; with no data there is
			// nothing to crop.
			if (data != null) {
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;
		case RESULT_GET_SYS_CROP:
			// The crop activity wrote to uritempFile, which cropPhoto sets. This case therefore
			// relies on cropPhoto having run in this same instance.
			String path =  uritempFile.getPath();
			imageService.uploadImage(path,deviceUserId);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the photo-choice dialog while it is showing; the buttons set it back to null after
	 * they dismiss it.
	 */
	private Dialog dialog;

	private void showSetIconDialog() {
		View view = View.inflate(activity, R.layout.dialog_photo_choose, null);
		// Each choice starts its activity for a result and then closes the dialog; the reply comes
		// back through onActivityResult.
		view.findViewById(R.id.bt_take_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/AppFolder/", "head.jpg")));
				startActivityForResult(intent, RESULT_OPEN_SYS_CAPTURE);
				dialog.dismiss();
				dialog = null;
			}
		});
		view.findViewById(R.id.myset_picture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RESULT_GET_SYS_PHONE_DATA);
				dialog.dismiss();
				dialog = null;
			}
		});
		view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel checks for null first, so a second tap after dismissal does nothing.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The window is offset vertically by the display height, with full width and wrapped
		// height.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The changed attributes are applied before show so that the dialog opens already
		// positioned.
		dialog.onWindowAttributesChanged(wl);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 and saved as a
	 * JPEG. Any earlier header_temp.jpg is deleted first, so the file that the crop result reads
	 * is the one this crop writes.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "header_temp.jpg");
		File file = new File(uritempFile.getPath());
		if (file.exists()) {
			file.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_GET_SYS_CROP);
	}

	/**
	 * Receives replies from both services; msg.what selects the case.
	 */
	private Handler dataSetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ImageService.MESSAGE_GET_IMAGE:
				// 头像
			    if(msg.obj!=null&&msg.obj instanceof Bitmap){
					headerIcon.setImageBitmap((Bitmap)msg.obj);
			    }
				break;
			case ImageService.MESSAGE_UPLOAD_IMAGE:
				// A Bitmap means the upload worked and becomes the new avatar; anything else shows
				// the failure message. Once the user has left the watch's page, nothing is shown.
				if (!isAdded()) {
					break;
				}
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					headerIcon.setImageBitmap((Bitmap) msg.obj);
					
					showDialog(getResources().getString(R.string.picture_upload_success));
				} else {
					
					showDialog(getResources().getString(R.string.picture_upload_fail));
				}

				break;
			case DeviceService.MESSAGE_DEVICE_INFO:
				// 设备详细信息集合
				deviceInfo = (Device) msg.obj;
				try {
					freshUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Created in onAttach with dataSetHandler, like imageService.
	 */
	private DeviceService deviceService;

	/**
	 * Shows a plain alert whose single button only closes it; it is used for the upload outcome.
	 */
	private void showDialog(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(mess).setNegativeButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
}
