/*
 * Serves as the exit screen: it shows a grid promoting other apps taken from the static
 * MainActivity.appList, whose entries are string maps read through the MainActivity.key*
 * constants. Tapping an entry opens its store page. Yes closes the app's task, No restarts
 * MainActivity in a fresh task, and Rate Us is handed to AdGate.rateApp. The back key is
 * swallowed, so leaving this screen goes through these buttons.
 */
package extra.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynozo.goodnight.MainActivity;
import com.cynozo.goodnight.R;
import com.bumptech.glide.Glide;
import com.cynozo.srickers.wastickerapps.AdGate;

import java.util.ArrayList;
import java.util.HashMap;

public class Exit_Activity extends Activity {

	TextView btnYes, btnNo,btnRateUs;
	/**
	 * The activity is kept as a field so the anonymous listeners can pass it on, since "this"
	 * inside them is the listener.
	 */
	Context context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_layout);
		
		btnYes = (TextView) findViewById(R.id.btnyes);
		btnNo = (TextView) findViewById(R.id.btnno);
		btnRateUs = (TextView) findViewById(R.id.rateus);
		ListView listCrossappNew = (ListView) findViewById(R.id.list_exit);
		GridView gridCrossappNew = (GridView) findViewById(R.id.gridView1);
		TextView tvPrivacyPolicy = (TextView)findViewById(R.id.privacypolicy);
		// Opens the privacy page in a viewer; returning false leaves the touch unconsumed.
		tvPrivacyPolicy.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
				startActivity(intent);
				return false;
				
			}
			
				});
		
		// At least one app shows the grid and hides the list, and an empty list hides the grid;
		// any exception here, such as a null appList, is swallowed and leaves both views as the
		// layout set them.
		try {
			if (MainActivity.appList.size() >= 1) {
				listCrossappNew.setVisibility(View.GONE);
				gridCrossappNew.setAdapter(new GridAdapter(Exit_Activity.this,
						MainActivity.appList));
			} else {
				gridCrossappNew.setVisibility(View.GONE);
			}
		} catch (Exception e) {}

		listCrossappNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> a,
											View v, int position, long id) {
										// The store URI is the market scheme plus the entry's
										// keyAppLink value; when no activity can handle it, only a
										// toast is shown.
										Uri uri = Uri.parse("market://details?id="
												+ MainActivity.appList.get(position).get(MainActivity.keyAppLink).toString());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													Exit_Activity.this,
													"You don't have Google Play installed",
													Toast.LENGTH_LONG).show();
										}
									}
								});
		gridCrossappNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> a,
											View v, int position, long id) {
										// If the market scheme cannot be resolved, the same id is
										// retried as a web details address and a toast is shown as
										// well.
										try {
											Uri uri = Uri.parse("market://details?id="
													+ MainActivity.appList.get(position).get(MainActivity.keyAppLink).toString());
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
													+ MainActivity.appList.get(position).get(MainActivity.keyAppLink).toString());
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
											Toast.makeText(
													Exit_Activity.this,
													"You don't have Google Play installed",
													Toast.LENGTH_LONG).show();
										}
									}
								});
		btnYes.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// From API 16, finishAffinity closes every activity of this task below this
					// one too; older versions end the whole process instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Exit_Activity.this.finishAffinity();
						Exit_Activity.this.finish();
					} else {
						System.exit(0);
						Exit_Activity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a new
					// task, dropping this exit screen and anything beneath it.
					Intent i = new Intent(Exit_Activity.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		btnRateUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdGate.rateApp(context);
				
			}
		});

	}

	/**
	 * Binds one map from items to each grid cell; getItem and getItemId return placeholders, so
	 * the click handlers index appList directly by position.
	 */
	public class GridAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> items;
		LayoutInflater inflater;
		HashMap<String, String> currentItem = new HashMap<String, String>();

		public GridAdapter(Context context,ArrayList<HashMap<String, String>> items) {
			this.context = context;
			this.items = items;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, which is why the
			// ViewHolder lint warning is suppressed.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.exit_item_grid, parent, false);
			try {

				// currentItem is a shared field overwritten on each call, so it only ever holds
				// the cell bound most recently.
				currentItem = items.get(position);
				String appiconUrl = currentItem.get(MainActivity.keyAppIcon);
				String isNewImgUrl = currentItem.get(MainActivity.keyIsNewForGrid);
				ImageView imgIcon = (ImageView) itemView.findViewById(R.id.appicon1);
				ImageView imgInstall = (ImageView) itemView.findViewById(R.id.imgInstall);

				TextView txtName = (TextView) itemView.findViewById(R.id.appname1);
				txtName.setText(currentItem.get(MainActivity.keyAppName));
				txtName.setSelected(true);
				// Glide loads the icon URL behind the launcher icon and the badge URL behind an
				// empty drawable, so a missing badge shows that drawable.
				Glide.with(context).load(appiconUrl).placeholder(R.mipmap.ic_launcher)
						.into(imgIcon);
				Glide.with(context).load(isNewImgUrl).placeholder(R.drawable.empty )
						.into(imgInstall);
			} catch (Exception e) {

			}
			// If binding throws, the cell is still returned, with whatever parts were filled
			// before the failure.
			return itemView;
		}
	}
	/**
	 * Left empty so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
