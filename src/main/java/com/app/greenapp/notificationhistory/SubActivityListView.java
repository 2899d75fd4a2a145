/*
 * Base for screens that show a single list: a subclass supplies the adapter through createAdapter,
 * and createEmptyAdapter is used when that returns null. onCreate sets the shared layout and wires
 * the list's click and long-click callbacks to the subclass. It then builds the adapter inline or
 * on a worker thread behind a progress dialog, depending on the DIALOG_MODE extra. onPause
 * dismisses the dialog, and onDestroy also cancels an unfinished load.
 */
package com.app.greenapp.notificationhistory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The two listener interfaces are declared but not implemented here, so concrete subclasses must
 * supply onItemClick and onItemLongClick.
 */
public abstract class SubActivityListView extends AppCompatActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {



        protected ListView listView;
        protected Dialog progressDialog;
        /**
         * When a subclass sets this to true before super.onCreate runs, the sub_activity_listview
         * layout is skipped and R.id.sub_listview is looked up in the subclass's own content view.
         */
        protected Boolean layoutDeferred = false;



        /**
         * Kept so onDestroy can cancel a load that is still running.
         */
        private Future loadingTask;

        protected void setProgressDialog(Dialog _progressDialog) {
                progressDialog = _progressDialog;
        }


        /**
         * In dialog mode this is called on a worker thread, so implementations should build only
         * data and the adapter, not touch views.
         */
        protected abstract ArrayAdapter<?> createAdapter();

        /**
         * Used only when createAdapter returns null; a null result here leaves the list without an
         * adapter.
         */
        protected abstract android.support.v4.widget.CursorAdapter createEmptyAdapter();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (layoutDeferred == false) {
                    setContentView(R.layout.sub_activity_listview);
                }

                listView = findViewById(R.id.sub_listview);
                if (listView != null) {
                        listView.setOnItemClickListener(this);
                        listView.setOnItemLongClickListener(this);

                        }

                String shouldShowWaitingDialog = getIntent().getStringExtra("DIALOG_MODE");
                // Only the exact value "SHOW_WAITING_DIALOG" selects the background path; a
                // missing extra or any other value builds the adapter inline on the UI thread.
                if ((shouldShowWaitingDialog != null) &&  (shouldShowWaitingDialog.equals("SHOW_WAITING_DIALOG"))) {
                        final Dialog progressDialog = ProgressDialog.show(this, getString(R.string.loading_wait), getString(R.string.loading_wait_desc), true);

                        setProgressDialog(progressDialog);
                        ExecutorService loadingExecutor = Executors.newSingleThreadExecutor();
                        loadingTask = loadingExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                        final ArrayAdapter<?> adapter = createAdapter();

                                        runOnUiThread(new Runnable() {
                                                public void run() {
                                                        // This still runs after onPause has dismissed the
                                                        // dialog, so the adapter is attached either way.
                                                        progressDialog.cancel();
                                                        if (adapter != null) {
                                                            listView.setAdapter(adapter);
                                                            
                                                        } else {
                                                            listView.setAdapter(createEmptyAdapter());
                                                        }
                                                }
                                        });
                                }
                        });
                        // The submitted load still runs; afterwards the worker thread ends.
                        loadingExecutor.shutdown();
                } else {
                        final ArrayAdapter<?> adapter = createAdapter();

                        if (adapter != null) {
                            listView.setAdapter(adapter);

                        } else {
                            listView.setAdapter(createEmptyAdapter());

                        }
                }




        }

        @Override
        protected void onDestroy() {
                // cancel(true) interrupts the worker if createAdapter has not finished.
                if (loadingTask != null && !loadingTask.isDone()) {
                        loadingTask.cancel(true);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }
                super.onDestroy();
        }

        @Override
        protected void onResume() {
                super.onResume();


        }

        @Override
        public void onPause() {
                if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }

                super.onPause();
        }

 }
