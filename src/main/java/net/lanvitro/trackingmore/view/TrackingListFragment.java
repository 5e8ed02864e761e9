/*
 * Shows the stored tracking rows in a pull-to-refresh list and refreshes each row from the server
 * one at a time, animating a per-row state. ReloadData fills mListItems from DataBaseUser and
 * switches between the list and an empty-state panel, and the adapter reads each bean's ViewStates
 * value to pick which child views are visible. A pull, or ReloadData with pullfresh, starts
 * GetDataTask, which changes bean states on a worker thread and posts message 0 to notifyHandle so
 * the adapter redraws on the main thread. isLoading blocks ReloadData until the task's
 * onPostExecute clears it. Tapping a row opens the detail activity, and a long press asks to
 * delete the row.
 */
package net.lanvitro.trackingmore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import net.lanvitro.trackingmore.LoadPageActivity;
import net.lanvitro.trackingmore.MainActivity;
import net.lanvitro.trackingmore.R;
import net.lanvitro.trackingmore.TrackingShowerActivity;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.data.TrackingBean;
import net.lanvitro.trackingmore.data.ViewStates;
import net.lanvitro.trackingmore.network.HttpsNetWorker;

public class TrackingListFragment extends Fragment {

    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_SET_MODE = 2;
    static final int MENU_DEMO = 3;
    private PullToRefreshListView mPullRefreshListView;
    private FreeListAdapter mAdapter;
    private RelativeLayout nothingTrackingList = null;
    private LinkedList<TrackingBean> mListItems;
    /**
     * Set by startUpdateData and cleared in GetDataTask.onPostExecute; ReloadData returns without
     * doing anything while it is true.
     */
    private Boolean isLoading = false;



    /**
     * Applies visibilities pairwise by index; if the two arrays differ in length nothing changes,
     * so every array passed from getView must hold six entries in the same order as views.
     */
    private void ViewShowByArray(View[] views, int[] visibles){

        if (views.length == visibles.length){

            for (int i=0;i<views.length;i++){

                views[i].setVisibility( visibles[i] );
            }
        }
    }

    /**
     * Builds each row from the layout resource given to the constructor, inflated inside a
     * LinearLayout wrapper.
     */
    private class FreeListAdapter extends ArrayAdapter<TrackingBean> {

        private int resourceId;

        public FreeListAdapter(Context context, int resource, List<TrackingBean> objects){

            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TrackingBean trackBean = getItem(position);
            LinearLayout userListItem;

            // Fresh rows get a new wrapper; recycled rows are cast back to LinearLayout, which
            // holds because this adapter only ever returns such wrappers.
            if (convertView == null){

                userListItem = new LinearLayout( getContext() );
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi.inflate(resourceId, userListItem, true);
            }else{

                userListItem = (LinearLayout)convertView;
            }


            TextView tvTrackingNumber = (TextView)userListItem.findViewById(R.id.textShower);
            TextView tvRemarks = (TextView)userListItem.findViewById(R.id.textRemarks);
            ImageView ivState = (ImageView)userListItem.findViewById(R.id.imageOfState);
            RelativeLayout loadingPanel = (RelativeLayout) userListItem.findViewById(R.id.loadingPanel);
            ImageView ivLoaded = (ImageView) userListItem.findViewById(R.id.loaded);
            MaterialCircleView mcvLoading = (MaterialCircleView) userListItem.findViewById(R.id.materialLoad);
            // The order here fixes the index meaning of every visibility array below: number,
            // remark, state icon, loading panel, loaded mark, spinner.
            View views[] = {tvTrackingNumber, tvRemarks, ivState, loadingPanel, ivLoaded, mcvLoading};

            // With remarks "Gift" and number "AB123" the row reads "Gift(AB123)"; without remarks
            // it shows only the number.
            if (trackBean.getRemarks() !=null) {

                tvTrackingNumber.setText(trackBean.getRemarks() + "(" + trackBean.getTrackingNumber() + ")");
            }else {

                tvTrackingNumber.setText(trackBean.getTrackingNumber() );
            }

            // Cleared first because a recycled row still holds the previous row's text when the
            // bean has no last track.
            tvRemarks.setText("");
            if (trackBean.getLastTrack() != null){

                tvRemarks.setText(trackBean.getLastTrack());
            }

            trackBean.setImageStatus(ivState);

            // Normal shows text, remark and icon; StartLoad hides the remark but keeps its space
            // (INVISIBLE) and drops the icon; Loading shows the panel with the spinner;
            // LoadComplete swaps the spinner for the loaded mark.
            switch ( trackBean.getStateOfView() ){

                case StateNormal:
                    ViewShowByArray(views, new int[]{View.VISIBLE,View.VISIBLE,View.VISIBLE,
                            View.GONE,View.GONE,View.GONE});
                    break;
                case StateStartLoad:
                    ViewShowByArray(views, new int[]{View.VISIBLE,View.INVISIBLE,View.GONE,
                            View.GONE,View.GONE,View.GONE});
                    break;
                case StateLoading:
                    ViewShowByArray(views, new int[]{View.VISIBLE,View.GONE,View.GONE,
                            View.VISIBLE,View.GONE,View.VISIBLE});
                    break;
                case StateLoadComplete:
                    ViewShowByArray(views, new int[]{View.VISIBLE,View.GONE,View.GONE,
                            View.VISIBLE,View.VISIBLE,View.GONE});
                    break;
            }

            return userListItem;
        }
    }


    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static Fragment instance() {

        return new TrackingListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views inside this layout are looked up later in onViewCreated.
        return inflater.inflate(R.layout.fragment_pull_list, null);
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        // A copy of the rows, taken on the main thread, where a delete may shrink mListItems
        // during the pass.
        private final LinkedList<TrackingBean> items = new LinkedList<TrackingBean>(mListItems);

        @Override
        protected String[] doInBackground(Void... params) {

            // Three phases: every row goes to StartLoad, then after a 200 ms pause to Loading,
            // then each row is updated from the server in turn.
            for (TrackingBean tracking : items){

                tracking.setStateOfView( ViewStates.StateStartLoad );
            }
            // Bean states change on the worker thread, but the adapter must be touched on the main
            // thread, so a message is posted to notifyHandle instead.
            notifyHandle.sendEmptyMessage( 0 );

            try {

                Thread.sleep(200);
            } catch (InterruptedException e) { }

            for (TrackingBean tracking : items){

                tracking.setStateOfView( ViewStates.StateLoading );
            }
            notifyHandle.sendEmptyMessage( 0 );

            int listCount = items.size();
            // Rows are handled strictly in list order, so n rows cost n server calls plus about
            // 200 ms each, on top of the first 200 ms pause.
            for (int i=0;i<listCount;i++){

                TrackingBean tracking = items.get(i);
                DataBaseUser.getWorker().UpdateTrackingByCompany(tracking.getTrackingNumber(),
                        tracking.getCarriersCode(), tracking);
                tracking.setStateOfView(ViewStates.StateLoadComplete);
                notifyHandle.sendEmptyMessage( 0 );
                // Holds LoadComplete about 200 ms so the loaded mark is seen before the row
                // returns to Normal; an interrupt only cuts the pause short.
                try { Thread.sleep(200); } catch (InterruptedException e) { }
                tracking.setStateOfView(ViewStates.StateNormal);
                notifyHandle.sendEmptyMessage( 0 );
            }

            // The result is not used; onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Runs on the main thread after every row is done: final redraw, hide the pull
            // indicator, then let ReloadData work again.
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            isLoading = false;

            super.onPostExecute(result);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; only
     * what 0 triggers a redraw, other values are ignored.
     */
    Handler notifyHandle = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case 0:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startUpdateData() {

        // Set before the task is created so any ReloadData during the run returns at once.
        isLoading = true;
        new GetDataTask().execute();
    }

    public void ReloadData(){

        // Plain reload: refill from the database and redraw, with no server fetch.
        ReloadData(false, false);
    }

    /**
     * Does nothing while a refresh task runs, so the list is never refilled while GetDataTask
     * walks it. isFirst skips the adapter notification; pullfresh shows the refresh indicator and
     * fetches every row from the server in place of a direct notification.
     */
    public void ReloadData(Boolean isFirst, Boolean pullfresh){

        if (!isLoading){

            // The adapter wraps this same list instance, so it is filled in place and must not be
            // replaced by a new list.
            DataBaseUser.getWorker().FillAllTrackingHead(mListItems);

            if (mListItems.size()>0){

                nothingTrackingList.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
            }else {

                nothingTrackingList.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
            }


            // For example isFirst false and pullfresh true skips this redraw, because GetDataTask
            // will post its own redraws.
            if (!isFirst && !pullfresh){

                mAdapter.notifyDataSetChanged();
            }

            if (pullfresh){

                // Shows the refresh header from code before starting the task, so a programmatic
                // refresh looks like a pull.
                mPullRefreshListView.setRefreshing(false);
                startUpdateData();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        nothingTrackingList = (RelativeLayout)view.findViewById(R.id.nothingTrackingList);

        mPullRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Builds an abbreviated date and time label for now and stores it as the header's
                // last-updated text.
                String label = DateUtils.formatDateTime(view.getContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull starts the server refresh directly, without first refilling mListItems
                // from the database.
                startUpdateData();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                ;
            }
        });
        // The inner ListView inside the pull wrapper; the context menu, listeners and adapter all
        // go on it.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setDividerHeight(2);
        // Created before ReloadData because the fill writes into it, and before the adapter that
        // wraps it.
        mListItems = new LinkedList<TrackingBean>();
        // isFirst must be true here because mAdapter is only built below; with false, ReloadData
        // would call notifyDataSetChanged on a null adapter.
        ReloadData(true, false);

        mAdapter = new FreeListAdapter(view.getContext(),
                R.layout.layout_listview_freeview,
                mListItems);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                Context context = view.getContext();
                // The detail activity is started only when the view's context is an Activity.
                if (context instanceof Activity){

                    Activity activity = (Activity)context;
                    Intent intent = new Intent(activity, TrackingShowerActivity.class);
                    // For ArrayAdapter the id equals the item's position, so it indexes
                    // mListItems; number and carrier code go to the detail activity as extras.
                    final String trackingNumber = mListItems.get((int)id).getTrackingNumber();
                    final String carriersCode = mListItems.get((int)id).getCarriersCode();
                    intent.putExtra("trackingNumber", trackingNumber);
                    intent.putExtra("carriersCode", carriersCode);
                    startActivity(intent);
                }
            }
        });

        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, final long id) {

                // Held as the row itself, since other deletes may shift the indices meanwhile.
                final TrackingBean trackingBean = mListItems.get((int) id);

                // The title is the delete prompt followed by the tracking number; the negative
                // button just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.tip_delete_tracking) +
                        trackingBean.getTrackingNumber()).
                        setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                final String trackingNumber = trackingBean.getTrackingNumber();
                                final String carriersCode = trackingBean.getCarriersCode();

                                int pushState = DataBaseUser.getWorker().IsNeedPush(trackingNumber, carriersCode);
                                // state 2: the server has to be notified before the local removal
                                if (pushState != 2){

                                    // Local delete: database row first, then the list item by
                                    // identity; an empty list goes through ReloadData to show the
                                    // empty panel, otherwise a redraw is enough.
                                    DataBaseUser.getWorker().RemoveTrackingByNumber(trackingNumber, carriersCode);

                                    mListItems.remove(trackingBean);

                                    if(mListItems.size() == 0){

                                        ReloadData();
                                    }else {

                                        mAdapter.notifyDataSetChanged();
                                    }
                                }else {

                                    // Run on the thread pool so the request is not queued behind a
                                    // running GetDataTask on the default serial executor.
                                    new AsyncTask<Void, Void, Boolean>() {

                                        @Override
                                        protected Boolean doInBackground(Void... params) {

                                            return HttpsNetWorker.Single().SubmitPushInfo(trackingNumber,
                                                    carriersCode, null, LoadPageActivity.getPushRid(), true);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean success) {

                                            if (success){

                                                // The row is removed only after the server call
                                                // succeeds; on failure it stays and a toast reports
                                                // the failure.
                                                DataBaseUser.getWorker().RemoveTrackingByNumber(trackingNumber, carriersCode);
                                                mListItems.remove(trackingBean);
                                                if(mListItems.size() == 0){

                                                    ReloadData();
                                                }else {

                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }else {

                                                Toast.makeText(MainActivity.runner, getString(R.string.tip_delete_fail) , 3000).show();
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            }

                        }).setNegativeButton(R.string.button_canel,null).show();

                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });

        // The adapter is attached last, after the list is filled and every listener is in place.
        actualListView.setAdapter(mAdapter);
    }
}
