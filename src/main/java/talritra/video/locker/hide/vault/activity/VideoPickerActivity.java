/*
 * Lets the user mark videos from the device's MediaStore and returns their file paths. onCreate
 * reads every video path once into videoPaths, sizes itemChecked to match, and shows one grid cell
 * per path. Taps flip a flag and redraw. Only the done button copies the flagged paths into the
 * static mSelectedVideo and sets RESULT_OK; the result carries no Intent data, so the paths travel
 * only through that list.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import talritra.video.locker.hide.vault.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos from MediaStore; the marked ones are handed back in mSelectedVideo.
 */
public class VideoPickerActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; cleared on each onCreate, so leaving with the up arrow
     * or the back key leaves it empty.
     */
    public static ArrayList<String> mSelectedVideo = new ArrayList<>();

    Activity activity = this;
    Toolbar toolbar;
    GridView videoGrid;
    Button doneButton;
    List<String> videoPaths = new ArrayList<>();
    /**
     * Parallel to videoPaths: index i tells whether videoPaths[i] is marked; it exists before the
     * grid asks for any cell.
     */
    boolean[] itemChecked;
    PickVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        mSelectedVideo.clear();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.video_pick_title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoGrid = findViewById(R.id.gridPickVideo);
        doneButton = findViewById(R.id.btnPickDone);

        // Must run before the adapter is set, because getCount and getView read videoPaths and
        // itemChecked.
        getAllVideo();
        adapter = new PickVideoAdapter();
        videoGrid.setAdapter(adapter);

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps toggle, so a second tap unmarks the cell; notifyDataSetChanged redraws the
                // cells so each overlay follows its flag.
                itemChecked[position] = !itemChecked[position];
                adapter.notifyDataSetChanged();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilt from the flags in grid order: with paths [x, y, z] and taps on 0, 2, 0,
                // only z is flagged and the list becomes [z].
                mSelectedVideo.clear();
                for (int i = 0; i < itemChecked.length; i++) {
                    if (itemChecked[i]) {
                        mSelectedVideo.add(videoPaths.get(i));
                    }
                }
                // Pressing done with nothing marked still returns RESULT_OK, with an empty list.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void getAllVideo() {

        // The projection holds only the DATA column, which is why the loop reads index 0; no sort
        // order is given, so rows come in the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // A null cursor leaves videoPaths empty, which gives a zero-length itemChecked and an
        // empty grid.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        itemChecked = new boolean[videoPaths.size()];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class PickVideoAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {

            return videoPaths.size();
        }

        @Override
        public Object getItem(int position) {

            return videoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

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

            // Set on every bind, not only on inflation, because a recycled cell may still show
            // another position's overlay.
            holder.selectedLayout.setVisibility(itemChecked[position] ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(new File(videoPaths.get(position))).placeholder(R.drawable.placeholder).into(holder.thumbnail);
            return view;
        }

        public class ViewHolder {

            ImageView thumbnail;
            LinearLayout selectedLayout;
        }
    }
}
