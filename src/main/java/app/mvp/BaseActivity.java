/*
 * Base activity that runs initLayout, initViews and initData in that order from onCreate. It
 * routes results of activities started by launchIntent to per-request callbacks kept in a
 * SparseArray. HandlerHost callbacks are removed in onDestroy, before the platform teardown.
 */
package app.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

import app.base.BundleReader;
import app.base.ClickListenerHost;
import app.base.HandlerHost;

/**
 * Base of the app's activities: sets the layout from getLayoutId, then runs initViews and
 * initData; binds clicks to onViewClickListener; starts activities with a result callback.
 */
public abstract class BaseActivity extends AppCompatActivity implements HandlerHost, ClickListenerHost, BundleReader {

    /** Result of an activity started through launchIntent or launchClass. */
    public interface IntentCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    private SparseArray<IntentCallback> activityCallbacks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        // Views must exist before initViews looks them up, and data is loaded last.
        initLayout();
        initViews();
        initData();
    }

    protected void initLayout() {
        int layoutId = getLayoutId();
        // A zero or negative id skips setContentView, so a subclass can set its content itself.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
    }

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initData() {
    }

    @Override
    public void onViewClickListener(View view) {
    }

    @Nullable
    @Override
    public Bundle getBundle() {
        // This is null when the intent has no extras.
        return getIntent().getExtras();
    }

    @Override
    protected void onDestroy() {
        removeAllCallbacks();
        super.onDestroy();
    }

    /** Starts the activity; when that fails, retries it in a new task. Finishes this one if asked. */
    public void startActivityChecked(Intent intent, boolean finish) {
        // If the first start throws, it is retried with FLAG_ACTIVITY_NEW_TASK. A second failure
        // is not caught.
        try {
            startActivity(intent);
        } catch (Exception e) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Finishing happens after the start in both paths.
        if (finish) {
            finish();
        }
    }

    public void launchClass(Class<? extends android.app.Activity> clazz, @Nullable IntentCallback callback) {
        launchIntent(new Intent(this, clazz), null, callback);
    }

    public void launchIntent(Intent intent, @Nullable Bundle options, @Nullable IntentCallback callback) {
        if (activityCallbacks == null) {
            activityCallbacks = new SparseArray<>(1);
        }
        // Request codes must fit in the lower 16 bits.
        int requestCode = new Random().nextInt((int) Math.pow(2, 16));
        // A null callback is stored as well. get then returns null, and the result falls through
        // to super.
        activityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IntentCallback callback;
        // A matched callback runs once and is removed, so a repeated result code is not delivered
        // twice.
        if (activityCallbacks != null && (callback = activityCallbacks.get(requestCode)) != null) {
            callback.onActivityResult(resultCode, data);
            activityCallbacks.remove(requestCode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
