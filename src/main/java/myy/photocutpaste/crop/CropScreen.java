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
	public void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		setResult(886, new Intent());
		finish();

	}

	public void startCrop(Context context, String str, int i, int j) {
		Intent intent = new Intent();
		intent.setClass(context, CropImageCut.class);
		intent.putExtra(str, str);
		intent.putExtra("aspectX", i);
		intent.putExtra("aspectY", j);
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
