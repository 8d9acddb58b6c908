/*
 * Runs the launch sequence. When online, it compares the installed version code with one fetched
 * from the server and either opens the update screen or goes on to choose a delivery store. Store
 * choice either keeps the saved store and goes home, or locates the device and walks a chain of
 * tasks: GetProvince, GetCityId, GetAreaId, then GetLocatedMalls. Each task matches a located
 * place name to a server id and starts the next. The nearest store found is saved to storeInfo
 * before MainActivity opens, and every failure along the chain ends in selectJmd. The located
 * names and ids are fields shared by these tasks, each written by one task before the next reads
 * it.
 */
package com.belvonor.yitian.gogo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belvonor.yitian.gogo.about.UpdateActivity;
import com.belvonor.yitian.gogo.base.ParentActivity;
import com.belvonor.yitian.gogo.tools.DataManager;
import com.belvonor.yitian.gogo.user.SelectJMD;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntranceActivity extends ParentActivity {

	FrameLayout offlinePage;
	ImageView closeButton;

	LocationClient client;

	/**
	 * verLocal is the installed version code set by getVersion, and verNet is the code parsed from
	 * the version response; both stay 0 until set.
	 */
	int verLocal, verNet;

	/**
	 * Server ids for the located province, city and district, each filled by one lookup task and
	 * sent as the parent id of the next query.
	 */
	String locatedProvinceId = "";
	String locatedCityId = "";
	String locatedAreaId = "";

	/**
	 * Place names from the location fix; they are compared case-insensitively with each entry's
	 * valuename, and saveData stores them joined by '>' as the address.
	 */
	String locatedProvince = "";
	String locatedCity = "";
	String locatedArea = "";
	LatLng myPoint;

	DataManager manager;

	/**
	 * Fields of the chosen store, filled by GetLocatedMalls just before saveData writes them; mall
	 * holds the store's whole JSON text.
	 */
	String jmdId, jmdName, jmdNo, mall;

	/**
	 * Counts resumes so that only a later resume, such as coming back from the update screen,
	 * restarts the store step; the first resume follows onCreate, where the version check already
	 * drives it.
	 */
	int resumeTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance);
		init();
		initViews();
		// Location SDK setup in init comes before this call, whose path may reach locate.
		checkConnection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeTimes > 0) {
			notNeedUpdate();
		}
		resumeTimes += 1;
	}

	private void initViews() {
		offlinePage = (FrameLayout) findViewById(R.id.entrane_offline);
		closeButton = (ImageView) findViewById(R.id.entrance_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void checkConnection() {
		// When offline, the offline page is shown and nothing else runs; its close button finishes
		// the activity.
		if (netUtil.isConnected()) {
			new Check().execute();
		} else {
			offlinePage.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		SDKInitializer.initialize(getApplicationContext());
		// The first_time flag is cleared only after CreateTables finishes, so leaving before then
		// repeats table creation on the next launch.
		if (info.getBoolean("first_time", true)) {
			new CreateTables().execute();
		}
	}

	private void jumpToHome() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Reads the installed versionCode into verLocal; on any failure verLocal keeps its earlier
	 * value, 0 at first, so any server code above 0 leads to the update screen.
	 */
	public void getVersion() {
		try {
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			verLocal = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the latest version code; getVersion runs on the worker thread first, so verLocal is
	 * set before onPostExecute compares.
	 */
	class Check extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			getVersion();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			return netUtil.post("http://update.shop.example/android/version_consumer.js", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty response skips the version comparison and continues as if no update were
			// needed.
			if (result.length() == 0) {
				notNeedUpdate();
			} else {
				try {
					JSONObject jsonObj = new JSONArray(result).getJSONObject(0);
					verNet = Integer.parseInt(jsonObj.getString("verCode"));
					// For example, local 12 and server 13 open UpdateActivity without finishing
					// this activity, so returning from it resumes here and onResume continues with
					// notNeedUpdate.
					if (verNet > verLocal) {
						startActivity(new Intent(EntranceActivity.this, UpdateActivity.class));
					} else {
						notNeedUpdate();
					}
				} catch (JSONException e) {
					notNeedUpdate();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no saved store the device is always located; with one, locating depends on the
	 * auto_locate_store setting (default true), and otherwise home opens directly.
	 */
	private void notNeedUpdate() {
		if (!storeInfo.contains("mall")) {
			Toast.makeText(getApplicationContext(), "正在设置为最近的配送点", Toast.LENGTH_SHORT).show();
			locate();
		} else {
			if (setting.getBoolean("auto_locate_store", true)) {
				locate();
			} else {
				jumpToHome();
			}
		}
	}

	/**
	 * Requests a high-accuracy fix in bd09ll coordinates with address details, so the province,
	 * city and district names used by the lookup chain are filled.
	 */
	private void locate() {
		client = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					selectJmd();
				} else {
					locatedProvince = location.getProvince();
					locatedCity = location.getCity();
					locatedArea = location.getDistrict();
					myPoint = new LatLng(location.getLatitude(), location.getLongitude());
					new GetProvince().execute();
				}
				// The client stops inside its first callback, so one fix drives at most one lookup
				// chain.
				client.stop();
			}
		});
		client.start();
		client.requestLocation();
	}

	/**
	 * Fallback for every failure: without a saved store the user is sent to pick one and this
	 * activity closes; with one, the saved store is kept and home opens.
	 */
	private void selectJmd() {
		if (!storeInfo.contains("mall")) {
			Toast.makeText(getApplicationContext(), "自动设置为最近配送点失败，请手动选择", Toast.LENGTH_SHORT).show();
			jump(SelectJMD.class.getName(), "设置配送点");
			finish();
		} else {
			jumpToHome();
		}
	}

	private void saveData() {
		Toast.makeText(getApplicationContext(), "已为您定位到最近的配送点\n" + jmdName + "\n若需更改，请在个人中心修改", Toast.LENGTH_LONG).show();
		// For example, Guangdong, Shenzhen and Nanshan are saved as Guangdong>Shenzhen>Nanshan.
		String address = locatedProvince + ">" + locatedCity + ">" + locatedArea;
		// commit writes synchronously, so the store is stored before MainActivity starts.
		storeInfo.edit().putString("jmdId", jmdId).putString("jmdName", jmdName).putString("jmdNo", jmdNo).putString("address", address).putString("mall", mall).commit();
		jumpToHome();
	}

	/**
	 * Loads the top-level area list with no parent id, keeps its raw text under province in data,
	 * and looks for the entry named like locatedProvince.
	 */
	class GetProvince extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			return netUtil.post("https://api.shop.example/api/phone/findArea", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.length() == 0) {
				selectJmd();
			} else {
				try {
					JSONObject info = new JSONObject(result);
					if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
						data.edit().putString("province", info.getString("dataList")).commit();
						JSONArray datas = new JSONArray(info.getString("dataList"));
						for (int i = 0; i < datas.length(); i++) {
							// The first case-insensitive match wins; return keeps selectJmd below
							// from running once the next task has started.
							if (datas.getJSONObject(i).getString("valuename").equalsIgnoreCase(locatedProvince)) {
								locatedProvinceId = datas.getJSONObject(i).getString("id");
								new GetCityId().execute();
								return;
							}
						}
					}
					selectJmd();
				} catch (JSONException e) {
					selectJmd();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same lookup one level down: the province id is sent as aid and the city name is matched.
	 */
	class GetCityId extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("aid", locatedProvinceId));
			return netUtil.post("https://api.shop.example/api/phone/findArea", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.length() == 0) {
				selectJmd();
			} else {
				try {
					JSONObject info = new JSONObject(result);
					if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
						JSONArray data = info.getJSONArray("dataList");
						for (int i = 0; i < data.length(); i++) {
							if (data.getJSONObject(i).getString("valuename").equalsIgnoreCase(locatedCity)) {
								locatedCityId = data.getJSONObject(i).getString("id");
								new GetAreaId().execute();
								return;
							}
						}
					}
					selectJmd();
				} catch (JSONException e) {
					selectJmd();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Third level: the city id is sent as aid and matched against the district name; a match
	 * starts the store query.
	 */
	class GetAreaId extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("aid", locatedCityId));
			return netUtil.post("https://api.shop.example/api/phone/findArea", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.length() == 0) {
				selectJmd();
			} else {
				try {
					JSONObject info = new JSONObject(result);
					if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
						JSONArray data = info.getJSONArray("dataList");
						for (int i = 0; i < data.length(); i++) {
							if (data.getJSONObject(i).getString("valuename").equalsIgnoreCase(locatedArea)) {
								locatedAreaId = data.getJSONObject(i).getString("id");
								new GetLocatedMalls().execute();
								return;
							}
						}
					}
					selectJmd();
				} catch (JSONException e) {
					selectJmd();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the stores for the district id and picks one; zero stores or a non-SUCCESS state
	 * fall back to selectJmd.
	 */
	class GetLocatedMalls extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("areaId", locatedAreaId));
			return netUtil.post("https://api.shop.example/api/phone/findStoreByArea", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.length() == 0) {
				selectJmd();
			} else {
				try {
					JSONObject info = new JSONObject(result);
					if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
						List<StoreModel> storeModels = new ArrayList<StoreModel>();
						JSONArray locatedMalls = info.getJSONArray("dataList");
						for (int i = 0; i < locatedMalls.length(); i++) {
							storeModels.add(new StoreModel(locatedMalls.getJSONObject(i)));
						}
						if (storeModels.size() == 0) {
							selectJmd();
						} else {
							// A single store is taken without measuring distance.
							if (storeModels.size() == 1) {
								StoreModel storeModel = storeModels.get(0);
								jmdId = storeModel.getStoreId();
								jmdName = storeModel.getStoreName();
								jmdNo = storeModel.getStoreNo();
								mall = storeModel.getStoreJsonString();
								saveData();
							} else {
								// Finds the store nearest myPoint; the strict > keeps the earlier
								// store on ties, so for distances 500, 120 and 120 the chosen
								// index ends at 1.
								double distance = 0;
								int closeMallPostion = 0;
								for (int i = 0; i < storeModels.size(); i++) {
									StoreModel storeModel = storeModels.get(i);
									LatLng mallPoint = new LatLng(storeModel.getStoreLatitude(), storeModel.getStoreLongitude());
									double temp = DistanceUtil.getDistance(myPoint, mallPoint);
									if (i == 0) {
										distance = temp;
										closeMallPostion = 0;
									} else {
										if (distance > temp) {
											distance = temp;
											closeMallPostion = i;
										}
									}
								}
								StoreModel storeModel = storeModels.get(closeMallPostion);
								jmdId = storeModel.getStoreId();
								jmdName = storeModel.getStoreName();
								jmdNo = storeModel.getStoreNo();
								mall = storeModel.getStoreJsonString();
								saveData();
							}
						}
					} else {
						selectJmd();
					}
				} catch (JSONException e) {
					selectJmd();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the car table off the main thread, using a DataManager built on the main thread in
	 * onPreExecute and kept in manager.
	 */
	class CreateTables extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			manager = new DataManager(getApplicationContext());
		}

		@Override
		protected Void doInBackground(Void... params) {
			manager.creatCarTable();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			info.edit().putBoolean("first_time", false).commit();
		}
	}

}
