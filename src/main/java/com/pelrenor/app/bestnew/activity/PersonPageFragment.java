/*
 * Shows the user-center screen and switches it between a logged-out and a logged-in layout from
 * EtApplication.isLogin(), which is read again on every click and every resume. Most entries need
 * a login and otherwise open LoginActivity. Changing the avatar runs as a chain: changePhoto opens
 * a picker, onActivityResult turns the pick into a file path, shrinks it and writes a cached JPEG,
 * and UploadRunnable uploads it off the main thread. The handler then reads the reply and calls
 * updPhotoUrl, which saves the returned URL on the server and locally. The progressDialog field is
 * shared along that chain, and clearing the cache removes each stored Resort's icon file and
 * database row.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.LoginActivity;
import com.pelrenor.app.activity.RegistActivity;
import com.pelrenor.app.activity.ResortListActivity;
import com.pelrenor.app.activity.VisitActivity;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseFragment;
import com.pelrenor.app.base.util.ImageUpload;
import com.pelrenor.app.base.util.ImageUtil;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 *
 */
public class PersonPageFragment extends BaseFragment {

    protected static final int GUIUPDATEIDENTIFIER = 0x101;

    private ImageView img_photo, img_login;
    private TextView mTvName;

    /**
     * Request code that onActivityResult matches to tell the avatar picker's result apart from
     * other results.
     */
    private static final int REQCODE_SEL_IMG = 100;// 选择相册
    /**
     * Passed as both the required width and the required height to ImageUtil.getReqBitmap when the
     * picked image is shrunk.
     */
    private static final int PHOTO_SIZE = 180;

    private Activity mActivity;
    private Context mContext;
    /**
     * Local copy of the login flag, refreshed from EtApplication.isLogin() at the start of onClick
     * and onResume so a login made in another screen takes effect at once.
     */
    private boolean mIsLogin = false;

    private RelativeLayout rl_userInfo;
    private LinearLayout ll_myCollection, ll_myDownload, ll_clearCache; // 我的收藏，我的下载
    private LinearLayout ll_downloading;

    private Button mBtnLogin;// 登录系统
    private Button mBtnRegister;// 注册
    private Button mBtnExit;// 注销

    private ImageView img_friend;
    private ImageView img_message;

    /**
     * Starts as the picked file's path from MediaStore and is replaced by the cached JPEG path
     * once that file is written; UploadRunnable reads it on its worker thread.
     */
    private String mPhotoPath = "";
    /**
     * URL returned by the upload reply; the handler sets it, and updPhotoUrl sends it to the
     * server and stores it locally on success.
     */
    private String mPhotoUrl = "";

    ImageLoader mImageLoader = ImageLoader.getInstance();

    private EtApplication mEtApp;
    /**
     * Created in onActivityResult just before the upload thread starts; the handler and the
     * updPhotoUrl callbacks cancel it and rely on it having been created first.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that builds the fragment, so handleMessage runs there and
     * can touch views and dialogs with the result of UploadRunnable. A reply with status "1" takes
     * the first element of "data" as the new URL; any other status or malformed JSON cancels the
     * dialog and shows the failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jObj = new JSONObject((String) msg.obj);
                        String strStatus = jObj.getString("status");
                        if ("1".equals(strStatus)) {
                            JSONArray arrJson = jObj.getJSONArray("data");
                            // If "data" is empty, get(0) throws JSONException, which lands in the
                            // catch below and is reported as a failed upload.
                            mPhotoUrl = (String) arrJson.get(0);
                            // 上传头像地址
                            updPhotoUrl(mPhotoUrl);
                        } else {
                            progressDialog.cancel();
                            Toast.makeText(mActivity, "文件上传失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.cancel();
                        Toast.makeText(mActivity, "文件上传失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // Every clickable view shares this fragment as its listener, and onClick dispatches on the
        // view id; these fields must already be set by initView.
        img_photo.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        img_login.setOnClickListener(this);
        img_friend.setOnClickListener(this);
        img_message.setOnClickListener(this);
        ll_myCollection.setOnClickListener(this);
        ll_myDownload.setOnClickListener(this);
        ll_downloading.setOnClickListener(this);
        ll_clearCache.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
    }

    @Override
    protected View initView() {
        View view = getInflater()
                .inflate(R.layout.new_fragment_user_center, null);
        mActivity = getActivity();
        // Requires the application class to be EtApplication, because the user id, nickname and
        // avatar path are read from it.
        mEtApp = (EtApplication) mActivity.getApplication();
        img_photo = (ImageView) view.findViewById(R.id.center_img_userphoto);
        mTvName = (TextView) view.findViewById(R.id.center_txt_username);
        img_login = (ImageView) view.findViewById(R.id.center_img_login);
        rl_userInfo = (RelativeLayout) view.findViewById(R.id.center_rl_user_info);
        img_friend = (ImageView) view.findViewById(R.id.center_img_person_friend);
        img_message = (ImageView) view.findViewById(R.id.center_img_person_message);
        ll_myCollection = (LinearLayout) view.findViewById(R.id.center_ll_my_collection);
        ll_myDownload = (LinearLayout) view.findViewById(R.id.center_ll_my_download);
        ll_downloading = (LinearLayout) view.findViewById(R.id.center_ll_downloading);
        ll_clearCache = (LinearLayout) view.findViewById(R.id.center_ll_clear_cache);
        mBtnLogin = (Button) view.findViewById(R.id.center_bt_login);
        mBtnRegister = (Button) view.findViewById(R.id.center_bt_register);
        mBtnExit = (Button) view.findViewById(R.id.center_bt_exit);

        return view;
    }

    @Override
    protected void initTitleBar() {

    }

    /**
     * Returns "" for null and the same string otherwise, so callers can append or compare without
     * a null check.
     */
    public String checkNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Reads the login state again on each click. Profile entries (avatar, name, friends, messages,
     * collection) need a login and fall back to doLogin(false); "my download", clear cache, login
     * and register work either way. tmpMsg is toasted at the end only when a branch has set it to
     * a non-empty value.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        String tmpMsg = "";
        mIsLogin = EtApplication.isLogin();
        switch (v.getId()) {
            case R.id.center_img_userphoto:
                if (mIsLogin) {
                    changePhoto();
                } else {
                    doLogin(false);
                }
                break;
            case R.id.center_txt_username:
            case R.id.center_img_login:
                if (mIsLogin) { // 修改昵称
                    String nickName = mTvName.getText().toString();
                    // RenameActivity reads the "nickName" extra to prefill its edit box, so the
                    // name shown here is what the user starts editing.
                    Intent intent = new Intent(mActivity, RenameActivity.class);
                    bundle.putString("nickName", nickName);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                } else {
                    doLogin(false);
                }
                break;

            case R.id.center_img_person_friend: // 我的好友
                if (mIsLogin) {
                    Intent intent = new Intent(mActivity, FriendListActivity.class);
                    // The user id is sent as a string extra under "userId"; the message list below
                    // uses the same key.
                    bundle.putString("userId", String.valueOf(mEtApp.getUserid()));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                } else {
                    doLogin(false);
                }
                break;
            case R.id.center_img_person_message:// 我的消息
                if (mIsLogin) {
                    Intent intent = new Intent(mActivity, MessageListActivity.class);
                    bundle.putString("userId", String.valueOf(mEtApp.getUserid()));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                } else {
                    doLogin(false);
                }
                break;
            case R.id.center_ll_my_collection: // 我的收藏
                if (mIsLogin) {
                    Intent intent = new Intent(mActivity, ResortListActivity.class);
                    startActivity(intent);
                } else {
                    doLogin(false);
                }
                break;
            case R.id.center_ll_my_download:// 我的下载
                Intent intent = new Intent(mActivity, VisitActivity.class);
                startActivity(intent);
                break;
            case R.id.center_ll_clear_cache:// 清除缓存
                doClear();
                break;
            case R.id.center_bt_login:
                doLogin(false);
                break;
            case R.id.center_bt_exit:// 注销
                // Logout first resets the views, then clears the in-memory flag and the persisted
                // "login" preference, so both sources of login state agree.
                resetUI();
                // 清除登陆信息
                mIsLogin = false;
                EtApplication.setLogin(mIsLogin);
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
                        "saveUserNamePwd", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("login", false);
                    editor.commit();
                }
                break;
            case R.id.center_bt_register: // 注册
                doRegist();
                break;
            default:
                break;
        }
        if (tmpMsg != null && !tmpMsg.isEmpty()) {
            Toast toast = Toast.makeText(mActivity, tmpMsg, Toast.LENGTH_SHORT);
            // 显示toast信息
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    public void getBefore15Time(String date) {
        // Parses "yyyy-MM-dd HH:mm:ss". On a parse error d keeps the current time, so the logged
        // milliseconds are those of the moment of the call.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        try {
            d = f.parse(date);// 将字符串转换为date类型
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long Time = d.getTime();
        Log.e("time", Time + ""); // 输出
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, for example after LoginActivity or RenameActivity
        // closes, so the avatar and nickname come fresh from mEtApp. INVISIBLE hides the login and
        // register buttons but keeps their layout space.
        mIsLogin = EtApplication.isLogin();
        if (!mIsLogin) {
            resetUI();
        } else {
            mImageLoader.displayImage(mEtApp.getHeadImgPath(), img_photo);
            String nickName = mEtApp.getNickName();
            mTvName.setText(nickName);
            img_login.setVisibility(View.INVISIBLE);
            mBtnLogin.setVisibility(View.INVISIBLE);
            mBtnRegister.setVisibility(View.INVISIBLE);
            mBtnExit.setVisibility(View.VISIBLE);

        }
        super.onResume();
    }

    private void resetUI() {
        // The logged-out counterpart of onResume's logged-in branch: placeholder avatar, prompt
        // text, login and register shown, exit hidden.
        img_photo.setImageResource(R.drawable.ic_launcher);
        mTvName.setText("请登录");
        img_login.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.VISIBLE);
        mBtnRegister.setVisibility(View.VISIBLE);
        mBtnExit.setVisibility(View.INVISIBLE);
    }

    /**
     * With bNeedChk true the login screen opens only when the user is not logged in; every caller
     * shown passes false, so it always opens.
     */
    private void doLogin(boolean bNeedChk) {
        boolean bDoLogin = true;
        if (bNeedChk) {
            mIsLogin = EtApplication.isLogin();
            bDoLogin = mIsLogin ? false : true;
        }
        if (bDoLogin) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
        }
    }

    // 注册
    private void doRegist() {
        Intent intent = new Intent(mActivity, RegistActivity.class);
        mActivity.startActivity(intent);
    }

    // 图像更新
    private void changePhoto() {
        // Asks any picker for an openable image; the chooser result returns through the fragment's
        // onActivityResult with REQCODE_SEL_IMG.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "请选择头像"),
                REQCODE_SEL_IMG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && REQCODE_SEL_IMG == requestCode) {

            Intent intentImgGet = data;
            Uri uri = intentImgGet.getData();
            ContentResolver cr = mActivity.getContentResolver();
            String[] proj = {MediaStore.Images.Media.DATA};
            // Resolves the picked content Uri to its DATA column, the on-disk file path.
            // column_index is -1 when the cursor is null or has no such column.
            Cursor cursor = mActivity.managedQuery(
                    intentImgGet.getData(), proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // The index check comes first so a null cursor is never touched; a pick with no
            // readable file path shows a toast and stops before any upload.
            if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
                Toast.makeText(mActivity, "无法读取所选图片", Toast.LENGTH_SHORT).show();
                return;
            }
            mPhotoPath = cursor.getString(column_index);

            // 压缩图片
            Bitmap smBitmap = ImageUtil.getReqBitmap(mPhotoPath, PHOTO_SIZE,
                    PHOTO_SIZE);
            // Compresses the shrunk bitmap to JPEG at quality 90 in memory, then copies it to the
            // cache file. If any step throws, mPhotoPath keeps the original picked path and the
            // upload below still starts with that file.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                smBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] arrByte = baos.toByteArray();
                InputStream inStream = new ByteArrayInputStream(arrByte);

                // A fixed file name, so each new pick overwrites the previously cached avatar.
                String outputFilePath = SystemConst.cacheImgUrl + "headImg.jpg";
                File destDir = new File(SystemConst.cacheImgUrl);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                File outputFile = new File(outputFilePath);
                FileOutputStream outStream = new FileOutputStream(outputFile);

                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the in-memory
                // stream.
                do {
                    len = inStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buffer, 0, len);
                } while (true);
                outStream.close();
                inStream.close();
                mPhotoPath = outputFilePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is shown before the thread starts so it exists by the time the handler or
            // updPhotoUrl tries to cancel it.
            progressDialog = ProgressDialog.show(mActivity, null, "正在上传头像，请稍后…");
            // The upload runs off the main thread; its reply comes back to the handler as a
            // message with what = 1.
            new Thread(new UploadRunnable()).start();
        }
    }

    /**
     * Posts userId and headImagePath to the profile update service. On status "1" it stores the
     * URL in mEtApp and in the "saveUserNamePwd" preferences, then shows the new avatar. Another
     * status changes nothing here, a transport failure toasts the error, and onFinish closes the
     * dialog either way.
     */
    private void updPhotoUrl(String url) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", String.valueOf(mEtApp.getUserid()));
            jsonObj.put("headImagePath", url);

            RequstClient.postJSON("http://203.0.113.10:8080/pelrenor/user/updateInfo", jsonObj, new LoadResponseLoginouthandler(mActivity, new LoadDatahandler(mActivity) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    try {
                        JSONObject jObj = new JSONObject(data);
                        String strStatus = jObj.getString("status");
                        if ("1".equals(strStatus)) {
                            progressDialog.cancel();
                            // mPhotoUrl holds the same value as the url argument, because the
                            // handler passes that field in.
                            mEtApp.put("headImagePath", mPhotoUrl); // 记录头像地址
                            mActivity.getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE).edit()
                                    .putString("headImagePath", mPhotoUrl).commit();
                            mImageLoader.displayImage(mPhotoUrl, img_photo);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(String error, String message) {
                    super.onFailure(error, message);
                    progressDialog.cancel();
                    Toast.makeText(mActivity, "Error=" + error,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onSuccess or onFailure may already have cancelled the dialog, so it is
                    // cancelled here only if it is still showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void doClear() {
        // Asks for confirmation first. On OK, each Resort in the database has its icon file under
        // external storage deleted (recursively) and its row removed. The toast is shown once per
        // resort inside the loop, so with no resorts no toast appears.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.message_title)
                .setMessage("确认清除缓存吗？")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.OK_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DBHelper dbHelper = new DBHelper(mActivity);
                                List<Resort> resorts = dbHelper.getAllResort();
                                for (Resort r : resorts) {
                                    String url = r.getIcon();
                                    File path = new File(FileUtils.getExternalStoragePath() + url);
                                    if (path != null && path.exists()) {
                                        deleteFile(path);
                                    }
                                    dbHelper.delResortById(r.getId());
                                    Toast toast = Toast.makeText(mActivity,
                                            "清除成功", Toast.LENGTH_SHORT);
                                    // 显示toast信息
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.cancel_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Deletes a plain file directly. A directory that is empty or cannot be listed is deleted at
     * once; otherwise its children are deleted first, because File.delete fails on a non-empty
     * directory. For example, a directory a holding b.txt loses b.txt and then a. A path that is
     * neither a file nor a directory is left alone.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * An inner class, so it reads the fragment's mPhotoPath and posts to its handler; the raw
     * reply string from ImageUpload.upload becomes msg.obj.
     */
    class UploadRunnable implements Runnable {

        @Override
        public void run() {
            File file = new File(mPhotoPath);
            String strRet = ImageUpload.upload(100, file);

            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.obj = strRet;
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

}
