/*
 * Pages through a list of ImageItem paths, showing one zoomable PhotoView per page.
 * instantiateItem inflates the page layout, adds it to the container and returns that view as the
 * page key. isViewFromObject and destroyItem depend on that key being the layout's root
 * LinearLayout. Glide loads each path and shows a spinning progress drawable until the image
 * arrives.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynozo.goodnight.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<ImageItem> images;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of pager_limage_display to be a LinearLayout, because the
        // page key is that inflated root.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        View viewLayout = inflater.inflate(R.layout.pager_limage_display, container, false);

        // Animated placeholder shown while the image loads
        CircularProgressDrawable progressPlaceholder = new CircularProgressDrawable(context);
        progressPlaceholder.setStrokeWidth(15f);
        progressPlaceholder.setCenterRadius(105);
        // start() begins the spin animation, and without it the placeholder stays still.
        progressPlaceholder.start();


        PhotoView photoView  = (PhotoView) viewLayout.findViewById(R.id.photoview);

        Glide.with(context)
                .load(images.get(position).getPath())
                .apply(new RequestOptions().placeholder(progressPlaceholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(photoView );

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object); // it is removing layout from viewpager
    }
}
