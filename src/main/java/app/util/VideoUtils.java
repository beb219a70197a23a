/*
 * Lists device videos from MediaStore through an RxJava Observable, turns paths into playable
 * URLs, and formats durations in seconds for display. queryVideos runs its content query on a new
 * background thread and delivers results on the Android main thread. The two string helpers are
 * pure, and formatDuration uses twoDigitString to pad each time field.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evtavia.mobile.bean.LocalVideoModel;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

public class VideoUtils {
    public static final String TAG = "a0";
    public static final int MAX_COUNT = 10;
    public static final int MIN_COUNT = 3;
    public static final int MAX_SIDE = 1280;
    public static final int MAX_SIZE = 1500000;

    /**
     * Rows come newest-modified first, and rows with a zero duration are skipped. The whole list
     * is passed to e.onNext once, after the loop. If the cursor is null, nothing is emitted, but
     * onComplete still runs.
     */
    public static Observable<ArrayList<LocalVideoModel>> queryVideos(final Context context) {
        // The query runs on a thread from Schedulers.newThread and results arrive on the Android
        // main thread, so subscribers can update views directly.
        return Observable.create(new ObservableOnSubscribe<ArrayList<LocalVideoModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<LocalVideoModel>> e) {
                ArrayList<LocalVideoModel> videos = new ArrayList<>();
                ContentResolver contentResolver = context.getContentResolver();
                try {
                    //获取视频表对应的游标
                    Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                    if (cursor != null) {
                        // Each row becomes a LocalVideoModel holding the duration, path, date
                        // added, display name, size, width and height read from that row's
                        // columns.
                        while (cursor.moveToNext()) {
                            LocalVideoModel vm = new LocalVideoModel();
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            if (duration != 0) {
                                vm.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                                vm.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                                vm.setCreateTime(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                                vm.setVideoName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                                vm.setVideoSize(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                                vm.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                                vm.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                                videos.add(vm);
                            }
                        }
                        e.onNext(videos);
                        cursor.close();
                    }
                }catch (Exception ex){
                    e.onError(ex);
                }
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 转为可播放的url，本地路径加上 file:// 前缀
     */
    public static String toPlayableUrl(String path) {
        if (TextUtils.isEmpty(path) || path.length() < 5) {
            return "";
        }
        String http = path.substring(0, 4);
        if (!http.equalsIgnoreCase("http")) {
            path = "file://" + path;
        }
        return path;
    }

    /**
     * 此方法和下面的一个方法主要来格式化视频时间显示（单位：秒）
     */
    public static String formatDuration(final long duration) {

        if (duration <= 0) {
            return "00:00";
        }

        // Durations under an hour give mm:ss: 125 gives "02:05". Otherwise the result is hh:mm:ss:
        // 3725 gives minutes 62, h 1, m 2, and seconds 3725 - 3600 - 120 = 5, so "01:02:05". Above
        // 99 hours the output is capped at "99:59:59".
        int seconds = (int) duration;
        int minutes = seconds / 60;
        String result;

        if (minutes < 60) {// 不到一个小时
            int s = seconds % 60;
            result = twoDigitString(minutes) + ":" + twoDigitString(s);
        } else {// 超过1小时
            int h = minutes / 60;
            if (h > 99) {// 最多显示2位小时数
                return "99:59:59";
            }
            int m = minutes % 60;
            result = twoDigitString(h) + ":" + twoDigitString(m) + ":" + twoDigitString((int) (duration - h * 3600 - m * 60));
        }
        return result;
    }

    /**
     * Pads 0 to 9 with a leading zero (7 gives "07"); numbers of 10 or more and negatives are
     * returned as they are.
     */
    public static String twoDigitString(int number) {

        if (number >= 0 && number < 10) {
            return "0" + Integer.toString(number);
        } else {
            return "" + number;
        }
    }
}
