/*
 * Full-screen popup with a search field, search and cancel actions, and a list of PoiInfo results
 * shown through PoiAddressAdapter. Callers supply all behavior through setters. The setters for
 * search, cancel and item clicks also hide the soft keyboard at the moment they are called, not
 * when the click later happens. setPoiList replaces the shown results, and setSelectedPosition
 * forwards a highlight to the adapter. The keyboard is requested in the constructor, and a tap
 * above the panel dismisses the popup.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.PoiAddressAdapter;
import com.albetia.youguang.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchPopup extends PopupWindow {
    private View rootView;
    private Context context;
    private TextView searchText;
    /**
     * Public, so callers can read the query text or focus the field directly.
     */
    public EditText searchEdit;
    private ImageButton cancelButton;
    private ListView poiListView;

    private PoiAddressAdapter adapter = null;
    /**
     * The adapter starts with this empty list until setPoiList supplies results.
     */
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    public PoiSearchPopup(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.poi_select_pop, null);
        this.context = context;
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancel_btn);
        searchText = (TextView) rootView.findViewById(R.id.txt_search);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        poiListView = rootView.findViewById(R.id.poi_listview);
        adapter = new PoiAddressAdapter(context, poiList);
        poiListView.setAdapter(adapter);
        // The keyboard is requested before the popup is shown and before setupWindow runs.
        showKeyboard();
        setupWindow();
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int popLayoutTop = rootView.findViewById(R.id.pop_layout).getTop();
                int eventY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < popLayoutTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        searchText.setOnClickListener(listener);
        // Hides the keyboard when the listener is wired, not when the search text is tapped.
        hideKeyboard();
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        hideKeyboard();
    }

    private void showKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even though the request is not tied to a user
        // tap on the field.
        inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
    }

    public void setPoiItemClickListener(AdapterView.OnItemClickListener listener) {
        if (poiListView != null) {
            poiListView.setOnItemClickListener(listener);
            hideKeyboard();
        }
    }

    public void setPoiList(List<PoiInfo> poiInfos) {
        // poiInfos must be non-null, since size() is called before anything else.
        LogUtils.log("PoiSelectPopWin", new Object[]{"poiInfos=" + poiInfos.size()});
        // The field is replaced by the caller's list rather than copied into, and the adapter
        // receives that same reference.
        this.poiList = poiInfos;
        adapter.setPoiList(poiList);
    }

    public void addSearchTextWatcher(TextWatcher textWatcher) {
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(textWatcher);
        }
    }

    public void setSelectedPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    private void hideKeyboard() {
        //收起键盘
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it only has an effect once the field is
        // attached to the popup window.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
}
