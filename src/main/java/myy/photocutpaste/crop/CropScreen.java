/*
 * Offers a menu of crop shapes. Each click handler opens CropImageCut with a shape extra and an
 * aspect ratio, or opens the free-hand cropper. Whatever comes back, this screen reports result
 * 886 and closes.
 */
package myy.photocutpaste.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynozo.goodnight.R;

import myy.photocutpaste.crop.cropthirdparty.CropImageCut;

public class CropScreen extends Activity {
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crop_screen);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result is handled the same way, whatever the request or result code, so a cancelled
		// crop also closes this screen with 886.
		setResult(886, new Intent());
		finish();

	}

	public void startCrop(Context context, String shape, int aspectX, int aspectY) {
		Intent intent = new Intent();
		intent.setClass(context, CropImageCut.class);
		// The shape string is both key and value, so the receiver can tell the shape by which key
		// is present.
		intent.putExtra(shape, shape);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		startActivityForResult(intent, 787);
	}

	public void onClickCircle(View view) {
		startCrop(this, "circleCrop", 1, 1);
	}

	public void onClickFreeHandCrop(View v) {
		startActivityForResult(new Intent(CropScreen.this,
				FreeHandCropperScreen.class), 788);
	}

	public void onClickHeart(View view) {
		startCrop(this, "heartCrop", 1, 1);
	}

	public void onClickRect1X2(View view) {
		// Passes aspect 2:3, a portrait rectangle; onClickRect2X1 passes the landscape 3:2.
		startCrop(this, "rectCrop", 2, 3);
	}

	public void onClickRect2X1(View view) {
		startCrop(this, "rectCrop", 3, 2);
	}

	public void onClickSquare(View view) {
		startCrop(this, "squareCrop", 1, 1);
	}

	public void onClickStar(View view) {
		startCrop(this, "starCrop", 1, 1);
	}

	public void onClickTriangle(View view) {
		startCrop(this, "triangleCrop", 1, 1);
	}
}
