/*
 * Shows one vehicle's live position on a Google map, with a details panel, map-type switching and
 * a hand-off to navigation. On each resume, GetLocationThread fetches the latest fix into the
 * shared glob.curVLocation and posts message 2, or 3 on failure, to MonitorUpdatehandler. That
 * handler moves the car marker, draws a red segment from the previous fix, refreshes the panel,
 * starts an address lookup and schedules the next fetch 10 seconds later. Worker threads write
 * fields such as Address, resttime, routepoints and length, then post to main-thread handlers that
 * read them. isRunning turns every handler into a no-op once the screen finishes.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valrevan.entity.Location;
import com.valrevan.entity.SResponse;
import com.valrevan.util.AddressPaserHelper;
import com.valrevan.util.DirectionsJSONParser;
import com.valrevan.util.SProtocol;
import com.valrevan.util.ValreVanClient;
import com.valrevan.widgets.CustomProgressDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The activity is its own Play services callback and LocationListener. It is passed to
 * requestLocationUpdates in onConnected and removed in onDestroy, while its onLocationChanged body
 * is empty.
 */
public class MonitorLocation extends FragmentActivity implements ConnectionCallbacks,
        OnConnectionFailedListener, LocationListener {

    /**
     * Built and connected in onCreate through buildGoogleApiClient, and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * One static request built once per class load and shared by every instance of this screen;
     * onConnected subscribes with it.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000) // 5 seconds
            .setFastestInterval(16) // 16ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Null until the first successful fetch reaches addMarkersToMap, which creates it once and
     * only moves it afterwards. Its title holds the last computed status as "online" or "offline",
     * which message 7 reads instead of recomputing.
     */
    private Marker CarMarker = null;// 车辆marker
    /**
     * Taken from the fragment in onCreate; every later map call goes through it.
     */
    private GoogleMap mMap;// 地图
    private SupportMapFragment mapfregment;// google maps fragment
    private ImageButton ImageButtonBack;// 返回button
    // The next location fetch. One at most is pending: each post first removes the earlier one.
    private Runnable getLocationRunnable = new Runnable() {
        public void run() {
            new GetLocationThread().start();
        }
    };
    /**
     * Holds the layer popup layout with the three map-type buttons, not a marker info window.
     */
    private ViewGroup infowindowview = null;
    /**
     * Its icon switches to alllocation_switchmode1 while the layer popup is open, and the dismiss
     * listener restores it.
     */
    private ImageButton layerButton;
    /**
     * Shown in onResume and hidden when the first location arrives. It is dismissed when a route
     * result comes in and in onDestroy.
     */
    private CustomProgressDialog progressDialog = null;
    private Boolean IsShow = false;
    private Boolean Isfirst = true;
    private Timer temp;

    // 图层刷选界面声明
    private PopupWindow layerpopwindow;// 图层刷选界面
    private ImageView ditumode;// 地图模式
    private ImageView weixinmode;// 卫星模式
    private ImageView jiejinmode;// 街景模式
    /**
     * The click listeners compare against this, so tapping the mode already active does nothing;
     * the third button never changes it.
     */
    private int mode = 1;// 模式判断符 1:地图模式；2:卫星模式

    // 时间判断时使用
    private Calendar syscalendar = Calendar.getInstance();// 系统时间
    /**
     * Shared scratch calendar holding the last parsed vehicle time. Every status check and GetTime
     * overwrite it.
     */
    private Calendar calendar = Calendar.getInstance();// 车辆时间
    /**
     * Shared parse result. If both formats fail, it keeps whatever the previous parse stored.
     */
    private Date date = null;// 车辆时间
    /**
     * First format tried for vehicle times. otherdateformat is the fallback when this one throws.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Fallback with month first, tried only after dateformat fails on the same string.
     */
    private SimpleDateFormat otherdateformat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss");
    /**
     * Server time is parsed only with dateformat. If that fails, this calendar keeps its earlier
     * value.
     */
    private Calendar servercalendar = Calendar.getInstance();// 服务器时间
    private Date serverdate = null;// 服务器时间

    // 更新定位信息
    private Handler MonitorUpdatehandler;
    /**
     * True while the screen is showing vehicle details. Locationhandler message 1 sets it false
     * for route mode, after which message 2 skips the panel update but still schedules the next
     * fetch.
     */
    private Boolean IsMonitor = true;
    /**
     * Set true once a route has been drawn by Locationhandler message 2.
     */
    private boolean RoutePlaneBtnState = false;
    private Button routeplane;// 路线规划按钮
    /**
     * Created with the activity and cancelled in onDestroy.
     */
    private Timer roteplanetimer = new Timer();
    /**
     * Last known device fix read in onConnected.
     */
    private android.location.Location mLocation = null;

    // 路线
    DirectionsJSONParser Dparser = new DirectionsJSONParser();
    /**
     * Filled by DownloadThread on its worker thread and drawn by Locationhandler message 2.
     */
    private List<LatLng> routepoints = new ArrayList<LatLng>();
    /**
     * Added at start_point when Locationhandler handles message 1.
     */
    private Marker Mylocationmarker = null;
    private LatLng start_point = null;
    /**
     * Set once in onCreate from the vehicle's position at entry and never updated by later
     * fetches. Navigation and route requests therefore target where the car was when the screen
     * opened.
     */
    private LatLng end_point = null;
    /**
     * Route length taken from Dparser.Getlengths and shown in Route_length.
     */
    private Integer length = 0;
    private ViewGroup routeinfoview;// 路线信息
    private PopupWindow routeinfopopwindow;
    private TextView Route_length;
    private TextView Route_vefo;
    private TextView Route_mylocation;
    private TextView Route_carlocation;
    private BitmapDescriptor mylocationbitmap;
    private BitmapDescriptor carlocationbit;
    // 车辆在线、离线图标
    private BitmapDescriptor onlinecarbit;
    private BitmapDescriptor offlinecarbit;

    // 车辆详细信息
    private LinearLayout DirectionLinear;
    /**
     * Bottom details panel. popupHandler shows it one second after creation, and the message 7
     * handlers show it again.
     */
    private PopupWindow Carinfo_popwindow;
    private ViewGroup Carinfo_view;
    private TextView Car_vefo;
    private TextView Car_states;// 车辆状态
    private TextView Car_time;// 数据时间
    private TextView Car_location;// 车辆位置
    private TextView Car_direction;
    private TextView Car_SIMid;

    // 路线
    private Polyline routeline;
    // 实时轨迹点
    private List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Written by MyAddressThread on a worker thread and read by the main-thread handlers when they
     * fill the location text.
     */
    private String Address;
    /**
     * Start point of the next red segment. It is replaced by the new fix after each segment is
     * drawn.
     */
    private Location oldLocation;

    // 当前页面是否处于激活状态
    private Boolean IsAcitvityalive = true;
    private Boolean IsFirst = true;

    /**
     * Counts consecutive address retries. Success, or the failure after the third retry, resets it
     * to 0.
     */
    private int passcount = 0;
    /**
     * Written by GetRestTime on a worker thread. It stays empty until a fetch succeeds, and
     * GetTime turns an empty value into an empty duration.
     */
    private String resttime = "";
    private String MyAddress;
    private AddressPaserHelper addresspaser = new AddressPaserHelper();
    /**
     * Application object carrying the current vehicle, its last location, the username and
     * preferences into this screen.
     */
    private SWApplication glob;
    /**
     * Lets only the first successful fetch after opening reset oldLocation.
     */
    private boolean isFirstTimeIn = true;
    /**
     * True from onCreate until finish or onDestroy. Each handler checks it first, so messages
     * posted by threads that finish after the screen closes change nothing.
     */
    private boolean isRunning;

    /**
     * Starts the location client first, then sets the layout and takes the map from the fragment.
     * glob.curVLocation must already be set, because it is dereferenced here for oldLocation,
     * end_point and the first address lookup. The popups are inflated and wired, and the details
     * panel is scheduled one second later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any thread or delayed message below can reach a handler.
        isRunning = true;
        // Create a new location client, using the enclosing class to
        // handle callbacks.
        buildGoogleApiClient();

        // The layout must be set before the fragment and views are looked up.
        setContentView(R.layout.monitorlocation);
        progressDialog = new CustomProgressDialog(MonitorLocation.this);
        mapfregment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.monitor_map));
        mMap = mapfregment.getMap();
        glob = (SWApplication) getApplicationContext();
        glob.sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // 把最后一次刷新的定位信息赋值给旧定位变量

        oldLocation = glob.curVLocation;
        Log.d("monitor", "666666666666666 -> start glob.curVLocation: "
                + glob.curVLocation.toString());
        // 终点位置为当前车辆位置
        end_point = new LatLng(glob.curVLocation.getLatitude(),
                glob.curVLocation.getLongitude());
        // 更新定位handler
        MonitorUpdatehandler = createHandler();

        // 创建infowindowView层
        mMap.setInfoWindowAdapter(new monitorlocationadapter());
        // Inflated without a parent, so the popup window alone owns this view.
        infowindowview = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layer_popwindow, null);
        layerpopwindow = new PopupWindow(infowindowview, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // 获取当前位置和车辆位置图标
        mylocationbitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.alllocation_mylocation1);
        carlocationbit = BitmapDescriptorFactory
                .fromResource(R.drawable.alllocation_carlocation);
        // Each username listed here uses the same image online and offline, so the icon does not
        // change when the status changes.
        if (glob.username.equals("777") || glob.username.equals("666")
                || glob.username.equals("555") || glob.username.equals("444")
                || glob.username.equals("333") || glob.username.equals("222")
                || glob.username.equals("111")) {
            onlinecarbit = BitmapDescriptorFactory
                    .fromResource(R.drawable.clean_car);
            offlinecarbit = BitmapDescriptorFactory
                    .fromResource(R.drawable.clean_car);
        } else {
            // This username also gets one image for both states.
            if (glob.username.equals("888")) {
                onlinecarbit = BitmapDescriptorFactory.fromResource(R.drawable.wawa_car1);
                offlinecarbit = BitmapDescriptorFactory.fromResource(R.drawable.wawa_car1);
            } else {
                // All other usernames get a green icon online and a black one offline.
                onlinecarbit = BitmapDescriptorFactory
                        .fromResource(R.drawable.alllocation_greencar1);
                offlinecarbit = BitmapDescriptorFactory
                        .fromResource(R.drawable.alllocation_blackcar);
            }
        }

        // 路线信息初始化
        routeinfoview = (ViewGroup) getLayoutInflater().inflate(
                R.layout.alllocation_routeinfomation, null);
        // Route panel spanning the full width at content height, shown at the bottom by
        // Locationhandler.
        routeinfopopwindow = new PopupWindow(routeinfoview,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Route_length = (TextView) routeinfoview
                .findViewById(R.id.routeinfo_mails);// 路线长度
        Route_vefo = (TextView) routeinfoview.findViewById(R.id.routeinfo_vefo);
        Route_mylocation = (TextView) routeinfoview
                .findViewById(R.id.routeinfo_mylocation);
        Route_carlocation = (TextView) routeinfoview
                .findViewById(R.id.routeinfo_carlocation);

        // 车辆详细
        Carinfo_view = (ViewGroup) getLayoutInflater().inflate(
                R.layout.monitor_carinfo, null);
        // Details panel with the same full-width, content-height sizing.
        Carinfo_popwindow = new PopupWindow(Carinfo_view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        DirectionLinear = (LinearLayout) Carinfo_view
                .findViewById(R.id.carinfo_thirdlinear);
        Car_direction = (TextView) Carinfo_view
                .findViewById(R.id.carinfo_direction);
        Car_vefo = (TextView) Carinfo_view.findViewById(R.id.carinfo_vefo);
        Car_states = (TextView) Carinfo_view.findViewById(R.id.carinfo_states);
        Car_time = (TextView) Carinfo_view.findViewById(R.id.carinfo_time);
        Car_location = (TextView) Carinfo_view
                .findViewById(R.id.carinfo_carlocation);

        Car_SIMid = (TextView) Carinfo_view.findViewById(R.id.carinfo_simid);

        // First address lookup, using the location known at entry; its result returns as message 0
        // or 1 on MonitorUpdatehandler.
        new MyAddressThread().start();

        // 返回button
        ImageButtonBack = (ImageButton) findViewById(R.id.monitor_back);
        // The back button closes the screen through finish, which also clears isRunning.
        ImageButtonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // 切换图层button
        layerButton = (ImageButton) findViewById(R.id.monitor_layerButton);
        // A focusable popup with a background drawable is closed by a touch outside it or by the
        // back key, which then triggers the dismiss listener below.
        layerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                layerpopwindow.setFocusable(true);
                layerpopwindow.setBackgroundDrawable(new BitmapDrawable());

                // Drops the layer popup directly under the layer button with no offset.
                layerpopwindow.showAsDropDown(
                        findViewById(R.id.monitor_layerButton), 0, 0);
                layerButton.setImageResource(R.drawable.alllocation_switchmode1);
            }
        });
        // 切换图层界面消失事件
        layerpopwindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                layerButton
                        .setImageResource(R.drawable.alllocation_switchmode);
            }
        });

        // 路线规划
        routeplane = (Button) findViewById(R.id.monitorlocation_routeplane);
        // Hands navigation to the Google Maps app through a google.navigation intent. Because the
        // package is set, no other app is offered for the intent.
        routeplane.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // 调用google地图导航到车辆位置
                 Uri gmmIntentUri = Uri.parse("google.navigation:q="+ end_point.latitude+","+end_point.longitude);
                 Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                 intent.setPackage("com.google.android.apps.maps");
                 startActivity(intent);
            }
        });

        // 图层阴影界面获取对象
        ditumode = (ImageView) infowindowview.findViewById(R.id.ditumode_button);
        // Each mode button switches the map type and backgrounds only when its mode differs from
        // the current one.
        ditumode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the work when normal mode is already active.
                if (1 != mode) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mode = 1;
                    ditumode.setBackgroundResource(R.drawable.ditumode_select);
                    weixinmode
                            .setBackgroundResource(R.drawable.weixinmode_normal);
                    jiejinmode
                            .setBackgroundResource(R.drawable.jiejinmode_normal);
                }
            }
        });

        weixinmode = (ImageView) infowindowview.findViewById(R.id.weixinmode_button);
        weixinmode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the work when satellite mode is already active.
                if (2 != mode) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mode = 2;
                    ditumode.setBackgroundResource(R.drawable.ditumode_normal);
                    weixinmode
                            .setBackgroundResource(R.drawable.weixinmode_select);
                    jiejinmode
                            .setBackgroundResource(R.drawable.jiejinmode_normal);
                }
            }
        });

        // This button's listener is empty, so tapping it changes neither the map nor the mode.
        jiejinmode = (ImageView) infowindowview.findViewById(R.id.jiejinmode_button);
        jiejinmode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // 地图单击事件监听
        mMap.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        // Fills and shows the details panel after one second from the data known at entry. If the
        // screen closes within that second, isRunning drops the message.
        popupHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Main-thread handler for the location and address cycle. Message 0 means the address was
     * found and 1 that the lookup failed; 2 means a fetch succeeded and 3 that it failed; 7 shows
     * the details panel. It is created in onCreate, so the no-argument Handler binds to the main
     * looper.
     */
    @SuppressLint("HandlerLeak")
	private Handler createHandler() {
        return new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Messages sent by threads after finish or destroy stop here.
                if (!isRunning) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // 地址解析失败时，10秒后重试，最多3次
                        if (IsAcitvityalive) {
                            // With repeated failures, passcount goes 0→1, 1→2 and 2→3, each step
                            // scheduling a retry in 10 seconds. The fourth failure resets it to 0
                            // without a retry, so lookups resume only when the next message 2
                            // starts one. While paused, no retry is scheduled.
                            if (passcount < 3) {
                                // The retry is an anonymous Runnable, so
                                // removeCallbacks(getLocationRunnable) does not cancel it.
                                MonitorUpdatehandler.postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                new MyAddressThread().start();
                                            }
                                        }, 10000);
                                passcount++;
                            } else {
                                passcount = 0;
                            }
                        }

                        break;
                    case 0:
                        // A success gives the next failure streak a fresh three retries.
                        passcount = 0;
                        // 如果定位车辆
                        if (IsMonitor) {
                            Car_location.setText(Address + "");
                        }
                        break;
                    case 3:
                        // 获取定位失败，10秒后重新获取
                        MonitorUpdatehandler.removeCallbacks(getLocationRunnable);
                        // Removing before posting keeps a single pending fetch, retried 10 seconds
                        // after a failure.
                        MonitorUpdatehandler.postDelayed(getLocationRunnable, 10000);
                        break;
                    // Main refresh for a newly fetched location. It updates the marker, appends a
                    // trail segment and rebuilds the panel text.
                    case 2:
                        // 如果定位车辆
                        if (IsMonitor) {
                            // 隐藏Dialog
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                // hide keeps the dialog so onResume can show it again; dismiss is
                                // left to route results and onDestroy.
                                progressDialog.hide();
                            }
                            // 地址解析
                            new MyAddressThread().start();
                            Log.d("monitor",
                                    "666666666666666 -> old location: "
                                            + oldLocation.toString());
                            Log.d("monitor",
                                    "666666666666666 -> glob.curVLocation: "
                                            + glob.curVLocation.toString());
                            // 最新位置
                            Location newlocation = glob.curVLocation;

                            // Creates or moves the car marker and recomputes its online title and
                            // icon.
                            addMarkersToMap();
                            // 清除points
                            points.clear();
                            // The segment runs from the previous fix to the new one, so the list
                            // holds exactly two points.
                            points.add(new LatLng(oldLocation.getLatitude(),
                                    oldLocation.getLongitude()));
                            points.add(new LatLng(glob.curVLocation
                                    .getLatitude(), glob.curVLocation
                                    .getLongitude()));

                            // 绘制实时轨迹
                            PolylineOptions poptions = new PolylineOptions()
                                    .width(8).color(Color.RED).addAll(points);
                            Log.d("monitor",
                                    "666666666666666 -> /* 绘制实时轨迹 */");
                            // Each refresh adds a separate two-point polyline and keeps the
                            // earlier ones, so the red trail grows for as long as the screen
                            // polls.
                            mMap.addPolyline(poptions);

                            // Advanced only after drawing, so the next segment starts where this
                            // one ended.
                            oldLocation = glob.curVLocation;
                            // 车辆信息
                            // 车牌号
                            Car_vefo.setText(glob.curVehicle.getVehNoF());
                            // 方向
                            Car_direction.setText(getOrientation(Integer
                                    .parseInt(glob.curVLocation.getAngle()))
                                    + "");
                            // 时间
                            try {
                                // Tries the main format, then the fallback. Both exceptions are
                                // printed, and on a double failure date keeps its previous value.
                                date = dateformat.parse(glob.curVLocation
                                        .getTime());
                            } catch (ParseException e1) {
                                try {
                                    date = otherdateformat.parse(glob.curVLocation
                                            .getTime());
                                } catch (ParseException e2) {
                                    e2.printStackTrace();
                                }
                                e1.printStackTrace();
                            }
                            // calendar must be set before the online check, which reads it when no
                            // server time is used.
                            calendar.setTime(date);
                            // 判断车辆是否在线
                            Boolean Isonline = false;
                            // Refreshed to the current device time for every check.
                            syscalendar = Calendar.getInstance();
                            // With a CN locale and a server time present, the device clock is
                            // compared with the server time; otherwise it is compared with the
                            // vehicle's fix time. A difference of 25 whole minutes counts as
                            // online, while 30 or more counts as offline.
                            if (getResources().getConfiguration().locale
                                    .getCountry().equals("CN")) {
                                if (newlocation.getServerTime() != null) {
                                    try {
                                        // Server times are parsed with the main format only.
                                        serverdate = dateformat
                                                .parse(newlocation
                                                        .getServerTime());
                                        servercalendar.setTime(serverdate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Isonline = isonline(syscalendar, servercalendar);
                                } else {
                                    Isonline = isonline(syscalendar, calendar);
                                }

                            } else {
                                Isonline = isonline(syscalendar, calendar);
                            }

                            // Online shows speed or stopped time through getStatus; offline shows
                            // the offline label.
                            if (Isonline) {
                                // 状态
                                Car_states.setText(getStatus((glob.curVLocation
                                        .getVelocity())));
                            } else {
                                // 离线
                                Car_states.setText(getResources().getString(R.string.Vehicle_offline) + "");
                            }

                            // The raw time string is shown as received, not in a reformatted form.
                            Car_time.setText(glob.curVLocation.getTime());

                            // 位置
                            Car_location.setText(Address + "");
                        }
                        // 延迟时间时间执行getlocatethread
                        MonitorUpdatehandler.removeCallbacks(getLocationRunnable);
                        // Runs whether or not IsMonitor is set, so polling continues every 10
                        // seconds in route mode too.
                        MonitorUpdatehandler.postDelayed(getLocationRunnable, 10000);

                        break;
                    // Reads the status from the car marker's title instead of recomputing it.
                    // CarMarker must therefore exist, which means at least one fetch has
                    // succeeded.
                    case 7:
                        // 车辆信息
                        // 如果定位车辆
                        if (IsMonitor) {
                            // 车牌号
                            Car_vefo.setText(glob.curVehicle.getVehNoF());
                            // 状态
                            if (CarMarker.getTitle().equals("online")) {
                                // 在线
                                Car_states
                                        .setText(getStatus((glob.curVLocation
                                                .getVelocity())));
                            } else {
                                // 离线
                                Car_states.setText(getResources().getString(R.string.Vehicle_offline) + "");
                            }

                            // 时间
                            Car_time.setText(glob.curVLocation.getTime());

                            // 位置
                            Car_location.setText(Address + "");
                            // 其他信息界面显示
                            Carinfo_popwindow.showAtLocation(
                                    (View) findViewById(R.id.monitor_layerButton),
                                    Gravity.BOTTOM, 0, 0);
                        }

                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);

            }

        };
    }

    // 在地图上添加或更新车辆marker
    private void addMarkersToMap() {
        // On the first call, creates the marker with the online icon, computes the status and
        // zooms to level 16. Later calls move, re-rotate and re-style the marker and only pan the
        // camera, which keeps the user's zoom. Rotation is 360 minus the reported angle, so an
        // angle of 90 gives 270.
        Location newlocation = glob.curVLocation;
        LatLng latlng = new LatLng(glob.curVLocation.getLatitude(),
                glob.curVLocation.getLongitude());
        if (CarMarker == null) {
            // An anchor of 0.5, 0.5 centres the icon on the position, so rotation turns it about
            // its middle.
            CarMarker = mMap.addMarker(new MarkerOptions().position(latlng)
                    .icon(onlinecarbit).anchor(0.5f, 0.5f));
            try {
                date = dateformat.parse(newlocation.getTime());
            } catch (ParseException e1) {
                try {
                    date = otherdateformat.parse(newlocation.getTime());
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();
            }
            calendar.setTime(date);
            // 判断车辆是否在线
            Boolean Isonline = false;
            syscalendar = Calendar.getInstance();
            if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                if (newlocation.getServerTime() != null) {
                    try {
                        serverdate = dateformat.parse(newlocation
                                .getServerTime());
                        servercalendar.setTime(serverdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Isonline = isonline(syscalendar, servercalendar);
                } else {
                    Isonline = isonline(syscalendar, calendar);
                }
            } else {
                Isonline = isonline(syscalendar, calendar);
            }
            // The marker was just created with the online icon, so only the offline case needs a
            // new icon.
            if (Isonline) {
                CarMarker.setTitle("online");
            } else {
                CarMarker.setTitle("offline");
                CarMarker.setIcon(offlinecarbit);
            }
            // For these two usernames, the marker is never rotated.
            if (!glob.username.equals("777") && !glob.username.equals("888")) {
                CarMarker.setRotation(360 - Integer.parseInt(newlocation.getAngle()));
            }
            // The first placement zooms to level 16 around the car.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16f));
        } else {
            CarMarker.setPosition(latlng);
            // The anchor is set again on every move, matching the one used at creation.
            CarMarker.setAnchor(0.5f, 0.5f);
            if (!glob.username.equals("777") && !glob.username.equals("888")) {
                CarMarker.setRotation(360 - Integer.parseInt(newlocation.getAngle()));
            }
            try {
                date = dateformat.parse(newlocation.getTime());
            } catch (ParseException e1) {
                try {
                    date = otherdateformat.parse(newlocation.getTime());
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();
            }
            calendar.setTime(date);
            // 判断车辆是否在线
            Boolean Isonline = false;
            syscalendar = Calendar.getInstance();
            if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                if (newlocation.getServerTime() != null) {
                    try {
                        serverdate = dateformat.parse(newlocation
                                .getServerTime());
                        servercalendar.setTime(serverdate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Isonline = isonline(syscalendar, servercalendar);
                } else {
                    Isonline = isonline(syscalendar, calendar);
                }
            } else {
                Isonline = isonline(syscalendar, calendar);
            }
            // Both branches set the icon, so it follows status changes in either direction.
            if (Isonline) {
                CarMarker.setTitle("online");
                CarMarker.setIcon(onlinecarbit);
            } else {
                CarMarker.setTitle("offline");
                CarMarker.setIcon(offlinecarbit);
            }
            // Later updates keep the current zoom and only recentre the map.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        }
    }

    /**
     * Shows the spinner and starts a fetch 100 ms later. That fetch's message 2 then keeps the
     * 10-second cycle going. Nothing in onPause stops polling; IsAcitvityalive only limits address
     * retries.
     */
    @Override
    protected void onResume() {
        // 判断activity激活状态
        IsAcitvityalive = true;
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        // 获取第一次定位信息
        MonitorUpdatehandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetLocationThread().start();
            }
        }, 100);

        super.onResume();
    }

    /**
     * Marks the screen inactive so failed address lookups stop scheduling retries.
     */
    @Override
    protected void onPause() {
        // 判断activity激活状态
        IsAcitvityalive = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Location updates are removed only while connected, because the fused API requires a
     * connected client. The client is then disconnected. isRunning is cleared so queued messages
     * and late thread results are dropped.
     */
    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        roteplanetimer.cancel();
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
        isRunning = false;
    }

    /**
     * Clears isRunning as soon as the screen starts closing, earlier than onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        isRunning = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without auto-repeat finishes the screen. Back is reported as handled; other keys,
        // such as volume, go on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 触发返回相应的事件
            finish();
        }
        // Repeated back events also return true, so they are consumed without calling finish
        // again.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * velocity must be an integer string. Zero returns the stopped label plus the time since
     * resttime and starts a new GetRestTime fetch. Because that fetch finishes later, the current
     * call formats the value left by an earlier fetch, and the first call gets just the label. A
     * velocity of "45" returns "45 km/h".
     */
    private String getStatus(String velocity) {
        int val = Integer.parseInt(velocity);
        if (val == 0) {
            new GetRestTime().start();
            return getResources().getString(R.string.Vehicle_static) + GetTime(resttime);
        } else {
            return velocity + " km/h";
        }
    }

    /**
     * Returns the time in epoch milliseconds parsed with dataFormat, or 0 when the string does not
     * parse.
     */
    private long resolveTime(String timeString) {
        try {
            Date date = dataFormat.parse(timeString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 计算距给定时间已过去的时长
    public String GetTime(String time) {
        // Returns the time elapsed from the given time to now. For example, a difference of
        // 4,500,000 ms gives 1 hour and 15 minutes, as hours, the hour label, minutes and the
        // minute label. A difference of 1,800,000 ms gives 30 plus the minute label only. It
        // overwrites the shared date and calendar, so callers finish their online check before
        // calling getStatus.
        syscalendar = Calendar.getInstance();
        try {
            date = dateformat.parse(time);
        } catch (ParseException e1) {
            try {
                date = otherdateformat.parse(time);
            } catch (ParseException e2) {
                e2.printStackTrace();
                // Not a time yet (the rest time has not arrived): no duration.
                return "";
            }
            e1.printStackTrace();
        }
        // Uses the parse fallback; the caught exception from the main format is printed after the
        // fallback succeeds.
        calendar.setTime(date);
        long diff = syscalendar.getTimeInMillis() - calendar.getTimeInMillis();
        // Whole hours, truncated. The remainder is converted to whole minutes below.
        long hours = diff / 3600000L;
        long minutes = diff % 3600000L / 60000L;
        // Under one hour, the hour part is left out.
        if (hours == 0L) {
            return minutes + getResources().getString(R.string.Location_minute);
        }
        return hours + getResources().getString(R.string.Location_hour) + minutes
                + getResources().getString(R.string.Location_minute);
    }

    // other
    private SimpleDateFormat dataFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // 延迟显示车辆详细信息
    private Handler popupHandler = new Handler() {
        // Handles the single message 0 posted from onCreate. It fills every field of the details
        // panel, including direction and SIM id, from the vehicle data known at entry, then shows
        // the panel. The handler is created with the activity on the main thread, so it runs
        // there.
        public void handleMessage(android.os.Message msg) {
            if (!isRunning) {
                return;
            }

            // Any other message is ignored.
            if (msg.what == 0) {
                // 车牌号
                Car_vefo.setText(glob.curVehicle.getVehNoF());
                // 方向
                Car_direction.setText(getOrientation(Integer
                        .parseInt(glob.curVLocation.getAngle()))
                        + "");
                // 计算车辆时间

                try {
                    date = dateformat.parse(glob.curVLocation.getTime());
                } catch (ParseException e1) {
                    try {
                        date = otherdateformat.parse(glob.curVLocation
                                .getTime());
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                    e1.printStackTrace();

                }
                calendar.setTime(date);

                // 判断车辆是否在线
                Boolean Isonline = false;
                syscalendar = Calendar.getInstance();

                // Same choice between server and vehicle time as the main refresh, so all panel
                // paths agree on the status.
                if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                    if (glob.curVLocation.getServerTime() != null) {
                        try {
                            serverdate = dateformat.parse(glob.curVLocation
                                    .getServerTime());
                            servercalendar.setTime(serverdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Isonline = isonline(syscalendar, servercalendar);
                    } else {
                        Isonline = isonline(syscalendar, calendar);
                    }

                } else {
                    Isonline = isonline(syscalendar, calendar);
                }

                if (Isonline) {
                    // 状态
                    Car_states.setText(getStatus((glob.curVLocation
                            .getVelocity())));
                } else {
                    // 离线
                    Car_states.setText(getResources().getString(R.string.Vehicle_offline) + "");
                }
                // 时间
                Car_time.setText(glob.curVLocation.getTime());
                // 车辆位置
                Car_location.setText(Address + "");
                // 车辆id
                Car_SIMid.setText(glob.curVehicle.getSimID());
                // With Gravity.BOTTOM, the panel sits at the bottom of the window. The back button
                // only supplies the window token.
                Carinfo_popwindow.showAtLocation(
                        (View) findViewById(R.id.monitor_back), Gravity.BOTTOM,
                        0, 0);
            }

        }
    };

    /**
     * 车辆状态判断
     * */
    public boolean isonline(Calendar syscalendar, Calendar calendar) {
        // Under 30 minutes apart, counted in whole minutes since the epoch, so an hour, day or
        // year boundary between the two times does not matter.
        return syscalendar.getTimeInMillis() / 60000
                - calendar.getTimeInMillis() / 60000 < 30;
    }

    /**
     * Main-thread handler for address text, the details and route panels, and route drawing.
     * Message 0 sets the address and 7 shows whichever panel matches IsMonitor. Message 1 enters
     * route mode, 2 draws a downloaded route and 3 reports that no route was found.
     */
    private Handler Locationhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isRunning) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Car_location.setText(Address);
                    break;
                case 7:
                    // Takes the current shared location once, so the time and server-time checks
                    // below read one fix.
                    Location newlocation = glob.curVLocation;
                    // 如果定位车辆
                    if (IsMonitor) {
                        // 车牌号
                        Car_vefo.setText(glob.curVehicle.getVehNoF());
                        Boolean Isonline = false;
                        // 计算车辆时间

                        try {
                            date = dateformat.parse(newlocation.getTime());
                        } catch (ParseException e1) {
                            try {
                                date = otherdateformat
                                        .parse(newlocation.getTime());
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                            e1.printStackTrace();

                        }
                        calendar.setTime(date);

                        // 判断车辆是否在线
                        syscalendar = Calendar.getInstance();

                        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                            if (newlocation.getServerTime() != null) {
                                try {
                                    serverdate = dateformat.parse(newlocation
                                            .getServerTime());
                                    servercalendar.setTime(serverdate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                Isonline = isonline(syscalendar, servercalendar);
                            } else {
                                Isonline = isonline(syscalendar, calendar);
                            }

                        } else {
                            Isonline = isonline(syscalendar, calendar);
                        }

                        if (Isonline) {
                            // 在线
                            Car_states
                                    .setText(getStatus((glob.curVLocation
                                            .getVelocity())));
                            // A velocity of exactly "0" hides the direction row, since a stopped
                            // car's heading is not shown.
                            if (glob.curVLocation.getVelocity().equals("0")) {
                                DirectionLinear.setVisibility(View.GONE);
                            } else {
                                DirectionLinear.setVisibility(View.VISIBLE);
                                Car_direction.setText(getOrientation(Integer
                                        .parseInt(glob.curVLocation.getAngle()))
                                        + "");
                            }

                        } else {
                            // 离线
                            Car_states.setText(getResources().getString(R.string.Vehicle_offline) + "");
                            // Offline cars also show no direction.
                            DirectionLinear.setVisibility(View.GONE);
                        }

                        Car_time.setText(glob.curVLocation.getTime());
                        // simid
                        Car_SIMid.setText(glob.curVehicle.getSimID());
                        // 位置
                        Car_location.setText(Address + "");

                        // 其他信息界面显示
                        if (routeinfopopwindow.isShowing()) {
                            // Only one bottom panel is visible at a time, so the route panel is
                            // closed before the details panel opens.
                            routeinfopopwindow.dismiss();
                        }
                        Carinfo_popwindow.showAtLocation(
                                (View) findViewById(R.id.monitorlocation_routeplane),
                                Gravity.BOTTOM, 0, 0);

                    } else {
                        // 车牌号
                        Route_vefo.setText(glob.curVehicle.getVehNoF() + "");
                        // 当前位置
                        Route_mylocation.setText(MyAddress + "");
                        // 车辆位置
                        Route_carlocation.setText(Address);
                        // 消除其他信息界面
                        if (Carinfo_popwindow.isShowing()) {
                            Carinfo_popwindow.dismiss();
                        }
                        routeinfopopwindow.showAtLocation(
                                (View) findViewById(R.id.monitorlocation_routeplane),
                                Gravity.BOTTOM, 0, 0);
                    }

                    break;

                // Marks the device position at start_point, centres on it and leaves monitor mode.
                // It then requests directions from start_point to end_point on a worker thread.
                case 1:
                    // 初始化
                    Mylocationmarker = mMap
                            .addMarker(new MarkerOptions()
                                    .icon(mylocationbitmap)
                                    .position(start_point).title("")
                                    .snippet("").anchor(0.5f, 0.5f));
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLng(start_point));
                    // From here on, message 2 refreshes stop updating the details panel, although
                    // the marker and trail still update.
                    IsMonitor = false;
                    String URl = Dparser.getDirectionsUrl(start_point,
                            end_point, 0);

                    // The directions download runs on its own thread and reports back with message
                    // 2 or 3.
                    new DownloadThread(URl).start();
                    break;

                case 3:
                    Toast.makeText(MonitorLocation.this, "no routes",
                            Toast.LENGTH_SHORT).show();
                    // Closes the spinner, since no route will be drawn.
                    progressDialog.dismiss();
                    break;
                // Draws the downloaded route in green and centres on its last point. It then fills
                // and shows the route panel in place of the details panel.
                case 2:
                    Log.d("monitor",
                            "666666666666666 -> /** 创建Handler */");
                    // 绘制路线
                    routeline = mMap.addPolyline(new PolylineOptions()
                            .addAll(routepoints).width(5f)
                            .color(Color.GREEN));
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLng(routepoints.get(routepoints.size() - 1)));
                    RoutePlaneBtnState = true;
                    // 路线长度
                    Route_length.setText(length + "");
                    // 车牌号
                    Route_vefo.setText(glob.curVehicle.getVehNoF() + "");
                    // 当前位置
                    Route_mylocation.setText(MyAddress + "");
                    // 车辆位置
                    Route_carlocation.setText(Address);
                    // 消除其他信息界面
                    if (Carinfo_popwindow.isShowing()) {
                        Carinfo_popwindow.dismiss();
                    }
                    // Shown at the window bottom with the route button as the token source.
                    routeinfopopwindow.showAtLocation(
                            (View) findViewById(R.id.monitorlocation_routeplane),
                            Gravity.BOTTOM, 0, 0);
                    // 隐藏Dialog
                    progressDialog.dismiss();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);

        }

    };

    /**
     * Fills Address, the text shown as the car's location, off the main thread. It reports message
     * 0 on success or 1 on IOException to MonitorUpdatehandler.
     */
    class MyAddressThread extends Thread {
        public MyAddressThread() {
            super();
        }

        @Override
        public void run() {
            Message msg = new Message();
            // Taking the location once keeps both coordinates from the same fix, even if a fetch
            // replaces glob.curVLocation meanwhile.
            Location loc = glob.curVLocation;
            try {

                // Longitude is passed before latitude. On IOException, Address keeps its previous
                // result and message 1 retries.
                Address = addresspaser.Addresspaser(loc.getLongitude(),
                        loc.getLatitude());
                // On success, the handler shows the new text and resets the retry count.
                msg.what = 0;
            } catch (IOException e) {
                msg.what = 1;
                e.printStackTrace();
            }

            Log.d("address", passcount + ":" + Address);
            // Delivered on the main thread, where the retry and display logic runs.
            MonitorUpdatehandler.sendMessage(msg);
        }
    }

    /*
     * 为车辆查询服务器最新定位线程
     */
    class GetLocationThread extends Thread {
        /**
         * Fetches the vehicle's latest location from the server on a worker thread. On code 0, the
         * first result becomes glob.curVLocation and message 2 is posted; any other code posts
         * message 3 so the handler retries in 10 seconds. A success must carry a non-empty list,
         * because element 0 is read.
         */
        @Override
        public void run() {
            Log.d("monitor",
                    "666666666666666 -> "
                            + glob.curVehicle.getSystemNo());
            Bundle Mybundle = new Bundle();
            SResponse sr = ValreVanClient.getVehicleLocation(
                    glob.curVehicle.getSystemNo(), "1");
            if (sr.getCode() == 0) {
                Mybundle.putBoolean("ret", true);
                List<Location> locations = (List<Location>) sr.getResult();
                Log.d("monitor",
                        "666666666666666 -> "
                                + "##########################");
                for (int i = 0; i < locations.size(); i++) {
                    Log.d("monitor",
                            "666666666666666 -> "
                                    + locations.get(i)
                                    .toString());
                }
                Log.d("monitor",
                        "666666666666666 -> "
                                + "##########################");
                // Replaces the shared location read by the marker, panels and address lookup.
                glob.curVLocation = locations.get(0);
                // 第一次进入界面赋值
                if (isFirstTimeIn) {
                    // 赋值
                    oldLocation = glob.curVLocation;
                    // Only the first success resets oldLocation, so the first red segment runs
                    // from the fetched fix to itself.
                    isFirstTimeIn = false;
                }
                Message msg = new Message();
                msg.setData(Mybundle);
                msg.what = 2;
                MonitorUpdatehandler.sendMessage(msg);
            } else {
                // The failure text is built from the response code and message and stored in the
                // bundle.
                Mybundle.putBoolean("ret", false);
                Mybundle.putString("msg", SProtocol.getFailMessage(
                        sr.getCode(), sr.getMessage()));
                Message msg = new Message();
                msg.setData(Mybundle);
                msg.what = 3;
                MonitorUpdatehandler.sendMessage(msg);
            }
            super.run();
        }
    }

    /**
     * Fetches the vehicle's rest time on a worker thread and stores it in resttime only on
     * success. getStatus reads it on its next call.
     */
    class GetRestTime extends Thread {
        @Override
        public void run() {
            Bundle Mybundle = new Bundle();
            SResponse sr = ValreVanClient
                    .GetVehicleRestTime(glob.curVLocation.getSystemNo());
            if (sr.getCode() == 0) {
                Mybundle.putBoolean("ret", true);
                // On success, the result is expected to be a string.
                resttime = (String) sr.getResult();
            } else {
                Mybundle.putBoolean("ret", false);
                Mybundle.putString("result", SProtocol.getFailMessage(
                        sr.getCode(), sr.getMessage()));
            }
        }
    }

    /**
     * Builds a client for the fused location API with this activity as both callback listeners.
     * connect returns at once, and onConnected or onConnectionFailed reports the result later.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    /**
     * Empty: after a failed connection there is no retry and no location subscription.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Subscribes this activity to fused updates at REQUEST's rate and keeps the last known fix.
     * The library may return null here when no fix is known yet.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, REQUEST,
                            this);
            mLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            Log.d("location", "connected");
        }

    }

    /**
     * Empty: a suspended connection is left for the client to restore on its own.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Maps an angle in degrees to one of 16 direction names. Exact multiples of 45 get the main
     * names, and the open ranges between them get the intermediate ones. For example, 90 gives
     * east and 100 gives the southeast-by-east name. The ranges do not overlap, so at most one
     * name is appended. Angles below 0 or at 360 and above match nothing and return "".
     */
    public String getOrientation(int degree) {
        String result = "";
        if (degree == 0) {
            // 0 degree
            result = result + getResources().getString(R.string.Direction_north);
        }

        if (degree > 0 && degree < 45) {
            // 0 - 45 degree
            result = result + getResources().getString(R.string.Direction_northeastbynorth);
        }
        if (degree == 45) {
            // 45 degree
            result = result + getResources().getString(R.string.Direction_northeast);
        }
        if (degree > 45 && degree < 90) {
            // 45 - 90 degree
            result = result + getResources().getString(R.string.Direction_northeastbyesat);
        }
        if (degree == 90) {
            // 90 degree
            result = result + getResources().getString(R.string.Direction_east);
        }
        if (degree > 90 && degree < 135) {
            // 90 - 135 degree
            result = result + getResources().getString(R.string.Direction_southeastbyeast);
        }
        if (degree == 135) {
            // 135 degree
            result = result + getResources().getString(R.string.Direction_southeast);
        }
        if (degree > 135 && degree < 180) {
            // 135 - 180 degree
            result = result + getResources().getString(R.string.Direction_southeastbysouth);
        }
        if (degree == 180) {
            // 180 degree
            result = result + getResources().getString(R.string.Direction_south);
        }
        if (degree > 180 && degree < 225) {
            // 180 - 225 degree
            result = result + getResources().getString(R.string.Direction_southbysouthwest);
        }
        if (degree == 225) {
            // 225 degree
            result = result + getResources().getString(R.string.Direction_southwest);
        }
        if (degree > 225 && degree < 270) {
            // 225 - 270 degree
            result = result + getResources().getString(R.string.Direction_southwestbywest);
        }
        if (degree == 270) {
            // 270 degree
            result = result + getResources().getString(R.string.Direction_west);
        }
        if (degree > 270 && degree < 315) {
            // 270 - 315 degree
            result = result + getResources().getString(R.string.Direction_northwestbywest);
        }
        if (degree == 315) {
            // 315 degree
            result = result + getResources().getString(R.string.Direction_northwest);
        }
        // The last range stops below 360, so 360 itself gets no name.
        if (degree > 315 && degree < 360) {
            // 315 - 360 degree
            result = result + getResources().getString(R.string.Direction_northbynorthwest);
        }

        return result;
    }

    // 监听系统当前位置改变
    @Override
    public void onLocationChanged(android.location.Location location) {
    }

    /**
     * Downloads directions from url on a worker thread and parses the JSON into paths of
     * "lat"/"lng" string maps. The first path goes into routepoints and its length into length,
     * then message 2 goes to Locationhandler, or 3 when no path came back. On IOException, the
     * stack trace is printed and no message is posted.
     */
    class DownloadThread extends Thread {
        String url;

        public DownloadThread(String URL) {
            super();
            url = URL;
        }

        @Override
        public void run() {

            String route = null;
            try {
                // Blocking network read; this is why the work runs off the main thread.
                route = Dparser.downloadUrl(url);
                JSONObject path = JSON.parseObject(route);
                Log.d("rote", path.toString());
                List<List<HashMap<String, String>>> theLongestPaths = Dparser
                        .parse(path);
                List<HashMap<String, String>> thelongestpath;

                // An empty path list means no route and leads to message 3.
                if (theLongestPaths.size() > 0) {
                    // The loop runs once, with h = 0, so only the first path and the first length
                    // are used.
                    for (int h = 0; h < 1; h++) {
                        routepoints.clear();
                        thelongestpath = theLongestPaths.get(0);
                        for (int j = 0; j < thelongestpath.size(); j++) {
                            HashMap<String, String> point = thelongestpath
                                    .get(j);

                            // Coordinates come back as strings and are parsed as doubles.
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng latLng = new LatLng(lat, lng);
                            routepoints.add(latLng);
                        }
                        // Index h, here 0, pairs the length with the path just copied.
                        length = Dparser.Getlengths().get(h);
                    }

                    Message msg = new Message();
                    msg.what = 2;
                    Locationhandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    Locationhandler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /** 自定义infoWinidowAdpter */
    public class monitorlocationadapter implements InfoWindowAdapter {

        /**
         * Both adapter methods return null, so the map draws its default info window. Tapping the
         * car marker then shows its title, online or offline.
         */
        monitorlocationadapter() {
        }

        private void render(Marker marker, View view) {
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Returning null here makes the map call getInfoContents, which also returns null, leaving
         * the default frame and contents.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

}
