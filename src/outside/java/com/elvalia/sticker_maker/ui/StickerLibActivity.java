/*
 * Lists sticker files from a directory on external storage in a grid and returns the path the user
 * picks. onCreate reads and reverse-sorts the directory's entries. If the directory is missing or
 * empty, it finishes with a toast; otherwise it streams the paths through FilePathSource on the io
 * scheduler to the StickerAdapter on the main thread, keeping only .webp files. The subscription
 * sits in a CompositeDisposable that onDestroy disposes. A picked path goes back as the image_path
 * extra with RESULT_OK.
 */
package com.elvalia.sticker_maker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalia.sticker_maker.R;

import app.logging.errors.ErrorLogger;
import app.shared.base.core.util.Extensions;
import app.sticker.common.ViewIds;
import app.sticker.common.adapter.StickerAdapter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import kotlin.comparisons.ReverseOrderComparator;

import analytics.tracking.events.AnalyticsEvent;
import analytics.tracking.events.AnalyticsTracker;
import analytics.tracking.events.EventParams;

import net.elvalia.analyticslib.EventType;

public final class StickerLibActivity extends AppCompatActivity implements StickerAdapter.StickerPathListener {
    /**
     * Created only when the directory has entries; onNext checks it for null before adding paths.
     */
    public StickerAdapter adapter;
    /**
     * Holds the path subscription so that onDestroy can stop delivery into a destroyed activity.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public RecyclerView recyclerView;
    /**
     * Lazy cache from view id to view, used here only for the back button.
     */
    public HashMap viewCache;

    /**
     * Used both when the directory is missing and when it has no entries. It returns
     * RESULT_CANCELED with an empty intent, so the caller gets no image_path.
     */
    public final void finishWithSavedToast() {
        Toast.makeText(this, getString(R.string.saved_stickers), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        List<File> list;
        super.onCreate(bundle);
        AnalyticsTracker.track(new AnalyticsEvent(EventType.CUSTOM, "open_sticker_library", new EventParams(null, 1), null));
        setContentView(R.layout.activity_stickerlib);
        this.recyclerView = (RecyclerView) findViewById(R.id.stickerlib_recyc);
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            // The grid has 4 columns.
            recyclerView2.setLayoutManager(new GridLayoutManager(this, 4));
        }
        // The directory name comes from string resources and is resolved against the external
        // storage root.
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.whatsapp_sticker_directory));
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                // Files in descending order
                list = Extensions.sortedWith(listFiles, ReverseOrderComparator.INSTANCE);
            } else {
                // listFiles returns null when the path is not a readable directory, and that case
                // is treated the same as an empty directory.
                list = null;
            }
            if (list == null || list.isEmpty()) {
                finishWithSavedToast();
            } else {
                // The adapter receives this activity, which implements StickerPathListener.
                this.adapter = new StickerAdapter(this);
                RecyclerView recyclerView3 = this.recyclerView;
                if (recyclerView3 != null) {
                    recyclerView3.setAdapter(this.adapter);
                }
                // Emit the file paths on the io scheduler and deliver them on the main thread
                FilePathSource filePathSource = new FilePathSource<>(list);
                // These steps build
                // Observable.create(source).subscribeOn(io()).observeOn(mainThread()) by hand,
                // with the library's own null and buffer-size checks.
                ObjectHelper.requireNonNull(filePathSource, "source is null");
                ObservableCreate observableCreate = new ObservableCreate<>(filePathSource);
                Scheduler ioScheduler = Schedulers.io();
                ObjectHelper.requireNonNull(ioScheduler, "scheduler is null");
                ObservableSubscribeOn subscribeOn = new ObservableSubscribeOn<>(observableCreate, ioScheduler);
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                if (mainScheduler == null) {
                    throw new NullPointerException("scheduler == null");
                }
                int bufferSize = Flowable.bufferSize();
                ObjectHelper.requireNonNull(mainScheduler, "scheduler is null");
                if (bufferSize <= 0) {
                    throw new IllegalArgumentException("bufferSize > 0 required but it was " + bufferSize);
                }
                // With delayError false, an error can reach the main thread ahead of paths still
                // queued; bufferSize bounds that queue between the two threads.
                Observable observable = new ObservableObserveOn<>(subscribeOn, mainScheduler, false, bufferSize);
                Consumer<String> onNext = new Consumer<String>() {
                    @Override
                    public final void accept(String path) {
                        StickerAdapter stickerAdapter;
                        // A null path or a missing adapter skips the item completely.
                        if (!(path == null || (stickerAdapter = StickerLibActivity.this.adapter) == null)) {
                            // Only .webp files are shown
                            if (Extensions.regionMatches(path, path.length() - 5, ".webp", 0, 5, true)) {
                                // The suffix check compares the last five characters and ignores
                                // case, so /dir/a.WEBP is kept and /dir/a.png is not.
                                stickerAdapter.stickerPaths.add(path);
                            }
                            // The change callback fires for every delivered path, including the
                            // non-.webp ones that were skipped.
                            stickerAdapter.listener.onStickersChanged();
                        }
                    }
                };
                Consumer<Throwable> onError = new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable error) {
                        Activity activity = StickerLibActivity.this;
                        // A failure shows a toast and is logged, but the activity stays open with
                        // the paths that already arrived.
                        Toast.makeText(activity, activity.getString(R.string.not_load_stickerlib), Toast.LENGTH_LONG).show();
                        ErrorLogger.log(error);
                    }
                };
                // Completion and subscription need no handling.
                Action onComplete = Functions.EMPTY_ACTION;
                Consumer onSubscribe = Functions.emptyConsumer();
                ObjectHelper.requireNonNull(onNext, "onNext is null");
                ObjectHelper.requireNonNull(onError, "onError is null");
                ObjectHelper.requireNonNull(onComplete, "onComplete is null");
                ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
                LambdaObserver observer = new LambdaObserver<>(onNext, onError, onComplete, onSubscribe);
                observable.subscribe(observer);
                // Adding the observer lets onDestroy dispose it, which stops both the io work and
                // delivery on the main thread.
                this.disposables.add(observer);
            }
        } else {
            finishWithSavedToast();
        }
        // The back button is wired even when finishWithSavedToast has already been called above.
        int btnBack = ViewIds.btn_back;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View backView = (View) this.viewCache.get(Integer.valueOf(btnBack));
        if (backView == null) {
            backView = findViewById(btnBack);
            this.viewCache.put(Integer.valueOf(btnBack), backView);
        }
        ((ImageButton) backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StickerLibActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onStickerPathSelected(String path) {
        // The selected path goes back in the image_path extra, and the activity then closes.
        Intent intent = new Intent();
        intent.putExtra("image_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops any pending main-thread deliveries to the
        // adapter.
        if (!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        super.onDestroy();
    }
}
