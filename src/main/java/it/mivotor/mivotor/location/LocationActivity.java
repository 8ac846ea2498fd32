/*
 * Lets the user search locations by text and returns the chosen one's id and name to the caller as
 * the activity result. Each edit of the search field starts a REFRESH that clears the list and
 * asks get_locations.php for the first page. Reaching the bottom starts a LOAD_MORE for the next
 * page, but only when the bottom flag is armed. The shared mItems list, which may end with a null
 * loading placeholder, is both the adapter's data and the source of the paging offset.
 */
package it.mivotor.mivotor.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mivotor.mivotor.R;
import it.mivotor.mivotor.custom.Constant;
import it.mivotor.mivotor.custom.CustomOnScrollListener;
import it.mivotor.mivotor.custom.CustomTextWatcher;
import it.mivotor.mivotor.custom.ResponseListener;
import it.mivotor.mivotor.custom.ViewSwitchLayout;
import it.mivotor.mivotor.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LocationActivity extends Activity {

	private static final String TAG = LocationActivity.class.getSimpleName();
	
	private static final int ITEMS_PER_PAGE = 50;

	/**
	 * Child indexes of mViewSwitchLayout, selecting which state view is shown.
	 */
	private static final int VI_CONTENT = 0;
	private static final int VI_NO_QUERY = 1;
	private static final int VI_NO_RESULTS = 2;
	private static final int VI_LOADING = 3;

	private List<Location> mItems;
	
	private LocationAdapter mAdapter;

	/**
	 * Armed only after a full page arrives, and disarmed by the first bottom hit, so each page
	 * triggers at most one LOAD_MORE.
	 */
	private AtomicBoolean mListenBottom;
	private LinearLayoutManager mLayoutManager;

	private Call mCall;
	private String mQuery;
	private NetworkHelper mNetworkHelper;
	
	private ViewSwitchLayout mViewSwitchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		if(getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mViewSwitchLayout=findViewById(R.id.viewSwitchLayout);

		RecyclerView recyclerView=findViewById(R.id.recyclerView);
		AppCompatEditText searchView=findViewById(R.id.searchView);

		mNetworkHelper=NetworkHelper.getInstance();

		mListenBottom=new AtomicBoolean(false);

		mItems=new ArrayList<>();
		// A tap on a row arrives here as an adapter position, which is checked against mItems
		// before it is used.
		mAdapter=new LocationAdapter(mItems, new ResponseListener() {
			@Override
			public void hasInteger(int position) {
				if(position < 0 || position >= mItems.size()) {
					return;
				}

				Location item=mItems.get(position);
				// A null item is the loading placeholder row, which is not a location.
				if(item == null) {
					return;
				}
				
				Intent resultIntent=new Intent();
				resultIntent.putExtra(Constant.INTENT_EXTRA_LOCATION_ID, item.getId());
				resultIntent.putExtra(Constant.INTENT_EXTRA_LOCATION_NAME, item.getName());
				
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		mLayoutManager=new LinearLayoutManager(this);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(mAdapter);
		recyclerView.addOnScrollListener(new CustomOnScrollListener(mLayoutManager) {
			@Override
			public void onReachedBottom() {
				// getAndSet both tests and disarms the flag, so repeated scroll callbacks at the
				// bottom start only one request.
				if(!mListenBottom.getAndSet(false)) {
					return;
				}
				
				execute(Command.LOAD_MORE);
			}
		});
		
		searchView.addTextChangedListener(new CustomTextWatcher() {
			@Override
			public void onTextChanged(Editable s) {
				
				mQuery=s.toString();
				execute(Command.REFRESH);
			}
		});

		execute(Command.REFRESH);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending request keeps its callback from touching the finished activity,
		// because NetworkHelper skips listeners for cancelled calls.
		if(mCall != null) {
			mCall.cancel();
		}
		
		super.onDestroy();
	}

	private void execute(Command command) {
		Log.d(TAG, String.format(Locale.US, "%s with items size %d", command.name(), mItems.size()));
		
		// Any earlier request is dropped so a slow, stale response cannot add items for an old
		// query.
		if(mCall != null) {
			mCall.cancel();
		}
		
		if(command == Command.REFRESH) {
			mViewSwitchLayout.setView(VI_LOADING);
			
			mLayoutManager.removeAllViews();
			
			mListenBottom.set(false);

			mItems.clear();
		}
		
		// For a REFRESH with an empty query, the loading view is replaced at once and no request
		// is sent.
		if(TextUtils.isEmpty(mQuery)) {
			mViewSwitchLayout.setView(VI_NO_QUERY);
			return;
		}

		// The trailing null entry is only the loading placeholder, not a loaded location
		int loadedCount=mItems.contains(null) ? mItems.size() - 1 : mItems.size();

		Map<String, String> params=new HashMap<>();
		params.put("query", mQuery);
		// The offset counts only real locations, e.g. 50 locations plus the placeholder (size 51)
		// gives start=50.
		params.put("start", String.valueOf(loadedCount));
		params.put("limit", String.valueOf(ITEMS_PER_PAGE));

		mCall=mNetworkHelper.request("get_locations.php", params, new NetworkHelper.ResponseListener() {
			@Override
			public void hasResponse(int statusCode, String jsonBody, boolean isFailure) throws JSONException {
				Log.d(TAG, String.valueOf(jsonBody));

				if(TextUtils.isEmpty(jsonBody) || isFailure) {
					// On an error or empty body, the loaded items stay visible if there are any;
					// otherwise the no-query or no-results view is shown.
					mViewSwitchLayout.setView(mItems.size() == 0 ? (TextUtils.isEmpty(mQuery) ? VI_NO_QUERY : VI_NO_RESULTS) : VI_CONTENT);
					return;
				}

				JSONArray jsonArray=new JSONObject(jsonBody).getJSONArray("data");

				// The placeholder is removed first so that new locations are appended after the
				// real ones and not after the loading row.
				mItems.remove(null);
				for(int i=0; i < jsonArray.length(); i++) {
					mItems.add(new Location(jsonArray.getJSONObject(i)));
				}

				// A page of 50 suggests more may exist and re-arms the flag, while e.g. 30 results
				// marks the end of the list.
				mListenBottom.set(jsonArray.length() >= ITEMS_PER_PAGE);

				// The null entry is drawn by the adapter as a loading row at the end of the list.
				if(mListenBottom.get() && !mItems.contains(null)) {
					mItems.add(null);
				}

				mAdapter.notifyDataSetChanged();
				
				mViewSwitchLayout.setView(mItems.size() == 0 ? (TextUtils.isEmpty(mQuery) ? VI_NO_QUERY : VI_NO_RESULTS) : VI_CONTENT);
			}
		});
	}

	private enum Command {
		REFRESH,
		LOAD_MORE
	}
}
