/*
 * Runs the payment screen for one rental order, letting the user pay from the account balance,
 * through the UnionPay plugin or through the Alipay SDK. The order arrives as JSON in the
 * launching Intent. Tapping a method runs a pickup-time and login check, then a payment-config
 * request whose reply lands in the main handler's case 0, which branches on the stored payMethod.
 * Each branch then starts its own request or SDK call, and each success path removes the order
 * from OrderCancelService.cancelOrders and offers to open OrderDetailActivity. The car-detail and
 * order-detail pages found at construction are closed on the way out, so that back navigation does
 * not return to them.
 */
package com.calrafen.weizuche.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.selfdrive.CarDetailACtivity;
import com.calrafen.weizuche.alipay.Result;
import com.calrafen.weizuche.alipay.Rsa;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.ALiPayModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.OrderCancelService;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared state among the click handler, the network handlers and the SDK callbacks lives in these
 * fields, so the order of the requests matters: payMethod must be set before the config reply
 * arrives, and the available balance must be known before the Alipay or account branch reads it.
 */
public class PayActivity extends BaseActivity {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    private static final int PAY_BY_ALIPAY = 1;
    private static final int PAY_BY_UNIONPAY = 2;
    private static final String TAG = "PayActivity";
    /**
     * Holds 0 for the account balance, PAY_BY_ALIPAY (1) or PAY_BY_UNIONPAY (2); widgetClick sets
     * it and handler case 0 reads it when the payment-config reply comes back.
     */
    private int payMethod;

    /**
     * Filled from the payment-config reply in the Alipay branch; it supplies the partner, seller
     * account and private key used by getNewOrderInfo, pay and trustLogin.
     */
    private ALiPayModel aliPayModel;

    private TextView tv_account_pay;
    private TextView tv_bankcard_pay;
    private TextView tv_alipay_pay;
    private TextView tv_account_money;
    private TextView tv_need_pay_amount;
    private OrderBean orderBean;
    /**
     * Amount sent as total_fee in the Alipay order string; handler case 0 computes it just before
     * calling pay.
     */
    private BigDecimal aliPayAmount;
    /**
     * Pickup time string from the Intent, parsed with the pattern yyyy-MM-dd HH:mm in judgeTime;
     * when it is null the time check is skipped.
     */
    private String take_car_time;
    /**
     * Set only in onActivityResult when the UnionPay result is success; the result dialog's button
     * reads it to choose between opening the order detail and just dismissing.
     */
    private boolean isSuccess = false;
    /**
     * When true, the balance comes from user, which is fetched from the server, instead of from
     * orderBean.availableFund, and no entry is added to OrderCancelService.cancelOrders.
     */
    private boolean fromOrderDetail = false;
    /**
     * These lookups run as field initializers, so they capture the instances open when this
     * activity is constructed; the code treats null as none open and checks for it before every
     * finishActivity call.
     */
    DivideCarDetailActivity dcdActivity = (DivideCarDetailActivity) AppManager.getAppManager()
            .findActivity(DivideCarDetailActivity.class);

    CarDetailACtivity cdActivity = (CarDetailACtivity) AppManager.getAppManager().findActivity(CarDetailACtivity.class);

    OrderDetailActivity odActivity = (OrderDetailActivity) AppManager.getAppManager()
            .findActivity(OrderDetailActivity.class);

    /**
     * Set by handler case 3 from the user-info reply; the Alipay and account branches read
     * availableFund from it when fromOrderDetail is true.
     */
    private UserDetail user;
    /**
     * Shown by setView as the amount to pay, although the payment math uses orderBean.needPay.
     */
    private String dingjin;

    /**
     * Dispatches network replies by msg.what: case 0 handles the payment-config reply, case 1 the
     * account-pay reply, case 2 the UnionPay trade-number reply and case 3 the user-info reply.
     * The codes 1 to 3 match the tags passed to NetAsyncTask in this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Each case shows the no-network toast for both a null reply object and an empty
                // string before any parsing.
                if (msg.obj != null) {
                    String json = msg.obj.toString();
                    if (S.isEmpty(json)) {
                        T.showShort(StrValues.ERR_NO_NET);
                        return;
                    }
                    if (JsonUtil.valid(json)) {
                        Log.e("json", json);
                        // The payment does not go on here: the balance request is sent again and
                        // the user has to tap a payment method once more after it returns.
                        if (fromOrderDetail && user == null && payMethod != PAY_BY_UNIONPAY) {// 余额未取到,重新获取
                            T.showShort(StrValues.ERR_NO_NET);
                            reqNet4Account();
                        } else if (payMethod == PAY_BY_ALIPAY) {// 支付宝支付
                            String data = JsonUtil.getOriginData(json);
                            if (!S.isEmpty(data)) {
                                Gson gson = new Gson();
                                aliPayModel = gson.fromJson(data, new TypeToken<ALiPayModel>() {
                                }.getType());
                                if (aliPayModel != null) {
                                    // Splits the bill against the balance, for example needPay 150
                                    // and balance 100 gives 150 − 100 = 50 charged to Alipay,
                                    // while needPay 80 and balance 100 fails the strictly-greater
                                    // test and charges the full 80.
                                    aliPayAmount = new BigDecimal(0.0);
                                    BigDecimal bdAvailableFund;
                                    if (!fromOrderDetail) {
                                        bdAvailableFund = new BigDecimal(orderBean.availableFund);
                                        bdAvailableFund.setScale(2);
                                    } else {
                                        bdAvailableFund = new BigDecimal(user.availableFund);
                                        bdAvailableFund.setScale(2);

                                    }
                                    // BigDecimal is built from the string fields, so a non-numeric
                                    // needPay or availableFund throws NumberFormatException here.
                                    BigDecimal bdNeedPay = new BigDecimal(orderBean.needPay);
                                    bdAvailableFund.setScale(2);
                                    // compareTo returns 1 only when needPay is strictly greater
                                    // than the balance; equal amounts take the else branch.
                                    if (bdNeedPay.compareTo(bdAvailableFund) == 1) {
                                        aliPayAmount = bdNeedPay.subtract(bdAvailableFund);
                                    } else {
                                        aliPayAmount = bdNeedPay;
                                    }
                                    pay();
                                } else {
                                    T.showShort("支付宝相关信息获取失败,请重试");
                                }
                            }
                        } else if (payMethod == PAY_BY_UNIONPAY) {// 银联支付
                            UPPay();
                        } else if (payMethod == 0) {
                            float availableFund;
                            if (!fromOrderDetail) {
                                availableFund = Float.valueOf(orderBean.availableFund);
                            } else {
                                availableFund = Float.valueOf(user.availableFund);

                            }
                            if (availableFund - Float.valueOf(orderBean.needPay) >= 0) {
                                accountPay();
                            } else {
                                T.showShort("账户余额不足,请选择其他支付方式");
                            }
                        }

                    } else {
                        T.showShort("账户不存在，请注册.");
                        Intent intent = new Intent();
                        intent.setClass(PayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    T.showShort(StrValues.ERR_NO_NET);
                }
                break;
            case 1:
                if (msg.obj != null) {
                    String json = msg.obj.toString();
                    if (S.isEmpty(json)) {
                        T.showShort(StrValues.ERR_NO_NET);
                        return;
                    }
                    L.i(this, json);
                    if (JsonUtil.valid(json)) {
                        // Drops the order from the map that initWidget filled with its start time
                        // for OrderCancelService; the Alipay and UnionPay success paths do the
                        // same.
                        OrderCancelService.cancelOrders.remove(orderBean.orderId);
                        // Choosing yes closes the old order-detail page and opens a new one with
                        // the order serialized again; choosing no leaves the user on this screen.
                        new AlertDialog.Builder(PayActivity.this).setTitle("支付成功")
                                .setMessage("支付成功,到订单详情页查看吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (odActivity != null) {
                                            AppManager.getAppManager().finishActivity(odActivity);
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("orderBean", GsonUtils.getString(orderBean));
                                        startActivity(OrderDetailActivity.class, bundle);
                                        PayActivity.this.closeActivity();
                                    }
                                }).setNegativeButton("否", null).show();
                    }
                } else {
                    T.showShort(StrValues.ERR_NO_NET);
                }
                break;
            case 2:
                if (msg.obj != null) {
                    String json = msg.obj.toString();
                    if (S.isEmpty(json)) {
                        T.showShort(StrValues.ERR_NO_NET);
                        return;
                    }

                    if (JsonUtil.valid(json)) {

                        String data = JsonUtil.getOriginData(json);
                        if (!S.isEmpty(data)) {
                            OrderBean orderInfo = GsonUtils.parse2Bean(data, OrderBean.class);
                            // The trade number from the server goes to the UnionPay plugin
                            // together with mMode; the plugin's outcome returns through
                            // onActivityResult.
                            String tn = orderInfo.tn;
                            doStartUnionPayPlugin(PayActivity.this, tn, mMode);

                        }
                    }
                } else {
                    T.showShort(StrValues.ERR_NO_NET);
                }
                break;
            case 3:
                if (msg.obj != null) {
                    String json = msg.obj.toString();
                    Log.e("json", json);
                    if (S.isEmpty(json)) {
                        T.showShort(StrValues.ERR_NO_NET);
                        return;
                    }
                    if (JsonUtil.valid(json)) {
                        String data = JsonUtil.getOriginData(json);
                        if (!S.isEmpty(data)) {
                            // Case 3 only refreshes the balance label and user; any missing piece
                            // blanks the label instead of showing an error.
                            user = GsonUtils.parse2Bean(data, UserDetail.class);
                            if (user != null) {
                                if (!S.isEmpty(user.availableFund)) {
                                    tv_account_money.setText(user.availableFund + "元");

                                } else {
                                    tv_account_money.setText(" ");
                                }
                            } else {
                                tv_account_money.setText(" ");
                            }
                        } else {
                            tv_account_money.setText(" ");
                        }
                    } else {
                        tv_account_money.setText(" ");
                    }
                } else {
                    T.showShort(StrValues.ERR_NO_NET);
                }
                break;
            }
        }
    };

    /**
     * Passed unchanged as the mode argument to UPPayAssistEx.startPayByJAR.
     */
    private final String mMode = "00";

    /**
     * Launches the UnionPay plugin's own PayActivity for the trade number tn; onActivityResult
     * reads its "pay_result" extra.
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPayByJAR(activity, com.unionpay.uppay.PayActivity.class, null, null, tn, mode);
    }

    @Override
    protected int initContentView() {
        return R.layout.activity_pay;
    }

    public void findView() {
        tv_account_pay = f(R.id.tv_account_pay);
        tv_bankcard_pay = f(R.id.tv_bankcard_pay);
        tv_alipay_pay = f(R.id.tv_alipay_pay);
        tv_account_money = f(R.id.tv_account_money);
        tv_need_pay_amount = f(R.id.tv_need_pay_amount);
    }

    /**
     * Reads the keys "order", "dingjin", "take_car_time" and "fromOrderDetail"; orderBean stays
     * null when "order" is absent or empty, and setView then skips the labels.
     */
    private void getBundleArgs() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String orderStr = bundle.getString("order");
            dingjin = bundle.getString("dingjin");
            take_car_time = bundle.getString("take_car_time");
            Log.e("orderStr", String.valueOf(orderStr));
            fromOrderDetail = bundle.getBoolean("fromOrderDetail");
            if (!S.isEmpty(orderStr)) {
                orderBean = GsonUtils.parse2Bean(orderStr, OrderBean.class);
            }
        }
    }

    /**
     * The amount label shows dingjin whenever needPay is non-empty and "0元" otherwise; the balance
     * label falls back to "0元" when availableFund is empty.
     */
    private void setView() {
        if (orderBean != null) {
            if (!S.isEmpty(orderBean.needPay)) {
                tv_need_pay_amount.setText(dingjin + "元");
            } else {
                tv_need_pay_amount.setText("0元");
            }
            if (!S.isEmpty(orderBean.availableFund)) {
                tv_account_money.setText(orderBean.availableFund + "元");
            } else {
                tv_account_money.setText("0元");
            }
        }
    }

    /**
     * findView must run first because setView and the handlers write to the views, and
     * getBundleArgs must run before setView and before the fromOrderDetail test. The tracked
     * car-detail pages are finished at once, so back navigation cannot reach them.
     */
    @Override
    public void initWidget() {
        findView();
        initTitle();
        if (dcdActivity != null) {
            AppManager.getAppManager().finishActivity(dcdActivity);
        }
        if (cdActivity != null) {
            AppManager.getAppManager().finishActivity(cdActivity);
        }
        tv_alipay_pay.setOnClickListener(this);
        tv_bankcard_pay.setOnClickListener(this);
        tv_account_pay.setOnClickListener(this);
        getBundleArgs();
        setView();
        if (fromOrderDetail) {
            reqNet4Account();
        } else if (orderBean != null && !S.isEmpty(orderBean.orderId)) {
            // Records the order with the current time and starts OrderCancelService; orders opened
            // from the order detail are not registered again.
            OrderCancelService.cancelOrders.put(orderBean.orderId, System.currentTimeMillis());
            startService(new Intent(this, OrderCancelService.class));
        }
    }

    /**
     * The title-bar back button follows the same path as onBackPressed, but it branches only on
     * orderBean being null and does not test for an empty orderId.
     */
    private void initTitle() {
        TitleManager.getInstance(this).showBack(R.string.pay, new TitleCallback() {
            @Override
            public void handler(View view) {
                if (odActivity != null) {
                    AppManager.getAppManager().finishActivity(odActivity);
                }
                if (orderBean == null) {
                    closeActivity();
                } else {
                    Bundle bundle = new Bundle();
                    String orderBeanStr = GsonUtils.getString(orderBean);
                    bundle.putString("orderBean", orderBeanStr);
                    PayActivity.this.startActivity(OrderDetailActivity.class, bundle);
                    PayActivity.this.closeActivity();
                }
            }
        });
    }

    /**
     * Needs orderBean to be set, because orderId is read without a check. accountType carries the
     * payMethod value, and the reply is untagged, so it lands in handler case 0.
     */
    private void reqNet4IsCanPay(int accountType) {
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("orderId", orderBean.orderId);
        reqParams.put("accountType", String.valueOf(accountType));
        new NetAsyncTask(this, handler).execute(UrlValues.GET_PAYMENT_CONFIG, reqParams);
    }

    /**
     * Uses the "userId" stored in SPUtils; when it is missing the user only sees a re-login toast
     * and no request is sent.
     */
    private void reqNet4Account() {
        Map<String, String> reqParams = new HashMap<String, String>();
        String userId = SPUtils.getString(getApplicationContext(), "userId", null);
        if (S.isEmpty(userId)) {
            T.showShort("请重新登录");
        } else {
            reqParams.put("userId", userId);
            new NetAsyncTask(this, handler, 3).execute(UrlValues.URL_USER_INFO, reqParams);
        }
    }

    /**
     * Every button stores its method and then runs the same judgeTime check, so the request path
     * is the same for all three methods.
     */
    @Override
    public void widgetClick(View sender) {
        switch (sender.getId()) {
        case R.id.tv_account_pay:
            payMethod = 0;
            judgeTime(payMethod);
            break;
        case R.id.tv_bankcard_pay:
            payMethod = PAY_BY_UNIONPAY;
            judgeTime(payMethod);
            break;
        case R.id.tv_alipay_pay:
            payMethod = PAY_BY_ALIPAY;
            judgeTime(payMethod);
            break;
        }
    }

    /**
     * Both branches need the "isLogin" flag before the config request is sent. If take_car_time
     * does not match the pattern, the ParseException is caught and nothing happens.
     */
    public void judgeTime(int payMethod) {

        Date currentTimeDate = new Date();// 当前时间

        Date pickCarDate = new Date();// 提车时间
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long currentTimeLong = System.currentTimeMillis();
        currentTimeDate.setTime(currentTimeLong);
        String pickCarDateString = take_car_time;
        try {
            if (pickCarDateString != null) {
                pickCarDate = sim.parse(pickCarDateString);
                // Date.after is strict, so paying at the exact pickup minute is still allowed.
                if (currentTimeDate.after(pickCarDate)) {
                    // 如果当前时间大于提车时间
                    Toast.makeText(this, "支付时间需要在取车时间之前！", Toast.LENGTH_SHORT).show();
                    // A late payment closes this screen with finish instead of closeActivity, so
                    // the tracked detail pages stay open.
                    finish();
                } else {
                    if (SPUtils.getBoolean(getApplicationContext(), "isLogin", false)) {
                        reqNet4IsCanPay(payMethod);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                }

            } else {// 没有提车时间
                if (SPUtils.getBoolean(getApplicationContext(), "isLogin", false)) {
                    reqNet4IsCanPay(payMethod);
                } else {
                    startActivity(LoginActivity.class);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The balance check has already passed in handler case 0; the request is sent only after the
     * user confirms, and its reply is tagged 1.
     */
    public void accountPay() {
        new AlertDialog.Builder(this).setTitle("余额支付").setMessage("确认使用余额支付吗?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> reqParams = new HashMap<String, String>();
                        if (orderBean == null || S.isEmpty(orderBean.orderId)) {
                            T.showShort(StrValues.ERR_NO_NET);
                            return;
                        }
                        reqParams.put("orderId", orderBean.orderId);
                        new NetAsyncTask(PayActivity.this, handler, 1).execute(UrlValues.URL_ACCOUNT_PAY, reqParams);
                    }
                }).setNegativeButton("否", null).show();
    }

    /**
     * Builds the order string, signs it with the private key from aliPayModel, URL-encodes the
     * signature and appends the sign and sign_type pairs. AliPay.pay then runs on a new thread,
     * and its result string is posted to aliPayHandler with what set to PAY_BY_ALIPAY.
     */
    public void pay() {
        try {
            // start pay for this order.
            String info = getNewOrderInfo();

            L.i(TAG, "info-1---------" + info);
            // getNewOrderInfo returns null when the order id, number or amount is missing, so
            // nothing is signed or sent in that case.
            if (S.isEmpty(info)) {
                T.showShort("订单信息不完整,请稍后重试");
                return;
            }
            String sign = Rsa.sign(info, aliPayModel.getPrivateKey());
            L.i(TAG, "sign-1---------" + sign);
            sign = URLEncoder.encode(sign);
            L.i(TAG, "sign-2---------" + sign);
            info += "&sign=\"" + sign + "\"&" + getSignType();

            Log.i("ExternalPartner", "start pay");
            Log.i(TAG, "info = " + info);

            // start the pay.
            final String orderInfo = info;

            // 需要异步调用支付接口 这里用新线程，也可以使用 AsyncTask
            new Thread() {
                public void run() {
                    AliPay alipay = new AliPay(PayActivity.this, aliPayHandler);

                    // 调用支付接口
                    String result = alipay.pay(orderInfo);

                    Log.i(TAG, "result = " + result);

                    Message msg = new Message();
                    msg.what = PAY_BY_ALIPAY;
                    msg.obj = result;
                    aliPayHandler.sendMessage(msg);
                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(PayActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used as notify_url in the order string, where it is URL-encoded before it is appended.
     */
    private String rtnUrl = UrlValues.BASE_URL + "/payment/ali/nofifyByAlipay";

    // get the pay result.
    Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Result result = new Result((String) msg.obj);

            switch (msg.what) {
            case PAY_BY_ALIPAY:
                if (msg.obj == null) {
                    T.showShort("支付失败,请稍后重试");
                } else {
                    Result theResult = new Result(msg.obj.toString());
                    theResult.parseResult();
                    // The toast and the success handling run only when the result's signature
                    // checks out; a bad signature shows nothing.
                    if (theResult.isSignOk) {
                        String s = Result.sResultStatus.get(theResult.resultStatus);
                        T.showShort(s);

                        // resultStatus is turned into a number and only 9000 counts as success
                        // here; any other status shows its mapped text and nothing else.
                        Double code = S.getNumber(theResult.resultStatus);
                        isPaySuccess = code == 9000;

                        if (isPaySuccess) {
                            OrderCancelService.cancelOrders.remove(orderBean.orderId);
                            new AlertDialog.Builder(PayActivity.this).setTitle("支付成功")
                                    .setMessage("支付成功,到订单详情页,查看吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (odActivity != null) {
                                                AppManager.getAppManager().finishActivity(odActivity);
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("orderBean", GsonUtils.getString(orderBean));
                                            startActivity(OrderDetailActivity.class, bundle);
                                            PayActivity.this.closeActivity();
                                        }
                                    }).setNegativeButton("否", null).show();
                        }
                    }

                }
                break;
            default:
                break;
            case 2:
                Toast.makeText(PayActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
                break;
            }
        };
    };
    /**
     * Written by aliPayHandler on each Alipay result and read only there.
     */
    private boolean isPaySuccess = false;

    /**
     * create the order info. 创建订单信息
     * 
     */
    private String getNewOrderInfo() {
        String orderInfo = null;
        if (orderBean != null && !S.isEmpty(orderBean.orderAmount) && !S.isEmpty(orderBean.orderId)
                && !S.isEmpty(orderBean.orderNumber)) {
            StringBuilder sb = new StringBuilder();
            sb.append("partner=\"");
            sb.append(aliPayModel.getPartner());
            sb.append("\"&out_trade_no=\"");
            sb.append(getOutTradeNo());
            sb.append("\"&subject=\"");
            sb.append("支付订单金额");
            sb.append("\"&body=\"");
            sb.append("online-pay-goods-detail" + orderBean.orderNumber);
            sb.append("\"&total_fee=\"");
            sb.append(aliPayAmount.toString());
            sb.append("\"&notify_url=\"");

            // 网址需要做URL编码
            String theRtnUrl = URLEncoder.encode(rtnUrl);

            sb.append(theRtnUrl);
            L.i(this, "支付回调地址:" + theRtnUrl);
            sb.append("\"&service=\"mobile.securitypay.pay");
            sb.append("\"&_input_charset=\"UTF-8");
            sb.append("\"&return_url=\"");
            sb.append(URLEncoder.encode("http://m.alipay.com"));
            sb.append("\"&payment_type=\"1");
            sb.append("\"&seller_id=\"");
            sb.append(aliPayModel.getAccount());

            sb.append("\"&it_b_pay=\"1d");
            sb.append("\"");

            orderInfo = new String(sb);
        }
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     * 
     */
    private Object getOutTradeNo() {
        return orderBean.orderId;
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * get the user info.
     * 
     */
    private String getUserInfo() {
        String userid = "";
        return trustLogin(aliPayModel.getPartner(), userid);
    }

    /**
     * @param partner
     * @param appUserId
     *            商户app用户id
     */
    private String trustLogin(String partner, String appUserId) {
        StringBuilder sb = new StringBuilder();
        sb.append("app_name=\"mc\"&biz_type=\"trust_login\"&partner=\"");
        sb.append(partner);
        Log.d("TAG", "UserID = " + appUserId);
        if (!TextUtils.isEmpty(appUserId)) {
            // Double quotes are removed so the id cannot close the quoted value early.
            appUserId = appUserId.replace("\"", "");
            sb.append("\"&app_id=\"");
            sb.append(appUserId);
        }
        sb.append("\"");

        String info = sb.toString();

        String sign = Rsa.sign(info, aliPayModel.getPrivateKey());
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        info += "&sign=\"" + sign + "\"&" + getSignType();
        return info;
    }

    /**
     * Asks for confirmation and then requests a trade number for the order; the reply is tagged 2
     * and handled in handler case 2.
     */
    private void UPPay() {
        new AlertDialog.Builder(this).setTitle("银联支付").setMessage("确认使用银联支付吗?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> reqParams = new HashMap<String, String>();
                        if (orderBean == null || S.isEmpty(orderBean.orderId)) {
                            T.showShort(StrValues.ERR_NO_NET);
                            return;
                        }
                        reqParams.put("orderId", orderBean.orderId);
                        new NetAsyncTask(PayActivity.this, handler, 2).execute(UrlValues.URL_UP_PAY, reqParams);
                    }
                }).setNegativeButton("否", null).show();
    }

    // 银联支付

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        String msg = "";
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {// 成功
            OrderCancelService.cancelOrders.remove(orderBean.orderId);
            msg = "支付成功,到订单详情页查看吗?";

            // 支付成功，清除cancelOrderId下对应orderId。

            isSuccess = true;
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败!";

        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "您取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSuccess) {
                    if (odActivity != null) {
                        AppManager.getAppManager().finishActivity(odActivity);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("orderBean", GsonUtils.getString(orderBean));
                    startActivity(OrderDetailActivity.class, bundle);
                    PayActivity.this.closeActivity();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    int startpay(Activity act, String tn, int serverIdentifier) {
        return 0;
    }

    /**
     * Without an order id this falls back to the default back action; otherwise it replaces any
     * open order-detail page with a new one for this order and closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (orderBean == null || S.isEmpty(orderBean.orderId)) {
            super.onBackPressed();
        } else {
            if (odActivity != null) {
                AppManager.getAppManager().finishActivity(odActivity);
            }
            Bundle bundle = new Bundle();
            String orderBeanStr = GsonUtils.getString(orderBean);
            bundle.putString("orderBean", orderBeanStr);
            PayActivity.this.startActivity(OrderDetailActivity.class, bundle);
            this.closeActivity();
        }
    }

    /**
     * Closes the car-detail pages found at construction and then this activity through
     * AppManager's no-argument finishActivity.
     */
    private void closeActivity() {
        if (dcdActivity != null) {
            AppManager.getAppManager().finishActivity(dcdActivity);
        }
        if (cdActivity != null) {
            AppManager.getAppManager().finishActivity(cdActivity);
        }

        AppManager.getAppManager().finishActivity();
    }
}
