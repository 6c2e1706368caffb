/*
 * Shows a map centred on the device's position, lists points of interest near the map centre, and
 * lets the user pick one either from that list or from a keyword search in a popup. Startup runs
 * initContentView, then initView (toolbar, map, listeners), then initData, which starts locating;
 * the first accepted fix stops the client, centres the map and reverse-geocodes it. Every finished
 * map move reverse-geocodes the new centre and refills nearPois, but only while searchStage is 0.
 * Applying a search result raises searchStage so that refill is skipped. Tapping a row posts a
 * SELECTDESTINATION event and finishes.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.PoiAddressAdapter;
import com.albetia.youguang.popup.PoiSearchPopup;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.WeakHandler;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.util.DisplayUtil;
import com.albetia.youguang.model.EventBusData;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {

    /**
     * Message code sent to handler after each accepted location fix; MessageHandler only logs the
     * address for it.
     */
    public static final int GETLOCATION = 4;
    private String searchKeyword;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleView;
    private RelativeLayout headLayout;
    private TextureMapView mapView;
    private BaiduMap baiduMap = null;
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private LocationClientOption locationOption;
    private ImageView locationIcon;
    private ListView nearListView;
    /**
     * The last accepted fix is written by LocationReceiver; of these three fields, only address is
     * read again, by MessageHandler's log.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String address = "";
    private MessageHandler handler;
    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch = null;
    /**
     * Rows of the main list, read back through adapter.getItem. It holds either reverse-geocoded
     * POIs or a copy of searchPois, and the code only changes it in place with clear and addAll.
     */
    private List<PoiInfo> nearPois = new ArrayList<>();
    /**
     * Result of the latest city POI search. It is replaced on every PoiResult, shown in the popup,
     * and copied into nearPois when a result is applied.
     */
    private List<PoiInfo> searchPois = new ArrayList<>();
    private PoiAddressAdapter adapter = null;
    /**
     * The selected POI, set by row taps or search picks and reset to null whenever a new POI list
     * arrives.
     */
    private PoiInfo currentPoi = null;
    private ViewGroup searchWrapper;
    private PoiSearchPopup searchPopup;
    private ViewGroup rootView;
    private TextView rightView;
    private ImageView centerIcon;
    /**
     * Default city for suggestion requests until the first fix overwrites it with
     * location.getCity(); onTextChanged skips requests while it is empty or null.
     */
    private String city = "深圳";
    private SuggestionSearch suggestionSearch;

    private InputMethodManager inputMethodManager;
    /**
     * Reset to 0 by typing, by dragging the map, and by a fix while the popup is hidden;
     * incremented each time a search result is applied.
     */
    private int searchStage; //搜索阶段  0：默认  非0：搜索
    /**
     * Equal to IM_SEARCH_LOCATION_KEY selects chat mode (title, header colour, snapshot message);
     * any other value, including null, selects destination mode.
     */
    private String sourceType;

    /**
     * Only starts locating, and relies on locationClient already being created by initMap inside
     * initView.
     */
    private void initData() {
        getLocation();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A null intent leaves sourceType null, which means destination mode; initToolBar reads
        // it, so it must be set before initView runs.
        if (intent != null) {
            sourceType = intent.getStringExtra(AppConstants.SEARCH_LOCATION_MARK_KEY);
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All three views get CommonClickListener instances, which dispatch on the clicked view's
        // id.
        rightView.setOnClickListener(new CommonClickListener());
        locationIcon.setOnClickListener(new CommonClickListener());
        searchWrapper.setOnClickListener(new CommonClickListener());
        //列表点击
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The highlight is updated before the bounds check, so it moves even when no POI
                // is taken.
                adapter.setSelectedPosition(position);
                // Position must index nearPois; with an empty list the tap only changes the
                // highlight.
                if (nearPois != null && nearPois.size() > 0 && position < nearPois.size()) {
                    currentPoi = adapter.getItem(position);
                    LogUtils.Logger.info("SearchLocationActivity", "currentpoiInfo.name=" + currentPoi.name + " currentpoiInfo.address=" + currentPoi.address);
                    if (currentPoi != null) {
                        // Chat mode: build a location message and attach a map snapshot before
                        // handing it on.
                        if (TextUtils.equals(AppConstants.IM_SEARCH_LOCATION_KEY, sourceType)) {
                            final ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setType(4);
                            // Latitude goes into location_x and longitude into location_y, turned
                            // into strings by concatenation with an empty string.
                            chatMessage.setLocation_x(currentPoi.location.latitude + "");
                            chatMessage.setLocation_y(currentPoi.location.longitude + "");
                            chatMessage.setContent(currentPoi.address);
                            // The snapshot is asynchronous, so the event is posted and the
                            // activity finished only inside the callback, once the bitmap of the
                            // rectangle above the centre marker is ready.
                            baiduMap.snapshotScope(getMapCenterRect(), new BaiduMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(final Bitmap bitmap) {
                                    // Creates the temp directory under the external storage root
                                    // if it is not there yet.
                                    File file = new File(Environment.getExternalStorageDirectory(), "temp");
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }

                                    // A fixed file name, so each sent location overwrites the
                                    // previous snapshot.
                                    File f = new File(Environment.getExternalStorageDirectory(), "/temp" + "/" + "im_temp_snapshot" + ".png");
                                    try {
                                        FileOutputStream fOut = new FileOutputStream(f);
                                        // The stream is flushed and closed only when compress
                                        // reports success.
                                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                                            fOut.flush();
                                            fOut.close();
                                        }
                                        // The path is set and the event posted whether or not
                                        // compress returned true; an exception skips both, leaving
                                        // the activity open.
                                        chatMessage.setFilePath(f.getAbsolutePath());
                                        // The bitmap is recycled after writing and must not be
                                        // used after this line.
                                        bitmap.recycle();
                                        // Subscribers receive the ChatMessage as the payload of
                                        // SELECTDESTINATION.
                                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECTDESTINATION, chatMessage));
                                        finish();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Destination mode posts the chosen PoiInfo itself as the payload.
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECTDESTINATION, currentPoi));
                            SearchLocationActivity.this.finish();
                        }
                    }
                }
            }
        });
    }

    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = (ImageButton) findViewById(R.id.head_confirm_action);
        titleView = (TextView) findViewById(R.id.head_text);
        rightView = (TextView) findViewById(R.id.head_right_view);
        rightView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        // The status bar is primary-coloured in chat mode and orange otherwise; the header
        // background is only set in chat mode.
        int barColor = R.color.colorPrimary;
        if (TextUtils.equals(AppConstants.IM_SEARCH_LOCATION_KEY, sourceType)) {
            headLayout.setBackgroundResource(R.color.colorPrimary);
            titleView.setText("发送位置");
        } else {
            titleView.setText("目的地");
            barColor = R.color.orange;
        }
        // Settings take effect on init(); the matching destroy call is in onDestroy.
        ImmersionBar mBar = ImmersionBar.with(this);
        mBar.statusBarColor(barColor);
        mBar.fitsSystemWindows(true);
        mBar.init();
    }

    /**
     * 启动页面
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchLocationActivity.class);
        // NEW_TASK lets a non-activity context start it; no extra is added, so the screen opens in
        // destination mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取当前定位
     */
    public void getLocation() {
        LogUtils.Logger.info("SearchLocationActivity", "getLocation");
        // The option is built once and reused; every call (startup, location icon) restarts the
        // client, and LocationReceiver stops it after the first accepted fix, so the 5000 ms scan
        // span only repeats while fixes are rejected.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //设置定位模式
            locationOption.setCoorType("bd09ll");       //返回的定位结果是百度经纬度
            locationOption.setScanSpan(5000);           //设置发起定位请求的间隔时间为5000ms
            locationOption.setIsNeedAddress(true);      //返回的定位结果包含地址信息
            locationOption.setNeedDeviceDirect(true);   //返回的定位结果包含手机机头的方向
        }
        locationClient.setLocOption(locationOption);
        locationClient.start();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_location);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // View setup must come first, because initData uses the location client created in
        // initMap.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        if (locationClient != null) {
            // The listener is unregistered before stopping, so no fix is delivered during
            // teardown.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        // Releases the search objects and the map view created in initMap.
        poiSearch.destroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        suggestionSearch.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    /**
     * 显示位置
     */
    public void showLocation(BDLocation location) {
        // Feeds the location layer with the fix's accuracy radius and heading, then recentres and
        // reverse-geocodes through moveToLocation.
        if (location != null && baiduMap != null) {
            LogUtils.Logger.info("SearchLocationActivity", "showLocation=" + location);
            //定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    //设置定位数据的精度信息，单位：米
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * 显示新位置
     */
    public void showNewLocation(LatLng latLng) {
        // Moves the location marker to a chosen POI with a fixed 10 m accuracy and no heading. No
        // reverse geocode is sent here; the one triggered when the move finishes is ignored while
        // searchStage is non-zero.
        if (latLng != null && baiduMap != null) {
            LogUtils.Logger.info("SearchLocationActivity", "showLocation=" + latLng);
            //定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    //设置定位数据的精度信息，单位：米
                    .accuracy(10)
                    .latitude(latLng.latitude)
                    .longitude(latLng.longitude).build();
            baiduMap.setMyLocationData(locData);
            //移动到指定地点
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude));
            baiduMap.animateMapStatus(u);
            u = MapStatusUpdateFactory.zoomTo(17f);
            baiduMap.setMapStatus(u);
        }
    }

    /**
     * 从底部向上弹出搜索框
     */
    public void showPopFormBottom(View view) {
        // The popup and its listeners are created on the first call only; later calls just show it
        // again, centred on the given view's window.
        if (searchPopup == null) {
            searchPopup = new PoiSearchPopup(this);
            searchPopup.addSearchTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    LogUtils.Logger.debug("devlog", "s:" + s + " beforeTextChanged text:" + searchPopup.searchEdit.getText().toString().trim());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text sends nothing, so clearing the field leaves the previous results
                    // in the popup.
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(city)) {
                        // Stored for the suggestion callback, which searches with whatever keyword
                        // is current when the suggestion arrives.
                        searchKeyword = searchPopup.searchEdit.getText().toString().trim();
                        // Typing starts a new search, so the next reverse geocode may refill the
                        // list again.
                        searchStage = 0;
                        LogUtils.Logger.debug("devlog", "s:" + s + " search_edit text:" + searchPopup.searchEdit.getText().toString().trim());
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(searchKeyword));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            searchPopup.setPoiItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    searchPopup.setSelectedPosition(position);
                    searchWrapper.setVisibility(View.VISIBLE);
                    // Copying the whole result list makes the same position select the same entry
                    // in the main list. For example, picking row 2 of 10 results fills nearPois
                    // with those 10, highlights row 2 and centres the map on it.
                    if (searchPois != null && searchPois.size() > 0 && position < searchPois.size()) {

                        nearPois.clear();
                        nearPois.addAll(searchPois);
                        // Non-zero searchStage keeps the reverse geocode that follows the map move
                        // from replacing this list.
                        searchStage += 1;
                        currentPoi = searchPois.get(position);
                        LogUtils.Logger.info("SearchLocationActivity", "currentpoiInfo.name=" + currentPoi.name + " currentpoiInfo.address=" + currentPoi.address);
                        searchPopup.dismiss();
                        if (currentPoi != null) {
                            adapter.setSelectedPosition(position);
                            showNewLocation(currentPoi.location);
                        }
                    }
                }
            });

            searchPopup.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchPopup.dismiss();
                }
            });
            // Runs on every dismissal, including the cancel, pick and search paths, restoring the
            // search bar and toggling the keyboard.
            searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    searchWrapper.setVisibility(View.VISIBLE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            // Search applies the whole result list with no row highlighted and centres on the
            // first result; with no results it only closes the popup.
            searchPopup.setSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchPopup.dismiss();
                    searchWrapper.setVisibility(View.VISIBLE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    if (searchPois != null && searchPois.size() > 0) {
                        nearPois.clear();
                        nearPois.addAll(searchPois);
                        // -1 means no row is highlighted.
                        adapter.setSelectedPosition(-1);
                        currentPoi = nearPois.get(0);
                        LogUtils.Logger.info("devlog", "currentpoiInfo.name=" + currentPoi.name + " currentpoiInfo.address=" + currentPoi.address);
                        searchStage += 1;
                        if (currentPoi != null) {
                            showNewLocation(currentPoi.location);
                        }
                    }
                }
            });
        }
        searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void initView() {
        // The toolbar reads sourceType. The adapter and handler must exist before initMap
        // registers callbacks and initData starts fixes that use them.
        initToolBar();
        mapView = (TextureMapView) findViewById(R.id.bmapView);
        //隐藏缩放控件
        mapView.showZoomControls(false);
        locationIcon = (ImageView) findViewById(R.id.current_location_icon);
        nearListView = (ListView) findViewById(R.id.near_listview);
        adapter = new PoiAddressAdapter(this, nearPois);
        nearListView.setAdapter(adapter);
        //设置空数据显示控件
        TextView emptyView = (TextView)findViewById(R.id.empty_list_view);
        // Shown in place of the list while nearPois is empty.
        nearListView.setEmptyView(emptyView);
        searchWrapper = (ViewGroup) findViewById(R.id.search_wrapper);
        rootView = (ViewGroup) findViewById(R.id.root);
        centerIcon = (ImageView) findViewById(R.id.iv_map_center);
        handler = new MessageHandler(this);
        initMap();
        initListener();
    }

    /**
     * 初始化百度地图
     */
    private void initMap() {
        // 获取地图控制器
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // Uses the application context; the listener registered here is unregistered in onDestroy.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        // The geocoder and POI search are created once and reused for every request; results come
        // back through the listeners set next.
        geoCoder = GeoCoder.newInstance();
        poiSearch = PoiSearch.newInstance();

        poiSearch.setOnGetPoiSearchResultListener(new PoiResultListener());
        geoCoder.setOnGetGeoCodeResultListener(new GeoCoderListener());
        // Every finished pan or zoom reverse-geocodes the new centre.
        baiduMap.setOnMapStatusChangeListener(new MapStatusListener());

        BitmapDescriptorFactory.fromResource(R.drawable.location_icon_normal);

        // A drag resets searchStage, so after a search the next finished move refreshes the list
        // from the new centre again.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    searchStage = 0;
                }
            }
        });

        // Suggestions are used only to learn the city of the first suggestion; a city POI search
        // then fetches the first page of up to 10 results for the current keyword. For example, if
        // the first suggestion lies in another city, that city is searched instead of the current
        // one.
        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                List<SuggestionResult.SuggestionInfo> suggestionInfoList = res.getAllSuggestions();
                // With no suggestions nothing is searched, and the popup keeps its previous list.
                if (suggestionInfoList != null && suggestionInfoList.size() > 0) {
                    String city = suggestionInfoList.get(0).getCity();
                    poiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(searchKeyword).pageNum(0).pageCapacity(10));
                }
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    /**
     * Builds a screen-coordinate rectangle 200 dp wide and 80 dp tall, whose bottom edge is the
     * centre icon's top. For example, if dip2px returns 300 for 100 and 240 for 80, an icon at
     * (540, 900) gives Rect(240, 660, 840, 900).
     */
    private Rect getMapCenterRect() {
        int[] icon_location = new int[2];
        centerIcon.getLocationOnScreen(icon_location);
        int left = icon_location[0] - DisplayUtil.dip2px(mContext, 100);
        int top = icon_location[1] - DisplayUtil.dip2px(mContext, 80);
        int right = icon_location[0] + DisplayUtil.dip2px(mContext, 100);
        int bottom = icon_location[1];
        return new Rect(left, top, right, bottom);
    }

    /**
     * 移动到指定的位置
     */
    private void moveToLocation(LatLng latLng) {
        // Centres and sets zoom 17, then requests a reverse geocode itself. The list only changes
        // if searchStage is 0 when the result arrives.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(u);
        u = MapStatusUpdateFactory.zoomTo(17f);
        baiduMap.setMapStatus(u);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * 定位监听
     */
    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.Logger.info("SearchLocationActivity", "location=" + location);
            // Only GPS, network, offline and cache fixes are accepted; any other type is ignored
            // and the client keeps running at the 5000 ms scan span.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddrStr();
                // Replaces the default city used for suggestion requests.
                city = location.getCity();
                LogUtils.Logger.info("SearchLocationActivity", "address:" + address + " latitude:" + latitude + " longitude:" + longitude + "---");

                // Stopping after the first accepted fix makes each getLocation call a single fix.
                if (locationClient.isStarted()) {
                    locationClient.stop();
                }
                handler.sendEmptyMessage(GETLOCATION);

                // If the popup was never created, searchStage is still 0 anyway, since only popup
                // handlers raise it.
                if (searchPopup != null && !searchPopup.isShowing()) {
                    searchStage = 0;
                }
                showLocation(location);
            }
        }
    }

    private class CommonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The right header view is hidden in initToolBar; its case only warns when nothing is
            // selected.
            switch (view.getId()) {
                case R.id.current_location_icon:
                    getLocation();
                    break;
                case R.id.head_right_view:
                    if (currentPoi == null) {
                        Toast.makeText(SearchLocationActivity.this, "请选择一个地址", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.search_wrapper:   //搜索框
                    showPopFormBottom(rootView);
                    // Shows the keyboard and hides the search bar while the popup is open; the
                    // dismiss listener restores both.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    searchWrapper.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private class PoiResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {

            // POI searches start only from the popup's suggestion flow, so the popup exists
            // whenever a result arrives here.
            if (poiResult == null) {
                return;
            }

            List<PoiInfo> poiInfos;
            // Any error becomes an empty list, which clears the popup's results.
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                poiInfos = poiResult.getAllPoi();
            } else {
                poiInfos = new ArrayList<>();
            }
            LogUtils.Logger.info("SearchLocationActivity", "poiResult.getAllPoi()=" + poiInfos.size());
            searchPois.clear();
            searchPois.addAll(poiInfos);
            // The selection is cleared even when it came from the nearby list.
            currentPoi = null;

            searchPopup.setPoiList(searchPois);
        }

        /**
         * Only city searches are issued here, so detail and indoor callbacks stay empty.
         */
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    }

    private class GeoCoderListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Only reverse geocoding is requested in this class, so forward results are never
            // acted on.
            if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        //逆地理编码
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On failure the toast appears and the current list stays unchanged.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            } else {
                //获取反地理编码结果
                List<PoiInfo> poiInfos = result.getPoiList();
                // An empty POI list returns silently, keeping the old rows.
                if (poiInfos == null || poiInfos.size() <= 0) {
                    return;
                }
                LogUtils.Logger.info("SearchLocationActivity", "reverseGeoCodeResult.getPoiList()=" + poiInfos);
                // Replaces the list only outside the search stage, so an applied search result
                // survives the map move that shows it.
                if (searchStage == 0) {
                    LogUtils.Logger.info("devlog", "not search");
                    nearPois.clear();
                    nearPois.addAll(poiInfos);
                    adapter.setSelectedPosition(-1);
                    currentPoi = null;
                }
            }
        }
    }

    /**
     * Only the finish callback acts; the two start overloads and the change callback just log.
     */
    private class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            Log.e("devlog", "onMapStatusChangeStart");
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            Log.e("devlog", "onMapStatusChange");
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            Log.e("devlog", "onMapStatusChangeFinish");
            // Also fires after animations from moveToLocation and showNewLocation, so
            // moveToLocation's own request and this one can both return.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            Log.e("devlog", "onMapStatusChangeStart");
        }
    }

    /**
     * Holds the activity through WeakHandler, and for GETLOCATION it only logs the address.
     */
    private static class MessageHandler extends WeakHandler<SearchLocationActivity> {

        public MessageHandler(SearchLocationActivity owner) {
            super(owner);
        }

        @Override
        public void onMessage(SearchLocationActivity owner, Message msg) {
            // Owner is null once the weakly held activity has been collected, so late messages are
            // dropped.
            if (owner == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case SearchLocationActivity.GETLOCATION:
                    LogUtils.Logger.info("SearchLocationActivity", "SearchLocationActivity.GETLOCATION=" + owner.address);
                    break;
                default:
                    break;
            }
        }
    }
}
