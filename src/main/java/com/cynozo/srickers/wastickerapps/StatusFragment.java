/*
 * Reads the status files that WhatsApp keeps on external storage, and WhatsApp Business's too when
 * that app is enabled. It shows them in a grid through a StatusAdapter wrapped in
 * NativeAdsAdapter. All scanning runs synchronously in onCreateView, so statusFiles is complete
 * before any adapter is built; onResume only asks the existing adapter to redraw. When nothing is
 * found, the grid is hidden and a button is shown instead. A floating button opens
 * DownloadedStatus.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cynozo.goodnight.ConstantDataAds;
import com.cynozo.goodnight.R;
import com.cynozo.srickers.custom.Button_Custom;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists files from WhatsApp's hidden .Statuses folder, plus WhatsApp Business's when that app is
 * enabled. They show in a two-column staggered grid, with list ads inserted by NativeAdsAdapter.
 */
public class StatusFragment extends Fragment implements View.OnClickListener {
    /**
     * Created only when at least one status file was found; onResume checks the same size
     * condition before touching it.
     */
    StatusAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView statusGrid;
    Context context;
    Button_Custom emptyStateButton;
    /**
     * Starts as an empty list, then is replaced either by a fixed-size Arrays.asList view or by a
     * merged ArrayList, so it must not be added to in place.
     */
    List<File> statusFiles = new ArrayList<>();

    @Override
    public void onClick(View v) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.status_fragmnet, container, false);

        statusGrid = (RecyclerView) rootView.findViewById(R.id.status_result);

        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans on its own, which is why StatusScrollListener invalidates assignments by hand.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.invalidateSpanAssignments();
        statusGrid.setLayoutManager(layoutManager);


        int spaceDp = 1;  // spacing between items in dp
        // Converts dp to pixels and truncates, e.g. 1 dp at density 2.0 gives 2 px, and at density
        // 1.5 gives 1 px.
        int spaceInPixels = (int) (spaceDp * getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
        statusGrid.addItemDecoration(new SpacesItemDecoration(spaceInPixels));
        emptyStateButton = (Button_Custom) rootView.findViewById(R.id.status_btn);
        context = getActivity();
        FloatingActionButton savedStatusesButton = (FloatingActionButton) rootView.findViewById(R.id.action_folderrr);
        savedStatusesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DownloadedStatus.class));
            }
        });


        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
        if (dir.isDirectory()) {
            // listFiles returns null when the folder can't be read, which the next check handles
            // by leaving statusFiles empty.
            File[] filesArray = dir.listFiles(new VisibleFileFilter());
            if (filesArray != null) {
                if (filesArray.length > 1) {
                    // ModifiedDateComparator orders newest first; sorting is skipped for zero or
                    // one entry.
                    Arrays.sort(filesArray, new ModifiedDateComparator());
                }
                statusFiles = Arrays.asList(filesArray);
            }
        }

        // Business statuses are appended after the personal ones, so each source is newest first
        // but the combined list is not. For example, the newest Business status comes after the
        // oldest personal one.
        if (isPackageEnabled("com.whatsapp.w4b")) {
            File businessDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses");
            if (businessDir.isDirectory()) {
                File[] filesArray = businessDir.listFiles(new VisibleFileFilter());
                if (filesArray != null) {
                    if (filesArray.length > 1) {
                        Arrays.sort(filesArray, new ModifiedDateComparator());
                    }
                    if (null != filesArray && filesArray.length > 0) {
                        // Copies into ArrayLists because the Arrays.asList views are fixed-size
                        // and addAll on them would throw UnsupportedOperationException.
                        List<File> businessFiles = new ArrayList<File>(Arrays.asList(filesArray));
                        List<File> mergedList = new ArrayList<File>(statusFiles);
                        mergedList.addAll(businessFiles);
                        statusFiles = mergedList;
                    }
                }
            }
        }


        // The folder is created under the storage root if absent; the mkdirs result is ignored,
        // and the File is handed to StatusAdapter either way.
        File folderToSaveFiles = new File(Environment.getExternalStorageDirectory(), "SaveStatusfolder");
        if (!folderToSaveFiles.exists()) {
            folderToSaveFiles.mkdirs();
        }
        if (statusFiles != null) {
            if (statusFiles.size() > 0) {
                // The adapter gets its own copy of the list, so later reassignments of statusFiles
                // do not change what it shows.
                adapter = new StatusAdapter(getActivity(), new ArrayList<File>(statusFiles), folderToSaveFiles, this);
                statusGrid.setHasFixedSize(true);


                // Wraps the status adapter so list ads from the Facebook placement are inserted
                // every AdGate.adInterval items.
                NativeAdsAdapter adsAdapter =
                        NativeAdsAdapter.Builder.with(ConstantDataAds.facebookListAdPlacementId, adapter)
                                .adInterval(AdGate.adInterval)
                                .build();
                statusGrid.setAdapter(adsAdapter);
            } else {
                try {
                    statusGrid.setVisibility(View.GONE);
                    emptyStateButton.setVisibility(View.VISIBLE);

                } catch (Exception e) {

                }
            }
        } else {
            try {
                statusGrid.setVisibility(View.GONE);
                emptyStateButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }
        statusGrid.addOnScrollListener(new StatusScrollListener());
        return rootView;

    }

    // checking whatsapp business is installed on the device or not!
    private boolean isPackageEnabled(String packageName) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statusFiles != null)
            if (statusFiles.size() > 0) {
                // Safe to dereference because a non-empty statusFiles means onCreateView built the
                // adapter.
                adapter.notifyDataSetChanged();
            }

    }

    /**
     * Sorts by lastModified in descending order, newest first; equal times compare as 0. A file
     * whose lastModified reads 0, as for a missing file, sorts last.
     */
    final class ModifiedDateComparator implements Comparator<File> {
        @Override
        public final int compare(File o1, File o2) {
            int result = 0;

            try {
                if (o1.lastModified() > o2.lastModified()) {
                    result = -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    result = 1;
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }


    /** Skips hidden files such as the .nomedia marker that .Statuses holds, and folders. */
    static final class VisibleFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Accepts only regular files whose names do not start with a dot.
            return !file.getName().startsWith(".") && file.isFile();
        }
    }

    class StatusScrollListener extends RecyclerView.OnScrollListener {
        private StatusScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll event, not only when scrolling stops, so items are re-laid into
            // columns continuously.
            layoutManager.invalidateSpanAssignments();  // fix invalid layout.
        }
    }
}
