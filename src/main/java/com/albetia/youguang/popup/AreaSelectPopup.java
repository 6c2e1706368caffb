/*
 * Shows a full-screen popup where the user picks a province, then a city, then a district from an
 * area tree fetched once over the network, with each level on its own ViewPager page and tab. The
 * constructor builds three list pages up front, each backed by an AreaAdapter whose index in
 * listAdapters (0, 1, 2) matches its level. It then starts the download, attaches only the
 * province page and wires the click listeners. Each click fills the shared selection and adds or
 * removes deeper pages through the shared pageViews list. When a level has no children, or a
 * district is picked, the selection is posted on the default EventBus and the popup dismisses.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.AreaAdapter;
import com.albetia.youguang.model.AreaAllBean;
import com.albetia.youguang.model.AreaSelected;
import com.albetia.youguang.model.AreasEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.view.loadingView.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectPopup extends PopupWindow {
    private View rootView;
    private Context context;
    private ImageView closeIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Loading loadingView;
    /**
     * Tab titles that the pager adapter reads by index; it must hold at least as many entries as
     * pageViews has pages.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Pages currently in the pager; the adapter holds this same list instance, so adding or
     * removing here and then calling notifyDataSetChanged changes the visible tabs.
     */
    private List<View> pageViews = new ArrayList<>();
    private AreaPagerAdapter pagerAdapter;
    /**
     * Adapters in creation order: index 0 for provinces, 1 for cities, 2 for districts; the click
     * handlers and the load callback address them by these indices.
     */
    private List<AreaAdapter> listAdapters;
    /**
     * Current list for each level; each click reassigns the next level's field to the children of
     * the picked item, so these may become null.
     */
    private List<AreasEntity> provinces;
    private List<AreasEntity> cities;
    private List<AreasEntity> areas;
    private View provinceView;
    private View cityView;
    private View areaView;
    /**
     * Collects the picked ids and names; a province click replaces it with a fresh object, and it
     * is the payload of the posted event.
     */
    private AreaSelected selection = new AreaSelected();

    public AreaSelectPopup(Context context, View.OnClickListener clickHandler) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.area_select_pop, null);
        initPopup();
        closeIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        tabLayout = (TabLayout) rootView.findViewById(R.id.layout_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        loadingView = (Loading) rootView.findViewById(R.id.loading_view);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
        listAdapters = new ArrayList<>();
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        areas = new ArrayList<>();
        // The pages must be created in this order because it fixes the listAdapters indices, and
        // before loadAreas, whose callback writes to listAdapters.get(0).
        provinceView = createListView(inflater, provinces);
        cityView = createListView(inflater, cities);
        areaView = createListView(inflater, areas);
        loadAreas();
        // setupTabs creates pagerAdapter, which the click handlers registered next call
        // notifyDataSetChanged on.
        setupTabs();
        setListeners();
    }

    private void initPopup() {
        setOutsideTouchable(true);
        // Dismiss when the user taps above the popup content
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch y in rootView coordinates with the top edge of the content
                // block: with pop_layout's top at 600, lifting a finger at y 300 dismisses and at
                // y 700 does not. Returning true consumes every event. The layout must contain a
                // view with id pop_layout.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) { dismiss(); }
                return true;
            }
        });
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A translucent black backdrop dims the screen behind the full-screen popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));
        setAnimationStyle(R.style.take_photo_anim);
    }

    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Inflates one list page over the given list and registers its adapter in listAdapters; in
     * single-choice mode the first row starts checked.
     */
    private View createListView(LayoutInflater inflater, List<AreasEntity> data) {
        View view = inflater.inflate(R.layout.listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        AreaAdapter adapter = new AreaAdapter(context, data);
        listAdapters.add(adapter);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(0, true);
        return view;
    }

    private void setListeners() {
        ListView provinceList = (ListView) provinceView.findViewById(R.id.listview);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log("AreaSelectPopWin", "listView1 当前点击第" + position);
                // The chosen province's name goes on the first tab, and a new AreaSelected drops
                // any city or district left over from an earlier pick.
                if (provinces != null && provinces.get(position) != null) {
                    tabLayout.getTabAt(0).setText(provinces.get(position).getName());
                    tabTitles.set(0, provinces.get(position).getName());
                    selection = new AreaSelected();
                    selection.setProvinceId(provinces.get(position).getId());
                    selection.setProvinceName(provinces.get(position).getName());
                    // The city adapter was built on the initial empty list, so the province's
                    // children are handed to it explicitly.
                    cities = provinces.get(position).getAreas();
                    listAdapters.get(1).setAreas(cities);
                    // A province with no cities removes both deeper pages and finishes with only
                    // provinceId and provinceName set.
                    if (cities == null || cities.size() <= 0) {
                        LogUtils.log("AreaSelectPopWin", "后面无层级");
                        pageViews.remove(cityView);
                        pageViews.remove(areaView);
                        pagerAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITAREA, selection));
                        dismiss();
                        return;
                    }
                    // A null parent means the city page is not in the pager yet, so it is added
                    // with a placeholder title; otherwise a province is being re-picked and the
                    // district page from the earlier path is removed.
                    if (cityView.getParent() == null) {
                        LogUtils.log("AreaSelectPopWin", "view2.getParent() is null");
                        pageViews.add(cityView);
                        tabTitles.add("请选择");
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        LogUtils.log("AreaSelectPopWin", "view2.getParent() not null");
                        pageViews.remove(areaView);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Moves to the city page and labels its tab with the first city's name,
                    // matching the row checked by default; tabTitles is not changed here.
                    if (!TextUtils.isEmpty(cities.get(0).getName()) && tabLayout.getTabAt(1) != null) {
                        viewPager.setCurrentItem(1);
                        tabLayout.getTabAt(1).setText(cities.get(0).getName());
                        ListView cityList = (ListView) cityView.findViewById(R.id.listview);
                        cityList.setItemChecked(0, true);
                    }
                }
            }
        });
        ListView cityList = (ListView) cityView.findViewById(R.id.listview);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log("AreaSelectPopWin", "listView2 当前点击第" + position);
                // The same steps one level down: city fields are set and district fields cleared
                // to null, so a district from an earlier city is not posted with the new one.
                if (cities != null && cities.get(position) != null) {
                    tabLayout.getTabAt(1).setText(cities.get(position).getName());
                    tabTitles.set(1, cities.get(position).getName());
                    selection.setCityId(cities.get(position).getId());
                    selection.setCityName(cities.get(position).getName());
                    selection.setAreaId(null);
                    selection.setAreaName(null);
                    areas = cities.get(position).getAreas();
                    listAdapters.get(2).setAreas(areas);
                    // A city with no districts ends the selection here, with province and city
                    // only.
                    if (areas == null || areas.size() <= 0) {
                        LogUtils.log("AreaSelectPopWin", "后面无层级");
                        pageViews.remove(areaView);
                        pagerAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITAREA, selection));
                        dismiss();
                        return;
                    }
                    // Adds the district page only when it is not attached; when it is, the list
                    // was already refreshed through setAreas above.
                    if (areaView.getParent() == null) {
                        LogUtils.log("AreaSelectPopWin", "view3.getParent() is null");
                        pageViews.add(areaView);
                        tabTitles.add("请选择");
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        LogUtils.log("AreaSelectPopWin", "view3.getParent() not null");
                    }
                    if (!TextUtils.isEmpty(areas.get(0).getName()) && tabLayout.getTabAt(2) != null) {
                        viewPager.setCurrentItem(2);
                        tabLayout.getTabAt(2).setText(areas.get(0).getName());
                        ListView areaList = (ListView) areaView.findViewById(R.id.listview);
                        areaList.setItemChecked(0, true);
                    }
                }
            }
        });
        ListView areaList = (ListView) areaView.findViewById(R.id.listview);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Last level: any district click completes the selection, posts it and closes the
                // popup.
                if (areas == null || areas.get(position) == null) {
                    return;
                }
                LogUtils.log("AreaSelectPopWin", "listView3 当前点击第" + position);
                tabLayout.getTabAt(2).setText(areas.get(position).getName());
                tabTitles.set(2, areas.get(position).getName());
                selection.setAreaId(areas.get(position).getId());
                selection.setAreaName(areas.get(position).getName());
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.EDITAREA, selection));
                dismiss();
            }
        });
    }

    /**
     * Starts the pager with only the province page and its placeholder title; deeper pages are
     * appended by clicks.
     */
    private void setupTabs() {
        pageViews.add(provinceView);
        tabTitles.add("请选择");
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        pagerAdapter = new AreaPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Fetches the whole area tree in one request while the loading view shows; the callback
     * replaces provinces and hands the list to the province adapter.
     */
    private void loadAreas() {
        LogUtils.log("AreaSelectPopWin", "GET_AREA_ALL");
        showLoading();
        VolleyManager.getInstance().getWithLogging(
                "https://apps.service.example/member/v3/public/area/all",
                null,
                "GET_AREA_ALL",
                new ResponseCallback<String>() {
                    @Override
                    public void onSucceed(String response) {
                        AreaAllBean data = new Gson().fromJson(response, AreaAllBean.class);
                        // The response header carries the status as a string; only 200 hides the
                        // loading view and fills the province list.
                        int code = Integer.parseInt(data.getH().getCode());
                        if (code == 200) {
                            hideLoading();
                            provinces = data.getB();
                            listAdapters.get(0).setAreas(provinces);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // On failure a short toast is shown and the loading view hidden, leaving
                        // the province list empty.
                        Toast.makeText(context, "获取商圈信息失败,请检查网络", Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                },
                false
        );
    }

    /**
     * Pager adapter over pageViews; pages are reused view objects, so each view is its own page
     * key.
     */
    private class AreaPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public AreaPagerAdapter(List<View> pages) {
            // Stores the caller's list, not a copy, so later changes to pageViews show up in
            // getCount.
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object item) {
            container.removeView((View) item);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // Titles come from the outer tabTitles list, which must have an entry for each index
            // below getCount.
            return tabTitles.get(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // Adds the stored view itself; destroyItem removes it, so a page's parent is the pager
            // container only while it is instantiated.
            container.addView(pages.get(index));
            return pages.get(index);
        }

        // Forces pages to be rebuilt whenever notifyDataSetChanged is called
        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }
}
