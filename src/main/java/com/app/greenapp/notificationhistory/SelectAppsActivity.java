/*
 * Shows each installed app as a checkable row under a leading "exclude all apps" row. In the
 * "SelectAppsToExcludeFromRecording" mode it stores the choices in the "ExcludingPackages"
 * preferences file. onCreate reads the mode, covers the screen with an ad overlay while an
 * interstitial loads, then builds the list either inline or on a worker thread behind a progress
 * dialog. createAppAdapter fills the shared appInfos and selectedPackages lists, which
 * AppListAdapter.getView reads for every row. Each checkbox change, whether tapped directly or
 * toggled through onItemClick, reaches onCheckedChanged, which writes either the all-apps flag or
 * the whole excluded-package set back to preferences.
 */
package com.app.greenapp.notificationhistory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The activity is its own listener for row clicks, long clicks and every row checkbox, so all
 * three callbacks share the fields below.
 */
public class SelectAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,CompoundButton.OnCheckedChangeListener {



    /**
     * Assigned by onItemClick to the tapped row's box; AppListAdapter keeps its own separate field
     * of the same name.
     */
    private CheckBox checkBox;

    /**
     * Used by both sorts in createAppAdapter, so the selected group and the rest follow the same
     * order.
     */
    private static final Comparator<AppInfo> LABEL_COMPARATOR = new LabelComparator();

    protected ListView appList;
    protected Dialog progressDialog;

    protected Boolean layoutDeferred = false;


    /**
     * Value of the "SELECTION_MODE" intent extra; only "SelectAppsToExcludeFromRecording" lets
     * choices be saved, and any other value shows every app row checked and disabled.
     */
    private String selectionMode;
    Context context;


    private AppListAdapter appAdapter;
    /**
     * Apps in display order; list row N shows entry N-1, because row 0 is the all-apps item.
     */
    private ArrayList<AppInfo> appInfos;
    /**
     * Package names currently ticked; in exclusion mode it starts as the stored set and is written
     * back whole after each change.
     */
    private ArrayList<String> selectedPackages;
    /**
     * Background load started by onCreate in dialog mode, cancelled by onDestroy if still running.
     */
    private Future loadingTask;

    Typeface regularTypeface;

    /**
     * Adds packageName when isActive is true and it is absent, so no duplicates enter; when false
     * it removes the matching entry. Removing inside the loop works only because the method
     * returns at once, before the iterator advances again. A false for a package not in the list
     * changes nothing.
     */
    private void updateSelection(Boolean isActive, String packageName) {
        if (isActive == false) {
            Iterator<String> iter = selectedPackages.iterator();

            while (iter.hasNext()) {
                String strSelectedPackageName = iter.next();
                if (strSelectedPackageName.equals(packageName)) {
                    selectedPackages.remove(packageName);
                    return;
                }
            }

        } else {
            if( ! selectedPackages.contains(packageName)) {

                selectedPackages.add(packageName);
            }
        }
    }

    /**
     * Overlay made visible in onCreate and hidden by the 5-second timer, by a loaded ad, or 2
     * seconds after a load error, whichever comes first.
     */
    private RelativeLayout adProgressLayout;

    private InterstitialAd interstitialAd;

    /**
     * Requests an interstitial whose placement id is R.string.fb_interstitial; the outcome arrives
     * only through the listener callbacks below, not as a return value.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(SelectAppsActivity.this, getString(R.string.fb_interstitial));


        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }


            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());


                // After a failed load the overlay stays up 2 more seconds, unless the 5-second
                // timer from onCreate has already hidden it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);


            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

                // The overlay is hidden and the ad shown only when isAdLoaded() returns true.
                // Otherwise the 5-second timer from onCreate hides the overlay.
                if (interstitialAd != null) {

                    if (interstitialAd.isAdLoaded()) {

                        adProgressLayout.setVisibility(View.GONE);

                        interstitialAd.show();

                    }

                }

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        interstitialAd.loadAd();



    }

    /**
     * Kept in a field so onPause and onDestroy can dismiss it.
     */
    protected void setProgressDialog(Dialog _progressDialog) {
        progressDialog = _progressDialog;
    }


    /**
     * Scans the package manager and rebuilds selectedPackages and appInfos from scratch, then
     * returns a new adapter that reads those lists instead of holding items itself. In exclusion
     * mode the stored apps come first, each group sorted by label: stored set {com.b} with
     * installed Zoo (com.a), Bank (com.b) and apple (com.c) gives Bank, apple, Zoo. Outside
     * exclusion mode no app is selected, so the list is one sorted group. In dialog mode this runs
     * on the worker thread.
     */
    protected ArrayAdapter<AppInfo> createAppAdapter() {

        Boolean isExcludeMode;

        //In exclusion mode, load the package names that are already excluded
        Set<String> excludedPackageNames = null;
        if(selectionMode.equals("SelectAppsToExcludeFromRecording") == true) {

            isExcludeMode = true;
            SharedPreferences excludingPackagesPref = SelectAppsActivity.this.getSharedPreferences("ExcludingPackages", MODE_PRIVATE);
            // Null when nothing has been stored yet, which leaves selectedPackages empty.
            excludedPackageNames= excludingPackagesPref.getStringSet("ExcludingPackages", null);
        } else {
            isExcludeMode = false;
        }

        selectedPackages = new ArrayList<>();
        if (excludedPackageNames != null) {
            selectedPackages.addAll(excludedPackageNames);
        }





        appInfos = new ArrayList<>();

        ArrayList<AppInfo> appInfosTotal = new ArrayList<AppInfo>();
        ArrayList<AppInfo> selectedAppInfos = new ArrayList<AppInfo>();
        ArrayList<AppInfo> unSelectedAppInfos = new ArrayList<AppInfo>();

        // loop through list of installed apps
        PackageManager packageManager = SelectAppsActivity.this.getPackageManager();
        // Flag 0 asks for no extra metadata.
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            String appName = (String) packageManager.getApplicationLabel(applicationInfo);
            String appPackageName = applicationInfo.packageName;
            Drawable appIcon = packageManager.getApplicationIcon(applicationInfo);
            Boolean isAppInfoSelected = true;

            //isAppInfoSelected: Only those, whose package names are in the exclusion list will be selected
            //they will be the first in the list
            if(isExcludeMode == true) {
                isAppInfoSelected = false;

                if(selectedPackages.contains(appPackageName)){
                        isAppInfoSelected = true;
                }
            } else {
                isAppInfoSelected = false;
            }

            if(isAppInfoSelected == true)
            {
                selectedAppInfos.add(new AppInfo(appName, appPackageName, appIcon));
            } else {
                unSelectedAppInfos.add(new AppInfo(appName, appPackageName, appIcon));
            }



        }

        // load the apps into this list, sorting them alphabetically
        Collections.sort(selectedAppInfos, LABEL_COMPARATOR);
        appInfosTotal.addAll(selectedAppInfos);

        Collections.sort(unSelectedAppInfos, LABEL_COMPARATOR);
        appInfosTotal.addAll(unSelectedAppInfos);

        appInfos.addAll(appInfosTotal);

        // Built empty with resource 0, since getCount and getView read appInfos directly and
        // getView inflates its own layout.
        appAdapter = new AppListAdapter(SelectAppsActivity.this, 0);
        return appAdapter;
    }

    /**
     * Fallback used only when createAppAdapter yields null, which its body never does; returning
     * null would clear the list.
     */
    protected android.support.v4.widget.CursorAdapter createEmptyAdapter() {
        return null;
    }

    /**
     * Handles every row checkbox change, including those fired by setChecked in getView and
     * onItemClick, and tells rows apart by the TCheckBox key. The all-apps key saves its flag and
     * redraws the list so rows pick up their new enabled state. A package key is ignored while all
     * apps are excluded; otherwise, in exclusion mode, it updates selectedPackages and stores a
     * copy of it.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {



        SharedPreferences excludingPackagesPref = SelectAppsActivity.this.getSharedPreferences("ExcludingPackages", MODE_PRIVATE);


        SharedPreferences.Editor excludingPackagesPrefEditor = excludingPackagesPref.edit();

        TCheckBox checkBoxObj = (TCheckBox) checkBox;
        String strMain_AllExclusionCheckboxKeyName = "USE_ALL_APPS_CHECKBOX";

        //If the "all apps" checkbox was clicked, we will save its state in the preference
        if(checkBoxObj.getKey().equals(strMain_AllExclusionCheckboxKeyName) == true)
        {
            // Outside exclusion mode nothing is written, though the list is still redrawn.
            if(selectionMode.equals("SelectAppsToExcludeFromRecording") == true){

                excludingPackagesPrefEditor.putBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), isChecked);
            }
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the getView calls triggered by notifyDataSetChanged already read the new flag.
            excludingPackagesPrefEditor.apply();
            appAdapter.notifyDataSetChanged();
            return;
        }

        Boolean bDisableListViewItems = false;
        if(selectionMode.equals("SelectAppsToExcludeFromRecording")) {

            // When no flag is stored, the default is
            // R.bool.ValExcludeAllInstalledAppsFromRecording.
            bDisableListViewItems = excludingPackagesPref.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
        }

        if (bDisableListViewItems == true) {
            //While all apps are excluded, changes to single apps are not saved
            return;
        }
        Set<String> excludingPackagesSet;

        String appPackageName = checkBoxObj.getKey();


        if(selectionMode.equals("SelectAppsToExcludeFromRecording"))
        {
            updateSelection(isChecked, appPackageName);

            // A new HashSet is built on each change, so preferences never receive the list object
            // that later edits modify; the list's order is not kept.
            excludingPackagesSet = new HashSet<String>();
            excludingPackagesSet.addAll(selectedPackages);
            excludingPackagesPrefEditor.putStringSet("ExcludingPackages", excludingPackagesSet);
            excludingPackagesPrefEditor.apply();
        }

    }

    /**
     * Rows come from the activity's appInfos list, shifted by one for the all-apps row at position
     * 0.
     */
    private class AppListAdapter extends ArrayAdapter<AppInfo> {
        public AppListAdapter(Context context, int resource) {
            super(context, resource);
        }


        /**
         * Views bound by the latest getView call, overwritten on each call.
         */
        TextView titleText;
        TCheckBox checkBox;


        // First item will be "Exclude All Apps" item
        @Override
        public int getCount() {

            return 1 + appInfos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {



            SharedPreferences excludingPackagesPref = SelectAppsActivity.this.getSharedPreferences("ExcludingPackages", MODE_PRIVATE);
            //Outside exclusion mode every item is shown checked and disabled
            Boolean bDisableListViewItems = true;

            if(selectionMode.equals("SelectAppsToExcludeFromRecording")) {

                bDisableListViewItems = excludingPackagesPref.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
            }

            if(convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listview_2line_text_checkbox_item, parent, false);
            } else {
                TextView appNameTmpView = convertView.findViewById(R.id.title_text);              //Free memory from old view to avoid out of memory error
                Drawable[] arrayDrawables = appNameTmpView.getCompoundDrawables();

                // Only BitmapDrawable entries are recycled, and the isRecycled check keeps a
                // bitmap from being recycled twice.
                for (Drawable drawable : arrayDrawables) {
                    if (drawable instanceof BitmapDrawable) {

                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();


                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }

            Bitmap itemImageBitmap;
            // Decoded on every call, app rows included, although only row 0 draws it.
            itemImageBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.allicon);

            if(position == 0) {
                this.titleText = convertView.findViewById(R.id.title_text);
                this.titleText.setText(getString(R.string.exclude_all_apps));
                //Setting the image for the "Exclude All Apps" item
                int sizeInDp = 30;
                // dp to px: at density 2.0, 30 * 2.0 + 0.1 = 60.1, truncated to 60.
                int sizeInPx = (int)(sizeInDp * getResources().getDisplayMetrics().density + 0.1f);
                int pdgInDp = 30;
                int pdgInPx = (int)(pdgInDp * getResources().getDisplayMetrics().density + 0.1f);
                BitmapDrawable image = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(itemImageBitmap, sizeInPx, sizeInPx, true));

                this.titleText.setCompoundDrawablesWithIntrinsicBounds(  image, // left,
                                                                          null, // top,
                                                                          null, // right,
                                                                          null); // bottom
                titleText.setCompoundDrawablePadding(pdgInPx);
                this.titleText.setTypeface(regularTypeface);
                checkBox = convertView.findViewById(R.id.checkbox);
                // The key goes first: a reused app row's box would otherwise report this change
                // under that app's package and drop its exclusion.
                checkBox.setKey("USE_ALL_APPS_CHECKBOX");
                // A reused app row's box may have been disabled while all apps were excluded.
                checkBox.setEnabled(true);
                //Checked when all apps are excluded
                checkBox.setChecked(bDisableListViewItems);
                checkBox.setOnCheckedChangeListener(SelectAppsActivity.this);
                convertView.setBackgroundResource(R.drawable.round_bg1);

            } else {


                convertView.setBackgroundResource(R.drawable.round_bg);
                // Subtracting one maps row 1 to the first app.
                AppInfo appInfo = appInfos.get(position - 1);

                this.checkBox = convertView.findViewById(R.id.checkbox);

                // App boxes are enabled only while the all-apps flag is off; outside exclusion
                // mode that flag stays true, so they stay disabled.
                checkBox.setEnabled(bDisableListViewItems == false);
                checkBox.setKey(appInfo.packageName);
                // The listener is attached before setChecked below, so a state change on a reused
                // box is reported under this row's key; because the new state matches
                // selectedPackages, updateSelection leaves the list unchanged.
                checkBox.setOnCheckedChangeListener(SelectAppsActivity.this);

                this.titleText = convertView.findViewById(R.id.title_text);
                this.titleText.setText(appInfo.toString());
                this.titleText.setTypeface(regularTypeface);


                //Setting the image for the other items
                int sizeInDp = 50;
                // At density 1.5: 50 * 1.5 + 0.1 = 75.1, giving a 75 px icon, and the 10 dp
                // padding becomes 15 px.
                int sizeInPx = (int)(sizeInDp * getResources().getDisplayMetrics().density + 0.1f);
                int pdgInDp = 10;
                int pdgInPx = (int)(pdgInDp * getResources().getDisplayMetrics().density + 0.1f);
                Drawable appIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(PlayServicesUtils.drawableToBitmap(appInfo.icon), sizeInPx, sizeInPx, true));

                this.titleText.setCompoundDrawablesWithIntrinsicBounds(  appIcon, // left,
                        null, // top,
                        null, // right,
                        null) ; // bottom
                titleText.setCompoundDrawablePadding(pdgInPx);

                float fontSizeInSp = 16;
                Configuration configuration = getResources().getConfiguration();

                // With a fontScale of 1.15 this gives 18.4, which setTextSize takes as sp.
                fontSizeInSp *= configuration.fontScale;
                this.titleText.setTextSize(fontSizeInSp);
                this.titleText.setTypeface(regularTypeface);

                // While all apps are excluded every app shows checked; otherwise the box mirrors
                // selectedPackages.
                if ((bDisableListViewItems == true) || (selectedPackages.contains(appInfo.packageName))) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }



            return convertView;
        }
    }


    /**
     * Row data for one app; toString returns the label, which getView shows as the row title.
     */
    public static class AppInfo {
        public final String label;
        public final String packageName;
        public final Drawable icon;

        public AppInfo(String label, String packageName, Drawable icon) {
            this.label = label;
            this.packageName = packageName;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Orders by label with String.compareToIgnoreCase, so "apple" sorts before "Bank" whatever the
     * case. Equal labels compare as 0, and Collections.sort, being stable, keeps them in scan
     * order.
     */
    static class LabelComparator implements Comparator<AppInfo> {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {

            return lhs.label.compareToIgnoreCase(rhs.label);
        }
    }

    /**
     * Reads the mode, starts the overlay timer and the ad request, then builds the list. With
     * DIALOG_MODE "SHOW_WAITING_DIALOG" the package scan runs on a single-thread executor and the
     * adapter is attached back on the UI thread; otherwise the scan runs inline and onCreate waits
     * for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        selectionMode = getIntent().getStringExtra("SELECTION_MODE");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_manager);
       context=this;

        adProgressLayout = findViewById(R.id.ll_Ad_Progress);
        // The 5-second timer below hides it even if the ad never loads or reports an error.
        adProgressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);



        loadInterstitialAd();

        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        regularTypeface  = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");



        appList = findViewById(R.id.sub_listview);
        if (appList != null) {
            appList.setOnItemClickListener(this);
            appList.setOnItemLongClickListener(this);


        }



        String shouldShowWaitingDialog = getIntent().getStringExtra("DIALOG_MODE");

        if ((shouldShowWaitingDialog != null) &&  (shouldShowWaitingDialog.equals("SHOW_WAITING_DIALOG"))) {
            final Dialog progressDialog = ProgressDialog.show(this, getString(R.string.loading_wait), getString(R.string.loading_wait_desc), true);

            setProgressDialog(progressDialog);
            ExecutorService loadingExecutor = Executors.newSingleThreadExecutor();
            loadingTask = loadingExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; only the finished adapter is passed to the UI
                    // thread, since views may only be changed there.
                    final ArrayAdapter<AppInfo> adapter = createAppAdapter();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            if (adapter != null) {
                                appList.setAdapter(adapter);
                            } else {
                                appList.setAdapter(createEmptyAdapter());
                            }
                        }
                    });
                }


            });
            // The submitted load still runs; afterwards the worker thread ends.
            loadingExecutor.shutdown();
        } else {
            final ArrayAdapter<AppInfo> adapter = createAppAdapter();

            if (adapter != null) {
                appList.setAdapter(adapter);

            } else {
                appList.setAdapter(createEmptyAdapter());

            }
        }

         }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker if the scan has not finished.
        if (loadingTask != null && !loadingTask.isDone()) {
            loadingTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Row 0 toggles its box, which saves the all-apps flag through onCheckedChanged. Other rows
     * are ignored while all apps are excluded; otherwise they toggle their box, so the change is
     * saved the same way.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //First item (at position 0) will be "Exclude All Apps"
        if(position == 0){
            CheckBox itemCheckBox = view.findViewById(R.id.checkbox);
            boolean isChecked = itemCheckBox.isChecked();

            itemCheckBox.setChecked(!isChecked);
            return;
        }


        SharedPreferences excludingPackagesPref = SelectAppsActivity.this.getSharedPreferences("ExcludingPackages", MODE_PRIVATE);
        Boolean bDisableListViewItems = false;

        if(selectionMode.equals("SelectAppsToExcludeFromRecording")) {

            bDisableListViewItems = excludingPackagesPref.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording), getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording));
        }

        if (bDisableListViewItems == true) {
            return;
        }
        checkBox = view.findViewById(R.id.checkbox);

        boolean isChecked = checkBox.isChecked();

        checkBox.setChecked(!isChecked);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false marks long presses as not consumed.
        return false;
    }

    @Override
    public void onPause() {
        // Dismisses a showing dialog on every pause; a load still running will attach its adapter
        // afterwards.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPause();
    }
}
