/*
 * Shows each element of a list it shares by reference with its caller, drawing null elements as
 * loading rows and other elements as location rows. A location row shows the name and a "region,
 * city" line. A tap on a location row reports the row's adapter position through
 * ResponseListener.hasInteger.
 */
package it.mivotor.mivotor.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.mivotor.mivotor.R;
import it.mivotor.mivotor.custom.ResponseListener;

import java.util.List;
import java.util.Locale;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are view-type tags for RecyclerView; only their difference from each other matters.
	 */
	private static final int VIEW_TYPE_ENTRY = 887;
	private static final int VIEW_TYPE_LOADING = 691;

	private ResponseListener mResponseListener;
	private List<Location> mItems;

	LocationAdapter(List<Location> items, ResponseListener responseListener) {
		mResponseListener=responseListener;
		mItems=items;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// A loading row has no data, so it needs no binding.
		if(holder instanceof LoadingViewHolder) {
			// Do nothing
		} else {
			EntryViewHolder viewHolder=(EntryViewHolder)holder;
			
			Location item=mItems.get(position);
			
			viewHolder.titleView.setText(item.getName());
			viewHolder.subtitleView.setText(String.format(Locale.US, "%s, %s", item.getRegion(), item.getCity()));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater=LayoutInflater.from(parent.getContext());
		
		if(viewType == VIEW_TYPE_ENTRY) {
			return new EntryViewHolder(inflater.inflate(R.layout.row_location, parent, false), mResponseListener);
		}
		
		// Any view type other than VIEW_TYPE_ENTRY gets a loading row.
		return new LoadingViewHolder(inflater.inflate(R.layout.row_loading, parent, false));
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null element is what marks a position as a loading row.
		return mItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ENTRY;
	}

	public static class LoadingViewHolder extends RecyclerView.ViewHolder{
		LoadingViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public static class EntryViewHolder extends RecyclerView.ViewHolder {
		AppCompatTextView titleView;
		AppCompatTextView subtitleView;
		
		EntryViewHolder(View itemView, final ResponseListener responseListener) {
			super(itemView);

			titleView=itemView.findViewById(R.id.titleView);
			subtitleView=itemView.findViewById(R.id.subtitleView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// NO_POSITION is returned while the row is being removed or is not yet laid
					// out, so such taps are ignored.
					int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}

					if (responseListener != null) {
						responseListener.hasInteger(position);
					}
				}
			});
		}
	}
}
