/*
 * Plays a video whose address comes from the server. start passes an item id, and onCreate builds
 * a VideoView in code and requests that item's detail through ApiService. The shared loading
 * dialog shows from subscription until a reply or an error arrives. The request's Disposable is
 * kept in disposables so that onDestroy can drop it.
 */
package com.draromex.showlib.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.draromex.utillib.activity.BaseActivity;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import network.ApiService;
import network.HttpClient;

import observer.JsonObserver;

/**
 * Fetches the item's detail and plays its "content" address. A code other than 200 plays nothing.
 */
public class VideoActivity extends BaseActivity {
    private static final String EXTRA_ID = "id";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private VideoView videoView;

    public static void start(Context context, String id) {
        Intent starter = new Intent(context, VideoActivity.class);
        starter.putExtra(EXTRA_ID, id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        // Full width, with the height taken from the video, centred in the frame.
        root.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // MediaController adds play, pause and seek controls to the VideoView.
        videoView.setMediaController(new MediaController(this));

        // subscribeOn moves the network call off the main thread. observeOn brings the callbacks
        // back to the main thread, which videoView and the dialog need.
        HttpClient.getInstance().getRetrofit().create(ApiService.class)
                .getDetail(getIntent().getStringExtra(EXTRA_ID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        showLoading();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        dismissLoading();
                        // Shape of the reply read here: a numeric code and, on 200, data.content
                        // holding the address that Uri.parse turns into the video source.
                        if (jsonObject.get("code").getAsInt() == 200) {
                            String content = jsonObject.get("data").getAsJsonObject().get("content").getAsString();
                            videoView.setVideoURI(Uri.parse(content));
                            videoView.start();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        showMessage("网络连接错误，请重试！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clearing before super.onDestroy keeps a late reply from reaching videoView or the
        // dialog. BaseActivity's onDestroy then hides any dialog still showing.
        disposables.clear();
        super.onDestroy();
    }
}
