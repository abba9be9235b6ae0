/*
 * Shows every tracked vehicle that has a location on a Google map, one marker each, and keeps the
 * markers current by polling the server every 10 s. onCreate connects a fused-location client and
 * requests the map. When the map is ready, initAfterMapCreated builds the markers from
 * glob.vehicleListData and glob.vehNoLocationMap and selects the first one. onResume starts
 * GetAllLocationThread, whose what=3 reply moves the markers on the main thread and posts the next
 * poll. The selection is held in PresentMarker, glob.curVehicle, glob.curVLocation and end_point,
 * which the arrow buttons, marker taps and the info window all read or change. Worker threads
 * write Address and resttime, and the info window shows them when it is next drawn.
 */
package com.valrevan.justrack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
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
import com.valrevan.entity.Vehicle;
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
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AllLocation extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private GoogleMap mMap;
    /**
     * carbitmap and offlinecarbitmap are chosen in onCreate from the username. carlocationbitmap
     * marks the selected vehicle and mylocationbitmap marks the device's own position.
     */
    private BitmapDescriptor carbitmap,carlocationbitmap,mylocationbitmap,offlinecarbitmap;

    /**
     * Keyed by Marker.toString() and holding the vehicle number, which is then the key into
     * glob.vehNoLocationMap. It is filled in addMarkersToMap together with MarkerVehmap and
     * markerlist, so all three always describe the same markers.
     */
    private Map<String,String> vehNoMarkerMap=new HashMap<String,String>();
    private ViewGroup popview =null;
    private ViewGroup mainview =null;
    private Button RoutePlane,monitorButton;
    private TextView alllocation_vehnof,alllocation_state,alllocation_timeorspeed,
            alllocation_angleflag,alllocation_angle,alllocation_locationtime,alllocation_time,
            alllocation_Adress,alllocation_acc;
    private ImageButton ImageButtonBack,switchperspective,nextcar_rightbutn,nextcar_leftbtn,layerButton;
    private int mode=1;
    private ViewGroup inforwindowview=null;
    private ImageView alllocation_xxxx,alllocation_infordowclose,
            jiejinmode,weixinmode,ditumode;
    /**
     * Scratch calendars shared by addMarkersToMap, GetTime and render. syscalendar is replaced
     * with the current time each time one of them uses it.
     */
    private Calendar syscalendar=Calendar.getInstance();
    private Calendar calendar=Calendar.getInstance();
    private Calendar servercalendar=Calendar.getInstance();
    private Date serverdate=null,date=null;
    /**
     * dateformat is tried first for a vehicle's time and otherdateformat second. Server times are
     * parsed with dateformat only.
     */
    private SimpleDateFormat dateformat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            otherdateformat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"),
            serverdateformat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Reused for every info-window click. Only its target class is set in this class.
     */
    private Intent intent =new Intent();
    /**
     * True while the own-location marker is shown. switchperspective toggles it, and change()
     * resets it to false.
     */
    private Boolean perspective=false;
    private Marker Mylocationmarker=null,PresentMarker=null;
    private boolean RoutePlaneBtnState=false;
    /**
     * start_point is the device position from the fused provider. end_point is the selected
     * vehicle's position and serves as the navigation destination.
     */
    private LatLng start_point=null,end_point;
    /**
     * Markers in the order addMarkersToMap created them. Index and the arrow buttons move through
     * this order.
     */
    private ArrayList<Marker> markerlist=new ArrayList<Marker>();
    private HashMap<Marker,Vehicle> MarkerVehmap=new HashMap<Marker,Vehicle>();
    private Polyline routeline;
    private Timer roteplanetimer=new Timer();
    /**
     * While true, GetAllLocationThread sends an empty reply without calling the server. The
     * handler clears it on that first what=3, so the first real request runs 10 s after the first
     * resume.
     */
    private Boolean isfirst=true;
    /**
     * Written by address threads off the main thread and read by render. It shows whatever the
     * most recent lookup left, including a failure text.
     */
    private String Address="";
    private Timer locationtimer=new Timer();

    private GoogleApiClient mGoogleApiClient;
    private android.location.Location mLocation = null;
    /**
     * Used in onConnected: an interval of 5000 ms, a fastest interval of 16 ms, and high-accuracy
     * priority.
     */
    private final static LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)

            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    DirectionsJSONParser Dparser =new DirectionsJSONParser();
    /**
     * Filled by DownloadThread and drawn as a green polyline by the what=2 case.
     */
    private List<LatLng> points=new ArrayList<LatLng>();
    private SupportMapFragment alllocation_mapfregment;
    /**
     * True means the normal map type. layerButton flips it to satellite and back.
     */
    private Boolean mapmode=true;
    private CustomProgressDialog progressDialog=null;
    private Boolean IsInfowindowshowing=false;
    private SWApplication glob;
    /**
     * Rest-time string from GetRestTime. It stays empty until the first successful reply, and
     * while it is empty GetTime returns "".
     */
    private String resttime="";
    private int Index=0;
    private Map<String,Location> tempVehLocationMap =new HashMap<String,Location>();
    /**
     * Number of address retries already scheduled. updateinfodowhandle resets it to 0 on success
     * or once three retries are used up.
     */
    private int MaxQueryTime=0;
    /**
     * True while an address lookup or its retry chain is running. change() and marker taps start a
     * new lookup only when it is false, so at most one chain runs at a time.
     */
    private  Boolean IsGetaddress=false;
    private AddressPaserHelper addresspaser=new AddressPaserHelper();
    private Boolean IsAcivityalive=true;//标识activiy是否存在
    /**
     * Set true in onCreate and false in finish() and onDestroy. Both handlers drop every message
     * once it is false.
     */
    private boolean isRunning;

    /**
     * The next poll, posted by what=3.
     */
    private Runnable poll=new Runnable() {
        @Override
        public void run() {
            new GetAllLocationThread().start();
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Worker threads can post after finish(). Returning here keeps their replies from
            // touching map objects.
            if(!isRunning){
                return;
            }
            // The map arrives asynchronously. A what=3 dropped here also skips the reschedule
            // below, so the poll chain stops until the next onResume starts a new one.
            if(mMap == null){
                return;
            }
            switch (msg.what){
                // Sent by the perspective timer once a fix exists. The own-location marker is
                // centred on its point, the camera moves there, and the loading dialog closes.
                case 1:
                    perspective=true;
                    Mylocationmarker=mMap.addMarker(new MarkerOptions().icon(mylocationbitmap).position(start_point).title("").snippet("").anchor(0.5f, 0.5f));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(start_point));
                    progressDialog.dismiss();
                    break;
                // Sent by DownloadThread after points is filled. The camera moves to the last
                // point of the route.
                case 2:
                    routeline = mMap.addPolyline(new PolylineOptions().addAll(points).width(5).color(Color.GREEN));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(points.get(points.size()-1)));
                    progressDialog.dismiss();
                    break;
                case 3:
                    if(!isfirst){
                        Bundle bundle=msg.getData();
                        // ret is false when the request failed. In that case every marker keeps
                        // its position and only the next poll is scheduled.
                        Boolean ret=bundle.getBoolean("ret");
                        Location tempLocation=null;
                        if(ret){
                            glob.vehNoLocationMap.putAll(glob.TempvehNoLocationMap);
                            for (Marker m:markerlist){
                                // A vehicle the reply lacks keeps its last location, so each
                                // marker's vehicle is in the map. The marker is found through its
                                // toString() key, then its vehicle number, then its location.
                                tempLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(m.toString()));
                                m.setPosition(new LatLng(tempLocation.getJPLatitude(),tempLocation.getJPLongitude()));
                            }
                            // An info window is drawn once when it is shown. Showing it again
                            // makes the adapter draw it anew with the updated location.
                            if(PresentMarker!=null&&PresentMarker.isInfoWindowShown()){
                                PresentMarker.showInfoWindow();
                            }
                            // The camera follows glob.curVehicle using getLatitude/getLongitude,
                            // while markers are placed with the JP pair. Until a vehicle is
                            // selected (the first vehicle has no location) there is none to follow.
                            if(PresentMarker!=null){
                                LatLng tempCenter = new LatLng(glob.vehNoLocationMap.get(glob.curVehicle.getVehNoF()).getLatitude(), glob.vehNoLocationMap.get(glob.curVehicle.getVehNoF()).getLongitude());
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(tempCenter));
                                glob.curVLocation=glob.vehNoLocationMap.get(glob.curVehicle.getVehNoF());
                                // The speed is compared as the exact string "0", so a value such
                                // as "0.0" would be treated as moving.
                                if(glob.curVLocation.getVelocity().equals("0")){//车辆静止时，去获取休止时间
                                    new GetRestTime().start();
                                    // The redraw reads resttime as it stands now. The reply of the
                                    // thread just started is seen on a later redraw.
                                    if(PresentMarker.isInfoWindowShown()){
                                        PresentMarker.showInfoWindow();
                                    }
                                }
                            }
                        }
                    }else{
                        isfirst=false;
                    }

                    // Reschedules only between onResume and onPause. onResume starts a new chain,
                    // and a poll still pending from before the pause is replaced here, so one
                    // chain runs.
                    if(IsAcivityalive){
                        handler.removeCallbacks(poll);
                        handler.postDelayed(poll,10000);
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    private Handler updateinfodowhandle= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!isRunning){
                return;
            }

            switch (msg.what){
                // The address lookup succeeded. The retry state is cleared and an open window is
                // redrawn so the new Address appears in it.
                case 0://刷新地址信息
                    MaxQueryTime=0;
                    IsGetaddress=false;
                    if(PresentMarker.isInfoWindowShown()){
                        PresentMarker.showInfoWindow();
                    }
                    break;
                case 1://循环尝试获取地址
                    // Trace: the first failure sees 0, schedules a retry 100 ms later and sets 1.
                    // The next failures take it to 2 and then 3. A failure at 3 gives up, so there
                    // are at most four lookups per chain.
                    if(MaxQueryTime<3){
                        IsGetaddress=true;
                        updateinfodowhandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new MyAddressThread().start();
                            }
                        },100);
                        MaxQueryTime =MaxQueryTime+1;
                    }else{
                        Log.d("maxquery", "time2:" + MaxQueryTime);
                        MaxQueryTime=0;
                        IsGetaddress=false;
                    }
                    break;
            }
        }
    };

    private Handler Tosthandler= new Handler(){

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("asd","AllLocation ## 0");

        // Only starts the connection. onConnected arrives later, and until then getLastLocation is
        // not called.
        buildGoogleApiClient();
        isRunning = true;
        setContentView(R.layout.alllocation);
        alllocation_mapfregment=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.alllocation_googlemap);
        // Everything that needs mMap waits for initAfterMapCreated. Before that, the layer button
        // and the handler cannot use the map.
        alllocation_mapfregment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.getUiSettings().setMapToolbarEnabled(true);
                initAfterMapCreated();
            }
        });

        Log.d("asd","AllLocation ## 1");
        // The app-wide object holding the vehicle lists and locations this activity reads. This
        // activity does not fetch the vehicle list itself.
        glob = (SWApplication) getApplicationContext();
        glob.sp= getSharedPreferences("UserInfo", MODE_PRIVATE);
        carlocationbitmap = BitmapDescriptorFactory.fromResource(R.drawable.alllocation_carlocation);
        mylocationbitmap = BitmapDescriptorFactory.fromResource(R.drawable.alllocation_mylocation1);
        Log.d("asd","AllLocation ## 2");

        // For these usernames the online and offline icons are the same drawable, so an offline
        // vehicle looks no different on the map. Its offline state shows only in the info window.
        if(glob.username.equals("777")||glob.username.equals("666")||
                glob.username.equals("555")||glob.username.equals("444")||
                glob.username.equals("333")||glob.username.equals("222")||
                glob.username.equals("111")){

            carbitmap = BitmapDescriptorFactory.fromResource(R.drawable.clean_car);
            offlinecarbitmap = BitmapDescriptorFactory.fromResource(R.drawable.clean_car);

        }else if(glob.username.equals("888")){

            carbitmap = BitmapDescriptorFactory.fromResource(R.drawable.wawa_car1);
            offlinecarbitmap = BitmapDescriptorFactory.fromResource(R.drawable.wawa_car1);

        }else{
            carbitmap = BitmapDescriptorFactory.fromResource(R.drawable.alllocation_greencar1);
            offlinecarbitmap = BitmapDescriptorFactory.fromResource(R.drawable.alllocation_blackcar);
        }

        inforwindowview=(ViewGroup)this.getLayoutInflater().inflate(R.layout.alllocation_markerinforwindow, null);
        Log.d("asd","AllLocation ## 3");
        nextcar_leftbtn=(ImageButton)findViewById(R.id.alllocation_nextcarleft);
        nextcar_leftbtn.setOnClickListener(
                new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps to the last marker. With 3 markers, Index 0 becomes 2. With no
                        // markers change() does nothing.
                        Index--;
                        if(Index<0){
                            Index=markerlist.size()-1;
                        }
                        change();
                    }
                }
        );
        nextcar_rightbutn=(ImageButton)findViewById(R.id.alllocation_nextcarright);
        nextcar_rightbutn.setOnClickListener(
                new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps to the first marker. With 3 markers, Index 2 becomes 0. With no
                        // markers, Index becomes 0 and change() returns at once.
                        Index++;
                        if(Index>=markerlist.size()){
                            Index=0;
                        }
                        change();

                    }
                }
        );

        switchperspective=(ImageButton)findViewById(R.id.lujghbutton);
        switchperspective.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // perspective false means the own position is not shown yet, so this press starts
                // finding it. Otherwise this press hides it again.
                if(!perspective){
                    // Only the GPS provider setting is checked. With GPS off, the toast is the
                    // only effect.
                    if(isGpsEnable()){
                        progressDialog=new CustomProgressDialog(AllLocation.this);
                        progressDialog.setMessage(getResources().getString(R.string.Location_location));
                        progressDialog.show();
                        // Polls the last known location every 1000 ms, starting at once. Each tick
                        // asks the client built in onCreate, once it is connected, and the loop
                        // repeats until a non-null fix arrives. It then posts what=1 and cancels
                        // itself.
                        temp=new Timer();
                        temp.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // If onConnected or onLocationChanged has already set mLocation,
                                // the first tick posts what=1 at once. A disconnected client
                                // leaves mLocation as it is.
                                if(mGoogleApiClient.isConnected()){
                                    mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                }

                                if(mLocation!=null){
                                    start_point=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
                                    Message message=new Message();
                                    message.what=1;
                                    handler.sendMessage(message);
                                    // The timer cancels itself from its own thread. onKeyDown and
                                    // onDestroy also cancel it if it is still waiting.
                                    temp.cancel();
                                    temp=null;

                                }

                            }
                        },0,1000);
                    }else{
                        Toast toast=Toast.makeText(AllLocation.this,getResources().getString(R.string.Location_nogps), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }else{
                    // Hiding the own position removes its marker, recentres on the selected
                    // vehicle and removes any route line.
                    perspective=false;
                    if(Mylocationmarker!=null){
                        Mylocationmarker.remove();
                    }
                    Location tempLocation=null;
                    // With no vehicle selected yet, the camera stays where it is.
                    if(PresentMarker!=null){
                        tempLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(PresentMarker.toString()));
                        LatLng tempCenter = new LatLng(tempLocation.getJPLatitude(), tempLocation.getJPLongitude());
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(tempCenter));
                    }
                    if(routeline!=null){
                        routeline.remove();
                    }
                    RoutePlaneBtnState=false;
                }
            }
        });
        RoutePlane=(Button)findViewById(R.id.alllocation_routeplane);
        RoutePlane.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // end_point is the present vehicle's position. It is set in initAfterMapCreated,
                // on a marker tap and in change(); until then there is nowhere to go.
                if(end_point==null){
                    return;
                }
                // The navigation URI is built as latitude,longitude. setPackage limits the intent
                // to the Google Maps app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + end_point.latitude + "," + end_point.longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
        });
        Log.d("asd","AllLocation ## 4");

        ImageButtonBack = (ImageButton) findViewById(R.id.alllocation_back);

        ImageButtonBack.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v) {
                AllLocation.this.finish();
            }
        });

        monitorButton = (Button)findViewById(R.id.monitorButton);

        monitorButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Drops any queued refresh reply before VehicleList opens. A poll already posted
                // can still run once, but after onPause its reply does not reschedule.
                handler.removeMessages(3);
                Intent intent=new Intent(AllLocation.this,VehicleList.class);
                startActivity(intent);
            }
        });

        layerButton =(ImageButton)findViewById(R.id.layerButton);

        layerButton.setOnClickListener(new ImageButton.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(mapmode){
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mapmode=false;
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapmode=true;
                }
            }
        });
        Log.d("asd","AllLocation ## 5");
    }

    private void initAfterMapCreated(){
        // The adapter must be set before any marker can show its window. It inflates its own view
        // and binds the activity's text fields to that view.
        mMap.setInfoWindowAdapter(new alllocationinforwindowAdapter());
        // Sets PresentMarker to the first vehicle's marker, but only when that vehicle has a
        // location.
        addMarkersToMap();

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                intent.setClass(AllLocation.this,Dizhijiexi.class);
                startActivity(intent);
            }
        });

        // Marks the initial selection. It anchors at (1,1), while change() and taps anchor at
        // (0.5,1). It starts the first address lookup with IsGetaddress already set, so a quick
        // tap or arrow press does not start a second one. The camera opens at zoom 4.
        if(PresentMarker !=null){
            PresentMarker.setIcon(carlocationbitmap);
            PresentMarker.setAnchor(1f, 1f);
            PresentMarker.setRotation(0);
            IsGetaddress=true;
            new MyAddressThread().start();
            Location tempLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(PresentMarker.toString()));
            end_point=new LatLng(tempLocation.getJPLatitude(),tempLocation.getJPLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end_point, 4));
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tap on a marker not in markerlist, such as the own-location marker, changes no
                // selection.
                if(markerlist.contains(marker)){
                    if(PresentMarker!=null&&!marker.equals(PresentMarker)){
                        // Restore the previous marker before glob.curVLocation is replaced below,
                        // because its heading comes from curVLocation, which still belongs to the
                        // previous vehicle here. For example, an angle of 90 gives a rotation of
                        // 270.
                        if(!glob.username.equals("777")&&!glob.username.equals("888")){
                            PresentMarker.setRotation(360-Integer.parseInt(glob.curVLocation.getAngle()));
                            PresentMarker.setAnchor(0.5f, 0.5f);
                        }
                        if(PresentMarker.getSnippet().equals("online")){
                            PresentMarker.setIcon(carbitmap);
                        }else{
                            PresentMarker.setIcon(offlinecarbitmap);
                        }
                    }
                    if(!marker.equals(PresentMarker)){
                        PresentMarker = marker;
                        glob.curVehicle=MarkerVehmap.get(PresentMarker);
                        glob.curVLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(marker.toString()));
                        if(!IsGetaddress){
                            IsGetaddress=true;
                            new MyAddressThread().start();
                        }
                        // Unlike initAfterMapCreated and change(), which use the JP pair, this
                        // end_point is taken from getLatitude/getLongitude.
                        end_point=new LatLng(glob.curVLocation.getLatitude(),glob.curVLocation.getLongitude());
                        PresentMarker.setIcon(carlocationbitmap);
                        PresentMarker.setRotation(0);
                        PresentMarker.setAnchor(0.5f, 1f);
                    }
                }
                // Runs for every tap, including taps on the own-location marker. It reads
                // glob.curVLocation, which is the selected vehicle.
                new GetRestTime().start();
                // Returning false keeps the map's default tap handling, which centres the marker
                // and opens its info window.
                return false;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event stops the refresh and the location timer before finishing.
        // Repeated key events go straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            handler.removeMessages(3);
            if(temp!=null){
                temp.cancel();
                temp=null;
            }
            finish();

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void addMarkersToMap() {
        // vehicleListData is a list of groups. Each vehicle in each group is visited.
        for(int i=0;i<glob.vehicleListData.size();i++){
            for(int j=0;j<glob.vehicleListData.get(i).size();j++){
                Vehicle vehicle =glob.vehicleListData.get(i).get(j);
                Location location=glob.vehNoLocationMap.get(vehicle.getVehNoF());
                // A vehicle with no location gets no marker, so markerlist can be shorter than the
                // vehicle list and Index does not follow the list's positions.
                if(location==null){
                    continue;
                }
                LatLng mLatlng= new LatLng(location.getJPLatitude(), location.getJPLongitude());
                Marker marker = mMap.addMarker(new MarkerOptions().icon(carbitmap).position(mLatlng)
                        .title(vehicle.getVehNoF()).snippet("")
                        .anchor(0.5f, 0.5f).infoWindowAnchor(0.00f,0.00f));
                // Only the first vehicle of the first group is preselected. If it has no location,
                // no marker starts selected and PresentMarker stays null.
                if(i==0&j==0){
                    PresentMarker=marker;
                    glob.curVehicle=vehicle;
                    glob.curVLocation=location;
                }
                if(!glob.username.equals("777")&&!glob.username.equals("888")){
                    // The stored angle is turned into a marker rotation as 360 minus the angle.
                    // For example, 30 gives 330 and 0 gives 360, which is the same as no rotation.
                    marker.setRotation(360-Integer.parseInt(location.getAngle()));
                }
                try {
                    date=dateformat.parse(location.getTime());
                } catch (ParseException e) {
                    try {
                        date=otherdateformat.parse(location.getTime());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                calendar.setTime(date);
                Boolean isonline=false;
                syscalendar= Calendar.getInstance();
                Locale locale =getResources().getConfiguration().locale;
                String country = locale.getCountry();
                // In the CN locale the server time, when present, decides whether a vehicle is
                // online. Otherwise, and in every other locale, the vehicle's own time decides.
                if(country.equals("CN")){
                    if(location.getServerTime()!=null){
                        try {
                            serverdate=dateformat.parse(location.getServerTime());
                            servercalendar.setTime(serverdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(isonline(syscalendar,servercalendar)){
                            // The snippet text is read back by change() and onMarkerClick to
                            // restore the right icon when the marker loses the selection.
                            marker.setSnippet("online");
                        }else{
                            marker.setSnippet("offline");
                            marker.setIcon(offlinecarbitmap);
                        }
                    }else{
                        if(isonline(syscalendar,calendar)){
                            marker.setSnippet("online");
                        }else{
                            marker.setSnippet("offline");
                            marker.setIcon(offlinecarbitmap);
                        }
                    }

                }else{
                    if(isonline(syscalendar,calendar)){
                        marker.setSnippet("online");
                    }else{
                        marker.setSnippet("offline");
                        marker.setIcon(offlinecarbitmap);
                    }
                }
                vehNoMarkerMap.put(marker.toString(),vehicle.getVehNoF());
                MarkerVehmap.put(marker,vehicle);
                markerlist.add(marker);
            }
        }
    }

    /**
     * Time elapsed since timeString, in hours and minutes. For example, 125 minutes gives hour 2
     * and min 5, so "2" + hour text + "5" + minute text. Under an hour only minutes are shown. A
     * time in the future gives negative values. A time that does not parse, such as a rest time
     * not yet received, gives "".
     */
    public String GetTime(String timeString){
        syscalendar= Calendar.getInstance();
        try {
            date=dateformat.parse(timeString);
        } catch (ParseException e) {
            try {
                date=otherdateformat.parse(timeString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return "";
            }
            e.printStackTrace();
        }
        // This writes the shared date, calendar and syscalendar fields. render calls it only after
        // it has finished using them.
        calendar.setTime(date);
        // The difference is taken in milliseconds and split by integer division. For example, -90
        // minutes gives hour -1 and min -30, because division truncates toward zero.
        long time =syscalendar.getTimeInMillis()-calendar.getTimeInMillis();
        long hour=time/(60*60*1000);
        long min=((time/(60*1000))-hour*60);
        if(hour==0){
            return min+getResources().getString(R.string.Location_minute);
        }else {
            return hour + getResources().getString(R.string.Location_hour) + min + getResources().getString(R.string.Location_minute);
        }

    }

    /**
     * Each exact multiple of 45 degrees gets a point name, and each open range between two of them
     * gets an in-between name. For example, 100 gives the south-east-by-east text and 135 gives
     * south-east. Any angle from 0 to 359 matches exactly one branch, and an angle outside that
     * range gives "".
     */
    public String getOrientation(int angle){
        String orientation="";
        if(angle==0){
            orientation+=getResources().getString(R.string.Direction_north);
        }
        if(angle>0&&angle<45){
            orientation+=getResources().getString(R.string.Direction_northeastbynorth);
        }
        if(angle==45){
            orientation+=getResources().getString(R.string.Direction_northeast);
        }
        if(angle>45&&angle<90){
            orientation+=getResources().getString(R.string.Direction_northeastbyesat);
        }
        if(angle==90){
            orientation+=getResources().getString(R.string.Direction_east);
        }
        if(angle>90&&angle<135){
            orientation+=getResources().getString(R.string.Direction_southeastbyeast);
        }
        if(angle==135){
            orientation+=getResources().getString(R.string.Direction_southeast);
        }
        if(angle>135&&angle<180){
            orientation+=getResources().getString(R.string.Direction_southeastbysouth);
        }
        if(angle==180){
            orientation+=getResources().getString(R.string.Direction_south);
        }
        if(angle>180&&angle<225){
            orientation+=getResources().getString(R.string.Direction_southbysouthwest);
        }
        if(angle==225){
            orientation+=getResources().getString(R.string.Direction_southwest);
        }
        if(angle>225&&angle<270){
            orientation+=getResources().getString(R.string.Direction_southwestbywest);
        }
        if(angle==270){
            orientation+=getResources().getString(R.string.Direction_west);
        }
        if(angle>270&&angle<315){
            orientation+=getResources().getString(R.string.Direction_northwestbywest);
        }
        if(angle==315){
            orientation+=getResources().getString(R.string.Direction_northwest);
        }
        if(angle>315&&angle<360){
            orientation+=getResources().getString(R.string.Direction_northbynorthwest);
        }
        return orientation;
    }

    /**
     * Called once, from onCreate. connect() returns at once; onConnected follows.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

       mGoogleApiClient.connect();
    }

    /**
     * Online means a difference under 30 minutes, counted in whole minutes since the epoch. For
     * example, system 10:40 and node 10:15 give 25, so online, and so do system 11:05 and node
     * 10:50 (15) across the hour. A node time later than the system time gives a negative
     * difference, which counts as online.
     */
    public boolean isonline(Calendar systemcalendar,Calendar nodecalendar){
        return systemcalendar.getTimeInMillis()/60000-nodecalendar.getTimeInMillis()/60000<30;
    }
    /**
     * Timer that polls for the first own-location fix. It is null when no search is running.
     */
    private Timer temp=null;
    private boolean isGpsEnable(){
        LocationManager locationManager=(LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    @Override
    public void onLocationChanged(android.location.Location location) {
        mLocation=location;
        start_point=new LatLng(location.getLatitude(),location.getLongitude());
       if(Mylocationmarker!=null){
           Log.d("location","success");
           Mylocationmarker.setPosition(start_point);
       }else{
           Log.d("location","fail");
       }

    }
    class GetAddressThread extends Thread{
        /**
         * Address starts as the failure text and is replaced only when the server answers with
         * code 0. The coordinates are passed longitude first.
         */
        @Override
        public void run() {
            Message message=new Message();
            Address=getResources().getString(R.string.Main_get_Address_fail);
            SResponse sResponse=ValreVanClient.addressTranslate(glob.curVLocation.getLongitude(),glob.curVLocation.getLatitude());
            if(sResponse.getCode()==0){
                Address=(String)sResponse.getResult();
            }
            message.what=0;
            handler.sendMessage(message);
        }
    }
    /**
     * Reverse-geocodes glob.curVLocation into Address. what=0 follows a found address, which
     * clears IsGetaddress. An IOException sets the failure text and sends what=1, which retries.
     */
    class MyAddressThread extends Thread{
        @Override
        public void run() {
            Log.d("maxquery", "time0:" + MaxQueryTime);
            Message message=new Message();
            String Failmessage=getResources().getString(R.string.Location_address_fail);
            // Reads the selection once, so a change of selection during the lookup does not mix
            // coordinates from two vehicles.
            Location location_temp=glob.curVLocation;

            try {
                // Longitude is passed before latitude. An IOException leaves Address at the
                // failure text and leads to a retry through what=1.
                Address=addresspaser.Addresspaser(location_temp.getLongitude(),location_temp.getLatitude());
                message.what=0;
            } catch (IOException e) {
                Address=Failmessage;
                message.what=1;
                e.printStackTrace();
            }
            updateinfodowhandle.sendMessage(message);
            Log.d("maxquery", "time1:" + MaxQueryTime);
            super.run();
        }
    }
    /**
     * Moves the selection to markerlist[Index]. The old marker is restored first because its
     * rotation reads glob.curVLocation, which must still hold the old vehicle until it is replaced.
     * With no markers it does nothing.
     */
    public void change(){
        if(markerlist.isEmpty()){
            return;
        }
        // The old window is closed before the selection moves, because the window belongs to the
        // previous marker.
        if(PresentMarker!=null&&PresentMarker.isInfoWindowShown()){
            PresentMarker.hideInfoWindow();
        }
        if(PresentMarker !=null){
            if(PresentMarker.getSnippet().equals("online")){
                PresentMarker.setIcon(carbitmap);
            }else{
                PresentMarker.setIcon(offlinecarbitmap);
            }
            if(!glob.username.equals("777")&&!glob.username.equals("888")){
                PresentMarker.setRotation(360-Integer.parseInt(glob.curVLocation.getAngle()));
                PresentMarker.setAnchor(0.5f, 0.5f);
            }
        }
        PresentMarker=markerlist.get(Index);
        glob.curVehicle=MarkerVehmap.get(PresentMarker);
        glob.curVLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(PresentMarker.toString()));
        if(!IsGetaddress){
            IsGetaddress=true;
            new MyAddressThread().start();
        }

        PresentMarker.setIcon(carlocationbitmap);
        PresentMarker.setRotation(0);
        PresentMarker.setAnchor(0.5f, 1f);
        // The route, own-location marker and perspective flag all belong to the previous view, so
        // they are reset. The next switchperspective press then shows the own position again.
        if(routeline!=null){
            routeline.remove();
        }
        RoutePlaneBtnState=false;
        perspective=false;
        if(Mylocationmarker!=null){
            Mylocationmarker.remove();
        }
        Location tempLocation=glob.vehNoLocationMap.get(vehNoMarkerMap.get(PresentMarker.toString()));
        // The destination and the camera centre both use the JP pair of the new selection.
        end_point=new LatLng(tempLocation.getJPLatitude(),tempLocation.getJPLongitude());
        LatLng tempCenter = new LatLng(tempLocation.getJPLatitude(), tempLocation.getJPLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(tempCenter));
        // Blocks the main thread for 200 ms between the camera move and opening the new info
        // window.
        SystemClock.sleep(200);
        PresentMarker.showInfoWindow();


    }
    @Override
    public void onConnected(Bundle bundle) {

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,REQUEST,this);
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d("location", "connected");
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public class alllocationinforwindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * A single view is reused for every marker. Each render overwrites its text fields, so
         * only one window's content exists at a time.
         */
        private final View mWindow;

        alllocationinforwindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.alllocation_markerinforwindow, null);
            alllocation_vehnof = (TextView)mWindow.findViewById(R.id.inforwindow_vehnof);
            alllocation_state = (TextView)mWindow.findViewById(R.id.inforwindow_static);
            alllocation_timeorspeed = (TextView)mWindow.findViewById(R.id.inforwindow_state);
            alllocation_angleflag = (TextView)mWindow.findViewById(R.id.inforwindow_angleflag);
            alllocation_angle = (TextView)mWindow.findViewById(R.id.inforwindow_angle);
            alllocation_xxxx = (ImageView)mWindow.findViewById(R.id.alllocationinfordow_xxxx);
            alllocation_locationtime = (TextView)mWindow.findViewById(R.id.inforwindow_locationtime);
            alllocation_time = (TextView)mWindow.findViewById(R.id.inforwindow_time);
            alllocation_Adress = (TextView)mWindow.findViewById(R.id.inforwindow_carlocation);
            alllocation_acc=(TextView)mWindow.findViewById(R.id.inforwindow_acc);
            alllocation_infordowclose =(ImageView) mWindow.findViewById(R.id.infordow_close);
        }
        @Override
        public View getInfoWindow(Marker marker) {
            // Only vehicle markers get this custom window. For any other marker both methods
            // return null, so the map shows its default window with the marker's title.
            if(markerlist.contains(marker)){
                render(marker, mWindow);
                return mWindow;
            }
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
        private void render(Marker marker, View view) {
            if(markerlist.contains(marker)){
                // Each drawing starts a rest-time request. Its answer is shown on a later drawing,
                // because this drawing reads resttime right away.
                new GetRestTime().start();
                Location possition=glob.vehNoLocationMap.get(vehNoMarkerMap.get(marker.toString()));
                alllocation_vehnof.setText(vehNoMarkerMap.get(marker.toString()));

                try {
                    date=dateformat.parse(possition.getTime());
                } catch (ParseException e) {
                    try {
                        date=otherdateformat.parse(possition.getTime());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                calendar.setTime(date);
                Boolean isonline=false;
                syscalendar= Calendar.getInstance();
                Locale locale =getResources().getConfiguration().locale;
                String country = locale.getCountry();
                if(country.equals("CN")){
                    if(possition.getServerTime()!=null){
                        try {
                            serverdate=dateformat.parse(possition.getServerTime());
                            servercalendar.setTime(serverdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(isonline(syscalendar,servercalendar)){
                            isonline=true;
                        }else{
                            isonline=false;
                        }
                    }else{
                        if(isonline(syscalendar,calendar)){
                            isonline=true;
                        }else{
                            isonline=false;
                        }
                    }

                }else{
                    if(isonline(syscalendar,calendar)){
                        isonline=true;
                    }else{
                        isonline=false;
                    }
                }
                // An online vehicle that is stopped shows its rest duration, and a moving one
                // shows its speed and heading. An offline vehicle hides all three fields.
                if(isonline){
                    if(possition.getVelocity().equals("0")){
                        alllocation_state.setText(getResources().getString(R.string.MapTip_status_static));
                        alllocation_timeorspeed.setText(""+GetTime(resttime));
                        alllocation_timeorspeed.setVisibility(View.VISIBLE);
                        alllocation_angleflag.setVisibility(View.GONE);
                        alllocation_angle.setVisibility(View.GONE);

                    }else{
                        alllocation_timeorspeed.setVisibility(View.VISIBLE);
                        alllocation_angleflag.setVisibility(View.VISIBLE);
                        alllocation_angle.setVisibility(View.VISIBLE);
                        alllocation_state.setText(getResources().getString(R.string.MapTip_status_moving));
                        alllocation_timeorspeed.setText(possition.getVelocity() + "km/h");
                        alllocation_angleflag.setText(getResources().getString(R.string.MapTip_status_direction));
                        alllocation_angle.setText(getOrientation(Integer.parseInt(possition.getAngle())));
                    }
                    alllocation_time.setText(possition.getTime());

                }else{
                    alllocation_state.setText(getResources().getString(R.string.MapTip_offline));
                    alllocation_timeorspeed.setVisibility(View.GONE);
                    alllocation_angleflag.setVisibility(View.GONE);
                    alllocation_angle.setVisibility(View.GONE);
                }
                // dtStatus "0" shows ACC off and "1" shows ACC on. A null or any other value shows
                // a blank.
                if(possition.getDtStatus()==null){
                    alllocation_acc.setText(" ");
                }else if(possition.getDtStatus().equals("0")){
                    alllocation_acc.setText(","+"ACC:"+getResources().getString(R.string.Location_acc_off));
                }else if(possition.getDtStatus().equals("1")){
                    alllocation_acc.setText(","+"ACC:"+getResources().getString(R.string.Location_acc_on));
                }else{
                    alllocation_acc.setText(" ");
                }
                alllocation_time.setText(possition.getTime());
                alllocation_Adress.setText(Address);
            }


        }
    }

    /**
     * Polls every vehicle's location. The reply is keyed through systemNoVehNoMap into a temporary
     * map, which the handler merges into glob.vehNoLocationMap on the main thread. A what=3
     * message is sent even on failure or on the first run, so the 10 s polling chain is never
     * broken by a failed request.
     */
    class GetAllLocationThread extends Thread{
        @Override
        public void run() {
            Bundle bundle=new Bundle();
            if(!isfirst) {
                // The reply's locations are keyed by vehicle number through glob.systemNoVehNoMap.
                // A system number missing from that map ends up under a null key.
                SResponse sResponse = ValreVanClient.getVehicleLocation("", "1");
                //0-成功
                if (sResponse.getCode() == 0) {
                    bundle.putBoolean("ret", true);
                    List<Location> list_vLocation = (List<Location>) sResponse.getResult();
                    // TempvehNoLocationMap is refilled here off the main thread. The handler then
                    // merges it into glob.vehNoLocationMap when it handles what=3.
                    glob.TempvehNoLocationMap.clear();
                    for (Location vLocation : list_vLocation) {
                        glob.TempvehNoLocationMap.put(glob.systemNoVehNoMap.get(vLocation.getSystemNo()),vLocation);
                    }
                } else {
                    bundle.putBoolean("ret", false);
                    bundle.putString("result", SProtocol.getFailMessage(sResponse.getCode(), sResponse.getMessage()));
                }
            }
            Message message=new Message();
            message.setData(bundle);
            message.what=3;
            handler.sendMessage(message);
        }
    }
    /**
     * Downloads directions JSON from url and keeps the points of the first route in points. It
     * then sends what=2 so the line is drawn. An empty route list leaves points and the map
     * unchanged, and an IOException is only logged.
     */
    class DownloadThread extends Thread{
        String url;
        public DownloadThread(String url) {
            this.url=url;
        }

        @Override
        public void run() {
            JSONObject jObject = null;
            try {
                jObject = JSON.parseObject(Dparser.downloadUrl(url));
                Log.d("rote",jObject.toString());
                List<List<HashMap<String, String>>> route = Dparser.parse(jObject);


                if(route.size()>0){
                    points.clear();
                    // Traversing the points of the first route
                    for(int i=0;i<route.get(0).size();i++){

                        HashMap<String, String> point = route.get(0).get(i);

                        // Getting latitude of the point

                        double lat = Double.parseDouble(point.get("lat"));

                        // Getting longitude of the point

                        double lng = Double.parseDouble(point.get("lng"));

                        LatLng position = new LatLng(lat, lng);

                        points.add(position);

                    }
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    class GetRestTime extends Thread{
        @Override
        public void run() {
            Bundle bundle=new Bundle();
            // Asks for the rest time of the selected vehicle's system number. On failure resttime
            // keeps its previous value.
            SResponse sResponse= ValreVanClient.GetVehicleRestTime(glob.curVLocation.getSystemNo());
            //0-成功
            if(sResponse.getCode()==0){
                bundle.putBoolean("ret",true);
                resttime=(String) sResponse.getResult();
            }else{
                bundle.putBoolean("ret",false);
                bundle.putString("result", SProtocol.getFailMessage(sResponse.getCode(), sResponse.getMessage()));
            }
        }
    }
    @Override
    protected void onResume() {
        // Must be set before the thread starts, so that the first what=3 reply reschedules the
        // next poll.
        IsAcivityalive=true;

        new GetAllLocationThread().start();

        Log.d("asd","AllLocation resumed");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so replies already in flight are dropped before the timers and the client
        // are torn down.
        isRunning = false;
        handler.removeMessages(3);
        if(temp!=null){
            temp.cancel();
            temp=null;
        }
        roteplanetimer.cancel();
        locationtimer.cancel();
        // Location updates are removed only while the client is still connected. The client is
        // then disconnected in either case.
        if(mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops both handlers right after finish(), before onDestroy runs.
        isRunning = false;

    }

    @Override
    protected void onPause() {
        // Once this is false, the what=3 handler stops reposting poll, and the chain ends after
        // any poll already pending.
        IsAcivityalive=false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("asd","AllLocation started");
    }
}
