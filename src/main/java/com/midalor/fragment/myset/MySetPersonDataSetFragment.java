/*
 * Shows the user's profile page (head icon, name, sex, birthday and phone) filled from the User
 * supplied by the host activity. Tapping name, sex or birthday swaps an editor fragment into
 * R.id.fl_content and puts it on the back stack. Tapping the icon row opens a bottom dialog
 * offering camera or gallery. The chosen image goes through the system crop intent into a fixed
 * 200x200 JPEG file, and onActivityResult hands that file to ImageService for upload. ImageService
 * reports back through dataSetHandler, which sets the icon and, for uploads, shows a message.
 * onAttach must create imageService before onResume calls freshUI.
 */
package com.midalor.fragment.myset;

import android.annotation.SuppressLint;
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
import com.midalor.activity.lang.MySetPersonDataActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.User;
import com.midalor.service.ImageService;
import com.midalor.view.RoundImageViewByXfermode;
import com.midalor.view.SetItemView;

import java.io.File;

/**********************************************************************************************
 * DESCRIPTION：用户修改个人资料
 ***********************************************************************************************/
public class MySetPersonDataSetFragment extends BaseFragment implements
		View.OnClickListener {
	private RoundImageViewByXfermode headerIcon;
	private SetItemView sivName, sivSex, sivBirthday,sivPhoneNumber;
	private Activity activity;
	private View rlSetIcon;
	private User userInfo;
	/**
	 * Editor fragments are cached in these fields and reused on later taps instead of being
	 * rebuilt.
	 */
	private MySetChangeNickNameFragment changeNickNameFragment;
	private MySetChangeSexFragment changeSexFragment;
	private MySetChangeBirthdayFragment changeBirthdayFragment;
	private Dialog dialog;
	public static String USER_NICK_NAME="user_nick_name";
	public static String USER_SEX="user_sex";
	public static String USER_BIRTHDAY="user_birthday";
	public static String USER_PHONE_NUMBER="user_phone_number";
	private ImageService imageService;
	/** 图片裁减参数设置 */
	/** 用来标识请求照相功能的activity */
	private final int RESULT_OPEN_SYS_CAPTURE = 0X01;
	/** 用来标识请求gallery的activity */
	private final int RESULT_GET_SYS_PHONE_DATA = 0X02;
	/** 用来标识请求裁剪图片后的activity */
	private final int RESULT_GET_SYS_CROP = 0X03;
	/** 裁剪保存的图片的uri */
	private Uri uritempFile;
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		// Field initialisers run at construction, so dataSetHandler already exists here;
		// ImageService posts its results to it, and handleMessage runs on the handler's looper
		// thread.
		imageService = new ImageService(dataSetHandler);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(activity,
				R.layout.fragment_my_set_person_data_set, null);
		rlSetIcon = view.findViewById(R.id.rl_set_icon);
		headerIcon = (RoundImageViewByXfermode) view.findViewById(R.id.imagev_user_head_icon); 
		sivName=(SetItemView) view.findViewById(R.id.siv_name);
		sivSex=(SetItemView) view.findViewById(R.id.siv_sex);
		sivBirthday=(SetItemView) view.findViewById(R.id.siv_birthday);
		sivPhoneNumber=(SetItemView) view.findViewById(R.id.rl_phone_number);
		rlSetIcon.setOnClickListener(this);
		sivName.setOnClickListener(this);
		sivSex.setOnClickListener(this);
		// sivPhoneNumber gets no listener, so the phone row is display-only and never reaches
		// onClick.
		sivBirthday.setOnClickListener(this);
		
		//获取用户信息
		if(activity instanceof MySetPersonDataActivity){
			userInfo=((MySetPersonDataActivity)activity).getUserInfo();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar is set again on every resume, so it is restored when this page comes back
		// to the front, for example after an editor is popped from the back stack.
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources()
					.getString(R.string.personal_data));
			((BaseFragmentActivity) activity)
					.setTitleBarCancleType(1);
			((BaseFragmentActivity) activity)
					.setTitleBarSureType(
							4,
							null);

		}
		// Values are re-read from userInfo on every resume rather than once in onCreateView.
		freshUI();
	}

	private void freshUI() {
		// The bitmap arrives later and asynchronously as MESSAGE_GET_IMAGE in dataSetHandler.
		imageService.getImage(2);
		sivName.setInfo(userInfo.name);
		// A sex value of 1 shows male; any other value, 0 included, shows female.
		sivSex.setInfo(userInfo.sex==1?getResources().getString(R.string.male):getResources().getString(R.string.female));
		sivBirthday.setInfo(userInfo.birthday);
		sivPhoneNumber.setInfo(userInfo.mobilePhone);
	}

	@Override
	public void onClick(View v) {
		if(userInfo == null) return;
		if (R.id.rl_set_icon == v.getId()) {
			//设置照片
			showSetIconDialog();
		} else {//修改
			// The three edit cases below share a single transaction, and it is committed after the
			// switch.
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();// 开始事物
			transaction
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right,
							R.animator.lide_pop_in_left,
							R.animator.slide_pop_out_right);
			Bundle bundle=new Bundle();
			switch (v.getId()) {
			case R.id.siv_name:// 设置昵称
				bundle.putSerializable("info",userInfo);
				if (changeNickNameFragment == null) {
					changeNickNameFragment = new MySetChangeNickNameFragment();
				}
				changeNickNameFragment.setArguments(bundle);
				transaction.replace(R.id.fl_content, changeNickNameFragment,
						"change_nick_name");
				break;
			case R.id.siv_sex:// 设置性别

				// If the field is empty but the manager still holds a fragment tagged
				// "change_sex", that instance is reused instead of adding a second one.
				if (changeSexFragment == null) {
					Fragment fragment=getFragmentManager().findFragmentByTag("change_sex");
					
					if(fragment==null){
						changeSexFragment = new MySetChangeSexFragment();
					}else{
						changeSexFragment=(MySetChangeSexFragment)fragment;
					}
				}
				bundle.putSerializable("info",userInfo);
				changeSexFragment.setArguments(bundle);
				transaction.replace(R.id.fl_content, changeSexFragment,
						"change_sex");
				break;
			case R.id.siv_birthday://设置生日
				// Same lookup as for sex, by the "change_birthday" tag.
				if (changeBirthdayFragment == null) {
					Fragment fragment=getFragmentManager().findFragmentByTag("change_birthday");
					
					if(fragment==null){
						changeBirthdayFragment = new MySetChangeBirthdayFragment();
					}else{
						changeBirthdayFragment=(MySetChangeBirthdayFragment)fragment;
					}
				}
				bundle.putSerializable("info",userInfo);
				changeBirthdayFragment.setArguments(bundle);
				transaction.replace(R.id.fl_content, changeBirthdayFragment,
						"change_birthday");
				break;

			default:
				break;
			}
			// Pressing back pops the editor and returns to this page, which then runs onResume
			// again.
			transaction.addToBackStack(null);
			transaction.commit();// 提交事物
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler dataSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An upload result: a Bitmap means success and replaces the icon; anything else, null
			// included, shows the failure dialog. Once the user has left the page, nothing is shown.
			case ImageService.MESSAGE_UPLOAD_IMAGE :
				// Once detached, getResources and the views are unusable, so a late upload result
				// is dropped.
				if (!isAdded()) {
					break;
				}
				if(msg.obj != null && msg.obj instanceof Bitmap){
					headerIcon.setImageBitmap(((Bitmap)msg.obj));
					showDialog(getResources().getString(R.string.picture_upload_success));
				}
				else{
					showDialog(getResources().getString(R.string.picture_upload_fail));
				}
				break;
			case ImageService.MESSAGE_GET_IMAGE:
				if(msg.obj != null && msg.obj instanceof Bitmap){
					headerIcon.setImageBitmap(((Bitmap)msg.obj));
				}
				break;
			}
			
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop screen ends the chain here with no upload.
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {

		case RESULT_OPEN_SYS_CAPTURE:
			// The camera wrote to the path passed as EXTRA_OUTPUT in showSetIconDialog, so the
			// photo is read from that file rather than from data.
			File temp = new File("/sdcard/ExampleApp/head.jpg");
			cropPhoto(Uri.fromFile(temp));// 裁剪照片
			break;
		case RESULT_GET_SYS_PHONE_DATA:
			// The gallery returns the picked image's uri in data; the null check skips cropping
			// when none came back.
			if(data != null)
			cropPhoto(data.getData());// 裁剪照片
			break;

		case RESULT_GET_SYS_CROP:
			//上传图片
			if (uritempFile == null) {
				uritempFile = Uri.parse("file:///"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/header_temp.jpg");
			}
			// The file-system path, not the uri, is what ImageService receives; its result comes
			// back as MESSAGE_UPLOAD_IMAGE.
			imageService.uploadImage(uritempFile.getPath());

			break;
		}
	}

	/**
	 * 设置图片
	 */
	private void showSetIconDialog() {
		// The dialog layout holds three buttons: take photo, pick from the gallery, and cancel.
		final View view = View.inflate(activity, R.layout.dialog_photo_choose,
				null);
		// 拍照
		view.findViewById(R.id.bt_take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File("/sdcard/ExampleApp/",
										"head.jpg")));

						startActivityForResult(intent,
								RESULT_OPEN_SYS_CAPTURE);
						// Clearing the field after dismissing lets the cancel button's null check
						// see that no dialog is open.
						dialog.dismiss();
						dialog = null;
					}
				});
		// 系统相册
		view.findViewById(R.id.myset_picture).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								RESULT_GET_SYS_PHONE_DATA);
						dialog.dismiss();
						dialog = null;
					}
				});
		// 取消
		view.findViewById(R.id.bt_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
		// The dialog field is assigned before show, so it is already set by the time any button
		// listener above can run.
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height, together with the full width below, places the dialog at
		// the bottom edge.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		dialog.show();
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Both the camera and gallery paths end here, and the crop result returns as
		// RESULT_GET_SYS_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// The crop output always goes to the same file in the external storage root, overwriting
		// any earlier avatar crop.
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/header_temp.jpg");
		File file =new File(uritempFile.getPath());
		// An earlier crop output is removed first, so a file found later can only come from this
		// crop.
		if(file.exists()){
			file.delete();
		}
		// The crop app writes into this uri instead of returning image data, and onActivityResult
		// uploads from it.
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_GET_SYS_CROP);
	}
	/**
	 * 显示提示框
	 */
	private void showDialog(String mess) {
		// The OK button's listener is empty because AlertDialog buttons already dismiss the
		// dialog.
		new AlertDialog.Builder(activity).setMessage(mess)
				.setNegativeButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}
}
