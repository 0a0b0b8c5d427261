/*
 * Shows a list of album names. Each row displays a thumbnail of the album's first video and a
 * count of its videos, both looked up from DBHelper by the album name. Each row's dots button
 * opens a popup with rename, delete and unlock-all actions, which start the RenameFolder,
 * DeleteVideo or ExportSecureVideo background task. Each task receives the row position as a
 * string and turns it back into a name through the shared list. The tasks then change the database
 * rows and the album names stored through SharedPref. When a task finishes it calls the callback
 * registered through setCallback, so the owner can reload the list.
 */
package talritra.video.locker.hide.vault.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.model.HideVideoModel;
import talritra.video.locker.hide.vault.model.QuickActionItem;
import talritra.video.locker.hide.vault.utils.AppUtils;
import talritra.video.locker.hide.vault.utils.DBHelper;
import talritra.video.locker.hide.vault.utils.SharedPref;
import talritra.video.locker.hide.vault.widget.QuickActionPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private AlbumRenameAdapterCallback callback;
    /**
     * Ids given to the popup items and compared with actionId in the item click listener, so the
     * three values only need to differ from one another.
     */
    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_UNLOCK_ALL = 3;
    DBHelper dbHelper;
    AppUtils appUtils;
    /**
     * Scratch lists shared by the three tasks. Each task overwrites them at the start of
     * doInBackground, so their contents come from whichever task ran last.
     */
    List<HideVideoModel> folderVideos=new ArrayList<>();
    List<String> albumVideoNames=new ArrayList<>();
    /**
     * Caches a row's child views in the row's tag, so a recycled row does not need findViewById
     * again.
     */
    public class ViewHolder
    {
        public TextView text;
        public ImageView image;
        public LinearLayout dots;
    }

    private LayoutInflater inflater=null;
    public int res;
    /**
     * Keeps the caller's list reference itself rather than a copy, so the caller's changes to that
     * list show up once the adapter is refreshed.
     */
    public AlbumAdapter(Context context, List<String> imagelist) {
        dbHelper=new DBHelper(context);
        appUtils=new AppUtils(context);
        this.context = context;
        list = imagelist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position rather than the album name, so code that needs the name must read it
     * from the list by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row, then fills it with the thumbnail and label for the album at this
     * position and attaches the actions popup to its dots view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A null convertView means a new row must be inflated and its holder stored. Otherwise the
        // holder cached in the recycled row's tag is reused.
        if(convertView==null)
        {
            vi= inflater.inflate(R.layout.layout_folder, null);
            holder=new ViewHolder();
            holder.text=vi.findViewById(R.id.txtFolderName);
            holder.image=vi.findViewById(R.id.imgPhoto);
            holder.dots=vi.findViewById(R.id.dots);
            vi.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)vi.getTag();
        }

        if(list.size()<=0)
        {
            holder.text.setText("No Data");
        }
        else
        {
            // This lookup runs on every bind, keyed by the album name at this position. The first
            // record's current path picks the thumbnail, and the list size gives the count.
            List<HideVideoModel> albumVideos=dbHelper.getHideVideoDetail(list.get(position));
            if(albumVideos.size()>0)
            {
                // Takes the part after the last slash, so "/store/hidden/abc.mp4" gives "abc.mp4",
                // which is then looked up as AppUtils.thumbPath + "abc.mp4". A path without a
                // slash gives lastIndexOf -1, and substring(0) keeps the whole path.
                String fileName=albumVideos.get(0).getVideoCurrentPath().substring(albumVideos.get(0).getVideoCurrentPath().lastIndexOf("/") + 1);
                    File imagefile=new File(AppUtils.thumbPath+fileName);
                // When the album has videos but no thumbnail file exists, the placeholder shows.
                if(imagefile.exists())
                {
                    Bitmap videoBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                    holder.image.setImageBitmap(videoBitmap);
                }
                else
                {
                    holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.placeholder));
                }
            }
            else
            {
                holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.placeholder));
            }

            // Produces labels such as "Trip (3)" for an album named Trip holding three videos, or
            // "Trip (0)" for an empty album.
            holder.text.setText(list.get(position)+" ("+albumVideos.size()+")");
        }


        // The listener is set again on every bind and captures this call's final position, so each
        // popup action applies to the row that was tapped.
        holder.dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QuickActionItem rename=new QuickActionItem(ID_RENAME, "Rename", null);
                final QuickActionItem delete=new QuickActionItem(ID_DELETE, "Delete", null);
                final QuickActionItem unlock_all=new QuickActionItem(ID_UNLOCK_ALL, "Unlock all", null);
                final QuickActionPopup quickAction=new QuickActionPopup(context, 1);
                quickAction.addActionItem(rename);
                quickAction.addActionItem(delete);
                quickAction.addActionItem(unlock_all);
                quickAction.show(v);

                // The listener is attached after show(). The three choices are told apart by
                // actionId, not by pos.
                quickAction.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickActionPopup source, int pos, final int actionId) {
                            if(actionId==ID_RENAME)
                            {
                                AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle("Rename Album").setView(R.layout.layout_create_album);
                                final AlertDialog dialog=builder.create();
                                dialog.show();
                                final EditText editAlbumName=dialog.findViewById(R.id.editAlbumName);
                                Button btnCancel=dialog.findViewById(R.id.btnCancel);
                                Button btnCreate=dialog.findViewById(R.id.btnCreate);
                                // Prefills the current album name and moves the cursor to its end
                                // for editing.
                                editAlbumName.setText(list.get(position));
                                editAlbumName.setSelection(editAlbumName.getText().length());
                                btnCreate.setText("Rename");
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                btnCreate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only an empty string is rejected. The dialog then stays
                                        // open and shows the error on the field.
                                        if (editAlbumName.getText().toString().isEmpty()) {
                                            editAlbumName.setError("Required Field");
                                            editAlbumName.requestFocus();
                                        } else {
                                            // The position is passed as a String to match the
                                            // task's parameter type; RenameFolder parses it back
                                            // with Integer.parseInt.
                                            new RenameFolder().execute(String.valueOf(position), editAlbumName.getText().toString());
                                            editAlbumName.setText("");
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                            else if(actionId==ID_UNLOCK_ALL)
                            {
                                    new ExportSecureVideo().execute(String.valueOf(position));

                            }
                            else if(actionId==ID_DELETE)
                            {


                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage("Are you sure you want to delete this videos?");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new DeleteVideo().execute(String.valueOf(position));
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Back presses and outside taps do not close this
                                    // confirmation, so the user has to choose Yes or No.
                                    builder.setCancelable(false);
                                    builder.show();


                            }

                    }
                });

                quickAction.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

        return vi;
    }

    public interface AlbumRenameAdapterCallback
    {
        void RenamePressed();
    }

    /**
     * Expects params[0] to be the row position as text and params[1] to be the new album name.
     */
    class RenameFolder extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            // Each video row stored under the old album name is moved to the new name through
            // UpdateFolderVideo, using the record's id.
            folderVideos=dbHelper.getHideVideoDetail(list.get(Integer.parseInt(params[0])));
            albumVideoNames=SharedPref.getAlbumVideo(context);
                for(int i=0;i<folderVideos.size();i++)
                {
                    dbHelper.UpdateFolderVideo(params[1],folderVideos.get(i).getId());
                }

                // Replaces only the first saved name equal to the old one. For example, saved
                // ["Trip","Home"] with "Home" renamed to "Work" becomes ["Trip","Work"].
                for(int i=0;i<albumVideoNames.size();i++)
                {
                    if (albumVideoNames.get(i).equals(list.get(Integer.parseInt(params[0])))) {
                        albumVideoNames.set(i, params[1]);
                        break;
                    }
                }
                // Writes the edited name list back, so the rename persists beyond the database
                // rows.
                SharedPref.saveAlbumVideo(context,albumVideoNames);

            return "valid";
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed first. Because doInBackground returns "valid", the callback
            // runs whenever one has been set.
            progressDialog.dismiss();
            if(!s.equals("error"))
            {
                if (callback!= null) {
                    callback.RenamePressed();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Renaming...Please wait");
            // Touching outside only hides the dialog; the background work keeps running.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }
    }

    /**
     * Expects params[0] to be the row position as text. For each video in that album it removes
     * the stored file and its database row, then drops the album's name from the saved list.
     */
    class DeleteVideo extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            albumVideoNames=SharedPref.getAlbumVideo(context);
            folderVideos=dbHelper.getHideVideoDetail(list.get(Integer.parseInt(params[0])));
                for(int i=0;i<folderVideos.size();i++)
                {
                    // The file at the video's current path is deleted, then its record is removed
                    // by id through deleteExportVideo.
                    File file=new File(folderVideos.get(i).getVideoCurrentPath());
                    file.delete();
                  dbHelper.deleteExportVideo(folderVideos.get(i).getId());
                }

                // Removes only the first matching name. The break is needed because remove(i)
                // shifts the later entries down one index.
                for(int i=0;i<albumVideoNames.size();i++)
                {
                    if(albumVideoNames.get(i).equals(list.get(Integer.parseInt(params[0]))))
                    {
                        albumVideoNames.remove(i);
                        break;

                    }
                }
                SharedPref.saveAlbumVideo(context,albumVideoNames);
            return "valid";
        }

        @Override
        protected void onPostExecute(String s) {
            // The same callback used after a rename also fires here, so the owner refreshes after
            // a delete.
            progressDialog.dismiss();
            if(!s.equals("error"))
            {
                if (callback!= null) {
                    callback.RenamePressed();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Deleting...Please wait");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }
    }

    /**
     * Expects params[0] to be the row position as text. Each video in that album is passed to
     * AppUtils.getUnlock. This task does not edit the saved album name list.
     */
    class ExportSecureVideo extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            folderVideos=dbHelper.getHideVideoDetail(list.get(Integer.parseInt(params[0])));
                for(int i=0;i<folderVideos.size();i++) {
                    // Passes each video's current path, its stored videoPath and its id, in that
                    // order.
                    appUtils.getUnlock(folderVideos.get(i).getVideoCurrentPath(),folderVideos.get(i).getVideoPath(), folderVideos.get(i).getId());
                }
            return "valid";
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            if(!s.equals("error"))
            {
                if (callback!= null) {
                    callback.RenamePressed();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Exporting...Please wait");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }
    }

    /**
     * Registers the listener that all three tasks notify on completion. Without a callback the
     * tasks still run, but nothing is told that they finished.
     */
    public void setCallback(AlbumRenameAdapterCallback Callback) {
        this.callback = Callback;
    }
}
