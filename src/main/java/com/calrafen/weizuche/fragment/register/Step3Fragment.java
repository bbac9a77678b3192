/*
 * Handles the driving-licence step of registration: picking a photo, uploading it as picType 2,
 * and showing it in iv_upload_pic. The saved user is parsed once in onActivityCreated and reused
 * by uploadDriverCardPic. The upload reply reaches the handler, which requires valid JSON with
 * non-empty origin data before setting ra.driverCardUploadSuccess and reloading the local image.
 * onResume prefers a local file under /ywx/ and falls back to downloading ra.urlDriverCardPic,
 * whose file path returns to the handler as what 2. canFinish closes the activity once the licence
 * is uploaded, or at once when comefrom is 0.
 */
package com.calrafen.weizuche.fragment.register;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.net.ImgDownloadTask;
import com.calrafen.weizuche.net.ImgUploadTask;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.tools.BitmapUtils;
import com.calrafen.weizuche.tools.FileUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.tools.TakePhotoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint warning about an inner Handler class holding the fragment.
 */
@SuppressLint("HandlerLeak")
public class Step3Fragment extends BaseFragment {

    private Button btn_finish;
    private RegisterActivity ra;
    private User user;
    private ImageView iv_upload_pic;
    private Button btn_jump_over;
    private TextView tv_show_pop;
    private ImageButton ib_upload_pic;
    protected static final Object TAG = Step3Fragment.class.getSimpleName();

    /**
     * what 0 carries the upload reply and what 2 the path of a downloaded file. Other codes fall
     * through the switch with no effect.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != msg.obj) {
                        L.i(this, "上传驾照照片返回的数据: " + msg.obj.toString());
                        String json = msg.obj.toString();
                        if (JsonUtil.valid(json)) {
                            // Success here needs more than valid JSON: the origin data from
                            // JsonUtil.getOriginData must also be non-empty, otherwise the failure
                            // toast below runs.
                            String data = JsonUtil.getOriginData(msg.obj.toString());
                            if (!S.isEmpty(data)) {
                                ra.driverCardUploadSuccess = true;
                                T.showShort("上传驾照照片成功");
                                // The break skips the failure toast, so that toast shows only when
                                // obj is null, the JSON is invalid, or the data is empty.
                                new LoadImgTask().execute();
                                break;
                            }
                        }
                    }
                    T.showShort("上传失败");
                    break;
                case 2:
                    if (msg.obj != null) {
                        String fileStr = msg.obj.toString();
                        L.i(TAG, "保存的下载的图片路径:" + fileStr);
                        // Decoding uses the view's current size, and a null bitmap leaves the view
                        // as it was.
                        Bitmap bitmap = BitmapUtils.getLoacalBitmap(fileStr, iv_upload_pic.getWidth(), iv_upload_pic.getHeight());
                        if (bitmap != null) {
                            iv_upload_pic.setImageBitmap(bitmap);
                        }
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected int initContentView() {
        return R.layout.layout_pager_register3;
    }

    private void findView() {
        iv_upload_pic = (ImageView) f(R.id.iv_upload_pic);
        btn_finish = (Button) f(R.id.btn_finish);
        btn_jump_over = (Button) f(R.id.btn_jump_over);
        tv_show_pop = (TextView) f(R.id.tv_show_pop);
        ib_upload_pic = (ImageButton) f(R.id.ib_upload_pic);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        ra = (RegisterActivity) getActivity();
        String userStr = SPUtils.getString(getActivity(), "user", null);
        // The user is parsed once here, so uploads use this snapshot until the fragment is created
        // again. A null or id-less user makes uploadDriverCardPic only log.
        user = GsonUtils.parse2Bean(userStr, User.class);
        setData();
    }

    private void setData() {
        tv_show_pop.setOnClickListener(this);
        ib_upload_pic.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_jump_over.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Finish and skip share the same check, so skipping still requires an upload
                // unless comefrom is 0.
                canFinish();//可以完成
                break;
            case R.id.btn_jump_over:
                canFinish();//可以完成
                break;
            case R.id.ib_upload_pic://上传照片
            case R.id.tv_show_pop://灰色文字, 同上传照片
                // The photo popup is tied to iv_upload_pic, whichever of the two controls was
                // tapped.
                TakePhotoUtil.getInstance(getActivity(), iv_upload_pic).sharePopup();
                break;
            default:
                break;
        }
    }

    /**
     * 判断用户可以完成
     */
    private void canFinish() {

        // An uploaded licence always finishes. Without one, comefrom 0 still finishes and every
        // other value shows the prompt. For example, comefrom 2 with no upload stays on this page.
        if (ra.driverCardUploadSuccess) {
            ra.finish();
        } else {
            if (ra.comefrom == 0) {
                ra.finish();
            } else {
                T.showShort("请您上传驾照！");
            }
        }
    }

    /**
     * 跳转至个人中心页面
     */
    private void finishRegistPage() {
        // Sets the page MainActivity should show, then asks AppManager to finish an activity.
        MainActivity.mainPage = MainSelect.PERSONAL_CENTER;
        AppManager.getAppManager().finishActivity();
    }

    /**
     * 上传驾照图片
     */
    public void uploadDriverCardPic() {
        L.i(this, "上传驾照图片");

        // Nothing is sent until a photo has been chosen and ra.driverCardImgPath is filled.
        if (S.isEmpty(ra.driverCardImgPath)) {
            T.showShort(ra.getApplicationContext(), "请先点击灰色文字, 选择需要上传的驾照图片");
        } else if (user != null && !S.isEmpty(user.id)) {
            // type：1 -- 身份证；2 -- 驾照
            //上传参数
            Map<String, String> reqParams = new HashMap<String, String>();//请求标准参数
            reqParams.put("userId", user.id);
            reqParams.put("picType", "2");
            reqParams.put("picName", FileUtils.getPicName(ra.driverCardImgPath));
            // 请求文件参数, pic-文件类型
            String fileParamName = "pic";
            // what 0 sends the server reply to handler case 0.
            new ImgUploadTask(getActivity(), handler, 0, true).execute(UrlValues.URL_PIC_UPLOAD, reqParams, fileParamName, ra.driverCardImgPath);
        } else {
            L.i(this, "没有登录");
        }
    }

    /**
     * 在界面上展示当前选择的图片
     *
     * @param imgPath : 图片路径
     */
    public void setUploadImgShow(String imgPath) {
        // An empty path leaves the view unchanged.
        if (!S.isEmpty(imgPath)) {
            // 目标view的宽高
            int targetW = iv_upload_pic.getWidth();
            int targetH = iv_upload_pic.getHeight();

            // BitmapFactory工厂，设置相关参数InJustDecodeBounds为true时，不会加载内存，只会加载图片的一些信息，比如高度和宽度
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds-only decode fills outWidth and outHeight without loading pixels.
            BitmapFactory.decodeFile(imgPath, opts);

            int picHeight = opts.outHeight;
            int picWidth = opts.outWidth;
            System.out.println("图片宽高:" + picWidth + "--" + picHeight);

            // 获取图片宽高的缩放比例
            int scaleFactor = 1;
            // The view needs a non-zero size, or the integer division throws. Scaling happens only
            // when both ratios exceed 1. For example, 3000x2000 into 600x400 gives 5 and 5, so the
            // factor is 5, while 3000x300 into 600x400 gives 5 and 0 and stays 1.
            int scaleX = picWidth / targetW;
            int scaleY = picHeight / targetH;
            if (scaleX >= scaleY && scaleY > 1) {
                scaleFactor = scaleX;
            }
            if (scaleY >= scaleX && scaleX > 1) {
                scaleFactor = scaleY;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scaleFactor;// 设置好缩放比例后，加载图片进内存
            System.out.println("图片宽高的缩放比:" + scaleFactor);
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
            iv_upload_pic.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local licence file takes priority. Otherwise the stored URL, if any, is downloaded to
        // StrValues.DRIVECARD_FILE.
        File file = new File(Environment.getExternalStorageDirectory(), "/ywx/" + MyApplication.DRIVER_CARD_NAME);
        if (file.exists()) {
            L.i(TAG, "从本地加载驾照图片");
            Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getAbsolutePath(), iv_upload_pic.getWidth(), iv_upload_pic.getHeight());
            if (bitmap != null) {
                iv_upload_pic.setImageBitmap(bitmap);

            }
        } else {
            if (!S.isEmpty(ra.urlDriverCardPic)) {
                L.i(TAG, "从网络加载驾照图片");
                String url = UrlValues.BASE_URL + ra.urlDriverCardPic;
                new ImgDownloadTask(getActivity(), handler, 2, StrValues.DRIVECARD_FILE).execute(url);
            }
        }

    }

    /**
     * The empty background step only defers the work: onPostExecute runs on the main thread and
     * loads the local licence file into the view if it exists.
     */
    class LoadImgTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            File file = new File(Environment.getExternalStorageDirectory(), "/ywx/" + MyApplication.DRIVER_CARD_NAME);
            if (file.exists()) {
                L.i(TAG, "从本地加载身份证图片");
                Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getAbsolutePath(), iv_upload_pic.getWidth(), iv_upload_pic.getHeight());
                if (bitmap != null) {
                    iv_upload_pic.setImageBitmap(bitmap);
                }

            }
        }

    }
}
