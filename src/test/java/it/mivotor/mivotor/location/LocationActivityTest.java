/*
 * Runs LocationActivity against the server's search. Typing in the search view sends a query. The
 * view switch shows the result list, the no-query view or the no-results view as children 0, 1 and
 * 2. A tapped row ends the activity with RESULT_OK and the place id and name as string extras; Up
 * ends it cancelled. Results come 50 at a time, and a full page gets a trailing loading row that
 * fetches the next page once it is scrolled to.
 */
package it.mivotor.mivotor.location;

import static it.mivotor.mivotor.WidgetHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mivotor.mivotor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private LocationActivity mActivity;
    private RecyclerView mRecyclerView;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        mRecyclerView = mActivity.findViewById(R.id.recyclerView);
    }

    /**
     * Setting the text alone starts a search; nothing is submitted.
     */
    private void type(String query) {
        ((TextView) mActivity.findViewById(R.id.searchView)).setText(query);
    }

    /**
     * The index of the one child of the view switch that is shown.
     */
    private int shownView() {
        // Fails if more than one child is visible at once; -1 means none is visible.
        ViewGroup viewSwitch = mActivity.findViewById(R.id.viewSwitchLayout);
        int shown = -1;
        for (int i = 0; i < viewSwitch.getChildCount(); i++) {
            if (viewSwitch.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private String rowText(int position, int viewId) {
        return ((TextView) mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void typedQueryListsMatchingPlacesAndTapReturnsOne() throws Exception {
        type("milano");

        assertTrue(await(() -> mRecyclerView.findViewHolderForAdapterPosition(0) != null));
        assertEquals(0, shownView());
        assertEquals("Milano", rowText(0, R.id.titleView));
        // The subtitle is the region and the city joined by a comma and a space.
        assertEquals("Lombardia, Milano", rowText(0, R.id.subtitleView));

        mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("15146", shadowOf(mActivity).getResultIntent().getStringExtra("location_id"));
        assertEquals("Milano", shadowOf(mActivity).getResultIntent().getStringExtra("location_name"));
    }

    @Test
    public void emptyQueryShowsNoQueryAndSendsNothing() throws Exception {
        // Before any typing, the no-query view is shown.
        assertEquals(1, shownView());
        type("milano");
        assertTrue(await(() -> shownView() == 0));

        // Clearing the text shows the no-query view at once. It is still shown a second later, and
        // the list is empty.
        type("");

        assertEquals(1, shownView());
        assertFalse(await(1000, () -> shownView() != 1));
        assertEquals(0, mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void queryWithNoHitsShowsNoResults() throws Exception {
        // A query no place matches ends on child 2.
        type("zzz");

        assertTrue(await(() -> shownView() == 2));
    }

    @Test
    public void fullPageAddsLoadingRowAndBottomLoadsNextPage() throws Exception {
        // "a" matches more than one page: 50 places plus the loading row make 51 items.
        type("a");
        assertTrue(await(() -> mRecyclerView.getAdapter().getItemCount() == 51));
        assertTrue(await(() -> mRecyclerView.findViewHolderForAdapterPosition(0) != null));

        // Scrolling far past the end brings the loading row at position 50 on screen, which asks
        // for the page that starts at 50.
        mRecyclerView.scrollBy(0, 100000);

        assertTrue(mRecyclerView.findViewHolderForAdapterPosition(50) instanceof LocationAdapter.LoadingViewHolder);
        // 59 places hold an "a": the second page starts at 50 and holds the other nine.
        assertTrue(await(() -> mRecyclerView.getAdapter().getItemCount() == 59));
    }

    @Test
    public void upReturnsCancelled() {
        // Up arrives as the android.R.id.home menu item.
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }
}
