/*
 * RecyclerView scroll listener that calls the subclass's onReachedBottom while the list scrolls
 * down near its end. The caller supplies the LinearLayoutManager attached to the list and an
 * optional item threshold, which defaults to zero.
 */
package it.mivotor.mivotor.custom;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CustomOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLayoutManager;
    private int mThreshold;

    protected CustomOnScrollListener(LinearLayoutManager layoutManager, int threshold) {
        mLayoutManager = layoutManager;
        mThreshold = threshold;
    }

    protected CustomOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mThreshold = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward scrolls and scrolls with no vertical movement (dy <= 0) never trigger.
        if (dy <= 0)
            return;
        int total = mLayoutManager.getItemCount();
        int curr = mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition();

        // Example: 20 items, first visible 12, 6 children and threshold 2 give 18+2 >= 20, so it
        // fires. It fires again on each further downward scroll event.
        if (curr + mThreshold >= total) {
            onReachedBottom();
        }
    }

    public abstract void onReachedBottom();
}
