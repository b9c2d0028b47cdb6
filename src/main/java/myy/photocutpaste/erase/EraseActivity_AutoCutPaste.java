/*
 * Runs the cutout editing screen. After the first layout pass it builds two DrawingView layers
 * from the shared holder bitmaps, and then the toolbar clicks switch the top layer between zoom,
 * auto, manual and restore modes. Seek bars feed threshold, brush radius and offset into the top
 * layer through small listener classes, and each listener shifts the raw progress by a fixed
 * amount. Undo and redo hand the DrawingView call to the UI thread from a worker thread that keeps
 * a progress dialog up. Save writes the edited bitmap back to the holder, stores it, and on
 * confirm returns result code 889 and finishes.
 */
package myy.photocutpaste.erase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynozo.goodnight.R;
import com.cynozo.srickers.wastickerapps.BitmapSaver;
import com.cynozo.srickers.wastickerapps.BitmapHolder;
import com.cynozo.srickers.wastickerapps.ZoomTouchListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Registers itself as the single click listener for every toolbar view, and onClick tells them
 * apart by view id.
 */
public class EraseActivity_AutoCutPaste extends Activity implements View.OnClickListener {

    /**
     * The editable top layer: every seek bar, mode switch, undo, redo and save acts on it. It is
     * created only in loadBitmap, which runs after the layout pass posted from initViews.
     */
    private DrawingView drawingView;
    /**
     * A second DrawingView on the same scaled bitmap, set to MODE_OVERLAY with touch turned off;
     * only the restore button makes it visible.
     */
    private DrawingView overlayView;

    private RelativeLayout mainLayout;
    private FrameLayout bottomLayer;
    private LinearLayout thresholdLayout, offsetLayout;

    private ImageView zoomImage;
    private ImageView autoImage;
    private ImageView manualImage;
    private ImageView restoreImage;

    private SeekBar thresholdSeekBar, offsetSeekBar, autoOffsetSeekBar, radiusSeekBar;

    private TextView restoreText;
    private TextView zoomText;
    private TextView autoText;
    private TextView manualText;

    /**
     * hostContext and baseContext both point to this activity; only hostContext is used, for
     * saving and for the toast.
     */
    Context hostContext = this;
    Context baseContext = this;
    private ImageView backImage;
    private ImageView redoImage;
    private ImageView undoImage;

    public LinearLayout autoButton;
    public LinearLayout manualButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    private ImageView saveImage;
    
    class ThresholdListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity_AutoCutPaste activity;

        ThresholdListener(EraseActivity_AutoCutPaste v) {
            this.activity = v;
        }

        @Override
        public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
            // Maps progress to threshold with a floor of 10. For example, the progress of 20 set
            // in loadBitmap gives a threshold of 30.
            this.activity.drawingView.setThreshold(paramSeekBar.getProgress() + 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar paramSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar paramSeekBar) {
        }

    }

    class RadiusListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity_AutoCutPaste activity;

        RadiusListener(EraseActivity_AutoCutPaste v) {
            this.activity = v;
        }

        @Override
        public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
            // Same 10 floor as the threshold: the progress of 18 set in loadBitmap gives a radius
            // of 28. The invalidate makes the new brush size show at once.
            this.activity.drawingView.setRadius(paramInt + 10);
            this.activity.drawingView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar paramSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar paramSeekBar) {
        }

    }

    private void initViews() {

        this.backImage = (ImageView) findViewById(R.id.iv_Back);
        this.backImage.setOnClickListener(this);

        this.saveImage = (ImageView) findViewById(R.id.iv_save);
        this.saveImage.setOnClickListener(this);

        this.zoomButton = (LinearLayout) findViewById(R.id.iv_Zoom);
        this.zoomButton.setOnClickListener(this);

        this.restoreButton = (LinearLayout) findViewById(R.id.iv_Restore);
        this.restoreButton.setOnClickListener(this);

        this.autoButton = (LinearLayout) findViewById(R.id.iv_Auto);
        this.autoButton.setOnClickListener(this);

        this.manualButton = (LinearLayout) findViewById(R.id.iv_Manual);
        this.manualButton.setOnClickListener(this);

        this.redoImage = (ImageView) findViewById(R.id.iv_Redo);
        this.redoImage.setOnClickListener(this);

        this.undoImage = (ImageView) findViewById(R.id.iv_Undo);
        this.undoImage.setOnClickListener(this);

        this.offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        this.offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);

        this.thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);

        this.autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);

        // both offset seek bars share one listener
        OffsetListener offsetListener = new OffsetListener(this);
        // autoOffsetSeekBar is the offset bar synced by the auto button, while offsetSeekBar is
        // synced by manual and restore.
        this.autoOffsetSeekBar.setOnSeekBarChangeListener(offsetListener);

        this.offsetSeekBar.setOnSeekBarChangeListener(offsetListener);

        mainLayout = ((RelativeLayout) findViewById(R.id.main_rel));
        // Posting defers loadBitmap until mainLayout has been laid out, so the parent width and
        // height read there are measured sizes rather than 0.
        mainLayout.post(new LoadRunnable(this));
        
        this.radiusSeekBar.setOnSeekBarChangeListener(new RadiusListener(this));
        this.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdListener(this));


        this.restoreImage = (ImageView) findViewById(R.id.image_restore);
        this.restoreText = (TextView) findViewById(R.id.ttrestore);
        this.zoomImage = (ImageView) findViewById(R.id.image_zoom);
        this.zoomText = (TextView) findViewById(R.id.ttzoom);
        this.autoImage = (ImageView) findViewById(R.id.image_auto);
        this.autoText = (TextView) findViewById(R.id.ttauto);
        this.manualImage = (ImageView) findViewById(R.id.image_manual);
        this.manualText = (TextView) findViewById(R.id.tt_manual);
        bottomLayer = (FrameLayout) findViewById(R.id.bootmlayer);
    }

    /**
     * Reads BitmapHolder.eraserBitmap when it runs, not when it is posted, so the holder must be
     * filled before the first layout pass.
     */
    class LoadRunnable implements Runnable {
        final EraseActivity_AutoCutPaste activity;

        LoadRunnable(EraseActivity_AutoCutPaste v) {
            this.activity = v;
        }

        @Override
        public void run() {
            activity.loadBitmap(BitmapHolder.eraserBitmap);
        }
    }

    class OffsetListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity_AutoCutPaste activity;

        OffsetListener(EraseActivity_AutoCutPaste v) {
            this.activity = v;
        }

        @Override
        public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
            // seek bar progress is the offset shifted by 300
            this.activity.drawingView.setOffset(paramInt - 300);
            // Redraws right away so the shifted offset is visible while the bar is dragged.
            this.activity.drawingView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar paramSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar paramSeekBar) {
        }
    }

    /**
     * Hides both seek panels so that each mode button shows only the panel it needs; zoom, back
     * and save show neither.
     */
    private void hideLayers() {
        this.offsetLayout.setVisibility(View.GONE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    /**
     * Needs BitmapHolder.eraserBitmap and BitmapHolder.cutBitmap to be non-null. The first only
     * sets the target size, and the second supplies the pixels.
     */
    private void loadBitmap(Bitmap src) {
        // Both layers are new on every call, and removeAllViews below drops any earlier pair from
        // the layout.
        drawingView = new DrawingView(this);
        overlayView = new DrawingView(this);
        int sizeWidth = src.getWidth();
        int sizeHeight = src.getHeight();
        // Scaled to 1.5 times the size of the eraser bitmap. For example, a 400x300 source gives a
        // 600x450 bitmap.
        Bitmap endBitmap = Bitmap.createScaledBitmap(BitmapHolder.cutBitmap, (int) (sizeWidth * 1.5F),
                (int) (sizeHeight * 1.5F), true);
        this.drawingView.setImageBitmap(endBitmap);
        this.overlayView.setImageBitmap(endBitmap);
        this.drawingView.setTouchEnabled(false);
        this.drawingView.setMode(DrawingView.MODE_ZOOM);
        this.drawingView.invalidate();

        // Setting progress fires the listeners above, since drawingView already exists. This gives
        // offset 200 (500 minus 300), radius 28 and threshold 30.
        this.offsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Fixes the parent to its current measured size with FrameLayout params before the layers
        // are added.
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(rel.getWidth(), rel.getHeight());
        // Clears earlier children and resets scale to 1, which undoes any scaling left on
        // mainLayout.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);
        // overlayView is added first and drawingView second, so drawingView draws on top and gets
        // the touch events first.
        mainLayout.addView(overlayView);
        mainLayout.addView(drawingView);
        rel.setLayoutParams(localLayoutParams);


        overlayView.setMode(DrawingView.MODE_OVERLAY);
        overlayView.setTouchEnabled(false);

        drawingView.invalidate();

        // The overlay starts hidden and stays that way until restore is chosen.
        overlayView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View paramView) {
        // A slide-up from 200 px below the final position, built on every click but started only
        // by auto, manual and restore on bottomLayer.
        Animation localAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
        switch (paramView.getId()) {
            case R.id.iv_Auto:
                hideLayers();
                this.overlayView.setVisibility(View.GONE);
                // This is the inverse of OffsetListener: an offset of 200 gives progress 500.
                // Setting it fires the listener, which writes the same offset back, so the value
                // is unchanged.
                this.autoOffsetSeekBar.setProgress(300 + this.drawingView.getOffset());
                this.thresholdLayout.setVisibility(View.VISIBLE);
                localAnimation.setDuration(500L);
                // fillAfter keeps bottomLayer at the animation's end position instead of snapping
                // back.
                localAnimation.setFillAfter(true);
                this.bottomLayer.startAnimation(localAnimation);
                this.drawingView.setTouchEnabled(true);
                // Removes any ZoomTouchListener that zoom mode set, so that touches reach
                // drawingView for drawing.
                this.mainLayout.setOnTouchListener(null);
                this.drawingView.setMode(DrawingView.MODE_AUTO);
                this.drawingView.invalidate();
                return;

            case R.id.iv_Back:
                hideLayers();
                this.overlayView.setVisibility(View.GONE);
                // Finishes with no result set, unlike save, which sets 889.
                finish();
                return;

            case R.id.iv_Manual:
                hideLayers();
                this.overlayView.setVisibility(View.GONE);
                this.offsetSeekBar.setProgress(300 + this.drawingView.getOffset());
                this.drawingView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.drawingView.setMode(DrawingView.MODE_MANUAL);
                this.drawingView.invalidate();
                this.offsetLayout.setVisibility(View.VISIBLE);
                localAnimation.setDuration(500L);
                localAnimation.setFillAfter(true);
                this.bottomLayer.startAnimation(localAnimation);
                return;

            case R.id.iv_Redo:
                // The dialog cannot be cancelled, so the screen stays blocked until the worker
                // thread dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "Redoing ....","Redoing ....");
                progressDialog.setCancelable(false);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // redo is posted to the UI thread because it changes the view. The 500
                            // ms sleep keeps the dialog on screen for at least half a second.
                            EraseActivity_AutoCutPaste.this.runOnUiThread(new UiRunnable());
                            Thread.sleep(500L);
                        }
                        catch (Exception localException)
                        {
                            localException.printStackTrace();
                        }
                        // This sits after the catch, so the dialog is dismissed even if the sleep
                        // is interrupted.
                        progressDialog.dismiss();
                    }

                    class UiRunnable  implements Runnable
					{
						public UiRunnable()
						{
						}

						@Override
						public void run() {
							 EraseActivity_AutoCutPaste.this.drawingView.redo();
							
						}
                    	
                    }
                    
                    
                }) .start();
                return;

            case R.id.iv_Restore:
                hideLayers();
                this.overlayView.setVisibility(View.VISIBLE);
                // Restore shares the offset panel and its sync rule with manual mode, and it also
                // shows the overlay layer under the top view.
                this.offsetSeekBar.setProgress(300 + this.drawingView.getOffset());
                this.offsetLayout.setVisibility(View.VISIBLE);
                localAnimation.setDuration(500L);
                localAnimation.setFillAfter(true);
                this.bottomLayer.startAnimation(localAnimation);
                this.drawingView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.drawingView.setMode(DrawingView.MODE_RESTORE);
                this.drawingView.invalidate();
                return;

            case R.id.iv_Undo:
                // Mirrors the redo case, except that the UI-thread runnable calls undo.
                final ProgressDialog progressDialog1 = ProgressDialog.show(this, "Undoing ....","Undoing ...");
                progressDialog1.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            EraseActivity_AutoCutPaste.this.runOnUiThread(new UiRunnable());
                            Thread.sleep(500L);
                        }
                        catch (Exception localException)
                        {
                            localException.printStackTrace();
                        }
                        progressDialog1.dismiss();
                    }

                    class UiRunnable  implements Runnable
					{
						public UiRunnable()
						{
						}

						@Override
						public void run() {
							 EraseActivity_AutoCutPaste.this.drawingView.undo();
							
						}
                    	
                    }
                    
                }) .start();
                return;

            // Turns off drawing on the view and lets ZoomTouchListener handle gestures on
            // mainLayout. The zoom mode is the one set after loading.
            case R.id.iv_Zoom:
                hideLayers();
                this.overlayView.setVisibility(View.GONE);
                this.drawingView.setTouchEnabled(false);
              // A fresh ZoomTouchListener is attached on every zoom click, replacing any earlier
              // one.
              this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                this.drawingView.setMode(DrawingView.MODE_ZOOM);
                this.drawingView.invalidate();
                return;

            case R.id.iv_save:
                hideLayers();
                this.overlayView.setVisibility(View.GONE);

                // The edited result replaces the shared cut bitmap before it is saved.
                BitmapHolder.cutBitmap = drawingView.getFinalBitmap();

                // Appending the current time in milliseconds to "cut" gives each save its own
                // name. The saved size is the final bitmap's own width and height.
                BitmapSaver.saveBitmap(BitmapHolder.cutBitmap,BitmapHolder.cutBitmap.getWidth(),BitmapHolder.cutBitmap.getHeight(),"cut"+ System.currentTimeMillis(),hostContext);
                Toast.makeText(hostContext,"Sticker Will See in My Sticker Maker Pack in Here",Toast.LENGTH_LONG).show();

                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Your Image Save As Sticker").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        Intent intent = new Intent();

                        // Hands result code 889 with an empty intent to the calling activity
                        // before closing.
                        EraseActivity_AutoCutPaste.this.setResult(889, intent);
                        dialog.dismiss();
                        finish();
                    }
                }).show();
                return;

            // Ids not handled above do nothing.
            default:
                return;


        }
    }


    @Override
	protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.activity_ereseactivity);
        initViews();
    }

   
    /**
     * Adds nothing beyond the base call.
     */
    @Override
	protected void onResume() {
        super.onResume();
    }
}
