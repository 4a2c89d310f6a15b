/*
 * Fetches print orders from the Firebase database and lists them in a ListView, newest first, with
 * a dialog per row for viewing an order or, in pro mode, editing its status. The constructor reads
 * the screen size, then loadVideoDetails fills adaptiveList with order IDs and videoObjects with
 * ID-to-PrintOrder entries. Once both hold the same orders, sortOrdersByDate reorders the IDs and
 * setAdapter builds a FrameManagerAdapter over positions 0..n-1. Each row displays its 1-based
 * position, which getWidgetIndex reads back on a tap to find the order. In pro mode all print jobs
 * load in one request and edits are written back when the dialog closes; otherwise each ID listed
 * in the user's record is fetched separately.
 */
package com.alroza.traceartist.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.alroza.tracedrawingLite.MainActivity;
import com.alroza.tracedrawingLite.R;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.GenericTypeIndicator;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TutorialLoader
{
    Context context;
    /**
     * Maps order ID to its PrintOrder; rows find their order here by the ID at their position in
     * adaptiveList.
     */
    public HashMap<String, PrintOrder> videoObjects;
    public int screenWidth, screenHeight;
    /**
     * Stays null until setAdapter runs after a successful load.
     */
    FrameManagerAdapter frameManagerAdapter;
    boolean processingAclick;
    MainActivity myActivity;
    ListView lv;
    /**
     * Order IDs in display order; row n shows the order for adaptiveList.get(n), so this list and
     * videoObjects must stay in step.
     */
    ArrayList<String> adaptiveList;
    boolean proMode;
    BasePaths basePaths = new BasePaths();
    Dicasso dicasso;

    /**
     * Screen size is read before anything else because the row and dialog sizes are derived from
     * it; the load started here completes asynchronously.
     */
    public TutorialLoader(ListView lv, MainActivity myActivity, boolean pro)
    {
        this.lv = lv;
        this.myActivity = myActivity;
        context = myActivity;
        processingAclick = false;
        proMode = pro;
        getScreenDimensions();
        dicasso = Dicasso.getInstance(myActivity.tinydb, context);

        loadVideoDetails();
        setListeners();
    }

    /**
     * A tapped row is matched to its order through the number the row displays, not the click
     * position.
     */
    public void setListeners()
    {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                processingAclick = true;
                // A row showing "1" gives index 0, so the first ID in adaptiveList and its entry
                // in videoObjects.
                showStatusDialog(videoObjects.get(adaptiveList.get(getWidgetIndex(view))));
                processingAclick = false;
            }
        });
    }

    /**
     * Builds plain positions, e.g. [0, 1, 2] for three IDs; the adapter maps each back through
     * adaptiveList, so the items must be rebuilt whenever the list changes size.
     */
    private ArrayList<Integer> getItems()
    {
        ArrayList<Integer> items = new ArrayList<>();
        for (int i=0; i < adaptiveList.size(); i++) {
            items.add(i);
        }
        return items;
    }

    /**
     * Both collections are reset first so a reload starts empty; without a network it stops after
     * the toast and no new adapter is set.
     */
    public void loadVideoDetails()
    {
        adaptiveList = new ArrayList<>();
        videoObjects = new HashMap<>();
        if(!isInternetAvailable())
        {
            toast("Check your internet connection and try again");
            return;
        }

        if(!proMode)//list only orders associated with this users account.
        {
            String userName = myActivity.tinydb.getString("myUserName");
            // An empty stored user name means no account, so there is nothing to look up.
            if( userName.isEmpty())
            {
                toast("Drawings you've sent to Print on a Canvas will show here");
                return;
            }

            // Reads the user's record once; each value in its orderIDs map is an order ID.
            basePaths.getNodePath(basePaths.Users, userName).addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    User currentUser = snapshot.getValue(User.class);
                    // A missing user record leaves the list empty and no adapter is built.
                    if( currentUser==null)
                        return;

                    // adaptiveList is filled before any loadOrder call so every completion check
                    // compares against the full count of IDs.
                    adaptiveList = new ArrayList<>(currentUser.orderIDs.values());
                    for(String orderID : adaptiveList)
                    {
                        loadOrder(orderID);
                    }
                }
                @Override
                public void onCancelled(FirebaseError firebaseError){}
            });
        }
        else//pro mode.  load all orders from the print order db
        {
            // Reads the whole print-job node in one request, keyed by order ID, so the map and the
            // list are ready together and the adapter is built directly.
            basePaths.getNodePath(basePaths.PrintJobs).addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    GenericTypeIndicator<HashMap<String, PrintOrder>> type = new GenericTypeIndicator<HashMap<String, PrintOrder>>() {};
                    videoObjects = snapshot.getValue(type);
                    if( videoObjects == null)
                        return;

                    // The map's keys become the IDs, in no set order until sortOrdersByDate runs.
                    adaptiveList = new ArrayList<>(videoObjects.keySet());

                    sortOrdersByDate();
                    setAdapter();
                }
                @Override
                public void onCancelled(FirebaseError firebaseError) {}
            });
        }
    }

    /**
     * Fetches one order by ID and stores it in videoObjects under the order's own id field.
     */
    public void loadOrder(final String orderID)
    {
        basePaths.getNodePath(basePaths.PrintJobs, orderID).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                PrintOrder order = snapshot.getValue(PrintOrder.class);
                if( order == null )
                    adaptiveList.remove(orderID);
                else
                    videoObjects.put(order.id, order);

                // The list is sorted and the adapter built only once the map holds as many orders
                // as adaptiveList has IDs. An order that comes back null has its ID dropped from
                // adaptiveList.
                if( videoObjects.size() == adaptiveList.size())
                {
                    // With three IDs of which one has no stored order, that ID is removed and the
                    // adapter is built once the other two are in the map, whatever order the
                    // responses arrive in.
                    sortOrdersByDate();
                    setAdapter();
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError){}
        });
    }

    /**
     * Sorts IDs newest first by comparing the second order's postTime against the first's; an ID
     * with no loaded order compares equal to every other.
     */
    public void sortOrdersByDate()
    {
        Collections.sort(adaptiveList, new Comparator<String>()
        {
            public int compare(String a, String b)
            {
                PrintOrder first = videoObjects.get(a);
                PrintOrder second = videoObjects.get(b);

                if(first != null && second != null)
                    return second.postTime.compareTo(first.postTime);
                else
                    return 0;

            }
        });
    }

    /**
     * Turns the 1-based number the adapter wrote into a 0-based index, e.g. "4" gives 3; text that
     * is not an integer throws NumberFormatException.
     */
    public int getWidgetIndex(View view)
    {
        return Integer.valueOf(((TextView)view.findViewById(R.id.widget_index_textview)).getText().toString()) -1;
    }

    /**
     * Shows the order's shipping fields in a full-width dialog 1/1.6 of the screen tall, e.g. 1000
     * px gives 625.
     */
    public void showPrintAdressDetailsDialog(PrintOrder pOrder)
    {
        final Dialog dialog = new Dialog(myActivity, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_adress_display);
        dialog.setCanceledOnTouchOutside(false);

        TextView first_name = (TextView)dialog.findViewById(R.id.first_name);
        TextView last_name = (TextView)dialog.findViewById(R.id.last_name);
        TextView adress_field = (TextView)dialog.findViewById(R.id.adress_field);
        TextView city = (TextView)dialog.findViewById(R.id.city);
        TextView state = (TextView)dialog.findViewById(R.id.state);
        TextView zip = (TextView)dialog.findViewById(R.id.zip);
        TextView country_field = (TextView)dialog.findViewById(R.id.country_field);

        first_name.setText(pOrder.firstName);
        last_name.setText(pOrder.lastName);
        adress_field.setText(pOrder.street);
        city.setText(pOrder.city);
        state.setText(pOrder.state);
        zip.setText(pOrder.zip);
        country_field.setText(pOrder.country);

        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = (int)(screenHeight/1.6f);

        dialog.show();
        dialog.getWindow().setAttributes(wlmp);
    }

    /**
     * Non-pro users get a read-only layout with ID, status and tracking number; pro users get
     * editable fields plus share and address buttons.
     */
    public void showStatusDialog(final PrintOrder po)
    {
        final Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!proMode)
        {
            dialog.setContentView(R.layout.dialog_policy);
            TextView id_tv = (TextView)dialog.findViewById(R.id.order_id_textview);
            TextView status_tv = (TextView)dialog.findViewById(R.id.order_status_textview);
            TextView track_tv = (TextView)dialog.findViewById(R.id.order_tracking_number_textview);
            id_tv.setText(po.id);
            status_tv.setText(po.status);
            track_tv.setText(po.trackingNumber);
        }
        else
        {
            dialog.setContentView(R.layout.dialog_order_status);
            final EditText id_et = (EditText)dialog.findViewById(R.id.order_id_textview);
            final EditText status_et = (EditText)dialog.findViewById(R.id.order_status_textview);
            final EditText track_et = (EditText)dialog.findViewById(R.id.order_tracking_number_textview);
            Button share = (Button)dialog.findViewById(R.id.share_image_btn);
            Button adress_info = (Button)dialog.findViewById(R.id.show_adress_btn);

            setShareButtonListener(share, po.imageOnCloudID);
            adress_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrintAdressDetailsDialog(po);
                }
            });

            id_et.setText(po.id);
            // The ID is fixed because it names the database node the edits are written to.
            id_et.setEnabled(false);//protected
            status_et.setText(po.status);
            track_et.setText(po.trackingNumber);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Every dismissal in pro mode saves, changed or not; the fields are looked up
                // again because the ones above are local to the pro branch.
                if(proMode)
                {
                    EditText id_et = (EditText)dialog.findViewById(R.id.order_id_textview);
                    EditText status_et = (EditText)dialog.findViewById(R.id.order_status_textview);
                    EditText track_et = (EditText)dialog.findViewById(R.id.order_tracking_number_textview);

                    // po is updated in place, then the write goes through a fresh read so fields
                    // other than status and tracking number come from the stored copy.
                    po.id = id_et.getText().toString();
                    po.status = status_et.getText().toString();
                    po.trackingNumber = track_et.getText().toString();

                    getLatestVersionAndUpdateData(po.id, po.status, po.trackingNumber);
                }
            }
        });

        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(dialog.getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Half the screen height, e.g. 1920 px gives 960; attributes are applied after show().
        wlmp.height = (int)(screenHeight/2.0f);
        dialog.show();
        dialog.getWindow().setAttributes(wlmp);

    }

    /**
     * Re-reads the order before writing so only status and trackingNumber change on the current
     * stored copy; if the order no longer exists nothing is written.
     */
    public void getLatestVersionAndUpdateData(final String poID, final String status, final String trackNumber)
    {
        basePaths.getNodePath(basePaths.PrintJobs, poID).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                PrintOrder order = snapshot.getValue(PrintOrder.class);
                if( order == null )
                    return;

                order.status = status;
                order.trackingNumber = trackNumber;
                // Writes the whole order object back under its ID.
                basePaths.getNodePath(basePaths.PrintJobs).child(poID).setValue(order);

                // Refreshes the local copy and redraws the rows so the new status shows.
                videoObjects.put(order.id, order);
                frameManagerAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });
    }

    /**
     * Downloads the cloud image named by id from the storage "files" folder to a local jpg,
     * restyles it, overwrites the file and offers it through the system share chooser.
     */
    public void setShareButtonListener(Button b, final String id)
    {
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                StorageReference storage = FirebaseStorage.getInstance().getReference().child("files");

                // The file is placed at the external folder's TraceArtist/ProTemp/<id>.jpg.
                final File path = new File(setupAudioFolder("TraceArtist/ProTemp", id +".jpg"));

                storage.child(id).getFile(path).addOnSuccessListener(new OnSuccessListener< FileDownloadTask.TaskSnapshot>()
                {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        String storeTo = path.getPath();

                        BitmapKungFu finishingSchool = new BitmapKungFu(context);
                        Bitmap drawing = myActivity.tinydb.getImage(storeTo);
                        // Each step takes the previous result, so the white border is applied
                        // before the light grey one.
                        drawing = finishingSchool.getRoundedBitmap(drawing, 25);
                        drawing = finishingSchool.addBorderToRoundedBitmap(drawing, 25, 10, Color.WHITE);
                        drawing = finishingSchool.addBorderToRoundedBitmap(drawing, 25, 5, Color.LTGRAY);
                        myActivity.tinydb.putImageWithFullPath(storeTo, drawing);
                        finishingSchool.addCustomBorderTOImage(storeTo);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        myActivity.startActivity(Intent.createChooser(share, "Share Artwork"));
                    }
                }).addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception exception) {
                        myActivity.toast("image download failed");
                    }
                });
            }
        });
    }

    /**
     * A new adapter over the current positions is made each time and wrapped in
     * SwingBottomInAnimationAdapter, which is given the list view before being attached.
     */
    public void setAdapter()
    {
        frameManagerAdapter = new FrameManagerAdapter(context, getItems());
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(frameManagerAdapter);
        swingBottomInAnimationAdapter.setAbsListView(lv);
        lv.setAdapter(swingBottomInAnimationAdapter);
    }

    /**
     * Runs the refresh through AsyncJob.doOnMainThread so callers off the UI thread can use it.
     */
    public void notifydataSetChangedOnUI()
    {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob()
        {
            @Override
            public void doInUIThread()
            {
                frameManagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sizes each row from the screen, e.g. 1080x1920 gives 830 wide (1080/1.3) and 518 tall
     * (1920/3.7).
     */
    public void adjustWidgetSize(View v)
    {
        int widgetWidth = (int)(screenWidth/1.3f);
        int widgetHeight = (int)(screenHeight/3.7f);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(widgetWidth, widgetHeight);
        v.setLayoutParams(params);
    }

    /**
     * Creates the prepend folder under the external folder if absent and returns saveName's path
     * inside it; a failed mkdirs is only logged and the path is still returned.
     */
    public String setupAudioFolder(String prepend, String saveName)
    {
        File sdCard = Tools.getExternalFolder(context);
        File dir = new File(sdCard, prepend);
        if(!dir.exists())
            if (!dir.mkdirs())
                Log.e("While creatingsave path", "Default Save Path Creation Error");

        return  dir.getPath()+ "/"+saveName;
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    private boolean isInternetAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Raw display size in pixels, read once at construction.
     */
    private void getScreenDimensions()
    {
        WindowManager window = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        screenWidth = display.getWidth();   // deprecated
        screenHeight = display.getHeight(); // deprecated
    }

    /**
     * A null bitmap is ignored; a recycled bitmap must not be drawn again.
     */
    public void recycleBitmap(Bitmap bmp)
    {
        if(bmp != null)
            bmp.recycle();
    }

    /**
     * Posts the toast through AsyncJob.doOnMainThread so the database callbacks can call it.
     */
    public void toast(final String thetext)
    {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob()
        {
            @Override
            public void doInUIThread()
            {
                Toast.makeText(context, thetext, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each item is a position into adaptiveList; a row shows that order's status and image, taking
     * the order from videoObjects or, failing that, from tinydb under the same ID.
     */
    public class FrameManagerAdapter extends ArrayAdapter<Integer>
    {
        private final Context mContext;
        View view;
        ViewHolder viewHolder;

        private LruCache<String, Bitmap> mMemoryCache;

        public FrameManagerAdapter(Context context, ArrayList<Integer> items) {
            super(items);
            mContext = context;

            // Budget is a twentieth of the max heap in KB, e.g. a 256 MB heap gives 262144 / 20 =
            // 13107 KB; sizeOf counts entries in KB to match.
            final int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 20;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        /**
         * An Integer's hashCode is its value, so row IDs equal the positions and stay stable as
         * hasStableIds states.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * A recycled convertView keeps its tag holder; only newly inflated views get the holder
         * and the size from adjustWidgetSize.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.question_widget, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.currentWidget = (LinearLayout)view.findViewById(R.id.thisWidget);
                viewHolder.widgetIndexTV = (TextView)view.findViewById(R.id.widget_index_textview);
                viewHolder.questionTextTV = (TextView)view.findViewById(R.id.question_text);
                viewHolder.framePreview = (ImageView)view.findViewById(R.id.question_pic);
                viewHolder.teachNowBtn = (ImageView)view.findViewById(R.id.teach_now);
                viewHolder.modIndicator = (ImageView)view.findViewById(R.id.mod_indicator);


                adjustWidgetSize(view);
                view.setTag(viewHolder);
            }
            else {viewHolder = (ViewHolder) convertView.getTag();}

            final int item = getItem(position);
            // Writes the 1-based number getWidgetIndex reads back on a tap, e.g. item 0 shows "1".
            viewHolder.widgetIndexTV.setText(item+1+"");
            String orderID = adaptiveList.get(item);
            PrintOrder po = videoObjects.get(orderID);
            if(po == null)//load from local storage rather
                po = myActivity.tinydb.getObject(orderID, PrintOrder.class);

            viewHolder.questionTextTV.setText(po.status);

            // Non-pro rows load the image from the order's local file; pro rows pass the cloud
            // image ID to dicasso.
            if(!proMode)
                Picasso.with(context).load(new File(po.localFilePath)).centerCrop().fit().into( viewHolder.framePreview);
            else
                dicasso.setImageOntoDcCenterCrop(po.imageOnCloudID, viewHolder.framePreview);

            // Hidden on every row, new or recycled.
            viewHolder.modIndicator.setVisibility(View.GONE);

            return view;
        }

        /**
         * Keeps the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder
        {
            LinearLayout currentWidget;
            TextView widgetIndexTV;
            TextView questionTextTV;
            ImageView framePreview;
            ImageView teachNowBtn;
            ImageView modIndicator;
        }
    }
}
