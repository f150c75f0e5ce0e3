/*
 * Shows a bottom popup with three lists for choosing a province, then a city in it, then a
 * district in that city, and hands the three chosen RegionInfo items to a listener on confirm.
 * Each list is backed by its own RegionListAdapter. A click on one level records its index, clears
 * every lower level and requests that level's children through OkHttpClientManager; the response
 * then fills the next list. The province list is fetched only when showWithCustom finds it empty,
 * and nothing is reset on dismiss, so loaded lists and choices remain for the next show. The host
 * activity's window is dimmed while the popup shows and restored on dismiss.
 */
package com.sg.drareto.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.OkHttpClientManager;
import com.sg.drareto.internal.impl.utils.RegionCityRequest;
import com.sg.drareto.internal.impl.utils.RegionDistrictRequest;
import com.sg.drareto.internal.impl.utils.RegionProvinceRequest;
import com.sg.drareto.model.utils.RegionInfo;
import com.sg.drareto.model.utils.RegionWrapper;
import com.sg.drareto.ui.BaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.MyDialogUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择PopupWindow
 *
 */
public class AreaPopupWindow extends PopupWindow {
    private List<RegionInfo> provinceList, cityList, areaList;
    /**
     * -1 means nothing is chosen at that level. Picking a higher level resets every lower position
     * to -1 and empties the lower lists at once; the new list fills them when it arrives.
     */
    private int provincePosition = -1, cityPosition = -1, areaPosition = -1;

    /**
     * Resolved once in the constructor; the adapters paint the selected row with selectBgColor and
     * every other row with defaultBgColor.
     */
    private int selectBgColor, defaultBgColor;
    private LayoutInflater layoutInflater;

    private RegionListAdapter provinceListAdapter, cityListAdapter, areaListAdapter;

    private AreaPopupButtonOnClickListener areaPopupButtonOnClickListener;

    /**
     * showWithCustom and the three request methods read the activity through this reference and
     * skip their work once it has been cleared.
     */
    private WeakReference<BaseActivity> reference;

    /**
     * Stored as each row's tag so a recycled row reuses its TextView without another findViewById.
     */
    static class TextViewHolder {
        TextView titleText;
    }

    /**
     * Keeps its own copy of the rows and overrides getCount and getItem, so ArrayAdapter's
     * internal list stays empty and unused; selectedPosition only drives the row highlight, and -1
     * highlights none.
     */
    class RegionListAdapter extends ArrayAdapter<RegionInfo> {
        private List<RegionInfo> dataList = new ArrayList<>();
        private int selectedPosition;

        public RegionListAdapter(Context context) {
            // -1 is passed as the layout resource because getView inflates every row itself.
            super(context, -1);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public RegionInfo getItem(int position) {
            // Like List.get, an index of -1 or past the end throws IndexOutOfBoundsException, so
            // callers must pass a position within the current rows.
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewHolder textViewHolder;
            // A null convertView means there is no row to recycle: inflate the platform one-line
            // layout and cache its text view in a holder tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                textViewHolder = new TextViewHolder();
                textViewHolder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(textViewHolder);
            } else {
                textViewHolder = (TextViewHolder) convertView.getTag();
            }

            RegionInfo regionInfo = dataList.get(position);
            // Both branches set the background because a recycled row may still carry the
            // highlight of the row it showed before.
            if (selectedPosition == position) {
                textViewHolder.titleText.setBackgroundColor(selectBgColor);
            } else {
                textViewHolder.titleText.setBackgroundColor(defaultBgColor);
            }
            textViewHolder.titleText.setText(regionInfo.getName());
            return convertView;
        }

        /**
         * Copies into the adapter's own list, so later changes to the passed list are not seen;
         * the selection is set together with the data so one notify redraws both.
         */
        public void setDataList(List<RegionInfo> dataList, int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.dataList.clear();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }

        /**
         * Empties the level and drops its highlight; called whenever a higher level changes.
         */
        public void clearDataList() {
            this.selectedPosition = -1;
            this.dataList.clear();
            notifyDataSetChanged();
        }

        /**
         * Moves only the highlight; the rows stay as they are.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the popup and wires all list and button listeners, but loads nothing until
     * showWithCustom. These listeners use the activity parameter directly rather than the weak
     * reference.
     */
    public AreaPopupWindow(final BaseActivity activity) {
        super(activity);
        reference = new WeakReference<>(activity);
        layoutInflater = LayoutInflater.from(activity);
        defaultBgColor = activity.getResources().getColor(android.R.color.white);
        selectBgColor = activity.getResources().getColor(R.color.color_common_disabled_bg);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popup_window_animation);
        // A non-null background drawable, here one wrapping a null bitmap that draws nothing, is
        // what lets PopupWindow dismiss on outside touches and back presses on older platform
        // versions.
        this.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 背景变为不透明
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Undoes the 0.5 alpha and dim flag set in showWithCustom; it runs on every
                // dismiss, whether from confirm, cancel or an outside touch.
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_area_popup, null);
        this.setContentView(contentView);
        ListView provinceListView = (ListView) contentView.findViewById(R.id.province_list_view);
        provinceListAdapter = new RegionListAdapter(activity);
        provinceListView.setAdapter(provinceListAdapter);

        ListView cityListView = (ListView) contentView.findViewById(R.id.city_list_view);
        cityListAdapter = new RegionListAdapter(activity);
        cityListView.setAdapter(cityListAdapter);

        ListView areaListView = (ListView) contentView.findViewById(R.id.area_list_view);
        areaListAdapter = new RegionListAdapter(activity);
        areaListView.setAdapter(areaListAdapter);

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lower levels are cleared here already, so a confirm before or without the city
                // response can't pair this province with the earlier city and district.
                provincePosition = position;
                ((RegionListAdapter) parent.getAdapter()).setSelectedPosition(position);
                cityPosition = -1;
                cityListAdapter.clearDataList();
                areaPosition = -1;
                areaListAdapter.clearDataList();
                // requestCity reads provincePosition, so it must be assigned before this call.
                requestCity();
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: the district list is emptied at once and refilled
                // by requestArea, which reads the cityPosition set here.
                cityPosition = position;
                ((RegionListAdapter) parent.getAdapter()).setSelectedPosition(position);
                areaPosition = -1;
                areaListAdapter.clearDataList();
                requestArea();
            }
        });

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lowest level starts no request; this index alone decides whether confirm
                // accepts.
                areaPosition = position;
                ((RegionListAdapter) parent.getAdapter()).setSelectedPosition(position);
            }
        });

        Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the district index is checked, since each higher click resets the lower
                // indexes to -1. Example: province 3, city 1, district 0 chosen, then province 5
                // clicked: areaPosition falls to -1 and confirm shows the prompt instead.
                if (areaPosition != -1) {
                    if (areaPopupButtonOnClickListener != null) {
                        areaPopupButtonOnClickListener.areaPopupButtonOnClick(provinceListAdapter.getItem(provincePosition),
                                cityListAdapter.getItem(cityPosition),
                                areaListAdapter.getItem(areaPosition));
                    }
                    // Closes whether or not a listener is set, so with none the choice is dropped;
                    // onDismiss then restores the window.
                    dismiss();
                } else {
                    // With no district chosen the popup stays open and a one-button dialog asks
                    // for a complete address.
                    MyDialogUtils.showDialogWithOneButton(activity, null, "请选择完整地址", null).show();
                }
            }
        });
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Dims the activity, then shows the popup at the bottom of the window holding the given view;
     * does nothing once the activity is gone. The province list loads on any show while it is
     * still empty, such as the first one or one after a failed request.
     */
    public void showWithCustom(View view) {
        Activity activity = reference.get();
        if (activity != null) {
            // 背景透明
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 0.5f;
            activity.getWindow().setAttributes(layoutParams);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            showAtLocation(view, Gravity.BOTTOM, 0, 0);

            if (provinceListAdapter.getCount() == 0) {
                requestProvince();
            }
        }
    }

    /**
     * 设置PopupWindow按钮监听器
     *
     * @param areaPopupButtonOnClickListener 监听器
     */
    public void setAreaPopupButtonOnClickListener(AreaPopupButtonOnClickListener areaPopupButtonOnClickListener) {
        // Only one listener is kept; a later call replaces it, and null makes confirm just close
        // the popup.
        this.areaPopupButtonOnClickListener = areaPopupButtonOnClickListener;
    }

    /**
     * 请求获取省列表
     */
    private void requestProvince() {
        final BaseActivity activity = reference.get();
        if (activity != null) {
            // onBefore and onAfter show and hide the activity's waiting indicator around the call;
            // onFailure covers transport errors and shows a failure dialog.
            RegionProvinceRequest request = new RegionProvinceRequest(new AbstractRequestCallBack<RegionWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(activity);
                }

                @Override
                public void onResponse(RegionWrapper response) {
                    // A successful response replaces the province list and resets every level,
                    // because no city or district can belong to an unchosen province; an
                    // unsuccessful one shows the server's message and leaves the lists as they
                    // were.
                    if (response.isSuccess()) {
                        provincePosition = -1;
                        provinceListAdapter.setDataList(response.getData(), -1);
                        cityPosition = -1;
                        cityListAdapter.clearDataList();
                        areaPosition = -1;
                        areaListAdapter.clearDataList();
                    } else {
                        MyDialogUtils.showToast(activity, response.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    activity.waitingShow();
                }

                @Override
                public void onAfter() {
                    activity.waitingDismiss();
                }
            });
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * 请求获取城市列表
     */
    private void requestCity() {
        final BaseActivity activity = reference.get();
        if (activity != null) {
            // Resolved before the request is sent, so the code used is that of the province just
            // clicked; provincePosition must point into the current province list here.
            final RegionInfo provinceRegion = provinceListAdapter.getItem(provincePosition);
            RegionCityRequest request = new RegionCityRequest(new AbstractRequestCallBack<RegionWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(activity);
                }

                @Override
                public void onResponse(RegionWrapper response) {
                    // Only the city and district levels are reset; the province choice and its
                    // highlight stay.
                    if (response.isSuccess()) {
                        cityPosition = -1;
                        cityListAdapter.setDataList(response.getData(), -1);
                        areaPosition = -1;
                        areaListAdapter.clearDataList();
                    } else {
                        MyDialogUtils.showToast(activity, response.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    activity.waitingShow();
                }

                @Override
                public void onAfter() {
                    activity.waitingDismiss();
                }
            });
            request.setProvince(provinceRegion.getCode());
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * 请求获取地区列表
     */
    private void requestArea() {
        final BaseActivity activity = reference.get();
        if (activity != null) {
            // Resolved before the request is sent; cityPosition must point into the current city
            // list here.
            final RegionInfo cityRegion = cityListAdapter.getItem(cityPosition);
            RegionDistrictRequest request = new RegionDistrictRequest(new AbstractRequestCallBack<RegionWrapper>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    MyDialogUtils.showRequestFailure(activity);
                }

                @Override
                public void onResponse(RegionWrapper response) {
                    if (response.isSuccess()) {
                        // Fills only the lowest level; areaPosition stays -1 until a district row
                        // is clicked.
                        areaPosition = -1;
                        areaListAdapter.setDataList(response.getData(), -1);
                    } else {
                        MyDialogUtils.showToast(activity, response.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    activity.waitingShow();
                }

                @Override
                public void onAfter() {
                    activity.waitingDismiss();
                }
            });
            request.setCity(cityRegion.getCode());
            OkHttpClientManager.getInstance().doRequest(request);
        }
    }

    /**
     * Receives the chosen province, city and district in that order; called only from confirm once
     * a district is chosen, just before the popup dismisses.
     */
    public interface AreaPopupButtonOnClickListener {
        void areaPopupButtonOnClick(RegionInfo provinceRegion, RegionInfo cityRegion, RegionInfo districtRegion);
    }
}
