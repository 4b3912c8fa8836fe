/*
 * Drives the "me" tab: it shows the signed-in user's name and round avatar, sends each feature
 * entry through a login check, and lets the user rename themselves, replace the avatar or sign
 * out. onCreateView registers with EventBus, reuses a cached root view, finds the views again
 * through initViews, binds them through setClickListeners, then starts HomeListTask; onDestroyView
 * unregisters. Name and avatar state live in the nickname and headUrl fields and are mirrored in
 * ConfigStore keys, which onResume, handMapEvent and both sign-out paths read or clear. Network
 * work runs in AsyncTask subclasses: the background half calls the API and the post-execute half
 * updates views on the UI thread. Avatar replacement goes from gallery or camera to the crop
 * screen, then to UploadHeadTask, which posts an EventMessage that this fragment also receives.
 */
package com.drarovik.main.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.DownloadAct;
import com.drarovik.main.dialog.UpdateNameDialog;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.question.MeChapterPracticeAct;
import com.drarovik.main.question.MyCollectionAct;
import com.drarovik.main.question.OfflineAct;
import com.drarovik.main.question.ProblemRecordAct;
import com.drarovik.main.question.SimulationAct;
import com.drarovik.main.retrofit.result.HomeListResult;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint({ "NewApi", "ValidFragment" })
public class MeFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
	// View fields are found again by initViews on every onCreateView, so they always point into
	// the current rootView.
	private ImageButton msgButton;
	private ImageButton settingButton;
	// Kept across view recreation, so the layout is inflated once per fragment instance and reused
	// afterwards.
	private View rootView;
	private LinearLayout suggestLayout, otherLayout;
	private LinearLayout customerLayout;// 用户中心客服
	private LinearLayout aboutUsLayout;// 关于我们
	private TextView logOutText;
	private ImageView headImage;
	private TextView nameText;
	private LinearLayout courseLayout;// 我的课程
	private LinearLayout notesLayout;// 我的笔记
	private LinearLayout recordLayout;// 做题记录
	private LinearLayout orderLayout;// 下载记录
	private LinearLayout chapterLayout;// 章节练习
	private LinearLayout simulationLayout;// 模拟考场
	private LinearLayout questionsLayout;// 历年真题
	private LinearLayout offlineLayout;// 离线作业
	private LinearLayout problemRecordLayout;// 问题记录
	private LinearLayout collectionLayout;// 我的收藏
	// Holds either a server avatar URL or, briefly after cropping, a local file path; an empty
	// value makes a tap on the avatar start image picking instead of the enlarged view.
	public String headUrl = "";
	// Pre-fills the rename dialog and is compared with the new name to skip an unchanged update.
	private String nickname = "";// 昵称
	// Filled only by HomeListTask.onHomeLoaded; its contents are replaced each time a non-null
	// result arrives.
	private List<HomeListResult.Freeclass> freeClassList = new ArrayList<>();

	// Runs on the main thread because it touches views, whatever thread posted the event;
	// UploadHeadTask posts the headChanged case from onPostExecute.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handMapEvent(EventMessage event) {// 定义处理接收的方法
		if (event.headChanged) {
			// An empty URL leaves the current avatar and stored value untouched; otherwise the URL
			// is saved so initViews can load it on the next view creation.
			if (!"".equals(event.headUrl)) {
				headUrl = event.headUrl;
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtuserpic", event.headUrl);
				// Glide caches both source and transformed images on disk, shows the default
				// avatar while loading and on error, and crops the result to a circle.
				Glide.with(getActivity()).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
						.error(R.drawable.wode_touxiang)
						.placeholder(R.drawable.wode_touxiang)
						.bitmapTransform(new Transformation[] { new CropCircleTransformation(getActivity()) }).into(headImage);
			}
		}
		if (event.loggedIn) {
			// Name fallback order: stored nickname, then the name carried by the event, then
			// App.getUserName(), then an empty label.
			nickname = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtnickname");
			if (!StringUtils2.isEmpty(nickname)) {
				nameText.setText(nickname);
			} else if (!StringUtils2.isEmpty(event.userName)) {
				nameText.setText(event.userName);
			} else {
				if (!StringUtils2.isEmpty(App.getUserName())) {
					nameText.setText(App.getUserName());
				} else {
					nameText.setText("");
				}
			}
			// Switches the bottom button label to the sign-out text, since a login event means a
			// session now exists.
			logOutText.setText("退出登录");
		}
	}

	@Override
	public void onResume() {
		// Reads from ConfigStore rather than App so a name saved by UpdateNameTask or a login
		// screen shows up when the user returns to this tab.
		nickname = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtnickname");
		if (!StringUtils2.isEmpty(nickname)) {
			nameText.setText(nickname);
		} else {
			// 验证用户信息
			String strUserID = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtusername");
			if (!StringUtils2.isEmpty(strUserID)) {
				nameText.setText(strUserID);
			} else {
				logOutText.setText("登 录");
				nameText.setText("未登录");
			}
		}
		// The super call comes last, so the labels are already set when the base fragment resumes.
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// registered again when onCreateView runs next
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from any of the three requests fall straight through to
		// super with no action.
		if (resultCode == Activity.RESULT_OK) {// 结果码正确
			// Request 101 comes from the gallery choice in pickHeadImage; the picked image URI
			// arrives in the result data.
			if (requestCode == 101) {// 相册选择图片
				if (data == null) {
					ToastUtil.show("选择图片文件出错");
					return;
				}
				imageUri = data.getData();
				if (imageUri == null) {
					ToastUtil.show("选择图片文件出错");
					return;
				}
				// Both picture sources hand the URI to ClipHeadAct with width 500 and wait for
				// request 201 to get the cropped file.
				Intent intent = new Intent(getActivity(), ClipHeadAct.class);
				intent.putExtra("imageUri", imageUri);
				intent.putExtra("width", 500);
				startActivityForResult(intent, 201);
			} else if (requestCode == 102) {// 相机拍照
				if (imageUri == null) {
					ToastUtil.show("选择图片文件出错");
					return;
				}
				Intent intent = new Intent(getActivity(), ClipHeadAct.class);
				intent.putExtra("imageUri", imageUri);
				intent.putExtra("width", 500);
				startActivityForResult(intent, 201);
			} else if (requestCode == 201) {// 剪切图片结束
				// The crop screen returns a local file path under "headImg"; it briefly replaces
				// headUrl until the upload returns the server URL.
				headUrl = data.getStringExtra("headImg");
				if (!StringUtils2.isEmpty(headUrl)) {
					// The loading dialog shown here is dismissed in UploadHeadTask.onUploadResult,
					// whether the upload succeeds or fails.
					LoadingDialogUtil.getInstance().show(getActivity(), "上传中。。。");
					Bitmap bmp = BitmapFactory.decodeFile(headUrl);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG compression is lossless, so the quality value 100 has no effect on the
					// bytes produced.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					// The PNG bytes are turned into a string by MD5Utils.encodeBytes and sent as
					// the "pic" parameter.
					String imgStr = MD5Utils.encodeBytes(baos.toByteArray());
					// 异步线程上传
					new UploadHeadTask().execute(imgStr);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The guard keeps repeated view creation from registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (rootView == null) {
			// Inflated with no parent so the cached view can be attached to whichever container
			// the next onCreateView call receives.
			rootView = inflater.inflate(R.layout.layout_main_me, null);
		}
		// 缓存的rootView需要判断是否已经被加载过parent， 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// A cached view still attached to its old container would make the new parent throw
			// when it adds the view, so it is detached first.
			parent.removeView(rootView);
		}
		// Views are found before listeners are set because setClickListeners uses every field that
		// initViews fills.
		initViews();
		setClickListeners();
		// Runs on each view creation, so returning to this tab reloads the home list.
		loadHomeList();
		return rootView;
	}

	private void loadHomeList() {
		// A new task instance each time, since an AsyncTask can be executed only once.
		new HomeListTask().execute();
	}

	private void setClickListeners() {
		// 点击用户姓名，更改昵称
		nameText.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				// An empty uid means no session: the tap opens the login screen instead of the
				// rename dialog.
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					final UpdateNameDialog updateNameDialog = new UpdateNameDialog(
							getActivity());
					updateNameDialog.show();
					Window window = updateNameDialog.getWindow();
					window.setGravity(Gravity.CENTER);
					WindowManager.LayoutParams params = window.getAttributes();
					int width = window.getWindowManager().getDefaultDisplay()
							.getWidth();
					// The dialog is widened to the full display width after show(), because its
					// window attributes are applied only once it has a window.
					params.width = width;// 设置dialog的宽
					window.setAttributes(params);
					final ContainsEmojiEditText et_name = (ContainsEmojiEditText) updateNameDialog
							.findViewById(R.id.et_name);
					// The edit box starts with the current nickname and the cursor at its end;
					// when initViews found no name, that text is the logged-out placeholder.
					et_name.setText(nickname);
					et_name.setSelection(nickname.length());
					TextView tv_cancel = (TextView) updateNameDialog
							.findViewById(R.id.tv_cancel);
					TextView tv_call = (TextView) updateNameDialog
							.findViewById(R.id.tv_call);
					tv_call.setOnClickListener(new ClickListener() {
						@Override
						public void onViewClick(View v) {
							String newName = et_name.getText().toString()
									.trim();
							// The name is trimmed first, so input made only of spaces counts as
							// empty and keeps the dialog open.
							if (StringUtils2.isEmpty(newName)) {
								ToastUtil.show("请输入昵称");
							} else {
								// An unchanged name closes the dialog without a request; any other
								// name closes it and starts UpdateNameTask.
								if (newName.equals(nickname)) {
									updateNameDialog.dismiss();
								} else {
									updateNameDialog.dismiss();
									// 异步修改昵称
									new UpdateNameTask().execute(newName);
								}
							}
						}
					});
					tv_cancel.setOnClickListener(new ClickListener() {
						@Override
						public void onViewClick(View v) {
							updateNameDialog.dismiss();
						}
					});
				}
			}
		});
		// LLcourse点击我的课程
		courseLayout.setOnClickListener(new ClickListener() {
			// Each feature entry below uses the same gate: with no uid the login screen opens,
			// otherwise the feature screen does.
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MeCourseAct.class);
					startActivity(intent);
				}
			}
		});
		// 点击笔记
		notesLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MeNotesAct.class);
					startActivity(intent);
				}
			}
		});
		// 做题记录
		recordLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), QuestionRecordAct.class);
					startActivity(intent);
				}
			}
		});
		// 下载记录
		orderLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), DownloadAct.class);
					// Opens DownloadAct on page index 1 rather than its default page.
					intent.putExtra("page_index", 1);
					startActivity(intent);
				}
			}
		});
		// 章节练习
		chapterLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MeChapterPracticeAct.class);
					startActivity(intent);
				}
			}
		});
		// 模拟考场
		simulationLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SimulationAct.class);
					// SimulationAct serves both the mock exam, type "2", and the past papers entry
					// below, type "1".
					intent.putExtra("type", "2");// 模拟考场
					startActivity(intent);
				}
			}
		});
		// 历年真题
		questionsLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SimulationAct.class);
					intent.putExtra("type", "1");// 历年真题
					startActivity(intent);
				}
			}
		});
		// 离线作业
		offlineLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), OfflineAct.class);
					startActivity(intent);
				}
			}
		});
		// 问题记录
		problemRecordLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ProblemRecordAct.class);
					startActivity(intent);
				}
			}
		});
		// 我的收藏
		collectionLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// 验证用户信息
				String strUid = App.getUid();
				if (StringUtils2.isEmpty(strUid)) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MyCollectionAct.class);
					startActivity(intent);
				}
			}
		});
		// 点击建议
		suggestLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getActivity(), SuggestAct.class);
				startActivity(intent);
			}
		});
		// 客服
		customerLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getActivity(), UserCenterCustomerAct.class);
				startActivity(intent);
			}
		});
		// 关于我们
		aboutUsLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsAct.class);
				startActivity(intent);
			}
		});
		logOutText.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// The literal ends with neither suffix, so the else branch runs: the session is
				// cleared on the device with no server call, and LogOutTask is not started.
				if ("com.drarovik.main.jsxt".endsWith(".chaosw")
						|| "com.drarovik.main.jsxt".endsWith(".ch")) {
					if (TextUtils.isEmpty(App.getUid())) {
						startActivity(new Intent(getActivity(), LoginAct.class));
					} else {
						new LogOutTask().execute();
					}
				} else {
					// The field resets and key clearing match LogOutTask.onLogOutResult; the keys
					// are overwritten with empty strings rather than removed.
					nickname = "";
					headUrl = "";
					// 未登录
					logOutText.setText("登 录");
					headImage.setImageResource(R.drawable.wode_touxiang);
					// 清除缓存的用户信息
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtagencyId", "");
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtuserId", "");
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtusername", "");
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtpassword", "");
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtuserpic", "");
					ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtnickname", "");
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				}
			}
		});

		// 点击跳转到消息列表界面
		msgButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getActivity(), MsglistAct.class);
				startActivity(intent);
			}
		});
		// 点击跳转到设置界面
		settingButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(getActivity(), SettingAct.class);
				startActivity(intent);
			}
		});
		// 点击头像重选
		headImage.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// With no session the avatar tap only shows a toast, unlike the feature entries,
				// which open the login screen.
				if (StringUtils2.isEmpty(App.getUid())) {
					ToastUtil.show("请先登录！");
				} else {
					// With no avatar URL the image picker opens; with one, the enlarged view opens
					// and receives the URL.
					if ("".equals(headUrl) || headUrl == null) {
						pickHeadImage();
					} else {
						Intent intent = new Intent(getActivity(),
								HeadImgMagnifyAct.class);
						intent.putExtra("headUrl", headUrl);
						startActivity(intent);
					}
				}

			}
		});
	}

	private void initViews() {
		otherLayout = (LinearLayout) rootView.findViewById(R.id.ll_other);
		// The local judge value is "jsxt", never "ch", so this section ends up hidden whichever
		// way App.otherVisible is set.
		if (App.otherVisible) {
			String judge = "jsxt";
			if ("ch".equals(judge)) {
				otherLayout.setVisibility(View.VISIBLE);
			} else {
				otherLayout.setVisibility(View.GONE);
			}
		} else {
			otherLayout.setVisibility(View.GONE);
		}
		msgButton = (ImageButton) rootView.findViewById(R.id.bt_msglist);
		settingButton = (ImageButton) rootView.findViewById(R.id.bt_setting);
		suggestLayout = (LinearLayout) rootView.findViewById(R.id.ll_suggest);
		customerLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_user_center_customer);
		aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.ll_about_us);
		logOutText = (TextView) rootView.findViewById(R.id.tv_log_out);
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);

		courseLayout = (LinearLayout) rootView.findViewById(R.id.ll_course);// 我的课程
		notesLayout = (LinearLayout) rootView.findViewById(R.id.ll_notes);// 我的笔记
		recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_record);// 做题记录
		orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_order);// 下载记录
		chapterLayout = (LinearLayout) rootView.findViewById(R.id.ll_chapter);// 章节练习
		simulationLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_simulation);// 模拟考场
		questionsLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_questions);// 历年真题
		offlineLayout = (LinearLayout) rootView.findViewById(R.id.ll_offline);// 离线作业
		problemRecordLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_problem_record);// 问题记录
		collectionLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_collection);// 我的收藏
		// App's nickname wins over its user name; the result seeds both the label and the rename
		// dialog.
		if (StringUtils2.isEmpty(App.getNickName())) {
			nickname = App.getUserName();
		} else {
			nickname = App.getNickName();
		}
		if (!StringUtils2.isEmpty(nickname)) {
			nameText.setText(nickname);
		} else {
			// With no name, the label keeps its layout text, the button shows the login text, and
			// only the field gets the placeholder.
			logOutText.setText("登 录");
			nickname = "未登录";
		}

		// The avatar URL comes from ConfigStore, where handMapEvent writes it and both sign-out
		// paths clear it.
		headUrl = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtuserpic");
		if (TextUtils.isEmpty(headUrl)) {
			headImage.setImageResource(R.drawable.wode_touxiang);
		} else {
			Glide.with(getActivity()).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
					.error(R.drawable.wode_touxiang).placeholder(R.drawable.wode_touxiang)
					.bitmapTransform(new Transformation[] { new CropCircleTransformation(getActivity()) }).into(headImage);
		}
	}

	// EasyPermissions calls this method again once request 10001 is granted, so the picker opens
	// without a second tap.
	@AfterPermissionGranted(10001)
	private void pickHeadImage() {
		// The picker needs both storage permissions; if either is missing, the rationale is shown
		// and the write permission is requested under code 10001.
		if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			final String[] photo = { "从本地相册选择", "通过照相机拍照" };
			// 点击选择图片
			dialog.setItems(photo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent choosePhoto = new Intent();// 调用系统相册
					// Item order matches the photo array: index 0 opens the gallery, index 1 the
					// camera.
					switch (which) {
					case 0:// 本地相册
						choosePhoto.setType("image/*");
						choosePhoto.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(choosePhoto, 101);// 打开相册界面
						break;
					case 1:// 拍照
						choosePhoto.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						ContentValues values = new ContentValues();
						// An empty MediaStore row is created to give the camera a target URI; it
						// is kept in imageUri because the request 102 result is handled from that
						// field alone.
						imageUri = getActivity().getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						choosePhoto
								.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(choosePhoto, 102);// 打开相机界面
						break;
					}
				}
			});
			dialog.show();
		} else {
			EasyPermissions.requestPermissions(this, getResources().getString(R.string.rationale_storage), 10001,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	// Forwards the system result so EasyPermissions can run the granted or denied callbacks and
	// the AfterPermissionGranted method.
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only logs; the picker is reopened through the AfterPermissionGranted annotation, not
		// from here.
		LogUtil.info("onPermissionsGranted");
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	// Shared between pickHeadImage and onActivityResult: set before the camera starts, or from the
	// gallery result, and then passed to the crop screen.
	private Uri imageUri;

	// 异步修改头像
	private class UploadHeadTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled with the server message on a failed response, then shown as the toast in
		 * onUploadResult.
		 */
		private String message = "";

		@Override
		protected Boolean doInBackground(String... params) {
			return uploadHead(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onUploadResult(result);
		}

		@SuppressWarnings("unchecked")
		protected Boolean uploadHead(String... params) {
			try {
				LogUtil.debug("异步线程下载数据...");
				// If the fragment has detached, getActivity() is null and the exception is caught
				// below, so the task reports false.
				App app = (App) getActivity().getApplicationContext();
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.debug("获取上下文失败或网络不可用!");
					return false;
				}
				Map<String, Object> map = new HashMap<>();
				// The request carries the session uid and the encoded image string produced in
				// onActivityResult.
				map.put("uid", App.getUid());
				map.put("pic", params[0]);
				JSONCallback<String> callback = new APIUtils.RequestBuilder<>(null,
						String.class).request(getResources(), R.string.api_update_pic_url, map,
						getActivity());
				if (callback.getSuccess()) {
					LogUtil.debug("头像:" + callback.getData());
					// On success the local path in headUrl is replaced, from the worker thread, by
					// the URL the server returned; onUploadResult reads it after the task ends.
					headUrl = callback.getData();
					return callback.getSuccess();

				}
				// A failed response or an exception leaves headUrl holding the local crop path;
				// after an exception the message stays empty.
				message = callback.getMsg();
				LogUtil.debug("修改头像异常:" + callback.getMsg());
			} catch (Exception e) {
				LogUtil.debug("异步修改头像异常:" + e.getMessage(), e);
			}
			return false;
		}

		protected void onUploadResult(Boolean result) {
			// Closes the upload dialog opened in onActivityResult before either outcome is
			// reported.
			LoadingDialogUtil.getInstance().dismiss();
			LoadingDialogUtil.getInstance().dismiss();
			if (result) {
				// 图片修改成功后，发送通知通知。
				EventMessage event = new EventMessage();
				event.headChanged = true;
				event.headUrl = headUrl;
				EventBus.getDefault().post(event);
				// This direct load has no crop or placeholder; the circle-cropped load from
				// handMapEvent also targets headImage.
				Glide.with(getActivity()).load(headUrl).into(headImage);
			} else {
				ToastUtil.show(message);
			}
			return;
		}
	}

	// 修改昵称
	private class UpdateNameTask extends AsyncTask<String, Void, Boolean> {
		private String message = "";
		/**
		 * Remembers the name sent to the server so the UI thread can apply it only after a
		 * successful response.
		 */
		private String newName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			return updateName(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onUpdateResult(result);
		}

		@SuppressWarnings("unchecked")
		protected Boolean updateName(String... params) {
			try {
				LogUtil.debug("异步线程下载数据...");
				App app = (App) getActivity().getApplicationContext();
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.debug("获取上下文失败或网络不可用!");
					return false;
				}
				Map<String, Object> map = new HashMap<>();
				// The request pairs the session uid with the trimmed name from the dialog under
				// the "username" parameter.
				map.put("uid", App.getUid());
				map.put("username", params[0]);
				JSONCallback<String> callback = new APIUtils.RequestBuilder<>(null,
						String.class).request(getResources(), R.string.api_update_name_url, map,
						getActivity());
				if (callback.getSuccess()) {
					newName = params[0];
					return callback.getSuccess();

				}
				message = callback.getMsg();
				LogUtil.debug("下载网络异常:" + callback.getMsg());
			} catch (Exception e) {
				LogUtil.debug("异步修改昵称异常:" + e.getMessage(), e);
			}
			return false;
		}

		protected void onUpdateResult(Boolean result) {
			LogUtil.debug("前台数据处理...");
			LoadingDialogUtil.getInstance().dismiss();
			// Any server message means the update failed; a failure with no message, such as no
			// network, shows no toast.
			if (StringUtils.isNotBlank(message)) {
				LogUtil.debug(message);
				ToastUtil.show("修改失败");
			}
			Log.e("tag", result + "");
			if (result) {
				// The field, the label and the stored nickname are all updated together, so
				// initViews and onResume() later show the same name.
				nickname = newName;
				nameText.setText(newName);
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtnickname", newName);
			}
			return;
		}
	}

	// 退出登录
	private class LogOutTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Server message from a failed logout, shown as a toast in onLogOutResult.
		 */
		private String message = "";

		@Override
		protected Boolean doInBackground(String... params) {
			return logOut(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLogOutResult(result);
		}

		@SuppressWarnings("unchecked")
		protected Boolean logOut(String... params) {
			try {
				App app = (App) getActivity().getApplicationContext();
				// With no network the task reports false, so the session stays in place and an
				// empty toast follows.
				if (!app.isNetworkAvailable()) {
					LogUtil.error("网络不可用!");
					return false;
				}
				Map<String, Object> map = new HashMap<>();
				// The server ends the session identified by uid; local data is cleared only after
				// it reports success.
				map.put("uid", App.getUid());
				JSONCallback<Boolean> callback = new APIUtils.RequestBuilder<>(null,
						Boolean.class).request(getResources(), R.string.api_log_out_url, map,
						getActivity());
				if (callback.getSuccess()) {
					return callback.getSuccess();
				}
				message = callback.getMsg();
				LogUtil.error(callback.getSuccess() + "/" + callback.getMsg());
			} catch (Exception e) {
				LogUtil.error("获取免费试听异常:" + e.getMessage(), e);
			}
			return false;
		}

		protected void onLogOutResult(Boolean result) {
			LogUtil.debug("前台数据处理...");
			// Clears the fields, avatar, login label and stored keys only after the server
			// confirms, then opens the login screen.
			if (result) {
				nickname = "";
				headUrl = "";
				// 未登录
				logOutText.setText("登 录");
				headImage.setImageResource(R.drawable.wode_touxiang);
				// 清除缓存的用户信息
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtagencyId", "");
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtuserId", "");
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtusername", "");
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtpassword", "");
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtuserpic", "");
				ConfigStore.getInstance(getActivity()).putString("com.drarovik.main.jsxtnickname", "");
				// 跳转到登录界面
				Intent intent = new Intent(getActivity(), LoginAct.class);
				startActivity(intent);
			} else {
				// The empty-string prefix turns a null message into the text "null" rather than
				// passing null to the toast.
				ToastUtil.show("" + message);
			}
			return;
		}
	}

	// 异步获取首页列表数据
	private class HomeListTask extends
			AsyncTask<String, Void, HomeListResult> {
		private String message = "";

		@Override
		protected HomeListResult doInBackground(String... params) {
			return loadHome(params);
		}

		@Override
		protected void onPostExecute(HomeListResult result) {
			onHomeLoaded(result);
		}

		@SuppressWarnings("unchecked")
		protected HomeListResult loadHome(String... params) {
			try {
				// A missing network or a failed response gives a null result, which leaves
				// freeClassList as it was.
				App app = (App) getActivity().getApplicationContext();
				if (!app.isNetworkAvailable()) {
					LogUtil.debug("网络不可用!");
					return null;
				}
				Map<String, Object> map = new HashMap<>();
				// The home list is requested for the exam id held by App.
				map.put("examid", App.getExamId());
				JSONCallback<HomeListResult> callback = new APIUtils.RequestBuilder<>(
						null, HomeListResult.class).request(getResources(),
						R.string.api_home_list_url, map, getActivity());
				if (callback.getSuccess()) {
					return callback.getData();
				}
				LogUtil.debug(callback.getSuccess() + "/" + callback.getMsg());
			} catch (Exception e) {
				LogUtil.debug("获取免费试听异常:" + e.getMessage(), e);
			}
			return null;
		}

		protected void onHomeLoaded(HomeListResult result) {
			LogUtil.debug("前台数据处理...");
			if (StringUtils.isNotBlank(message)) {
				ToastUtil.show("" + message);
			}
			// A non-null result replaces the list: old entries are cleared first, so an empty or
			// missing freeclass list leaves it empty.
			if (null != result) {
				if (freeClassList.size() > 0) { // 免费试听
					freeClassList.clear();
				}
				if (null != result.freeclass && result.freeclass.size() > 0) {
					freeClassList.addAll(result.freeclass);
				}
			}
			return;
		}
	}

}
