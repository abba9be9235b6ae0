/*
 * Static client for a vehicle-tracking web service: each request method sends a form-encoded POST
 * (or a GET) to one handler endpoint under the shared host field, chosen by the Method query
 * parameter, and turns the JSON reply into an SResponse. Every request goes through the single
 * lazily created HttpClient from getClient, so pooled connections and client state such as cookies
 * are shared across calls. Replies share one shape: a boolean res, a result payload on success and
 * a desc text on failure, mapped to code 0 or 1. Exceptions are printed and swallowed, so callers
 * always get an SResponse back and must check its code. getVersion reads an XML file from
 * defaultHost instead, and getHostList builds a fixed list without any request.
 */
package com.valrevan.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevan.entity.Account;
import com.valrevan.entity.Alarm;
import com.valrevan.entity.Geofence;
import com.valrevan.entity.History;
import com.valrevan.entity.Host;
import com.valrevan.entity.Location;
import com.valrevan.entity.My4SShop;
import com.valrevan.entity.MyMessage;
import com.valrevan.entity.MyRemark;
import com.valrevan.entity.OilReport;
import com.valrevan.entity.SResponse;
import com.valrevan.entity.Structure;
import com.valrevan.entity.Vehicle;
import com.valrevan.justrack.R;
import com.valrevan.justrack.SWApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *
 * @ 追踪客户端
 *
 */
public class ValreVanClient {

	/**
	 * Base URL for every handler call. It is read each time a request is built, so assigning a new
	 * value affects only requests made afterwards. It must end with a slash, because paths are
	 * appended to it directly.
	 */
	public static String host = "http://203.0.113.10/";
	/**
	 * Sent as the systemLang form field at login only; no other request carries it.
	 */
	public static String systemLang = "zh-cn";

	/**
	 * Used only by getVersion, so the version check ignores any change made to host.
	 */
	public static String defaultHost = "http://203.0.113.10/";

	/**
	 * Shared by every request method; it stays null until the first getClient call.
	 */
	private static HttpClient client;
	/**
	 * Creates the client on first use and returns the same instance afterwards. The multi-threaded
	 * connection manager pools connections, so requests running on different threads can each take
	 * their own connection from the one client.
	 */
	public static HttpClient getClient(){
		if(client==null){
			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
			client = new HttpClient(connectionManager);
			// Connection setup may take up to 30000 ms and each socket read may block up to 15000
			// ms before a timeout exception, which the calling method catches and prints.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			client.getHttpConnectionManager().getParams().setSoTimeout(15000);
			// Forces UTF-8 for request bodies, so form values holding Chinese text or other
			// non-ASCII text are encoded the same way on every call.
			client.getParams().setContentCharset("UTF-8");
		}

		return client;
	}

	/**
	 * 登陆
	 *
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return Account：账户 code:0 成功；1 登陆失败，message：失败原因
	 */
	public static SResponse login(String userName, String password) {
		// Runs on the shared client, so whatever the login reply leaves in the client's state,
		// such as cookies, is sent with every later call, including those that pass no user field
		// at all.
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			// The operation is chosen by the Method query parameter, while the arguments travel in
			// the form body; every handler call below follows the same pattern.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=UserLogin");
			Log.d("hostinfo","host:"+host);
			NameValuePair[] nv = {
					new NameValuePair("userName", userName),
					new NameValuePair("password", password),
					new NameValuePair("systemLang",  systemLang)
					
			};
			
			method.setRequestBody(nv);
			
			// The HTTP status is not checked: whatever body comes back goes to the JSON parser,
			// and a body that is not a JSON object ends in an exception caught below.
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			
			System.out.println(userName);
			System.out.println(rs);

			JSONObject jo = JSON.parseObject(rs);

			// getBoolean returns a Boolean, so a reply without res fails on unboxing and is
			// caught; the SResponse is then returned without a code set by this method.
			if (jo.getBoolean("res")) {
				sr.setCode(0);

				// A successful login may carry no result; the SResponse then has code 0 and no
				// Account, so callers should check the result as well as the code.
				if(jo.getString("result")!=null){
					Account a = JSON.parseObject(jo.getString("result"),
							Account.class);
					sr.setResult(a);
				}
			} else {
				// Code 1 means the server answered but refused, and desc holds its reason text.
				// Transport and parse failures never reach this branch.
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller receives the SResponse as it stood when the
			// exception was thrown.
			e.printStackTrace();
		} finally {
			// Releasing returns the connection to the shared manager. It runs after failures too,
			// so repeated errors do not hold pooled connections.
			method.releaseConnection();
		}

		return sr;
	}

	/**
	 * 获取车辆信息
	 *代表 车辆所属的用户，用户的子级，
	 * @param userName
	 *
	 * @return List<Structure> string:所有车的信息(车牌号，车机号，ID号),System:组下面包含的车在System里面,
	 *         Children:本组的子级
	 */
	public static SResponse getVehicleData(String userName) {
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetVehicleData");

			NameValuePair[] nv = { new NameValuePair("userName", userName), };
			method.setRequestBody(nv);

			client.executeMethod(method);

			String rs = method.getResponseBodyAsString();
			// Logs the whole reply body at debug level before parsing.
			Log.d("getdata","sw:"+ rs);
			JSONObject jo = JSON.parseObject(rs);

			if (jo.getBoolean("res")) {
				sr.setCode(0);
				// On success the result is a List<Structure> parsed from the JSON array text in
				// result; the list's element type must match what callers cast it to.
				sr.setResult(JSON.parseArray(jo.getString("result"),
						Structure.class));
			} else {
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			method.releaseConnection();
		}

		return sr;
	}

	/**
	 * 获取车辆信息
	 *
	 * @param systemNo
	 *            车机号
	 * @return Vehicle：车辆信息
	 */
	public static SResponse getVehicleBySystemNo(String systemNo) {
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetVehicleBySystemNo");

			NameValuePair[] nv = { new NameValuePair("systemNo", systemNo), };
			method.setRequestBody(nv);

			client.executeMethod(method);

			// On success result is a single JSON object mapped onto one Vehicle, not a list.
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());

			if (jo.getBoolean("res")) {
				sr.setCode(0);
				sr.setResult(JSON.parseObject(jo.getString("result"),
						Vehicle.class));
			} else {
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			method.releaseConnection();
		}

		return sr;
	}

	/**
	 * 获取车辆位置
	 *
	 * @param systemNo  车机号
	 * @param mapType  地图类型
	 * @return List<Location>
	 */
	public static SResponse getVehicleLocation(String systemNo,String mapType) {
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// Returns a List<Location> even though only one systemNo is sent; the list holds
			// whatever entries the server puts in result.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetVehicleLocation");
			
			NameValuePair[] nv = { 
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("mapType", mapType),
			};
			method.setRequestBody(nv);
			
			client.executeMethod(method);

			String rs = method.getResponseBodyAsString();
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(JSON.parseArray(jo.getString("result"), Location.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;		
	}

	/**
	 * 获取报警信息
	 *
	 * @return List<Alarm>
	 */
	public static SResponse getAlarmList() {
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetAlarmList");
			
			// No form fields are sent, so the server can only tell which account is asking from
			// state the shared client carries, such as cookies from login.
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			Log.d("settingtest",rs);
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(JSON.parseArray(jo.getString("result"), Alarm.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;		
	}

	/**
	 * 车辆控制
	 *
	 * @param systemNo  车机号
	 * @param operate
	 *            操作类型
	 * @param Value
	 *            设置值
	 * @return
	 */
	public static SResponse vehicleOperational(String systemNo, Integer operate, Integer Value) {
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=VehicleOperational");
			
			NameValuePair[] nv = { 
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("operate", String.valueOf(operate)),
					new NameValuePair("Value", String.valueOf(Value)),		
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				// result is kept as a raw string; how to read it depends on the operation
				// requested.
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 查询车辆历史
	 *
	 * @param systemNo 车机号
	 * @param date 日期
	 * @param startTime 开始时间（时分秒）
	 * @param endTime 结束时间（时分秒）
	 * @param mapType 地图类型
	 * @return List<History>
	 */
	public static SResponse getVehHistoryData(String systemNo,String date,String startTime,String endTime, Integer mapType){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetVehHistoryData");
			
			// date and the start and end times are sent exactly as the caller formats them, with
			// no parsing or checking here. mapType is an Integer here, unlike the String in
			// getVehicleLocation, and goes through String.valueOf.
			NameValuePair[] nv = { 
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("date", date),
					new NameValuePair("startTime", startTime),	
					new NameValuePair("endTime", endTime),
					new NameValuePair("mapType", String.valueOf(mapType)),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(JSON.parseArray(jo.getString("result"), History.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 查询车辆里程
	 *
	 * @param systemNo  车机号
	 * @return String result
	 */
	public static SResponse vehicleMileage(String systemNo){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=VehicleMileage");
			
			NameValuePair[] nv = { 
					new NameValuePair("systemNo", systemNo),
			};
			method.setRequestBody(nv);
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				// Mileage is stored as the unconverted string from result, so callers parse it
				// when they need a number.
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 获取我的消息
	 *
	 * @return List<MyMessage>
	 */
	public static SResponse myMessage(){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// Like getAlarmList, this is a POST with an empty body that depends on the shared
			// client's state.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=MyMessage");
			
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(JSON.parseArray(jo.getString("result"),MyMessage.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 获取我的4S店列表
	 *
	 * @param startIndex
	 *            起始页索引
	 * @param length
	 *            每页行数
	 * @return List<My4sShop>
	 */
	public static SResponse get4SShopList(Integer startIndex, Integer length) {
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetMy4SShop");
			
			// Paging values travel as text; for example startIndex 0 and length 20 are sent as 0
			// and 20, and a null becomes the text null.
			NameValuePair[] nv = { 
					new NameValuePair("startIndex", String.valueOf(startIndex)),
					new NameValuePair("length", String.valueOf(length)),
			};
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(JSON.parseArray(jo.getString("result"), My4SShop.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 添加我的4S店
	 *
	 * @param shopName
	 *            4S店名称
	 * @param address
	 *            Address 4S店地址
	 *
	 * @return String
	 */
	public static SResponse add4SShop(String shopName, String address){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=AddMy4SShop");
			
			// Field names here are capitalised (ShopName, Address), unlike the lower-case systemNo
			// used elsewhere; keep these exact spellings when editing.
			NameValuePair[] nv = { 
					new NameValuePair("ShopName", shopName),
					new NameValuePair("Address", address),
			};
			method.setRequestBody(nv);
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;		
	}

	/**
	 * 修改我的4S店
	 *
	 * @param id
	 *            ID号
	 * @param shopName
	 *            4S店名称
	 * @param address
	 *            Address 4S店地址
	 *
	 * @return String
	 */
	public static SResponse update4SShop(Integer id, String shopName, String address){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=UpdateMy4SShop");
			
			// ID selects the record to change and is converted with String.valueOf, so a null id
			// is sent as the text null.
			NameValuePair[] nv = { 
					new NameValuePair("ID", String.valueOf(id)),
					new NameValuePair("ShopName", shopName),
					new NameValuePair("Address", address),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 删除4S店
	 *
	 * @param id
	 *            ID号
	 * @return String
	 */
	public static SResponse del4SShop(Integer id){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// Only the ID is sent; the reply's result string is passed back unchanged.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=DeleteMy4SShop");
			
			NameValuePair[] nv = { 
					new NameValuePair("ID", String.valueOf(id)),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			System.out.println(id);
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 获取我的备忘录列表
	 *
	 * @param startIndex
	 *            起始页索引
	 * @return List<MyRemark>
	 */
	public static SResponse getMyRemarkList(Integer startIndex, Integer Address){
		// The second argument is an Integer sent under the field name Address through
		// String.valueOf; for example 20 becomes the text 20.
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetMyRemark");
			
			NameValuePair[] nv = { 
					new NameValuePair("startIndex", String.valueOf(startIndex)),
					new NameValuePair("Address", String.valueOf(Address)),
			};
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				// On success the result is a List<MyRemark> parsed from the array in result.
				sr.setResult(JSON.parseArray(jo.getString("result"), MyRemark.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 添加我的备忘录
	 *
	 * @param remark
	 *            备忘录描述
	 *
	 * @return String
	 */
	public static SResponse addMyRemark(String remark){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// The remark text is sent as the Remark field, with the same capitalised naming as the
			// shop calls.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=AddMyRemark");
			
			NameValuePair[] nv = { 
					new NameValuePair("Remark", remark),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);

			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 修改备忘录
	 *
	 * @param id
	 *            ID号
	 * @param remark
	 *            备忘录描述
	 *
	 * @return String
	 */
	public static SResponse updateMyRemark(Integer id, String remark){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// ID picks the remark and Remark carries its new text; the reply's result string is
			// returned as is.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=UpdateMyRemark");
			
			NameValuePair[] nv = { 
					new NameValuePair("ID", String.valueOf(id)),
					new NameValuePair("Remark", remark),
			};
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 删除备忘录
	 *
	 * @param id
	 *            ID号
	 *
	 * @return String
	 */
	public static SResponse delMyRemark(Integer id){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			// Only the ID is sent; the result string is passed back unchanged.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=DeleteMyRemark");
			
			NameValuePair[] nv = { 
					new NameValuePair("ID", String.valueOf(id)),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 地址转换
	 *
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 *
	 * @return String 详细地址
	 */
	public static SResponse addressTranslate(Double longitude, Double latitude){
		HttpClient client = ValreVanClient.getClient();
		
		SResponse sr = new SResponse();
		
		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=AddressTranslate");
			
			// String.valueOf on a Double gives Java's decimal form: 113.25 stays 113.25, but very
			// small values use exponent notation, such as 0.0001 becoming 1.0E-4.
			NameValuePair[] nv = { 
					new NameValuePair("Longitude", String.valueOf(longitude)),
					new NameValuePair("Latitude", String.valueOf(latitude)),
			};
			
			method.setRequestBody(nv);
			
			client.executeMethod(method);
			
			String rs = method.getResponseBodyAsString();
			System.out.println(rs);
			
			JSONObject jo = JSON.parseObject(rs);
			
			if(jo.getBoolean("res")){
				sr.setCode(0);
				// The resolved address text is stored as the result string.
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		
		return sr;
	}

	/**
	 * 获取版本
	 * @return int
	 */
	@SuppressWarnings("deprecation")
    public static int getVersion() {
		// 0 doubles as the failure value: any network, XML or number error leaves it at 0, so a
		// failed check reads as version 0.
		int version = 0;

		GetMethod method = null;
		try {
			// Fetched with GET from defaultHost, not host, and without a Method parameter.
			method = new GetMethod(defaultHost+"version/android/version.xml");
			getClient().executeMethod(method);

			// The body is parsed straight from the stream, which must be fully read before
			// releaseConnection in finally closes it.
			InputStream data=method.getResponseBodyAsStream();

            // Passing false turns off DTD validation for this parser.
            SAXBuilder b = new SAXBuilder(false);// 创建一个解析器
            // 不加载外部实体
            b.setFeature("http://xml.org/sax/features/external-general-entities", false);
            b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            Document document = b.build(data);// 开始建立dom树

            Element root = document.getRootElement();// 拿到根节点

            // Expects an element named v directly under the root; if it is missing, getChild
            // returns null, the next line throws, and the catch leaves version at 0.
            Element section = root.getChild("v");

            // getValue joins all text inside v: a value of 12 yields 12, while surrounding
            // whitespace or any non-digit makes parseInt throw and the method returns 0.
            version = Integer.parseInt(section.getValue());

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return version;
	}

	/**
	 * 汇报油耗
	 * @param systemNo
	 * @param startTime
	 * @param endTime
	 * @return
	 */

	public static SResponse getOilReport(String systemNo,String startTime,String endTime){
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			// There is no separate date or mapType here; startTime and endTime carry the whole
			// range as the caller formats them.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetOilReport");

			NameValuePair[] nv = {
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("startTime", startTime),
					new NameValuePair("endTime", endTime),
			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());

			if(jo.getBoolean("res")){
				sr.setCode(0);
				// On success the result is a List<OilReport> parsed from the array in result.
				sr.setResult(JSON.parseArray(jo.getString("result"), OilReport.class));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return sr;


	}

	/**
	 * 提交建议
	 * @param FeedbackName
	 * @param FeedbackContent
	 * @return
	 */

	public static SResponse AddFeedback(String FeedbackName,String FeedbackContent){

		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			// Both fields are sent unchanged under their capitalised names; the reply's result
			// string is returned as is.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=AddFeedback");

			NameValuePair[] nv = {
					new NameValuePair("FeedbackName", FeedbackName),
					new NameValuePair("FeedbackContent", FeedbackContent),
			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());

			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return sr;

	}

	/***
	 * 获取围栏信息
	 */

	public static SResponse GetFenceInfo(String systemNo){

		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			// On success the fence is read from desc, not result: here desc holds an object, while
			// on failure it holds the error text.
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetFenceInfo");

			NameValuePair[] nv = {
					new NameValuePair("systemNo", systemNo),
			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			String rt = method.getResponseBodyAsString();

			Log.d("geofence","result "+rt);

			JSONObject jo = JSON.parseObject(rt);

			if(jo.getBoolean("res")){
				// Because code 0 is set before the fence is parsed, any exception from here on
				// returns code 0 with no Geofence, so callers should check the result as well.
				sr.setCode(0);
				JSONObject jo2 = jo.getJSONObject("desc");
				Geofence g = new Geofence();

				// Radius arrives as text and must be a whole number: 150 parses, while 100.5 or an
				// empty string throws and ends in the catch.
				g.setRadius(Integer.parseInt(jo2.getString("Radius")));
				String isSwitch = jo2.getString("IsSwitch");

				// Only the exact text 开启 marks the fence open; any other value, including extra
				// spaces, gives false, and a null IsSwitch throws instead.
				if(isSwitch.equals("开启")){
					g.setIsOpen(true);
				}
				else{
					g.setIsOpen(false);
				}


				// 中心点格式为 "经度,纬度"
				String centerPoint = jo2.getString("CenterPoint");
				int i=0;
				// Leaves i at the index of the first comma. For the text 113.25,22.5 the loop
				// stops at i = 6, and a value with no comma ends in an exception from charAt.
				for(;centerPoint.charAt(i)!=','&&i<=centerPoint.length();i++){};

				// For the example 113.25,22.5 the text before index 6 gives longitude 113.25.
				double longitude = Double.parseDouble(centerPoint.substring(0,i));
				// Everything after the comma is the latitude: the example gives 22.5. A space
				// after the comma is accepted, because parseDouble trims surrounding whitespace.
				double latitude = Double.parseDouble(centerPoint.substring(i+1,centerPoint.length()));

				g.setLongitude(longitude);
				g.setLatitude(latitude);

				sr.setResult(g);

			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return sr;
	}

	/***
	 * 添加围栏信息
	 */

	public static SResponse AddFenceInfo(String systemNo, String centerPoint, String radius){

		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=AddFenceInfo");

			// centerPoint and radius are sent as given; GetFenceInfo reads CenterPoint back as
			// longitude, comma, latitude and Radius as a whole number, so write them in the same
			// form.
			NameValuePair[] nv = {
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("CenterPoint", centerPoint),
					new NameValuePair("Radius", radius)
			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());

			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));

			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return sr;
	}


	/**
	 *设置围栏开启或关闭
	 * @param systemNo
	 * @param isSwitch  开启或关闭
	 */

	public static SResponse SetFenceInfoSwitch(String systemNo,String isSwitch){
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=SetFenceInfoSwitch");

			// IsSwitch is sent as raw text; when GetFenceInfo reads it back, only 开启 counts as
			// open.
			NameValuePair[] nv = {
					new NameValuePair("systemNo", systemNo),
					new NameValuePair("IsSwitch", isSwitch)
			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			JSONObject jo = JSON.parseObject(method.getResponseBodyAsString());

			if(jo.getBoolean("res")){
				sr.setCode(0);
				sr.setResult(jo.getString("result"));

			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}

		return sr;
	}


	/**
	 * 获取车辆剩余时间
	 * @param systemNo
	 * @return
	 */
	public static SResponse GetVehicleRestTime(String systemNo){
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		PostMethod method = null;
		try {
			method = new PostMethod(host+"webInterface/Handler.ashx?Method=GetVehicleRestTime");

			NameValuePair[] nv = {
					new NameValuePair("systemNo", systemNo),

			};
			method.setRequestBody(nv);

			client.executeMethod(method);

			String rt = method.getResponseBodyAsString();

			Log.d("calendartime","res " + rt);

			JSONObject jo = JSON.parseObject(rt);

			if(jo.getBoolean("res")){
				sr.setCode(0);
				// On success the rest time is read from desc.RestTime, not from result, and kept
				// as a string. A missing desc makes the next line throw, and since code 0 is
				// already set, the caller gets code 0 with no result.
				JSONObject jo2 = jo.getJSONObject("desc");

				sr.setResult(jo2.getString("RestTime"));
			}else{
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			method.releaseConnection();
		}
		return sr;
	}

	/**
	 * 保持心跳数据
	 */
	public static SResponse keepAlive(){
		HttpClient client = ValreVanClient.getClient();

		SResponse sr = new SResponse();

		GetMethod method = null;
		try {
			// The heartbeat is a GET with no parameters, sent on the shared client so that it goes
			// out with the same client state as the other calls.
			method = new GetMethod(host+"webInterface/Handler.ashx?Method=SessionHeartbeat");

			client.executeMethod(method);

			String rs = method.getResponseBodyAsString();
			System.out.println("心跳：" + rs);

			JSONObject jo = JSON.parseObject(rs);

			if (jo.getBoolean("res")) {
				// A successful heartbeat sets code 0 but no result; only the code matters to
				// callers.
				sr.setCode(0);
			} else {
				sr.setCode(1);
				sr.setMessage(jo.getString("desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			method.releaseConnection();
		}

		return sr;
	}

	/**
	 * 获取地址列表
	 */
	public static SResponse getHostList() {

		// Builds the list locally with no request, so it always returns code 0 and never reaches
		// the network or the catch handling used by the other methods.
		SResponse sr = new SResponse();
		sr.setCode(0);

		// Three fixed entries in a set order, each pairing a display label with a base URL that
		// ends in a slash, the form the host field expects.
		List<Host> list = new ArrayList<Host>();
		// Labels come from string resources through the static application instance in
		// SWApplication, which must already be set before this runs, or getString cannot be
		// called.
		list.add(new Host(SWApplication.sWApplication.getString(R.string.hosts_taiwan), "http://203.0.113.11/"));
		list.add(new Host(SWApplication.sWApplication.getString(R.string.hosts_ma_1), "http://203.0.113.12/"));
		list.add(new Host(SWApplication.sWApplication.getString(R.string.hosts_ma_2), "http://203.0.113.13/"));
		sr.setResult(list);

		return sr;

	}
}
