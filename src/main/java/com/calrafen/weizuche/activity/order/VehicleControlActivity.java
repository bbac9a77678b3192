/*
 * Runs a remote-control screen for one rented car. It starts Baidu location updates and, once a
 * non-zero fix arrives, lets five buttons send open, lock, horn, find or return requests with the
 * order id, and with the coordinates for every action except find, to server endpoints. Each
 * request starts a 10-second countdown that shows a loading dialog and disables every button.
 * TaskHandler reads each valid reply, reacts per action and calls netSuccess to stop the
 * countdown. If no valid reply arrives, the countdown's finish restores the buttons. The Bluetooth
 * helpers list bonded devices and log names found during discovery.
 */
package com.calrafen.weizuche.activity.order;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.FindCarActivity;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.fragment.main.OrderManageFragment;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.VehicleControlModle;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.LoadingUtil;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.view.DialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VehicleControlActivity extends BaseActivity{
    BluetoothAdapter adapter;
    TaskHandler taskHandler;
    protected DialogUtil dialogUtil;//dialog
  //自动定位组件
    private LocationClient locationClient = null;
    /**
     * Both coordinates stay 0 until the listener stores a fix, and the listener treats a 0
     * latitude or longitude as no fix.
     */
    private double latitude;//纬度
    private double longitude;//经度
    /**
     * Only the location listener sets this to true, and no code in the class sets it back to
     * false, so every later request uses the stored coordinates.
     */
    private boolean isLocationed=false;//是否定位成功
    /**
     * Passed to setScanSpan, so the started client reports a location every 5000 ms until it is
     * stopped.
     */
    private final static int UPDATE_TIME = 5000;
    /**
     * These action codes pick the endpoint in getDataFromServer, are passed to VehicleControlTask
     * as its flag, and are compared against msg.what in TaskHandler.
     */
    private final int OPEN_DOOR=1;
    private final int CLOSE_DOOR=2;
    private final int WHISTLED=3;
    private final int FIND_CAR=4;
    private final int RETURN_CAR=5;
    /**
     * This holds the last requested action (0 until the first request). TaskHandler reads each
     * reply's own action from its what.
     */
    private int lastAction=0;
    private LinearLayout ll_open_door,ll_close_door,ll_return_car,ll_whistle,ll_find_car;
    private ImageView control_open_door_image,control_close_door_image,control_return_car_image,control_whistle_image,control_find_car_image;
    private LoadingUtil loading;
    private MyTimer mt;
    /**
     * Replaced by the parsed car details when a find-car reply arrives; the initial instance only
     * keeps the field non-null.
     */
    private VehicleControlModle vehicleControl=new VehicleControlModle();
    private static final Object TAG="VehicleControlActivity";
    private String orderId;
    OrderManageFragment mOrderManageFragment=MyApplication.getmOrderManageFragment();

    @Override
    protected int initContentView() {
        return R.layout.activity_vehicle_control;
    }

    @Override
    public void initWidget() {
        // getLocation creates the client, so it must run before start() or locationClient would
        // still be null here.
        getLocation();
        locationClient.start();
        initTitle();
        // initView builds taskHandler, dialogUtil and the countdown, and the countdown's
        // constructor creates loading; clicks and replies depend on all of them.
        initView();
    }

    @Override
    public void widgetClick(View v) {
        // Every action is gated on isLocationed. Without a fix, nothing is sent; the user is told
        // to retry and another location request is made.
        switch (v.getId()) {
        case R.id.ll_open_door:            //开门
            if(isLocationed){
                getDataFromServer(OPEN_DOOR);
            }else{
                T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
                locationClient.requestLocation();
            }
            // loading is non-null once initView has built the countdown; the first onTick replaces
            // this title with one that shows the remaining seconds.
            if(loading!=null){
                loading.setDialogTitle("开足马力加载(10s)...");
            }
            break;
        case R.id.ll_close_door:            //锁门
            if(isLocationed){
                getDataFromServer(CLOSE_DOOR);
            }else{
                T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
                locationClient.requestLocation();
            }
            if(loading!=null){
                loading.setDialogTitle("开足马力加载(10s)...");
            }
            break;
        case R.id.ll_return_car:            //一键还车
            // Return car is sent only after the user confirms in a dialog, and the same location
            // gate runs inside the Yes callback.
            dialogUtil.alertDialogShow(new DialogUtil.ClickYes() {
                public void onClickYes() {
                    if(isLocationed){
                        getDataFromServer(RETURN_CAR);
                    }else{
                        T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
                        locationClient.requestLocation();
                    }
                    if(loading!=null){
                        loading.setDialogTitle("开足马力加载(10s)...");
                    }
                }
            }, new DialogUtil.ClickNo() {
                
                // Declining sends nothing and leaves the screen as it was.
                public void onClickNo() {
                }
            }, "您确定要还车吗");
            break;
        case R.id.ll_whistle:            //鸣笛
            if(isLocationed){
                getDataFromServer(WHISTLED);
            }else{
                T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
                locationClient.requestLocation();
            }
            if(loading!=null){
                loading.setDialogTitle("开足马力加载(10s)...");
            }
            break;
        case R.id.ll_find_car:             //找车
            if(isLocationed){
                getDataFromServer(FIND_CAR);
            }else{
                T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
                locationClient.requestLocation();
            }
            if(loading!=null){
                loading.setDialogTitle("开足马力加载(10s)...");
            }
            break;

        default:
            break;
        }
    }

    /** 初始化布局控件  */
    private void initView(){
        //找到控件
        ll_open_door=f(R.id.ll_open_door);
        ll_close_door=f(R.id.ll_close_door);
        ll_return_car=f(R.id.ll_return_car);
        ll_whistle=f(R.id.ll_whistle);
        ll_find_car=f(R.id.ll_find_car);
        //设置点击监听
        ll_open_door.setOnClickListener(this);
        ll_close_door.setOnClickListener(this);
        ll_return_car.setOnClickListener(this);
        ll_whistle.setOnClickListener(this);
        ll_find_car.setOnClickListener(this);

        control_open_door_image=f(R.id.control_open_door_image);
        control_close_door_image=f(R.id.control_close_door_image);
        control_return_car_image=f(R.id.control_return_car_image);
        control_whistle_image=f(R.id.control_whistle_image);
        control_find_car_image=f(R.id.control_find_car_image);
        
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so handleMessage may touch views.
        taskHandler = new TaskHandler();
        dialogUtil=new DialogUtil(this);
        //获取上页面传过来的信息
        Intent intent = getIntent();
        // The order id from the launching intent goes into the parameters of every request.
        orderId=intent.getStringExtra("orderId");
        // 10 000 ms in total with a callback every 1000 ms; the constructor also creates the
        // loading dialog.
        mt=new MyTimer(10 * 1000, 1 * 1000);
    }


    private void initTitle() {
        TitleManager.getInstance(this).showBack(R.string.remote_control, new TitleCallback() {

            @Override
            public void handler(View view) {
                finish();
            }
        });
    }

    /*
     * 蓝牙设置
     */
    private void CheckBluetoothAdapter() {
        //蓝牙适配器
        adapter = BluetoothAdapter.getDefaultAdapter();
        //检测蓝牙设备兼容性
        if (adapter == null) {
            // A device without Bluetooth has no default adapter, and then the method does nothing.
            return;
        }
        //如果蓝牙没有被打开，则提示用户打开蓝牙
        if (!adapter.isEnabled()) {
            // This asks the system to turn Bluetooth on; startActivity returns at once, so the
            // device search below starts without waiting for the user's answer.
            Intent intent =
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            //设置蓝牙的可见性，最大值3600秒，默认120秒，0意味着一直可见
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
                300);
            startActivity(intent);
            // Searching only happens on the path where the adapter was found disabled.
            FindBluetoothDevice();
        }
    }

    /*
     * 获取蓝牙设备
     */
    private void FindBluetoothDevice() {
        //蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are only printed to standard output, one name per line.
        Set<BluetoothDevice> devices=bluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device : devices)
        {
          System.out.println(device.getName());
        }
        IntentFilter filter = new IntentFilter();
        //发现设备
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //正在配对
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //蓝牙扫描模式
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        //蓝牙状态发生改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //注册广播接收器
        registerReceiver(receiver, filter);
        // Discovery results arrive as broadcasts to receiver, which was registered just above for
        // four actions.
        bluetoothAdapter.startDiscovery();
    }

    /*
     * 蓝牙搜索结果的接收
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Of the registered actions only ACTION_FOUND is handled; the bond, scan-mode and
            // state broadcasts fall through unchanged.
            String action = intent.getAction();
            //当Bluetooth被发现时
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //根据key，获得蓝牙搜索的结果
                BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
              //这个为远端连接设备的名字
                System.out.println(device.getName());
            }
        }
    };

    private void getLocation(){
        locationClient = new LocationClient(this);
        //设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        // bd09ll is Baidu's latitude/longitude coordinate type, and these values are sent to the
        // server unconverted.
        option.setCoorType("bd09ll");//设置坐标类型
        option.setProdName("LocationDemo");//定位服务
        option.setScanSpan(UPDATE_TIME);//设置发起定位请求的间隔时间为5000ms
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener(){
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.e("latitude", latitude+"---String---"+String.valueOf(latitude));
                    Log.e("longitude", longitude+"---String---"+String.valueOf(longitude));
                    if (location != null && locationClient != null) {
                        
                        //获得位置之后停止定位
                        if (locationClient.isStarted() && (latitude!=0&&longitude!=0)){
                            locationClient.stop();
                        }else{
                            locationClient.start();
                            locationClient.requestLocation();//发起定位请求
                        }
                        
                        // A 0,0 fix is no fix: the client has just been asked for another one.
                        if (latitude!=0&&longitude!=0){
                            //显示定位成功
                            T.showShort("定位成功");
                            // From here on widgetClick sends requests instead of asking for
                            // another fix.
                            isLocationed=true;
                        }
                        
                    }
                }
            }
        });
    }

    /**
     * Each request has its own parameters and sends its type as the reply's what, so a second tap
     * before the first reply neither changes the first request nor how its reply is read.
     */
    private void getDataFromServer(final int type){
            // Recorded before the parameters are built, and then used to choose which parameters
            // to send.
            lastAction=type;
            final Map<String,String> map=new HashMap<String,String>();
            // Find car sends only orderId. Every other action also sends the stored coordinates as
            // decimal strings, for example 31.2304 becomes "31.2304".
            if(lastAction==FIND_CAR){
                map.put("orderId", orderId);
            }else{
                map.put("longitude", String.valueOf(longitude));
                map.put("latitude", String.valueOf(latitude));
                map.put("orderId", orderId);
            }
            // The map is filled on the calling thread before the worker thread starts, and the
            // thread only reads it.
            new Thread() {
                public void run() {
                    super.run();
                    switch (type) {
                        case OPEN_DOOR:           //开门
                            // Each action first starts the 10-second countdown that locks the
                            // buttons, then sends its request.
                            mt.start();
                            // showLoading is false, so the dialog the user sees comes from the
                            // countdown, not from the task.
                            new VehicleControlTask(VehicleControlActivity.this, taskHandler, type, false).execute(
                                UrlValues.BASE_URL + "/carControl/openDoor", map);
                            break;
                        case CLOSE_DOOR:           //锁门
                            mt.start();
                            new VehicleControlTask(VehicleControlActivity.this, taskHandler, type, false).execute(
                                UrlValues.BASE_URL + "/carControl/closeDoor", map);
                            break;
                        case WHISTLED:           //鸣笛
                            mt.start();
                            new VehicleControlTask(VehicleControlActivity.this, taskHandler, type, false).execute(
                                UrlValues.BASE_URL + "/carControl/whistled", map);
                            break;
                        case FIND_CAR:           //找车
                            mt.start();
                            new VehicleControlTask(VehicleControlActivity.this, taskHandler, type, false).execute(
                                UrlValues.BASE_URL + "/carControl/findCar", map);
                            break;
                        case RETURN_CAR:           //还车
                            mt.start();
                            new VehicleControlTask(VehicleControlActivity.this, taskHandler, type, false).execute(
                                UrlValues.BASE_URL + "/carControl/returnCar", map);
                            break;

                        default:
                            break;
                    }
                }
            }.start();
    }

    public class VehicleControlTask extends NetAsyncTask{

        /**
         * Passes the context, reply handler, action flag and loading choice straight to
         * NetAsyncTask; it adds no behaviour of its own.
         */
        public VehicleControlTask(Context context, Handler handler, int flag, boolean showLoading) {
            super(context, handler, flag, showLoading);
        }
        
    }
    public class TaskHandler extends Handler {

        public TaskHandler() {
        }

        public TaskHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null payload or one that JsonUtil.valid rejects is ignored. netSuccess is then not
            // called, so the buttons stay disabled until the countdown's onFinish after 10 s.
            if (msg.obj != null) {
                String json = msg.obj.toString();
                Log.e("json", json);
                if (JsonUtil.valid(json)) {
                    if(msg.what==OPEN_DOOR){
                        netSuccess();
                        Toast.makeText(getApplicationContext(), "解锁成功", Toast.LENGTH_SHORT).show();
                    }else if(msg.what==CLOSE_DOOR){
                        netSuccess();
                        Toast.makeText(getApplicationContext(), "锁门成功", Toast.LENGTH_SHORT).show();
                    }else if(msg.what==WHISTLED){
                        netSuccess();
                        Toast.makeText(getApplicationContext(), "鸣笛成功", Toast.LENGTH_SHORT).show();
                    }else if(msg.what==FIND_CAR){
                            // Only the find-car reply is parsed: its data part becomes a
                            // VehicleControlModle that is passed on to FindCarActivity.
                            String data = JsonUtil.getOriginData(json);
                            if (!S.isEmpty(data)) {
                                Gson gson=new Gson();  
                                vehicleControl=gson.fromJson(data,  
                                        new TypeToken<VehicleControlModle>() {  
                                        }.getType()); 
                                // A null parse result returns before netSuccess, so the loading
                                // dialog and locked buttons remain until the countdown ends.
                                if(vehicleControl==null){
                                    T.showShort("车辆信息获取失败,请重新寻车");
                                    return;
                                }else{
                                    // The user's own stored position is added to the car details
                                    // so the next screen has both points.
                                    vehicleControl.setMy_latitude(latitude);
                                    vehicleControl.setMy_longitude(longitude);
                                    Intent intent=new Intent();
                                    intent.setClass(VehicleControlActivity.this,FindCarActivity.class);
                                    // The model travels as an intent extra under the key
                                    // "mapCarDetail".
                                    intent.putExtra("mapCarDetail",vehicleControl);
                                    startActivity(intent);
                                }
                            }else {
                                // Empty data is only logged; the code below still stops the
                                // countdown and shows the success toast.
                                Log.e("result", "data=null");
                            }
                        netSuccess();
                        Toast.makeText(getApplicationContext(), "寻车成功", Toast.LENGTH_SHORT).show();
                        
                    }else if(msg.what==RETURN_CAR){
                        
                        netSuccess();
                            Toast.makeText(getApplicationContext(), "还车成功,请到历史订单列表中查看", Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                            // The static page selector is set before startActivity so MainActivity
                            // finds it already changed when it starts.
                            MainActivity.mainPage = MainSelect.ORDER_MANAGE;
                            startActivity(intent);
                            // Closes the control screen after a confirmed return so the user
                            // cannot send more commands for this order from it.
                            finish();
                    }
                }
            }
        }

    }
    /*
     * 倒计时计时器
     */
    class MyTimer extends CountDownTimer{
        /**
         * Makes the first tick of each run show the dialog. onFinish and netSuccess set it back to
         * true so the next run shows it again.
         */
        public boolean isFirst=true;//是否发出的第一次

        /**
        * CountDownTimer的重写方法
        * @param millisInFuture 
        * 从开始调用start()倒计时的总数，即总时间
        * @param countDownInterval
        * 接收回调的间隔时间，即需要每隔多少时间触发一次方法
        */
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The dialog starts with an empty title; it is created here, which is why loading
            // exists as soon as initView builds the countdown.
            loading=new LoadingUtil(VehicleControlActivity.this, "", false);;
        }

        /**
         * Reached only when 10 s pass without netSuccess cancelling the countdown; it undoes
         * everything onTick set.
         */
        public void onFinish() {
            L.i(TAG, "计时结束--------------"+String.valueOf(mt.getClass()));
            isFirst=true;
            loading.stopShowLoading();;
            ll_open_door.setClickable(true);
            ll_close_door.setClickable(true);
            ll_return_car.setClickable(true);
            ll_whistle.setClickable(true);
            ll_find_car.setClickable(true);

            control_open_door_image.setImageResource(R.drawable.control_open_door_icon);
            control_close_door_image.setImageResource(R.drawable.control_close_door_icon);
            control_return_car_image.setImageResource(R.drawable.control_return_car_icon);
            control_whistle_image.setImageResource(R.drawable.control_whistle_icon);
            control_find_car_image.setImageResource(R.drawable.control_find_car_icon);
        }

        // 在计时过程中的回调
        public void onTick(long millisUntilFinished) {
            if(isFirst){
                isFirst=false;
                loading.startShowLoading();
            }
            int secs2finish=0;

            if (millisUntilFinished >0) {
                // Integer division truncates, so 9 950 ms left shows as (9); a non-positive
                // remainder shows (0).
                secs2finish=(int) (millisUntilFinished / 1000);
            } 

            loading.setDialogTitle("开足马力加载..."+"("+secs2finish+")");
            L.i(TAG, "计时"+"--------------"+String.valueOf(mt.getClass()));

            // These are set again on every tick, so the buttons stay disabled and show their
            // pressed icons for the whole countdown.
            ll_open_door.setClickable(false);
            ll_close_door.setClickable(false);
            ll_return_car.setClickable(false);
            ll_whistle.setClickable(false);
            ll_find_car.setClickable(false);

            control_open_door_image.setImageResource(R.drawable.control_open_door_clicked_icon);
            control_close_door_image.setImageResource(R.drawable.control_close_door_clicked_icon);
            control_return_car_image.setImageResource(R.drawable.control_return_car_clicked_icon);
            control_whistle_image.setImageResource(R.drawable.control_whistle_clicked_icon);
            control_find_car_image.setImageResource(R.drawable.control_find_car_clicked_icon);
        }
    }
    // 网络请求成功时将按钮设为可点击
    private void netSuccess(){
        // The countdown is cancelled so its onFinish does not also run. loading is stopped only in
        // this branch, and the buttons are restored either way.
        if(mt!=null){
            mt.cancel();
            mt.isFirst=true;
            loading.stopShowLoading();
        }
            ll_open_door.setClickable(true);
            ll_close_door.setClickable(true);
            ll_return_car.setClickable(true);
            ll_whistle.setClickable(true);
            ll_find_car.setClickable(true);

            control_open_door_image.setImageResource(R.drawable.control_open_door_icon);
            control_close_door_image.setImageResource(R.drawable.control_close_door_icon);
            control_return_car_image.setImageResource(R.drawable.control_return_car_icon);
            control_whistle_image.setImageResource(R.drawable.control_whistle_icon);
            control_find_car_image.setImageResource(R.drawable.control_find_car_icon);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // This cancels a running countdown so that no tick or finish callback touches the views
        // after the activity is gone, and stops a location client still waiting for a fix.
        netSuccess();
        locationClient.stop();
        super.onDestroy();
    }
}
