/*
 * Shows the videos stored in one vault folder as a thumbnail grid and lets the user add, view,
 * play, share, unlock, move and delete them. onCreate reads the folder name from the intent and
 * loads that folder's rows from DBHelper into videoList. It then builds a HideVideoAdapter whose
 * itemChecked flags run parallel to that list. A long press enters a modal multi-select action
 * mode, and while actionMode is set the operation bar's btn methods act on every index whose flag
 * is true, mostly through AsyncTask subclasses that do file work off the main thread and then end
 * the action mode and reload the grid. Playing and sharing copy the stored file into
 * AppUtils.sharePath, and leaving through back or the home arrow empties that folder, while banner
 * and interstitial ads load alongside.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.model.HideVideoModel;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.Constants;
import talritra.video.locker.hide.vault.utils.DBHelper;
import talritra.video.locker.hide.vault.utils.SharedPref;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dmax.dialog.SpotsDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HiddenVideoActivity extends AppCompatActivity {

    private AdView adView;
    /**
     * Bar holding the unlock, share, delete, move and select-all controls; it is shown while the
     * selection action mode is prepared and hidden when that mode ends or after a move.
     */
    LinearLayout operationLayout;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; getView draws selection
     * overlays and the grid tap opens the info dialog based on it, and the btn methods and tasks
     * call finish on it to leave selection mode.
     */
    ActionMode actionMode;
    SpotsDialog adsDialog;
    private InterstitialAd interstitial;
    private FrameLayout adContainerView;
    FloatingActionButton addVideoButton;
    Toolbar toolbar;
    /**
     * Folder shown by this screen, read once from the FOLDER_NAME extra; it sets the toolbar
     * title, selects rows from the database and is left out of the move targets.
     */
    String folderName;
    /**
     * Replaced, not refilled, by each getAllFolderVideo call; index i here matches
     * adapter.itemChecked[i], which every bulk action relies on.
     */
    List<HideVideoModel> videoList = new ArrayList<>();
    LinearLayout noVideoLayout;
    Activity activity = this;
    GridView videoGrid;
    HideVideoAdapter adapter;
    DBHelper dbHelper;
    List<String> folderList = new ArrayList<>();
    /**
     * Decides which way the next select-all tap goes; only btnSelectAll flips it, and ending the
     * action mode does not reset it.
     */
    boolean allSelected = false;
    AppUtils appUtils;

    /**
     * Must run before bindClickEvents and getAllFolderVideo, which use the views found here. The
     * interstitial starts loading here so it may be ready by the time an import finishes.
     */
    private void bindControl() {

        addVideoButton = findViewById(R.id.fabAddVideo);
        noVideoLayout = findViewById(R.id.llNoVideo);
        videoGrid = findViewById(R.id.gridHideVideo);
        // MULTIPLE_MODAL makes a long press start the action mode whose listener bindClickEvents
        // installs.
        videoGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        videoGrid.setMultiChoiceModeListener(null);
        videoGrid.setTextFilterEnabled(true);

        operationLayout = findViewById(R.id.llOperation);
        // Hidden at start; onPrepareActionMode shows it once selection begins.
        operationLayout.setVisibility(View.GONE);

        LinearLayout unlockLayout = findViewById(R.id.llUnlock);
        LinearLayout shareLayout = findViewById(R.id.llShare);
        LinearLayout deleteLayout = findViewById(R.id.llDelete);
        LinearLayout moveLayout = findViewById(R.id.llMove);
        LinearLayout selectAllLayout = findViewById(R.id.llSelectAll);

        loadInterstitialAd();
    }

    /**
     * Reads folderName for the title, so onCreate sets that field first; the title goes into the
     * custom TextView inside the toolbar layout rather than the action bar's own title.
     */
    private void bindToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(folderName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_video);

        adsDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);
        dbHelper = new DBHelper(activity);
        appUtils=new AppUtils(activity);
        // getExtras returns null when the launching intent carries no extras, so this screen needs
        // the FOLDER_NAME extra to start.
        folderName = getIntent().getExtras().getString(
                Constants.FOLDER_NAME);

        // Order matters: the toolbar needs folderName, the click wiring needs the views bound in
        // bindControl, and the initial load needs the grid and the empty-state layout.
        bindToolbar();
        bindControl();
        bindClickEvents();
        getAllFolderVideo();

        // The completion callback is empty, so the banner and interstitial requests do not wait
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers loadBanner until after layout, so getAdSize can read the container's
        // measured width instead of 0.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    /**
     * Wires the add button, the info dialog on a plain tap and the multi-choice listener; the
     * picker started by the add button reports back through onActivityResult under
     * REQUEST_CODE_ADD_VIDEO_FROM_GALLERY.
     */
    private void bindClickEvents() {

        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, VideoPickerActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_ADD_VIDEO_FROM_GALLERY);
            }
        });

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A tap outside selection mode opens the info dialog; the view lookups below come
                // after show because the dialog's layout is inflated only then.
                if (actionMode == null) {
                    final AlertDialog alertDialog = (new AlertDialog.Builder(activity, R.style.MyDialogTheme))
                            .setTitle("Video Info")
                            .setView(R.layout.layout_video_info)
                            .create();
                    alertDialog.show();

                    TextView txtName = alertDialog.findViewById(R.id.txtVideoName);
                    TextView txtDuration = alertDialog.findViewById(R.id.txtVideoDuration);
                    TextView txtResolution = alertDialog.findViewById(R.id.txtVideoResolution);
                    TextView txtSize = alertDialog.findViewById(R.id.txtVideoSize);
                    TextView txtPath = alertDialog.findViewById(R.id.txtVideoPath);
                    LinearLayout lnlPlay = alertDialog.findViewById(R.id.llPlay);
                    HideVideoModel model = videoList.get(position);

                    lnlPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The position travels as a string because the task's parameter type
                            // is String; playVideo parses it back.
                            new playVideo().execute(String.valueOf(position));
                            alertDialog.dismiss();
                        }
                    });

                    // The name shown comes from the stored video path, while size, path,
                    // resolution and duration come from the current path, the file as it sits in
                    // the vault.
                    File vFile = new File(model.getVideoPath());
                    String videoName = vFile.getName();
                    txtName.setText("" + videoName);
                    txtPath.setText("" + model.getVideoCurrentPath());

                    File file = new File(model.getVideoCurrentPath());
                    // Size example: 512,000 bytes gives 500.00 KB; 5,242,880 bytes gives 5120 KB,
                    // which is not below 1024, so it is divided again and shown as 5.00 MB.
                    float Kb = file.length() / 1024.0F;

                    if (Kb < 1024) {
                        txtSize.setText(String.format("%.02f", Kb) + "  KB");
                    } else {
                        Kb = Kb / 1024;
                        txtSize.setText(String.format("%.02f", Kb) + "  MB");
                    }

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Uri uri = Uri.fromFile(file);
                    // Metadata is read from the vault file itself through a file Uri, not from the
                    // stored path.
                    retriever.setDataSource(activity, uri);
                    txtResolution.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A file the retriever finds no duration for shows 00:00.
                    long millSecond = duration == null ? 0 : Long.parseLong(duration);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millSecond);
                    // Hours appear only above 60 minutes: 3,725,000 ms is 62 minutes and prints
                    // 01:02:05, while 3,630,000 ms is exactly 60 minutes, fails the test and
                    // prints 60:30; 90,500 ms prints 01:30.
                    if (minutes > 60) {

                        txtDuration.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millSecond),
                                TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond)),
                                TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond))));
                    } else {
                        txtDuration.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millSecond),
                                TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond))));
                    }

                    try {
                        // release frees the retriever's native resources; its checked IOException
                        // is only logged.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    retriever = null;
                }
            }
        });

        // The grid calls onCreateActionMode on the first long-pressed item,
        // onItemCheckedStateChanged on each check change, and onDestroyActionMode when the mode
        // ends by back, the done button or a finish call.
        videoGrid.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // No menu is inflated in onCreateActionMode, so there are no action items to
                // handle; the operation bar carries the actions.
                return false;

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                actionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // Clearing every flag here means a later loop over itemChecked finds nothing,
                // which is why the move handler and the tasks read the flags before they call
                // actionMode.finish.
                for (int i = 0; i < adapter.itemChecked.length; i++) {
                    adapter.itemChecked[i] = false;
                }
                adapter.removeSelection();
                operationLayout.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.VISIBLE);
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The title counts the grid's own checked items; btnSelectAll writes the title
                // itself.
                mode.setTitle(videoGrid.getCheckedItemCount()
                        + " Selected");
                // The grid reports both checks and unchecks, so flipping the flag at each report
                // keeps itemChecked in step with the grid.
                adapter.toggleSelection(position);

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells the framework the empty menu needs no refresh; the call
                // swaps the add button for the operation bar.
                operationLayout.setVisibility(View.VISIBLE);
                addVideoButton.setVisibility(View.GONE);
                return false;
            }

        });
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Example: a
     * 1080 px container at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Reloads the folder from the database. A non-empty result gets a new adapter, so every
     * selection flag starts false and the flag indices match the new list. An empty result only
     * shows the empty-state view and leaves the grid's current adapter set.
     */
    private void getAllFolderVideo() {

        // Empties the list object the previous adapter was built on before the field is pointed at
        // the fresh list.
        videoList.clear();
        videoList = dbHelper.getHideVideoDetail(folderName);

        if (videoList.size() > 0) {

            noVideoLayout.setVisibility(View.GONE);
            adapter = new HideVideoAdapter(activity, videoList);
            videoGrid.setAdapter(adapter);

        } else {
            noVideoLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Grid adapter over the list it is given, with an itemChecked array sized once at
     * construction. The array length matches the list only until the list changes, so
     * getAllFolderVideo builds a new adapter after each non-empty reload.
     */
    public class HideVideoAdapter extends BaseAdapter {

        List<HideVideoModel> videos = new ArrayList<>();
        private Activity activity;
        private LayoutInflater inflater = null;
        /**
         * The selection record the activity reads for every bulk action and getView reads for
         * overlays; index i refers to videos.get(i).
         */
        public boolean[] itemChecked;
        private SparseBooleanArray mSelectedItemsIds;

        public HideVideoAdapter(Activity activity,
                                List<HideVideoModel> videos) {

            this.activity = activity;
            this.videos = videos;
            itemChecked = new boolean[videos.size()];
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public int getCount() {

            return videos.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position boxed, not the model; callers index videoList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        /**
         * Reuses a recycled cell through the ViewHolder tag, shows the selection overlay only
         * while the action mode is active and the flag is set, and loads the cached thumbnail with
         * Glide.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_grid_video, null);
                holder = new ViewHolder();
                holder.thumbnail = view.findViewById(R.id.thumbnail_image);
                holder.selectedLayout = view.findViewById(R.id.selectedLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (videos.size() > 0) {

                if (actionMode != null && itemChecked[position]) {
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedLayout.setVisibility(View.GONE);
                }

                // The thumbnail is looked up under AppUtils.thumbPath by the last segment of the
                // current path, e.g. a current path ending in /v12 maps to thumbPath + "v12"; the
                // export and delete tasks remove the same name.
                String videoName = videos.get(position).getVideoCurrentPath().substring(videos.get(position).getVideoCurrentPath().lastIndexOf("/") + 1);
                File thumbFile=new File(AppUtils.thumbPath+videoName);
                if(thumbFile.exists())
                {
                    Glide.with(activity).load(thumbFile).placeholder(R.drawable.placeholder).into(holder.thumbnail);
                }
                else
                {
                    // Without a thumbnail file a recycled cell drops the previous item's image.
                    Glide.with(activity).clear(holder.thumbnail);
                    holder.thumbnail.setImageResource(R.drawable.placeholder);
                }
            }
            return view;
        }

        /**
         * Resets only the sparse array, since onDestroyActionMode clears itemChecked itself first;
         * notifyDataSetChanged redraws the cells so the overlays disappear.
         */
        public void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        public void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Both records flip together, and selectView either stores a true entry or deletes it, so
         * the sparse array holds only selected positions.
         */
        public void toggleSelection(int position) {

            itemChecked[position] = !itemChecked[position];
            selectView(position, !mSelectedItemsIds.get(position));
        }


        public class ViewHolder {

            ImageView thumbnail;
            LinearLayout selectedLayout;

        }


    }

    /**
     * Runs the export task on the videos flagged at the time of the tap.
     */
    public void btnUnlock(View view) {

        new ExportSecureVideo().execute();
    }

    public void btnShare(View view) {

        new ShareVideo().execute();

    }

    /**
     * Does nothing outside the action mode. Otherwise it flips allSelected, sets every flag to
     * match and writes the title from the adapter count, e.g. "12 Selected" for 12 videos or "0
     * Selected"; notifyDataSetChanged then redraws the overlays.
     */
    public void btnSelectAll(View view) {

        if (actionMode != null) {

            if (allSelected) {

                allSelected = false;
                for (int i = 0; i < adapter.itemChecked.length; i++) {
                    adapter.itemChecked[i] = false;
                }
                actionMode.setTitle("0 Selected");
            } else {

                allSelected = true;
                for (int i = 0; i < adapter.itemChecked.length; i++) {
                    adapter.itemChecked[i] = true;
                }
                actionMode.setTitle(adapter.getCount() + " Selected");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The confirmation cannot be dismissed by back or an outside tap; only Yes starts DeleteVideo.
     */
    public void btnDelete(View view) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("Are you sure you want to delete this videos?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                new DeleteVideo().execute();
            }
        });
        // lets add a No button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Offers every saved album except the current folder, and shows a toast when none remains.
     * Picking a target updates each flagged row's folder in the database, ends the action mode and
     * reloads, so moved videos leave this grid.
     */
    public void btnMove(View view) {

        List<String> moveFolders = new ArrayList<String>();
        folderList.clear();
        // The album names come from SharedPref, not the database, and are compared with folderName
        // by exact string equality.
        folderList = SharedPref.getAlbumVideo(activity);

        for (int i = 0; i < folderList.size(); i++) {

            if (!folderList.get(i).equals(folderName)) {
                moveFolders.add(folderList.get(i));
            }
        }

        if (moveFolders.size() >= 1) {

            final AlertDialog alertDialog = (new AlertDialog.Builder(activity))
                    .setTitle("Move to")
                    .setView(R.layout.layout_list)
                    .create();
            alertDialog.show();

            final ListView folderListView=alertDialog.findViewById(R.id.list_folder);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1,android.R.id.text1,moveFolders);
            folderListView.setAdapter(arrayAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // This local folderName is the chosen target and shadows the field, which
                    // still names the folder being viewed.
                    String folderName=(String) folderListView.getItemAtPosition(position);

                    // The flags must be read before actionMode.finish below, since
                    // onDestroyActionMode clears them.
                    for(int j=0;j<adapter.itemChecked.length;j++)
                    {
                        if(adapter.itemChecked[j])
                        {
                            dbHelper.UpdateFolderVideo(folderName,videoList.get(j).getId());
                        }
                    }

                    if(actionMode!=null)
                    {
                        actionMode.finish();
                    }
                    operationLayout.setVisibility(View.GONE);
                    getAllFolderVideo();
                    alertDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(activity, "You have only one folder", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlocks each flagged video through AppUtils.getUnlock, passing its vault path, stored path
     * and row id, then removes its thumbnail. The work runs on a background thread behind a
     * cancelable progress dialog, and the post step ends selection mode and reloads the grid.
     */
    public class ExportSecureVideo extends AsyncTask<String, Void, String> {

        SpotsDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(activity, "Exporting Please wait...", R.style.Custom);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String status = "valid";
            AppUtils appUtils = new AppUtils(activity);

            try {
                // One try surrounds the whole loop, so an exception on one video stops the rest;
                // status stays "valid" either way, so onPostExecute reloads in every case.
                for (int i = 0; i < adapter.itemChecked.length; i++) {
                    if (adapter.itemChecked[i]) {
                        appUtils.getUnlock(videoList.get(i).getVideoCurrentPath(), videoList.get(i).getVideoPath(), videoList.get(i).getId());

                        String videoFileName = videoList.get(i).getVideoCurrentPath().substring(videoList.get(i).getVideoCurrentPath().lastIndexOf("/") + 1);
                        File file = new File(AppUtils.thumbPath + videoFileName);
                        file.delete();
                        // Clearing each handled flag leaves only unprocessed videos flagged if the
                        // loop stops early.
                        adapter.itemChecked[i]=false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(String result) {

            Constants.dismissWithCheck(progressDialog);
            if (!result.equals("error")) {

                if (actionMode != null) {
                    actionMode.finish();
                }

                getAllFolderVideo();
            }
        }
    }

    /**
     * For each flagged video this removes the vault file, its thumbnail and its database row; the
     * boolean results of the deletes are not checked, and status is always "valid".
     */
    public class DeleteVideo extends AsyncTask<String, Void, String> {

        SpotsDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(activity, "Deleting Please wait...", R.style.Custom);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String status = "valid";
            for (int i = 0; i < adapter.itemChecked.length; i++) {
                if (adapter.itemChecked[i]) {
                    String filePath = videoList.get(i).getVideoCurrentPath();
                    File file = new File(videoList.get(i).getVideoCurrentPath());
                    file.delete();

                    String videoFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    file = new File(AppUtils.thumbPath + videoFileName);
                    file.delete();
                    dbHelper.deleteExportVideo(videoList.get(i).getId());
                }
            }
            return status;
        }

        protected void onPostExecute(String result) {

            Constants.dismissWithCheck(progressDialog);
            if (!result.equals("error")) {

                if (actionMode != null) {
                    actionMode.finish();
                }

                getAllFolderVideo();
            }

        }

    }

    /**
     * Locks every path collected in VideoPickerActivity.mSelectedVideo into AppUtils.FolderName
     * through AppUtils.getVideoLock, passing the loop index. A video whose lock call throws is
     * skipped and its source kept. Afterwards the static selection is cleared, the grid reloaded,
     * and an interstitial shown if one has loaded.
     */
    public class ImportSecureVideo extends AsyncTask<String, Void, String> {

        SpotsDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(HiddenVideoActivity.this, "Importing Please wait...", R.style.Custom);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String status = "valid";
            for (int i = 0; i < VideoPickerActivity.mSelectedVideo.size(); i++) {
                try {

                    appUtils.getVideoLock(VideoPickerActivity.mSelectedVideo.get(i), AppUtils.FolderName, i);

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // The source file and its MediaStore row are removed once it is locked.
                File f = new File(VideoPickerActivity.mSelectedVideo.get(i));
                f.delete();
                // The DATA selection matches the path as a SQL string literal, so each single
                // quote is doubled; a path ending in it's.mp4 becomes 'it''s.mp4' inside the
                // selection.
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "='"
                                + VideoPickerActivity.mSelectedVideo.get(i).replaceAll("'", "''") + "'", null);
            }
            return status;
        }

        protected void onPostExecute(String result) {

            Constants.dismissWithCheck(progressDialog);
            if (!result.equals("error")) {

                // Clearing the static list keeps the next onActivityResult from importing the same
                // paths again.
                VideoPickerActivity.mSelectedVideo.clear();
                getAllFolderVideo();
            }

            // The interstitial was requested in bindControl; if it has not loaded yet, no ad is
            // shown after this import.
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    displayIntertatialAds();

                }
            }
        }
    }

    public class ShareVideo extends AsyncTask<String, Void, String> {

        SpotsDialog progressDialog;
        String fileName = null;
        File destFile = null;
        int readCount;
        byte[] buffer;
        /**
         * Upper bound on each read: 1,048,576 bytes, i.e. 1 MiB.
         */
        int bufferSize = 1048576;
        int available;
        int readSize;
        ArrayList<Uri> sharedUris=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog = new SpotsDialog(activity, "Sharing Please wait...", R.style.Custom);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String status = "valid";
            try {
                AppUtils.createDirectory(AppUtils.sharePath);
                sharedUris.clear();
                for (int i = 0; i < adapter.itemChecked.length; i++) {
                    if (adapter.itemChecked[i]) {
                        File file = new File(videoList.get(i).getVideoPath());
                        fileName = file.getName();
                        FileInputStream fis = new FileInputStream(videoList.get(i).getVideoCurrentPath());
                        available = fis.available();
                        // Each chunk is what available() reports, capped at bufferSize, and the
                        // buffer is sized once from the first chunk; e.g. a 300,000-byte file gets
                        // a 300,000-byte buffer read in one pass, while a larger file gets a
                        // 1,048,576-byte buffer.
                        readSize = Math.min(available, bufferSize);
                        buffer = new byte[readSize];
                        readCount = fis.read(buffer, 0, readSize);

                        // The copy takes the row id and the original file name, so it opens with a
                        // normal extension outside the vault and videos of the same name stay apart.
                        destFile = new File(AppUtils.sharePath, videoList.get(i).getId() + "_" + fileName);
                        // An existing copy of the same video is reused, not overwritten.
                        if (!destFile.exists()) {
                            FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                            // The loop ends when read returns 0 or -1; the first chunk, read
                            // before the existence check, is written on the first pass.
                            while (readCount > 0) {
                                dataOutputStream.write(buffer, 0, readCount);
                                available = fis.available();
                                readSize = Math.min(available, bufferSize);
                                readCount = fis.read(buffer, 0, readSize);
                            }
                            dataOutputStream.flush();
                            dataOutputStream.close();
                        }
                        // The input is closed both when a copy was written and when an existing
                        // copy was reused.
                        fis.close();
                        sharedUris.add(Uri.fromFile(destFile));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy is not shared, nor kept as a copy for later.
                status = "error";
                if (destFile != null) {
                    destFile.delete();
                }
            }
            return status;
        }

        protected void onPostExecute(String result) {

            Constants.dismissWithCheck(progressDialog);
            if (!result.equals("error")) {

                if (actionMode != null) {
                    actionMode.finish();
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // NEW_TASK starts the receiving app in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharedUris);
                intent.setType("video/*");
                startActivity(intent);
            }

        }

    }

    /**
     * Copies one vault file, picked by its grid position, into the share folder the same way
     * ShareVideo does, then opens the copy with an ACTION_VIEW intent typed video/mp4. It shows a
     * framework ProgressDialog that an outside tap can close.
     */
    public class playVideo extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        String fileName = null;
        File destFile = null;
        int readCount;
        byte[] buffer;
        int bufferSize = 1048576;
        int available;
        int readSize;
        int position;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Playing...Please wait");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String status = "valid";
            try {
                // params[0] is the position string built in the grid's tap handler.
                position = Integer.parseInt(params[0]);
                AppUtils.createDirectory(AppUtils.sharePath);
                File file = new File(videoList.get(position).getVideoPath());
                fileName = file.getName();
                FileInputStream fis = new FileInputStream(videoList.get(position).getVideoCurrentPath());
                available = fis.available();
                readSize = Math.min(available, bufferSize);
                buffer = new byte[readSize];
                readCount = fis.read(buffer, 0, readSize);

                // Playback uses the same share folder copy as sharing, keyed by the row id and the
                // original file name.
                destFile = new File(AppUtils.sharePath, videoList.get(position).getId() + "_" + fileName);
                if (!destFile.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                    DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                    while (readCount > 0) {
                        dataOutputStream.write(buffer, 0, readCount);
                        available = fis.available();
                        readSize = Math.min(available, bufferSize);
                        readCount = fis.read(buffer, 0, readSize);
                    }
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }
                fis.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy is not played, nor kept as a copy for the next play.
                status = "error";
                if (destFile != null) {
                    destFile.delete();
                }
            }
            return status;
        }

        protected void onPostExecute(String result) {

            // The dialog is dismissed before the result is checked, so on error it simply closes
            // and nothing plays.
            progressDialog.dismiss();
            if (!result.equals("error")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The player gets the share-folder copy, not the vault file.
                intent.setDataAndType(Uri.fromFile(destFile), "video/mp4");
                startActivity(intent);
            }
        }
    }

    // Load Banner Ads
    private void loadBanner() {

        // Builds a fresh AdView on each call, replacing whatever the container held, and sizes it
        // with getAdSize; the container becomes visible only when onAdLoaded fires.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.hide_screen_banner_placement));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code matches the picker launched from the add button. The import starts only
        // when the picker's static selection list is non-empty; the result code is not checked.
        if (requestCode == Constants.REQUEST_CODE_ADD_VIDEO_FROM_GALLERY && VideoPickerActivity.mSelectedVideo.size() > 0) {
            new ImportSecureVideo().execute();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    // Load Intertatial Ads
    private void loadInterstitialAd() {

        // Each call replaces interstitial with a new ad object and starts loading it;
        // displayIntertatialAds calls this right after showing, so each loaded ad is shown at most
        // once. The listener overrides only call super.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.video_hide_screen_interstitial_placement));
        AdRequest adRequestInersertial = new AdRequest.Builder().build();
        interstitial.loadAd(adRequestInersertial);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                super.onAdClosed();

            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }
        });
    }


    // Display Intertatial Ads
    public void displayIntertatialAds() {

        // Shows the "Showing ADS..." dialog for 1000 ms on the main thread's Handler, then
        // dismisses it, shows the loaded ad and starts loading the next one.
        if (interstitial != null && interstitial.isLoaded()) {

            adsDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Constants.dismissWithCheck(adsDialog);
                    interstitial.show();
                    loadInterstitialAd();
                }
            }, 1000);
        }
    }


    @Override
    public void onBackPressed() {
        // The share folder is emptied on a background thread while finish proceeds at once, so
        // copies made for playing or sharing do not outlive the screen; every top-level file in
        // that folder is deleted, not only this session's copies.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                File dir=new File(AppUtils.sharePath);
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for(int i=0; i < children.length; i++)
                    {
                        File file=new File(dir,children[i]);
                        file.delete();
                    }
                }
            }
        });
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed so it also empties the share folder.
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
