/*
 * Shows one saved status file full-screen and offers set-as, delete and share actions on it. The
 * launching intent supplies the file list and the index of the file to show. onCreate does all the
 * work: it wires the header views and reads the extras. It then picks the video or the image
 * container by file extension and attaches three click listeners, each acting on
 * statusList.get(position). The private getMimeType helper supplies the MIME type for the set-as
 * and share intents.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadStatusList extends AppCompatActivity {


    /**
     * Replaced in onCreate by the serialized list from the "listttt" extra; every action indexes
     * it with position.
     */
    ArrayList<File> statusList = new ArrayList<> ();
    ViewPager viewPager;
    ImageView setAsImage,deleteImage,shareImage,backImage,settingsImage;
    Context context = this;
    File statusFolder;
    TextView countText, titleText;
    /**
     * Index into statusList of the file on screen, read once from the "current_position" extra;
     * this class assigns it only in onCreate.
     */
    int position;
    private RelativeLayout nativeAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.pager_status_list);

        // The custom header views below replace the action bar, so the action bar is hidden.
        getSupportActionBar ().hide();

        // Static flag shared with MainActivity; while it is set, the update dialog appears each
        // time this screen is created.
        if (MainActivity.isUpdateAvailable) {
            MainActivity.showAppUpdateDialog(context);
        }



        backImage=(ImageView) findViewById(R.id.backimg);
        countText=(TextView) findViewById(R.id.textcount);
        titleText=(TextView)findViewById(R.id.titlename);
        settingsImage=(ImageView)findViewById(R.id.setimg);

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdGate.openSettings(context);
            }
        });
        countText.setVisibility(View.GONE);
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        titleText.setText(getResources().getString(R.string.app_name));

        PhotoView imageview = (PhotoView) findViewById(R.id.photoview);
        FrameLayout imgContainer=(FrameLayout) findViewById(R.id.detail_imageview_container);
        FrameLayout videoContainer=(FrameLayout) findViewById(R.id.detail_video_container);
        VideoView videoView=(VideoView) findViewById(R.id.detail_video);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Both branches fetch the same layout. Only the disabled case hides it, so with ads
        // enabled the container keeps its layout visibility and nothing is loaded into it here.
        if (AdGate.isAdEnabled(context)) {
            nativeAdLayout = findViewById(R.id.native_layout);
        }else{
            nativeAdLayout= findViewById(R.id.native_layout);
            nativeAdLayout.setVisibility(View.GONE);
        }

        Toast.makeText(context, "Double Tap To Zoom", Toast.LENGTH_SHORT).show();
        viewPager = (ViewPager) findViewById(R.id.viewpager_imagelist);
        // getExtras() returns null for an intent without extras, which would throw here, so the
        // caller must pass both "current_position" and "listttt".
        position = getIntent ().getExtras ().getInt ("current_position");
        statusList = (ArrayList<File>) getIntent ().getSerializableExtra ("listttt");
         setAsImage = (ImageView) findViewById (R.id.set_as_image);
         deleteImage=(ImageView) findViewById (R.id.delete_image);
         shareImage = (ImageView) findViewById (R.id.share_image);

        deleteImage.setVisibility(View.VISIBLE);

        // The save folder on external storage is created when absent, so the same path exists for
        // the list screen.
        statusFolder = new File(Environment.getExternalStorageDirectory(), "SaveStatusfolder");
        if (!statusFolder.exists ()){
            statusFolder.mkdirs ();
        }

        // The extension is everything from the last dot: "/x/a.mp4" gives ".mp4". The comparison
        // below is case-sensitive, so ".MP4" takes the image branch.
        String path = statusList.get(position).getAbsolutePath ();
        String extension = path.substring (path.lastIndexOf ("."));
        if (extension.equals (".mp4")) {
            videoContainer.setVisibility(View.VISIBLE);
            imgContainer.setVisibility(View.GONE);
            // Playback begins only once the player reports it is prepared, through the listener
            // below.
            videoView.setVideoURI(Uri.parse(path));
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    videoView.start();
                }
            });

        } else {
            videoContainer.setVisibility(View.GONE);
            imgContainer.setVisibility(View.VISIBLE);
            // Glide loads from the path string; AUTOMATIC lets Glide choose what it stores in its
            // disk cache.
            Glide.with(context).load(statusList.get(position).getAbsoluteFile().toString())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(imageview);
        }
        setAsImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // A FileProvider content URI is passed instead of a file URI so the receiving app
                // reads the file through the temporary grant from FLAG_GRANT_READ_URI_PERMISSION.
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths.
                Uri uri= FileProvider.getUriForFile(context,"com.cynozo.goodnight.provider",statusList.get(position));
                // ACTION_ATTACH_DATA asks the chosen app to use the data, for example as a
                // wallpaper or contact photo.
                Intent intent=new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // getMimeType returns null for an unknown extension, leaving the intent with only
                // the URI as its data.
                intent.setDataAndType(uri,getMimeType(statusList.get(position).getAbsolutePath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
            }

        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception in this handler is caught and dropped, so a failed delete
                    // shows no message.
                    File file =statusList.get(position);
                    // The file URI is taken before deletion so the scan below can still name the
                    // removed path.
                    Uri uri= Uri.fromFile(statusList.get(position));

                    // Only a successful delete shows the toast and leaves the screen. Either way
                    // the media scanner broadcast below is sent for the path, so the media index
                    // rechecks it.
                    if (file.exists() && file.delete()) {
                        Toast.makeText(context,"Deleted",Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                     mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);

                } catch (Exception e) {

                }

            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);


                // Same provider URI and read grant as set-as, sent as EXTRA_STREAM with the file's
                // own MIME type, so videos can be shared as well as images.
                Uri uri= FileProvider.getUriForFile(context,"com.cynozo.goodnight.provider",statusList.get(position));

                sharingIntent.setType(getMimeType(statusList.get(position).getAbsolutePath()));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share Image File"));
            }
        });


    }

    /**
     * Maps the path's extension to a MIME type through the platform MimeTypeMap: "/x/a.jpg" gives
     * "image/jpeg". It returns null when the extension is unknown. getFileExtensionFromUrl parses
     * URL syntax, so a file name containing characters it rejects, such as spaces, yields an empty
     * extension and so no type.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}
