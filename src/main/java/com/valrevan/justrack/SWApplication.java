/*
 * Holds state shared by all screens for the life of the process. Activities cast
 * getApplicationContext() to this class and read or replace its public fields directly, with no
 * locking. onCreate publishes the instance in sWApplication and opens the UserInfo preferences
 * before any activity starts. Login fills username and account, and VehicleList sets curVehicle
 * and curVLocation. SelectDate replaces histories and OilReports from worker threads.
 */
package com.valrevan.justrack;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;

import com.valrevan.entity.Account;
import com.valrevan.entity.Alarm;
import com.valrevan.entity.Geofence;
import com.valrevan.entity.History;
import com.valrevan.entity.Location;
import com.valrevan.entity.My4SShop;
import com.valrevan.entity.MyRemark;
import com.valrevan.entity.OilReport;
import com.valrevan.entity.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局数据，各界面通过 getApplicationContext() 共享
 */
public class SWApplication extends Application {

	public static SWApplication sWApplication;

	public SharedPreferences sp;
	// 报警推送：Setting 设置，切换账户或关闭推送时移除
	public Handler pushhandler;
	public Runnable pushthread;
	public boolean switchAccount = false;
	public boolean switchAutoLogin = true;
	// 等待车辆数据时点击的菜单，-1 表示没有
	public int menuIndex = -1;
	// 每个车队一组车辆，与 motorcadeNameArray 下标对应
	public List<List<Vehicle>> vehicleListData = new ArrayList<List<Vehicle>>();
	/**
	 * Starts empty, so VehicleList shows no groups until it is filled. vehicleListData must then
	 * hold one list per name, because the adapter counts groups by this array and children by that
	 * list.
	 */
	public String[] motorcadeNameArray = new String[0];
	// 车机号 -> 车牌号
	public Map<String, String> systemNoVehNoMap = new HashMap<String, String>();
	// 车牌号 -> 最新位置
	public Map<String, Location> vehNoLocationMap = new HashMap<String, Location>();
	public Map<String, Location> TempvehNoLocationMap = new HashMap<String, Location>();
	/**
	 * Set by VehicleList only together with curVLocation, and only for a vehicle that has a known
	 * position.
	 */
	public Vehicle curVehicle;
	public Location curVLocation;
	public String username = "";
	public Account account;
	// 以车牌号登录（无账户）
	public boolean vehNoFLogin = false;
	public List<Alarm> alarms = new ArrayList<Alarm>();
	public int alarmsIndex = 0;
	public List<MyRemark> myRemarks = new ArrayList<MyRemark>();
	public List<My4SShop> my4SShops = new ArrayList<My4SShop>();
	public Geofence geofence;
	public List<OilReport> OilReports = new ArrayList<OilReport>();
	public List<History> histories = new ArrayList<History>();
	// 总里程（米）
	public String totalMileage = "0";
	// 2 表示推送由 Setting 处理
	public int activity = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sWApplication = this;
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
	}
}
