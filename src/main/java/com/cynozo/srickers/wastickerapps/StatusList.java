/*
 * Shows one status file full screen, chosen from a list passed in the intent. A file ending in
 * ".mp4" plays in a video view, and any other file is shown in a zoomable PhotoView. The list
 * arrives as the serializable "listttt" extra, with the index in "current_position". Share, set-as
 * and download all act on statusFiles.get(currentPosition). Share and set-as expose the file
 * through the app's FileProvider authority with temporary read permission, while download copies
 * it into SaveStatusfolder on external storage using copyRecursively and copyFile.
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
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class StatusList extends AppCompatActivity {
    Context context = this;
    ArrayList<File> statusFiles = new ArrayList<>();
    ViewPager viewPager;
    ImageView shareButton;
    ImageView downloadButton;
    ImageView setAsButton;
    File saveFolder;
    ImageView backButton;
    ImageView settingsButton;
    TextView countView;
    TextView titleView;
    int currentPosition;
    private RelativeLayout nativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_status_list);
        getSupportActionBar().hide();
        // If MainActivity has flagged an update, its update dialog is shown over this screen.
        if (MainActivity.isUpdateAvailable) {
            MainActivity.showAppUpdateDialog(context);
        }
        backButton = (ImageView) findViewById(R.id.backimg);
        countView = (TextView) findViewById(R.id.textcount);
        titleView = (TextView) findViewById(R.id.titlename);
        settingsButton = (ImageView) findViewById(R.id.setimg);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AdGate.openSettings(StatusList.this.context);
            }
        });
        countView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        titleView.setText(context.getResources().getString(R.string.app_name));
        PhotoView photoView = (PhotoView) findViewById(R.id.photoview);
        FrameLayout imageviewContainer = (FrameLayout)  findViewById(R.id.detail_imageview_container);
        FrameLayout videoviewContainer = (FrameLayout) findViewById(R.id.detail_video_container);
        VideoView detailvideoView = (VideoView) findViewById(R.id.detail_video);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // When ads are disabled, the native ad area is hidden.
        if (AdGate.isAdEnabled(context)) {
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
        } else {
            nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);
            nativeLayout.setVisibility(View.GONE);
        }
        Toast.makeText(context, "Double Tap To Zoom", Toast.LENGTH_SHORT).show();
        viewPager = (ViewPager) findViewById(R.id.viewpager_imagelist);
        currentPosition = getIntent().getExtras().getInt("current_position");
        statusFiles = (ArrayList) getIntent().getSerializableExtra("listttt");
        downloadButton = (ImageView) findViewById(R.id.download_image);
        shareButton = (ImageView) findViewById(R.id.share_image);
        setAsButton = (ImageView) findViewById(R.id.set_as_image);
        downloadButton.setVisibility(View.VISIBLE);
        // The save folder sits at the root of external storage and is created if it does not exist
        // yet.
        saveFolder = new File(Environment.getExternalStorageDirectory(), "SaveStatusfolder");
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }
        String path = statusFiles.get(currentPosition).getAbsolutePath();
        // The extension runs from the last "." to the end, so ".../abc.mp4" gives ".mp4". The
        // comparison is case-sensitive, so ".MP4" is treated as an image. A path with no dot makes
        // lastIndexOf return -1, and substring then throws.
        String extension = path.substring(path.lastIndexOf("."));
        if (extension.equals(".mp4")) {
            videoviewContainer.setVisibility(View.VISIBLE);
            imageviewContainer.setVisibility(View.GONE);
            detailvideoView.setVideoURI(Uri.parse(statusFiles.get(currentPosition).getAbsolutePath()));
            detailvideoView.start();
        } else {
            videoviewContainer.setVisibility(View.GONE);
            imageviewContainer.setVisibility(View.VISIBLE);
            Glide.with(context).load(statusFiles.get(currentPosition).getAbsoluteFile().toString())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(photoView);
        }

        setAsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_ATTACH_DATA lets the user choose an app that uses the file, for example
                // as a wallpaper or contact photo. The content URI and the read-permission flag
                // give that app access without exposing the raw path.
                Uri uri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", statusFiles.get(currentPosition));
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(uri, getMimeType(statusFiles.get(currentPosition).getAbsolutePath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // copyRecursively reports success as a boolean, which selects the toast to show.
                if (copyRecursively(statusFiles.get(currentPosition).getAbsolutePath(), saveFolder.getAbsolutePath()))
                    Toast.makeText(getApplicationContext(), "Status SAVED at " + saveFolder.getAbsolutePath() + " Successfully", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Status could not be saved", Toast.LENGTH_SHORT).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(context, "com.cynozo.goodnight.provider", statusFiles.get(currentPosition));
                intent.setType(getMimeType(statusFiles.get(currentPosition).getAbsolutePath()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image File"));
            }
        });
    }

    /**
     * Copies source into destDir under the same name. For a directory, each child is copied into
     * the matching subdirectory path, and the &= keeps the result false once any child fails. Any
     * exception returns false. For example, source /a/x.jpg with destDir /s gives /s/x.jpg. An
     * empty directory returns true without creating anything, because only copyFile creates parent
     * directories.
     */
    public static boolean copyRecursively(String source, String destDir) {
        try {
            File sourceFile = new File(source);
            File destination = new File(destDir, sourceFile.getName());
            boolean copied = true;
            if (sourceFile.isDirectory()) {
                for (String childName : sourceFile.list()) {
                    copied &= copyRecursively(new File(sourceFile, childName).getPath(), destination.getPath());
                }
            } else {
                copyFile(sourceFile, destination);
            }
            return copied;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates any missing parent directories and the destination file, then copies the content
     * with FileChannel.transferFrom starting at offset 0. FileOutputStream truncates an existing
     * destination, so it is overwritten rather than appended to. Both channels are closed in the
     * finally block even if the copy throws.
     */
    public static void copyFile(File source, File destination) throws IOException {
        if (!destination.getParentFile().exists())
            destination.getParentFile().mkdirs();

        if (!destination.exists()) {
            destination.createNewFile();
        }

        FileChannel in = null;
        FileChannel out = null;

        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(destination).getChannel();

            out.transferFrom(in, 0, in.size());
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Looks up the MIME type from the path's extension, for example "clip.mp4" gives "video/mp4".
     * It returns null when MimeTypeMap does not know the extension, and the share or set-as intent
     * then carries a null type.
     */
    private String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mimeType;
    }

}
