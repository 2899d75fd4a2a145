/*
 * Lists the apps that have stored notifications, with an "all notifications" row first, and opens
 * a timeline for the tapped row. onCreate registers the activity as a listener on the
 * NotificationStore host and removes it in onDestroy; createAdapter and onPackagesChanged build a
 * PackageListAdapter that queries the host once per visible row for label, count and latest
 * timestamp. At startup an AdMob interstitial is loaded for later item taps, and a Facebook
 * interstitial is shown as soon as it loads while a progress layout is visible. Long-pressing an
 * app row adds its package to an excluded set in private preferences and asks the host to refresh
 * that package.
 */
package com.app.greenapp.notificationhistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Notification_Activity extends SubActivityListView implements DialogHost.DialogHostListener {

	/**
	 * Replaced by a new adapter each time onPackagesChanged fires, not updated in place.
	 */
	private PackageListAdapter listAdapter;
	private NotificationStore notificationStore;
    Typeface regularTypeface;

	/**
	 * Holds the last dialog passed to setProgressDialog, so that onPause can dismiss it if it is
	 * still showing.
	 */
	private Dialog currentDialog;
	private InterstitialAd adMobInterstitial;
	private com.facebook.ads.InterstitialAd facebookInterstitial;

	private RelativeLayout adProgressLayout;
	/**
	 * Set true at the end of onCreate; nothing in this class sets it back to false.
	 */
	public static Boolean isCreated = false;

	/**
	 * Only creates and configures the ad object; requestAdMobAd does the actual load, so both are
	 * called in onCreate. Closing a shown ad triggers a new load, so a later item tap can show
	 * another one.
	 */
	private void loadAdMobInterstitial(Context context) {
		adMobInterstitial = new InterstitialAd(context);
		adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
		adMobInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Load the next interstitial once this one is done
				requestAdMobAd();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	/**
	 * The dialog returned for request code 10003 is recorded in currentDialog only on API levels
	 * below 21 and is not shown here; onActivityResult checks the same request code.
	 */
	private void checkPlayServices() {
		Dialog dialog = PlayServicesUtils.getErrorDialog(this, 10003);
		if (dialog != null){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				setProgressDialog(dialog);
		}
	}

	private void migratePreferences() {
		Integer CurrentVersionCode = 13;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Integer previousVersionCode = sharedPreferences.getInt("KeyPreviousVersionCode", 0);
		String previousVersionName = sharedPreferences.getString("KeyPreviousVersionName", "");

		if (previousVersionCode.equals(0) && previousVersionName.equals("")) {
			// No earlier version recorded; nothing to migrate.
		}
		editor.apply();
	}

	/**
	 * The ad is shown as soon as it finishes loading, and the progress layout is hidden at that
	 * moment. On a load error the layout is hidden two seconds later instead.
	 */
	private void loadFacebookInterstitial() {
		facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
		facebookInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.i("hr","onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adProgressLayout.setVisibility(View.GONE);
					}
				}, 2000);

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
					adProgressLayout.setVisibility(View.GONE);
					facebookInterstitial.show();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		facebookInterstitial.loadAd();
	}
	/**
	 * Does nothing if loadAdMobInterstitial has not yet created the ad object.
	 */
	private void requestAdMobAd() {
		if (adMobInterstitial != null) {
			adMobInterstitial.loadAd(new AdRequest.Builder().build());
		}
	}
	/**
	 * If the ad has not finished loading, nothing is shown and the tap goes ahead without an ad.
	 */
	private void showAdMobInterstitial() {
		if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
			adMobInterstitial.show();
		}
	}

	@Override
	public void setProgressDialog(Dialog dialog) {
		currentDialog = dialog;
	}
    /**
     * The sentinel key is inserted at index 0 so the all-notifications row is always first; for
     * example host names [a, b] become rows [sentinel, a, b]. notificationStore must already be
     * set, which onCreate does before super.onCreate.
     */
    @Override
    protected ArrayAdapter<?> createAdapter() {
        ArrayList<String> packageNames = notificationStore.getHost().getPackageNames();
		packageNames.add(0, "com.codococo.timeline.allpackages");
        listAdapter = new PackageListAdapter(this, notificationStore, packageNames);
        return listAdapter;
    }
    @Override
    protected android.support.v4.widget.CursorAdapter createEmptyAdapter(){
        return null;
    }
    /**
     * The superclass is built with no items, so getCount is overridden to report the size of this
     * adapter's own list.
     */
    private class PackageListAdapter extends ArrayAdapter<String> {
    	private ArrayList<String> packageNames;
		private NotificationStore store;
		private Activity activity;

		public PackageListAdapter(Context context, NotificationStore store, 
				ArrayList<String> packageNames) {
			super(context, R.layout.listview_image_3line_text_image_item);
			this.store = store;
			this.activity = (Activity)context;
			this.packageNames = packageNames;
		}
		@Override
		public int getCount() {
			return packageNames.size();
		}

		@SuppressLint("WrongConstant")
		@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			Cursor cursor = null;
			ListViewImage3lineTextImageItem listViewImage3lineTextImageItem = (ListViewImage3lineTextImageItem) convertView;

			if (listViewImage3lineTextImageItem == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listViewImage3lineTextImageItem = (ListViewImage3lineTextImageItem) inflater.inflate(R.layout.listview_image_3line_text_image_item, parent, false);
				listViewImage3lineTextImageItem.findViewById(R.id.detail).setVisibility(View.GONE);
			}

			String packageName = packageNames.get(position);
			// These defaults stand when the cursor is empty: an empty label, count "0" and
			// timestamp 0.
			String label = "";
			String count = "0";
			Long timestamp = 0L;
			if (packageName.equals("com.codococo.timeline.allpackages")) {
				cursor = store.getHost().queryNotifications(packageName);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getString(1);
					String timestampString = cursor.getString(2);
					timestamp = Long.valueOf(timestampString);
				}
			} else {
				cursor = store.getHost().queryNotifications(packageName);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					label = cursor.getString(1);
					count = cursor.getString(2);
					String timestampString = cursor.getString(3);
					timestamp = Long.valueOf(timestampString);
				}
			}


			// The cursor is closed once its values have been copied out; when the query returned
			// null, none of the row's fields are bound.
			if (cursor != null) {
				cursor.close();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timestamp);
				String date = DateFormat.getDateTimeInstance().format(calendar.getTime());

				// Icon size
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 30 dp to pixels with rounding; at density 2.0 this gives 30 * 2 + 0.5 =
				// 60.5, so 60 px.
				int pixels = (int) (30 * scale + 0.5f);

				Drawable drawable = null;
				try {
					PackageManager pm = getPackageManager();
					// A package that is no longer installed leaves drawable null, and its icon
					// view is then hidden.
					drawable = pm.getApplicationIcon(pm.getApplicationInfo(packageName, 0));
				} catch (PackageManager.NameNotFoundException e) {
					// not installed but still in collection - life goes on
				}
				if (drawable != null) {


					Bitmap bitmap = PlayServicesUtils.drawableToBitmap(drawable);
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
					if (!packageName.equals("com.codococo.timeline.allpackages")) {
						listViewImage3lineTextImageItem.findViewById(R.id.first_image).setVisibility(View.VISIBLE);
						((ImageView) listViewImage3lineTextImageItem.findViewById(R.id.first_image)).setImageDrawable(bitmapDrawable);
					}
					else {
						listViewImage3lineTextImageItem.findViewById(R.id.first_image).setVisibility(View.GONE);
					}
				} else {
					listViewImage3lineTextImageItem.findViewById(R.id.first_image).setVisibility(View.GONE);
				}

				listViewImage3lineTextImageItem.setKey(packageName);
				// A count of "0" leaves the subtitle empty rather than showing the time formatted
				// from the default timestamp of 0.
				if ("0".equals(count))
					listViewImage3lineTextImageItem.setSubTitle("");
				else
					listViewImage3lineTextImageItem.setSubTitle(date);

				Bitmap allNotification = BitmapFactory.decodeResource(getResources(), R.drawable.allnoti);
				// For the sentinel, the icon view hidden above is made visible again and given the
				// bundled allnoti bitmap in place of an app icon.
				if (packageName.equals("com.codococo.timeline.allpackages")) {
					listViewImage3lineTextImageItem.setSubKey(getString(R.string.all_notifications));
					listViewImage3lineTextImageItem.setTitle(getString(R.string.all_notifications) + " (" + count + ")");
					listViewImage3lineTextImageItem.setPadding(10, 45, 0, 0);
					listViewImage3lineTextImageItem.setBackgroundResource(R.drawable.border);

					listViewImage3lineTextImageItem.findViewById(R.id.first_image).setVisibility(View.VISIBLE);
					float density = getResources().getDisplayMetrics().density;
					// Converts 50 dp to pixels; at density 3.0 this gives 50 * 3 + 0.1 = 150.1, so
					// 150 px.
					int size = (int) (50 * density + 0.1f);
					((ImageView) listViewImage3lineTextImageItem.findViewById(R.id.first_image)).setImageBitmap(Bitmap.createScaledBitmap(allNotification, size, size, true));
				} else {
					listViewImage3lineTextImageItem.setSubKey(label);
					// A reused sentinel row's padding and border go.
					listViewImage3lineTextImageItem.setPadding(0, 0, 0, 0);
					listViewImage3lineTextImageItem.setBackgroundResource(0);
					listViewImage3lineTextImageItem.setTitle(label + " (" + count + ")");
				}
			}
			return listViewImage3lineTextImageItem;
		}
	}
	/**
	 * The rebuild is posted with runOnUiThread so the ListView is only touched on the UI thread. A
	 * new list is fetched and the sentinel is prepended again, exactly as in createAdapter.
	 */
	@Override
	public void onPackagesChanged(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ArrayList<String> packageNames = notificationStore.getHost().getPackageNames();
				packageNames.add(0, "com.codococo.timeline.allpackages");
				listAdapter = new PackageListAdapter(Notification_Activity.this, notificationStore, packageNames);
                listView.setAdapter(listAdapter);
			}
		});
	}
	
	/**
	 * For request code 10003, if an error dialog is still available it is recorded on API levels
	 * below 21 and the method returns without calling super. Otherwise the result is passed to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 10003) {
			Dialog dialog = PlayServicesUtils.getErrorDialog(this, 10003);
			if (dialog != null){
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					setProgressDialog(dialog);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
			// The store must be assigned before createAdapter can run, since that method
			// dereferences it. The listener added here is removed in onDestroy.
			notificationStore = NotificationStore.getInstance(getApplicationContext(),true);
			notificationStore.getHost().addListener(this);

        layoutDeferred = true;
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

		loadAdMobInterstitial(this);
		requestAdMobAd();
		// The progress layout is shown at start and hidden after five seconds even if the Facebook
		// ad has neither loaded nor failed by then.
		adProgressLayout = findViewById(R.id.ll_Ad_Progress);
		adProgressLayout.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adProgressLayout.setVisibility(View.GONE);
			}
		}, 5000);
		loadFacebookInterstitial();

        Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");

			isCreated = true;

			checkPlayServices();
			migratePreferences();
    }
    @Override
    public void onDestroy() {
        notificationStore.getHost().removeListener(this);
        super.onDestroy();
    }



    // Responding to user interface
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Key and subKey come from what getView bound to the row. For the sentinel row, subKey is
        // the all_notifications string, so that string is what the timeline receives as APP_LABEL.
        ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;
        String packageName = item.getKey();
        String label = item.getSubKey();
        Intent intent = new Intent(getApplicationContext(), TimelineActivity.class);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("APP_LABEL", label);
        startActivity(intent);

		// Runs after startActivity, so a loaded ad is shown on top of the timeline launch.
		showAdMobInterstitial();

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) view;
		String keyPackageName = item.getKey();
		// The sentinel row cannot be excluded; returning false leaves the long press unconsumed.
		if (keyPackageName.equals("com.codococo.timeline.allpackages"))
			return false;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exclude_title) + " " + item.getSubKey());
        builder.setMessage(getString(R.string.exclude_package_desc));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences = getSharedPreferences("ExcludingPackages",
                        Context.MODE_PRIVATE);
                // A package already in the set is not written again, but the refresh below still
                // runs. The new set is copied into a fresh HashSet before it is stored.
                Set<String> set = sharedPreferences.getStringSet("ExcludingPackages", new HashSet<String>());
                String keyPackageName = item.getKey();
                if (!set.contains(keyPackageName)) {
                    set.add(keyPackageName);

                    Set<String> dstSet = new HashSet<>();
                    dstSet.addAll(set);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putStringSet("ExcludingPackages", dstSet);
                    editor.apply();
                }

                // Runs every time OK is pressed, whether or not the package was newly added.
                notificationStore.getHost().refresh(keyPackageName, null);
            }
        });
        builder.setNegativeButton("CANCEL", null);
        Dialog dialog = builder.create();
        // Recorded so onPause can dismiss it if the activity pauses while it is open.
        setProgressDialog(dialog);
        dialog.show();
        
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any recorded dialog still showing, so it does not stay up once the activity
		// has paused.
		if (currentDialog != null && currentDialog.isShowing())
			currentDialog.dismiss();
	}
	@Override
	public void onResume() {
		super.onResume();
    }
   

}
