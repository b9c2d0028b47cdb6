// Stand-in for uCrop's crop screen (com.yalantis.ucrop), which is not served here. It shows the source image;
// the "Crop" button writes the whole image as JPEG (PNG for a ".png" destination)
// to the destination Uri and returns it the way UCrop.getOutput reads it.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {
    /** Id of the "Crop" button. */
    public static final int CROP_ID = 1;

    private Uri outputUri;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (intent.hasExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR) && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, 0)));
        }
        if (intent.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR) && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        }
        try (InputStream in = getContentResolver().openInputStream(inputUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        if (bitmap == null) {
            finishWithError(new IOException("Cannot decode " + inputUri));
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button cropButton = new Button(this);
        cropButton.setId(CROP_ID);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Saves the whole decoded image; real uCrop saves only the framed area, scaled and rotated as
     * the user left it.
     */
    private void crop() {
        // Format follows a ".png" ending here; real uCrop takes it from its options, defaulting to
        // JPEG at quality 90.
        Bitmap.CompressFormat format = outputUri.toString().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = "file".equals(outputUri.getScheme())
                ? new FileOutputStream(outputUri.getPath()) : getContentResolver().openOutputStream(outputUri)) {
            if (out == null || !bitmap.compress(format, 90, out)) {
                throw new IOException("Cannot write " + outputUri);
            }
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        // Only the Uri is returned; real uCrop also adds the crop's aspect ratio, size and
        // offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
