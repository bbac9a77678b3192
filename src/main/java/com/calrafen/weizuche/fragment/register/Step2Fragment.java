/*
 * Lets the user pick an ID-card photo, upload it, and show it during the second step of the
 * registration flow hosted by RegisterActivity. Clicks on the upload controls open TakePhotoUtil's
 * popup, and uploadIdPic sends ra.idImgPath through ImgUploadTask. The result comes back through
 * the handler, which sets ra.idUploadSuccess and reloads the stored image. onResume shows the
 * image from a local file if one exists, or otherwise downloads it from ra.urlIdPic. canJump reads
 * the activity's flags to decide whether to move to page 2, finish, or ask for the upload.
 */
package com.calrafen.weizuche.fragment.register;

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
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.net.ImgDownloadTask;
import com.calrafen.weizuche.net.ImgUploadTask;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.service.UserUtils;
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
 * 认证流程第二步
 *
 */
public class Step2Fragment extends BaseFragment {

    private static final Object TAG = Step2Fragment.class.getSimpleName();
    private ImageButton ibn_upload;
    private Button btn_next_step;
    private Button btn_jump_over;
    private User user;

    /**
     * Takes results from ImgUploadTask (what 0, the server reply) and ImgDownloadTask (what 2, the
     * saved file path). new Handler() binds to the looper of the thread that builds the fragment,
     * so handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //上传结束

                    if (null != msg.obj) {
                        L.i(this, "上传身份证照片返回的数据: " + msg.obj.toString());
                        String json = msg.obj.toString();
                        if (JsonUtil.valid(json)) {
                            // The flag lives on the shared activity so canJump can read it, and
                            // the break skips the failure toast below. The toast at the end of
                            // this case shows only when obj is null or the reply fails
                            // JsonUtil.valid.
                            ra.idUploadSuccess = true;
                            new LoadImgTask().execute();
                            T.showShort("上传身份证成功, 请点击下一步继续");
                            break;
                        }
                    }
                    T.showShort("上传失败");
                    break;
                case 2://图片下载后放回的数据
                    if (null != msg.obj) {
                        String fileStr = msg.obj.toString();
                        // The file is decoded to the view's current size, so a view with no layout
                        // yet may give no bitmap, and the null check then leaves the view
                        // unchanged.
                        Bitmap bitmap = BitmapUtils.getLoacalBitmap(fileStr, iv_upload.getWidth(), iv_upload.getHeight());
                        if (bitmap != null) {
                            iv_upload.setImageBitmap(bitmap);
                        }
                    }
                    break;

                // Progress messages are accepted but ignored.
                case 1://上传进度
                    break;

            }
        }

        ;
    };

    /**
     * Set in onActivityCreated; holds the upload flags, image paths and the comefrom and
     * canJump2Last switches shared with the other steps.
     */
    private RegisterActivity ra;
    private ImageView iv_upload;
    private TextView tv_get_pic;

    @Override
    protected int initContentView() {
        return R.layout.layout_pager_register2;
    }

    private void findView() {
        ibn_upload = (ImageButton) f(R.id.ibn_upload);
        btn_next_step = (Button) f(R.id.btn_next_step);
        btn_jump_over = (Button) f(R.id.btn_jump_over);
        iv_upload = (ImageView) f(R.id.iv_upload);
        tv_get_pic = (TextView) f(R.id.tv_get_pic);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        // The cast requires the host to be RegisterActivity and throws ClassCastException
        // otherwise. ra must be set before any click arrives, because every handler reads it.
        ra = (RegisterActivity) getActivity();
        setData();
    }

    private void setData() {
        ibn_upload.setOnClickListener(this);
        btn_jump_over.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        tv_get_pic.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step://下一步
                canJump();//可以跳转

                break;
            case R.id.btn_jump_over://跳过
                canJump();//可以跳转
                break;
            case R.id.ibn_upload://上传图片
            case R.id.tv_get_pic://灰色文字, 同上传图片
                // Both the image button and the grey text open the same photo popup, which is tied
                // to iv_upload.
                TakePhotoUtil.getInstance(getActivity(),iv_upload).sharePopup();
                break;
            default:
                break;
        }

    }

    //判断自己可以跳转至下一界面
    private void canJump() {
        // With canJump2Last set, comefrom 0 always moves to page 2, and comefrom 2 moves there
        // only after a successful upload; any other comefrom does nothing. Without canJump2Last,
        // the activity finishes only once the ID card is uploaded. For example, comefrom 2 with no
        // upload shows the prompt and stays.
        if (ra.canJump2Last) {
            if (ra.comefrom == 0) {
                ra.jump2Pager(2);
            } else if (2 == ra.comefrom) {
                if (ra.idUploadSuccess) {
                    ra.jump2Pager(2);
                } else {
                    T.showShort("请您上传身份证！");
                }
            }
        } else {
            if (ra.idUploadSuccess) {
                ra.finish();
            } else {
                T.showShort("请您上传身份证！");
            }
        }

    }


    /**
     * 上传身份证照片到服务器
     */
    public void uploadIdPic() {
        L.i(this, "上传身份证照片");
        // Nothing is sent until a photo has been chosen and ra.idImgPath is filled.
        if (S.isEmpty(ra.idImgPath)) {
            T.showShort(ra.getApplicationContext(), "请先点击灰色文字, 选择需要上传的身份证图片");
        } else {
            // The saved user JSON is read again on each upload, so a login made after this
            // fragment opened is picked up.
            String userStr = SPUtils.getString(getActivity(), "user", null);
            user = GsonUtils.parse2Bean(userStr, User.class);
            if (null != user && !S.isEmpty(user.id)) {
                Map<String, String> reqParams = new HashMap<String, String>();//请求标准参数
                reqParams.put("userId", user.id);
                // picType 1 marks an ID card; Step3Fragment sends 2 for a driving licence.
                reqParams.put("picType", "1");
                reqParams.put("picName", FileUtils.getPicName(ra.idImgPath));
                // 请求文件参数, pic-文件类型
                String fileParamName = "pic";
                // The task gets handler and what 0, so its reply goes to case 0 above.
                new ImgUploadTask(getActivity(), handler, 0, true).execute(UrlValues.URL_PIC_UPLOAD, reqParams, fileParamName, ra.idImgPath);
            } else {
                T.showShort("连接错误,请稍后重试");
                // A missing user or id counts as a lost session and starts a new login.
                UserUtils.getSessionFromBackAndLogin();
            }
        }


    }

    /**
     * 在界面上展示当前选择的图片
     *
     * @param imgPath : 图片路径
     */
    public void setUploadImgShow(String imgPath) {

        // 目标view的宽高
        int targetW = iv_upload.getWidth();
        int targetH = iv_upload.getHeight();

        // BitmapFactory工厂，设置相关参数InJustDecodeBounds为true时，不会加载内存，只会加载图片的一些信息，比如高度和宽度
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only decode reads the image size without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);

        int picHeight = opts.outHeight;
        int picWidth = opts.outWidth;
        System.out.println("图片宽高:" + picWidth + "--" + picHeight);

        // 获取图片宽高的缩放比例
        int scaleFactor = 1;
        // The view must already have a non-zero size, or the integer division throws. Both ratios
        // must be above 1 for any scaling. For a 4000x3000 image in a 1000x500 view, scaleX is 4
        // and scaleY is 6, so the second test gives 6. For ratios 3 and 1, neither test passes and
        // the factor stays 1.
        int scaleX = picWidth / targetW;
        int scaleY = picHeight / targetH;
        if (scaleX >= scaleY && scaleY > 1) {
            scaleFactor = scaleX;
        }
        if (scaleY >= scaleX && scaleX > 1) {
            scaleFactor = scaleY;
        }
        opts.inJustDecodeBounds = false;
        // inSampleSize n decodes every nth pixel in each direction, so a factor of 6 loads about
        // 1/36 of the pixels.
        opts.inSampleSize = scaleFactor;// 设置好缩放比例后，加载图片进内存
        System.out.println("图片宽高的缩放比:" + scaleFactor);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
        iv_upload.setImageBitmap(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local copy under /ywx/ takes priority over the network. A download starts only when
        // none exists and the activity holds a URL.
        File file = new File(Environment.getExternalStorageDirectory(), "/ywx/" + MyApplication.ID_CARD_NAME);
        if (file.exists()) {
            L.i(TAG, "从本地加载身份证图片");
            Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getAbsolutePath(), iv_upload.getWidth(), iv_upload.getHeight());
            iv_upload.setImageBitmap(bitmap);
        } else {
            if (!S.isEmpty(ra.urlIdPic)) {
                L.i(TAG, "从网络加载身份证图片");
                String url = UrlValues.BASE_URL + ra.urlIdPic;
                // The downloaded file's path returns through handler case 2.
                new ImgDownloadTask(getActivity(), handler, 2, StrValues.ID_FILE).execute(url);
            }
        }

    }

    /**
     * The background step does nothing. onPostExecute runs on the main thread after it and reloads
     * the local ID-card file into the view.
     */
    class LoadImgTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            File file = new File(Environment.getExternalStorageDirectory(), "/ywx/" + MyApplication.ID_CARD_NAME);
            if (file.exists()) {
                L.i(TAG, "从本地加载身份证图片");
                Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getAbsolutePath(), iv_upload.getWidth(), iv_upload.getHeight());
                if (bitmap != null) {
                    iv_upload.setImageBitmap(bitmap);
                }

            }
        }

    }
}
