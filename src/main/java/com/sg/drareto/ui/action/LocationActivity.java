/*
 * Lets the user pick a place near a saved position and returns it, with a street address, to the
 * screen that launched it. On load, a category-filtered POI search around the saved coordinates
 * fills the shared dataList; typing replaces that list with input tips for the saved city. Tapping
 * a row reverse-geocodes the tip's point, and on success the tip and address go back as the
 * activity result before it finishes. The search listeners and LocationListAdapter all read and
 * write the one dataList, then call notifyDataSetChanged so the ListView redraws.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.Constants;
import com.sg.drareto.utils.MyDialogUtils;
import com.sg.drareto.utils.MyStringUtils;
import com.sg.drareto.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends MyBaseActivity implements PoiSearch.OnPoiSearchListener {

	private Button cancelBtn;

	private EditText keywordEdit;
	/**
	 * Created near the end of initContentView; the text watcher reads this field only when text
	 * changes, so the later assignment still reaches it.
	 */
	private Inputtips inputtips; // 输入提示

	/**
	 * City loaded from preferences; it limits both the input-tip lookup and the nearby POI query.
	 */
	private String cityName;

	/**
	 * Saved as floats in preferences and widened to double here; together with latitude it is the
	 * centre of the 1000 m search circle.
	 */
	private double longitude;
	private double latitude;

	/**
	 * Single backing list for the adapter; every search result replaces or extends it, and the
	 * adapter reads it directly.
	 */
	private List<Tip> dataList;
	private LocationListAdapter myListAdapter;
	private ListView listView;
	
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_location;
	}

	@Override
	public void initContentView() {
		setTitleText(R.string.location_title);

		cityName = PreferencesUtils.getStringValue(this, "city_name");
		longitude = PreferencesUtils.getFloatValue(this,"longitude");
		latitude = PreferencesUtils.getFloatValue(this,"latitude");
		
		keywordEdit = (EditText) findViewById(R.id.keyword_edit);
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				// Blank or all-space input sends no request, so the current list stays as it is.
				if (newText.length() > 0) {
					try {
						inputtips.requestInputtips(newText, cityName);
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Button keywordDeleteBtn = (Button) findViewById(R.id.keyword_delete_btn);
		keywordDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordEdit.setText(null);
			}
		});

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text sends no tip request, so the list must be emptied here by
				// hand.
				keywordEdit.setText(null);
				dataList.clear();
				myListAdapter.notifyDataSetChanged();
			}
		});

		inputtips = new Inputtips(this, new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> list, int rCode) {
				// On a non-zero code the tip results are dropped and the current list is left
				// unchanged.
				if (rCode == 0) {
					dataList.clear();
					for (Tip tip : list) {
						// Tips without a district are skipped, so every row shown has a second
						// line of text.
						if (MyStringUtils.isNotBlank(tip.getDistrict())) {
							dataList.add(tip);
						}
					}
					myListAdapter.notifyDataSetChanged();
				}
			}
		});

		// Created after the listeners that use it; they run only after later user or search
		// events.
		dataList = new ArrayList<Tip>();
		listView = (ListView) findViewById(R.id.list_view);
		myListAdapter = new LocationListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter's getItem, which indexes dataList, so the
				// position matches the row drawn.
				Tip tip = (Tip) parent.getAdapter().getItem(position);
				doSearchQuery(tip);
			}
		});

		showContentView();
	}

	@Override
	public void initContentData() {
		waitingShow();
		// Category filter for the POI search, with categories separated by "|".
		String type = "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
		// The empty keyword makes the search list everything in these categories instead of
		// matching a name.
		PoiSearch.Query query = new PoiSearch.Query("", type, cityName);
		query.setPageSize(20);
		// Only the first page of up to 20 results is loaded; no further pages are requested.
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// Results are limited to a 1000 m radius around the saved latitude and longitude.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		waitingDismiss();
		if (rCode == 0) {
			// Any rCode other than 0 skips the list and maps to a toast: 27 shows the network
			// error, 32 the key error, and any other code the generic error followed by the
			// number.
			if (result != null && result.getQuery() != null) { // 搜索poi的结果
				List<PoiItem> poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
				if (poiItems != null && poiItems.size() > 0) {
					for (PoiItem poiItem : poiItems) {
						// Each POI is turned into a Tip so the nearby results and typed input tips
						// share one row type and one click path.
						Tip tip = new Tip();
						tip.setAdcode(poiItem.getAdCode());
						tip.setPostion(poiItem.getLatLonPoint());
						tip.setName(poiItem.getTitle());
						// The district line joins city, area name and snippet with no separator,
						// so a POI's three parts appear as one run of text.
						tip.setDistrict(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
						// Results are appended without clearing, so they follow whatever dataList
						// already holds.
						dataList.add(tip);
					}
					myListAdapter.notifyDataSetChanged();
				} else {
					MyDialogUtils.showToast(this, getString(R.string.no_result));
				}
			} else {
				MyDialogUtils.showToast(this, getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			MyDialogUtils.showToast(this, getString(R.string.error_network));
		} else if (rCode == 32) {
			MyDialogUtils.showToast(this, getString(R.string.error_key));
		} else {
			MyDialogUtils.showToast(this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {

	}

	/**
	 * A progress indicator stays up until onRegeocodeSearched dismisses it.
	 */
	private void doSearchQuery(final Tip tip) {
		waitingShow();
		
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				waitingDismiss();
				if (rCode == 0) {
					if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
						String address = result.getRegeocodeAddress().getFormatAddress();
						// The extras are added to the intent that started this activity, and it is
						// handed back as the result under Constants.LOCATION_RESULT.
						Intent intent = getIntent();
						intent.putExtra("location_data", tip);
						intent.putExtra("address", address);
						setResult(Constants.LOCATION_RESULT, intent);
						finish();
					} else {
						MyDialogUtils.showToast(LocationActivity.this, getString(R.string.no_result));
					}
				} else if (rCode == 27) {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_network));
				} else if (rCode == 32) {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_key));
				} else {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_other) + rCode);
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
						GeocodeAddress address = result.getGeocodeAddressList().get(0);
						// Shows the first forward-geocode match's coordinates and formatted
						// address in a toast; no result is returned to the caller.
						String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:" + address.getFormatAddress();
						MyDialogUtils.showToast(LocationActivity.this, addressName);
					} else {
						MyDialogUtils.showToast(LocationActivity.this, getString(R.string.no_result));
					}
				} else if (rCode == 27) {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_network));
				} else if (rCode == 32) {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_key));
				} else {
					MyDialogUtils.showToast(LocationActivity.this, getString(R.string.error_other) + rCode);
				}
			}
        });
        // Looks up the address of the tip's point within a 200 m radius.
        RegeocodeQuery query = new RegeocodeQuery(tip.getPoint(), 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
	}
	
	static class TextViewHolder {
		TextView titleText;
		TextView addressText;
	}

	/**
	 * Keeps its own ArrayAdapter storage empty; getCount, getItem and getView all read the outer
	 * dataList, so adding to that list plus notifyDataSetChanged is enough to refresh.
	 */
	class LocationListAdapter extends ArrayAdapter<Tip> {

		public LocationListAdapter(Context context) {
			// The -1 layout id is never inflated because getView builds each row itself.
			super(context, -1);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Tip getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextViewHolder textViewHolder;
			// A new row is inflated only when none is recycled; recycled rows reuse the
			// TextViewHolder kept in their tag and skip the findViewById calls.
			if (convertView == null) {
				convertView = myInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
				textViewHolder = new TextViewHolder();
				textViewHolder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
				textViewHolder.addressText = (TextView) convertView.findViewById(android.R.id.text2);
				convertView.setTag(textViewHolder);
			} else {
				textViewHolder = (TextViewHolder) convertView.getTag();
			}
			Tip tip = dataList.get(position);
			textViewHolder.titleText.setText(tip.getName());
			textViewHolder.addressText.setText(tip.getDistrict());
			return convertView;
		}
	}

}
