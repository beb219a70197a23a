/*
 * Lists local videos in a three-column grid and routes a tapped clip by its duration. Clips over
 * five minutes or under three seconds are rejected with a toast, clips over one minute open
 * VideoTrimmerActivity, and the rest open VideoCompressActivity. Both screens are started with
 * VIDEO_REQUEST_CODE. Whichever of them returns video_url and image_url has those values passed on
 * unchanged as this activity's own result before it finishes. initViews must run before loadVideos
 * because the load callback writes into the adapter.
 */
package com.evtavia.mobile.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.activity.MainActivity2;
import app.adapter.LocalVideoAdapter;
import app.util.ToastUtil;
import app.util.VideoUtils;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LocalVideoModel;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumActivity extends MainActivity2 implements LocalVideoAdapter.OnItemClickListener {

    public RecyclerView recyclerView;
    public LocalVideoAdapter adapter;
    public List<LocalVideoModel> videoList = new ArrayList<>();
    /**
     * VideoCompressActivity declares the same value, so this check matches a result from either
     * child, including one it relays from the trimmer.
     */
    public static final int VIDEO_REQUEST_CODE = 0x44F;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful child result is relayed. Any other result leaves this list open so
        // another clip can be picked.
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_REQUEST_CODE) {// 如果返回数据
            Intent intent = new Intent();
            intent.putExtra("video_url", data.getStringExtra("video_url"));
            intent.putExtra("image_url", data.getStringExtra("image_url"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album);
        initViews();
        loadVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoList = null;
    }


    public void loadVideos() {
        // Each emission replaces the whole list and hands the new reference to the adapter. Until
        // the first emission, the adapter shows the empty list it was built with. Errors are only
        // printed.
        VideoUtils.queryVideos(this).subscribe(new Observer<ArrayList<LocalVideoModel>>() {
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            public void onNext(ArrayList<LocalVideoModel> videoModels) {
                videoList = videoModels;
                adapter.setVideos(videoList);
            }

            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void onComplete() {
            }
        });
    }

    public void initViews() {
        recyclerView =  findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new com.yuyh.library.imgsel.widget.DividerGridItemDecoration(this));

        adapter = new LocalVideoAdapter(this, videoList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    public void onItemClick(int position, LocalVideoModel model) {
        // Durations are compared as milliseconds: 5*60*1000 = 300000, 3*1000 = 3000 and 60*1000 =
        // 60000. A 400000 clip is rejected, a 2000 clip is rejected, a 90000 clip goes to the
        // trimmer and a 45000 clip goes to the compressor. Exactly 60000 also goes to the
        // compressor because the check is strict.
        if (model.getDuration() > 5 * 60 * 1000) {
            ToastUtil.showToast(this, "选择的视频不能超过5分钟");
        } else if (model.getDuration() < 3 * 1000) {
            ToastUtil.showToast(this, "选择的视频不能短于3秒");
        } else if (model.getDuration() > 60 * 1000) {//大于1分钟缩短视频
            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            intent.putExtra("video_path", model.getVideoPath());
            intent.putExtra("video_size", model.getVideoSize());
            intent.putExtra("video_duration", model.getDuration());
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, VideoCompressActivity.class);
            intent.putExtra("video_path", model.getVideoPath());
            intent.putExtra("video_size", model.getVideoSize());
            intent.putExtra("video_duration", model.getDuration());
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
        }
    }

}
