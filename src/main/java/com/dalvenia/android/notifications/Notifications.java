/*
 * Shows the user's notifications as a paged, pull-to-refresh list inside a parent fragment it
 * expects to be a Primary. onCreateView builds the ListView with a title header, a progress-wheel
 * footer and an endless-scroll listener, then loads page 1; scrolling requests later pages, while
 * a swipe or updateServer reloads page 1. Every load goes through GetNotificationsTask, which
 * fetches on a pool thread and then, on the main thread, applies server time, page size, tab badge
 * and rows to the shared data list. The canLaunchTask flag allows one fetch at a time.
 */
package com.dalvenia.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Primary;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Notifications extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private Activity activity;

    private SwipeRefreshLayout swipeLayout;

    private ListView listView;

    private View emptyLayout;

    /**
     * Cleared in onPreExecute and set again only at the end of onPostExecute; launch requests made
     * in between are dropped, not queued.
     */
    private boolean canLaunchTask = true;

    private EndlessListViewScrollListener endlessListViewScrollListener;
    private NotificationsAdapter adapter = null;
    /**
     * The same list object given to NotificationsAdapter; GetNotificationsTask clears and refills
     * it in place rather than assigning a new list.
     */
    public ArrayList<Notification> data = null;
    private ProgressWheel progressWheel = null;
    private TextView title;

    /**
     * Stays false until the first fetch finishes, so setEmptyView does not show the
     * no-notifications message before any data could have arrived.
     */
    private boolean getNotificationsTaskCalled = false;

    public Notifications() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_layout, container, false);

        context = container.getContext();
        activity = Notifications.super.getActivity();

        emptyLayout = view.findViewById(R.id.emptyLayout);

        // The scroll container... without this you can't pull down to refresh
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener enables it when appropriate
        swipeLayout.setEnabled(false);

        // Set up Adapter
        data = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter receives data while it is still empty; later fetches fill that same list.
        adapter = new NotificationsAdapter(activity, data, listView);

        // Header title
        View header = inflater.inflate(R.layout.title_header_layout, null);
        title = (TextView) header.findViewById(R.id.title);
        updateTitle();
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);

        // Footer with the progress wheel
        View footer = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footer.findViewById(R.id.progressWheel);
        listView.addFooterView(footer);

        // Set Listener
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, true) {
            @Override
            public void onLoadMore(int page) {
                // The page number comes from the scroll listener; the launch is skipped while
                // another fetch is running.
                launchGetNotificationsTask(activity, page);
            }

            @Override
            public void swipeLayoutEnabled(boolean enable) {
                if (swipeLayout != null) swipeLayout.setEnabled(enable);
            }
        };
        listView.setOnScrollListener(endlessListViewScrollListener);

        // Set Adapter
        listView.setAdapter(adapter);

        // Update the list
        refreshList();

        return view;
    }

    public void updateLocal(Context context) {
        try {
            // Update the Adapter
            if (adapter != null) adapter.notifyDataSetChanged();

            // Title
            updateTitle();

            // The empty layout
            setEmptyView();

        }
        catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Reloads page 1 from the server; if a fetch is already running, refreshList returns without
     * doing anything.
     */
    public void updateServer(Context context) {
        try {
            refreshList();
            updateTitle();
        }
        catch (Exception ex) {
            // Do nothing
        }
    }

    public void updateTitle() {
        if (title != null) {
            title.setText(getString(R.string.notifications));
        } // if
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lastly update the listView
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    public void refreshList() {
        // The canLaunchTask check comes before the reset, so a refresh during a running fetch
        // leaves the scroll listener's state untouched.
        if (!canLaunchTask) return;
        if (endlessListViewScrollListener != null) endlessListViewScrollListener.reset();
        launchGetNotificationsTask(activity, 1);
    }

    public void launchGetNotificationsTask(Context context, int page) {
        // executeOnExecutor with the thread pool runs the task in parallel with other AsyncTasks
        // instead of on the default serial queue.
        if (canLaunchTask)
            new GetNotificationsTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the notifications tab is not the visible one, the parent shows value on that tab's
     * badge; when the user is already on it, launchSetBadgeTask is called with zeros instead. A
     * null parent or one that is not a Primary ends in the catch and changes nothing.
     */
    public void updateNotificationsBadge(Context context, int value) {
        try {
            Primary parent = (Primary) getParentFragment();
            if (parent.getTabPosition() != Primary.TAB_NOTIFICATIONS) {
                parent.updateBadge(Primary.TAB_NOTIFICATIONS, value, false, -1, -1);
            }
            else {
                parent.launchSetBadgeTask(context, 0, 0);
            } // if
        }
        catch (Exception ex) {
            // Do nothing
        } // catch
    }

    /**
     * Non-positive sizes are ignored, as is a call made before onCreateView creates the listener.
     */
    public void setPageSize(int pageSize) {
        if (pageSize > 0 && endlessListViewScrollListener != null)
            endlessListViewScrollListener.setPageSize(pageSize);
    }

    /**
     * Three outcomes: rows present hides the empty layout; no rows after a finished fetch shows it
     * with its title and subtitle; no rows before any fetch keeps it invisible.
     */
    public void setEmptyView() {
        try {
            if (data == null || data.size() == 0) {
                if (emptyLayout != null) {
                    if (getNotificationsTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        ((TextView) emptyLayout.findViewById(R.id.title)).setText(getString(R.string.el_notifications_title));
                        ((TextView) emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_notifications_subtitle));
                    }
                    else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    } // if
                } // if
            }
            // The list was not empty
            else {
                if (emptyLayout != null) emptyLayout.setVisibility(View.INVISIBLE);
            } // if
        }
        catch (Exception e) {
            // Do nothing
        }
    }

    public void smoothScrollToTop() {
        if (listView != null && data != null && data.size() > 0) {
            try {
                // In case we are still updating, etc...
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            // With getLastPosition() returning 40, setSelection(5) jumps near the
                            // top and the smooth scroll then only animates from row 5 to row 0.
                            if (adapter.getLastPosition() < 5) {
                                listView.smoothScrollToPosition(0);
                            }
                            else {
                                // Jump close to the top first, then scroll the rest smoothly
                                listView.setSelection(5);
                                // Posted again so the smooth scroll starts after the jump has been
                                // handled.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });
                            } // if
                        }
                        else {
                            listView.setSelection(0);
                        } // if
                    }
                });
            }
            catch (Exception ex) {
                // Do nothing
            } // catch
        } // if
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly; one instance loads one
     * page.
     */
    public class GetNotificationsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetNotificationsTask(Context context, int page) {
            super();

            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before executeOnExecutor returns, so the
            // flag is cleared before any other launch can check it.
            canLaunchTask = false;

            // Page 1 uses the pull-to-refresh spinner and later pages use the footer wheel;
            // onPostExecute turns off both.
            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posted rather than called directly, so setRefreshing runs on a later message
                    // of the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                } // if
            }
            else {
                if (progressWheel != null) progressWheel.setVisibility(View.VISIBLE);
            } // if
        }

        @Override
        protected Object[] doInBackground(Void... unused) {
            // Server time, notifications, badge count, page size
            Object results[] = {null, null, 0, 10};

            try {
                Map<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                params.put("pageNumber", String.valueOf(page));
                params.put("type", String.valueOf(0));

                // A null reply returns null, which onPostExecute treats as a failed fetch and uses
                // to keep the current rows.
                String escapedJSON = ServerUtilities.callServer("getNotifications", "GET", params, context);
                if (escapedJSON == null) return null;
                results = ParseUtilities.parseGetNotifications(context, escapedJSON);
            }
            catch (Exception ex) {
                // Any exception, in the call or the parse, becomes a null result with the same
                // effect as a null reply.
                Utilities.logCat("Exception", ex);
                results = null;
            }

            return results;
        }

        @Override
        protected void onPostExecute(Object results[]) {
            String serverTime = null;
            ArrayList<Notification> newData = null;

            // A null or empty result skips all reads, so newData stays null. The merge below keeps
            // the current list for a null result and treats an empty one as an empty page.
            if (results != null && results.length > 0) {
                ////////////////////////
                // Begin Results
                ////////////////////////

                try {
                    // Each field is read in its own try block, so a bad cast on one still lets the
                    // others be applied.
                    serverTime = (String) results[0];
                    if (adapter != null) adapter.setServerTime(serverTime);
                }
                catch (Exception e) {
                    // Do nothing
                }

                ////////////////////////
                // End Results
                ////////////////////////

                ////////////////////////
                // Begin Extras
                ////////////////////////

                try {
                    // Unboxing fails unless results[3] holds an Integer; the page size then stays
                    // as it was.
                    int pageSize = (int) results[3];
                    setPageSize(pageSize);
                }
                catch (Exception e) {
                    // Do nothing
                } // catch

                try {
                    int badge = (int) results[2];
                    updateNotificationsBadge(context, badge);
                }
                catch (Exception e) {
                    // Do nothing
                } // catch

                ////////////////////////
                // End Extras
                ////////////////////////

                ////////////////////////
                // Begin Data
                ////////////////////////

                try {
                    // The cast is unchecked, so the element type is not verified at this point.
                    newData = (ArrayList<Notification>) results[1];
                }
                catch (Exception e) {
                    // Do nothing
                } // catch

                ////////////////////////
                // End Data
                ////////////////////////

            }   // if

            // Page 1 replaces the list, and later pages append to it. For example, with 20 rows
            // shown and page 3 returning 10, data ends with 30 rows. A page 1 that returns nothing
            // leaves the list empty unless the fetch failed, and a later page that returns nothing
            // keeps the 20.
            ArrayList<Notification> tempData = new ArrayList<>();

            // Save
            if (data != null) {
                // Snapshot the current rows before clearing, so they can be put back for later
                // pages or a failed fetch.
                tempData.addAll(data);
                data.clear();
            } // if

            // Check
            if (page == 1 && data == null) {
                data = new ArrayList<>();
            } // if

            // Add for endless scroll
            if (newData != null && newData.size() > 0) {
                // Keep the earlier pages when loading more
                if (page != 1 && data != null) data.addAll(tempData);

                // Now add the new data
                if (data != null) data.addAll(newData);
            }
            else {
                // This branch also covers newData left null by a failed cast of results[1]; on
                // page 1 with a non-null results array that leaves the list cleared, the same as
                // an empty reply.
                if ((page != 1 || results == null) && data != null) data.addAll(tempData);
            } // if

            // Update the adapter
            if (adapter != null) adapter.notifyDataSetChanged();

            // For setEmptyView();
            getNotificationsTaskCalled = true;

            // Set the empty layout if needed
            setEmptyView();

            // Remove the swipeRefresh animation
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            } // if

            // Hide the progress wheel if it was being used
            if (progressWheel != null) progressWheel.setVisibility(View.GONE);

            // Set last, so no new fetch starts until this page's rows, spinner and wheel have been
            // settled.
            canLaunchTask = true;
        }

    }

}
