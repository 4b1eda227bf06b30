/*
 * Plays a saved video and lets the user share it or open promoted apps. onCreate runs initViews,
 * which reads the path from the output_video extra, builds shareApps through getShareApps and
 * fills a grid with ShareAppsAdapter. When online, with more than one entry in Utils.update_Apps,
 * it also fills a two-column promo list through CacheAdapter. The VideoView starts on the first
 * prepare, toggles on a single tap, and pauses when scrolled far enough down or when the activity
 * pauses. Tapping a grid item sends the video through a FileProvider URI, either to one package
 * or, for the last "More" item, through the system chooser.
 */
package com.miverio.photoanimationeffects;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.miverio.photoanimationeffects.connection.ConnectionDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the video's completion and prepare listener and as the share grid's item
 * click listener.
 */
public class ShareActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ShareActivity";

    /**
     * Path from the output_video extra; the app query uses it raw, while sharing wraps it in a
     * FileProvider URI.
     */
    private String videoPath;
    private RelativeLayout player_content_view;

    private VideoView videoView;
    private ImageView mPlayView;
    private int screenHeight;
    private int screenWidth;
    GridView shareGrid;
    Toolbar toolbar;
    RecyclerView appRecycler;
    CacheAdapter cacheAdapter;
    Typeface fontTypeface;
    TextView moreAppsText;

    /**
     * Filled by getShareApps and handed to ShareAppsAdapter by reference, so the grid shows this
     * same list; its last entry is always "More".
     */
    ArrayList<ShareApps> shareApps = new ArrayList<>();

    /**
     * Lets onPrepared start playback only on the first prepare; it is cleared after that.
     */
    boolean autoPlay = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
    }


    /**
     * Sums getTop up the parent chain to give the view's offset from the root view. The scroll
     * listener pauses the video by it.
     */
    private int getRelativeTop(View myView) {
        // Recursion stops at a direct child of the root view; each step casts the parent to View.
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Builds shareApps in the priority order of preferredApps, not in install order. Labels match
     * by case-insensitive prefix, so one app with two matching activities fills two slots.
     */
    private void getShareApps() {

        String[] preferredApps = {"WhatsApp", "Facebook", "Gmail", "Instagram", "Twitter", "Pinterest",
                "LinkedIn", "Skype", "Hike", "SHAREit"};

        Intent prototype = new Intent();
        prototype.setAction(Intent.ACTION_SEND);

        Uri uri = Uri.parse(videoPath);
        prototype.setType("video/*");
        prototype.putExtra(Intent.EXTRA_STREAM, uri);

        PackageManager pManager = getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(prototype, 0);

        int m;

        // Example: if labels starting with WhatsApp, Gmail, Twitter and Skype are installed, the
        // list becomes WhatsApp, Gmail, Twitter, More, and Skype is skipped because the three
        // slots are full.
        for (m = 0; m < preferredApps.length; m++) {

            for (ResolveInfo app : apps) {

                if (app.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase().startsWith(preferredApps[m].toLowerCase())) {

                    ShareApps shareApp = new ShareApps();

                    shareApp.setAppName(app.activityInfo.loadLabel(getPackageManager()).toString());

                    shareApp.setPackName(app.activityInfo.packageName);

                    Drawable icon = app.activityInfo.loadIcon(getPackageManager());
                    shareApp.setIcon(icon);

                    if (shareApps.size() < 3) {

                        shareApps.add(shareApp);
                    } else {
                        // break leaves only the inner loop; the outer loop still walks the
                        // remaining names, but every later match breaks again, so at most three
                        // apps are added.
                        break;
                    }
                }
            }
        }

        // Added after the loop, so "More" is always last; onItemClick tells it apart by position
        // alone, and it has no package name.
        ShareApps shareApp = new ShareApps();
        shareApp.setAppName("More");
        shareApp.setIcon(getResources().getDrawable(R.drawable.ic_apps_black_24dp));
        shareApps.add(shareApp);

    }

    private void initViews() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        fontTypeface = ResourcesCompat.getFont(getApplicationContext(), R.font.custom_font);

        // Expects the output_video extra that Save_Activity puts on its intent.
        videoPath = getIntent().getExtras().getString("output_video");

        player_content_view = (RelativeLayout) findViewById(R.id.player_content_view);
        // The player area is a third of the screen height, e.g. 640 px on a 1920 px screen.
        player_content_view.getLayoutParams().height = screenHeight / 3;

        video_play_layout = (RelativeLayout) findViewById(R.id.video_play_layout);

        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        // onSingleTapConfirmed fires only once a tap is known not to start a double tap, so play
        // and pause toggle on single taps alone.
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickVideoPlayPause();
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the video, so all taps reach the gesture
                // detector.
                return true;
            }
        });

        mPlayView = (ImageView) findViewById(R.id.icon_video_play);
        mPlayView.getLayoutParams().width = screenWidth / 6;
        mPlayView.getLayoutParams().height = screenWidth / 6;
        // Hidden at the start because onPrepared starts playback on the first prepare.
        mPlayView.setVisibility(View.GONE);

        getShareApps();

        shareGrid = (GridView) findViewById(R.id.share_grid);
        ShareAppsAdapter adapter = new ShareAppsAdapter(getApplicationContext(), shareApps);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(this);

        appRecycler = (RecyclerView) findViewById(R.id.appgrid);
        appRecycler.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        appRecycler.setLayoutManager(staggeredGridLayoutManager);

        moreAppsText = (TextView) findViewById(R.id.moreappstext);

        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());

        if (connectionDetector.isConnectingToInternet()) {

            // The promo list gets an adapter only when online and Utils.update_Apps holds more
            // than one entry.
            if (Utils.update_Apps.size() > 1) {

                moreAppsText.setText("Try Best Apps For Free" + "[ AD ]" + " :-");
                appRecycler.setVisibility(View.VISIBLE);

                cacheAdapter = new CacheAdapter();
                appRecycler.setAdapter(cacheAdapter);
            }
        }

        final RelativeLayout root = (RelativeLayout) findViewById(R.id.root_scroll);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        // Pause playback once the video has been scrolled out of sight
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            public void onScrollChanged() {

                int scrollY = scrollView.getScrollY();


                Log.e(TAG, getRelativeTop(videoView) + "  " + scrollView.getScrollY());
                Log.e("Focused", videoView.isFocusable()+"  "+videoView.isFocused());


                // Threshold is the video's top + screenHeight/2 - action bar height. With 1920 px
                // and a 168 px bar that is the top + 792 px of scroll.
                if (scrollY > getRelativeTop(videoView)+(screenHeight/2-getActionBarHeight())) {

                    // This only pauses; scrolling back up does not restart playback.
                    if(videoView.isPlaying())
                    onClickVideoPlayPause();

                }

            }
        });



            // Starts preparing the video; onPrepared then starts it, on the first prepare only.
            videoView.setVideoPath(videoPath);


        // A tap opens the tapped promo entry's URL with ACTION_VIEW, and long presses do nothing.
        // This listener is added even when no adapter was set.
        appRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                appRecycler, new RecyclerTouchListener.RecyclerClick_Listener() {
            @Override
            public void onClick(View view, int position) {

                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(Utils.update_Apps.get(position).getAppUrl()));
                startActivity(goToMarket);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    RelativeLayout video_play_layout;

    /**
     * The play icon shows while this toggle has the video paused and hides while it plays.
     */
    private void onClickVideoPlayPause() {

        if (videoView.isPlaying()) {
            videoView.pause();
            mPlayView.setVisibility(View.VISIBLE);

        } else {
            videoView.start();
            mPlayView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels with the current display
     * metrics. It returns 0 if the attribute does not resolve or below Honeycomb.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rewinding before pausing means the video starts from the beginning when the user taps
        // play again.
        videoView.seekTo(0);
        videoView.pause();
        mPlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Showing the icon lets a tap restart the finished video through onClickVideoPlayPause.
        mPlayView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // autoPlay is cleared after the first prepare, so any later prepare leaves playback to the
        // user.
        if(autoPlay)
        videoView.start();

        autoPlay=false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Store link to this app's own package, sent as EXTRA_TEXT next to the video.
        String share = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent intent;
        // The last position is the "More" entry from getShareApps; its intent has no package, so
        // the chooser lists every app that accepts the video.
        if (position == shareApps.size() - 1) {

            intent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI that FileProvider builds
            // for videoPath.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");

            Uri uri = FileProvider.getUriForFile(ShareActivity.this, "com.miverio.photoanimationeffects.provider", new File(videoPath));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Try this app : " + share);

            if (intent == null) {
                return;
            }

            startActivity(Intent.createChooser(intent, "share video using " + shareApps.get(position).getAppName()));
        } else {

            intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");

            Uri uri = FileProvider.getUriForFile(ShareActivity.this, "com.miverio.photoanimationeffects.provider", new File(videoPath));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Try this app : " + share);
            // setPackage limits the chooser to activities of the tapped app's package.
            intent.setPackage(shareApps.get(position).getPackName());

            if (intent == null) {
                return;
            }

            startActivity(Intent.createChooser(intent, "share video using " + shareApps.get(position).getAppName()));
        }
    }

    /**
     * Binds shareApps to the grid cells, reusing inflated cells through a ViewHolder kept as the
     * view's tag.
     */
    public class ShareAppsAdapter extends BaseAdapter {

        ArrayList<ShareApps> apps;
        LayoutInflater inflater;
        Context context;

        public ShareAppsAdapter(Context applicationContext, ArrayList<ShareApps> apps) {

            context = applicationContext;
            this.apps = apps;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final ViewHolder viewHolder;

            // Sizes and font are applied only when a cell is first inflated, and reused cells get
            // only a new icon and text. On a 1080 px screen the icon area is 180 px square and the
            // icon 154 px.
            if (view == null) {

                view = inflater.inflate(R.layout.item_layout, null);
                viewHolder = new ViewHolder();

                viewHolder.iconLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
                viewHolder.iconLayout.getLayoutParams().width = screenWidth / 6;
                viewHolder.iconLayout.getLayoutParams().height = screenWidth / 6;

                viewHolder.iconImage = (ImageView) view.findViewById(R.id.shareicon);
                viewHolder.iconImage.getLayoutParams().height = screenWidth / 7;
                viewHolder.iconImage.getLayoutParams().width = screenWidth / 7;

                viewHolder.nameText = (TextView) view.findViewById(R.id.appnametv);
                viewHolder.nameText.setTypeface(fontTypeface);

                view.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.iconImage.setImageDrawable(apps.get(position).getIcon());
            viewHolder.nameText.setText(apps.get(position).getAppName());
            return view;
        }

        class ViewHolder {

            ImageView iconImage;
            TextView nameText;
            RelativeLayout iconLayout;
        }
    }


    /**
     * Binds Utils.update_Apps to the promo RecyclerView; getItemCount reads the list size on each
     * call, so the count follows that shared list.
     */
    private class CacheAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = View.inflate(getApplicationContext(), R.layout.app_grid_items, null);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            ViewGroup.LayoutParams params = viewHolder.rootLayout.getLayoutParams();
            // Each cell is half the screen wide and screenHeight/3 − screenHeight/8 tall, 640 −
            // 240 = 400 px on a 1920 px screen. The icon is screenWidth/3 − screenWidth/10 square,
            // 360 − 108 = 252 px at 1080 px.
            params.width = screenWidth / 2;
            params.height = (screenHeight / 3 - screenHeight / 8);

            params = viewHolder.iconView.getLayoutParams();
            params.width = screenWidth / 3 - screenWidth / 10;
            params.height = screenWidth / 3 - screenWidth / 10;

            // Glide shows ic_stub while loading and the launcher icon if the load fails.
            Glide.with(getApplicationContext())
                    .load(Utils.update_Apps.get(position).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher)
                    .into(viewHolder.iconView);

            viewHolder.nameView.setText(Utils.update_Apps.get(position).getAppName());
            Log.e("", "" + position);
        }

        @Override
        public int getItemCount() {
            return Utils.update_Apps.size();
        }
    }

    /**
     * The CacheAdapter's holder, a separate class from ShareAppsAdapter.ViewHolder despite the
     * shared name; it looks up the cell's root, icon and name views once.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        RelativeLayout rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
            iconView = (ImageView) itemView.findViewById(R.id.iv_cache_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_cache_name);
        }
    }
}
