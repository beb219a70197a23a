/*
 * Drives the video screens: album picking, camera capture, compression, trimming and playback. The
 * tests build real files in the cache dir and register duration, size and first-frame metadata for
 * them on ShadowMediaMetadataRetriever. MediaStoreVideos feeds album rows through the content
 * resolver. Screens hand work on by starting the next screen; receiveResult feeds a result back,
 * and the caller must copy the video_url into its own result and finish. Work done by the
 * processor runs off the main thread, so processed polls the download folder for its compress_
 * output before the result intent is read.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import app.state.AppConfig;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.video.VideoAlbumActivity;
import com.evtavia.mobile.activity.video.VideoCameraActivity;
import com.evtavia.mobile.activity.video.VideoCompressActivity;
import com.evtavia.mobile.activity.video.VideoPlayerActivity;
import com.evtavia.mobile.activity.video.VideoTrimmerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Picking, recording, compressing, trimming and playing a video, as the forum's publish page uses them. */
public class VideoTest extends AppTest {

    /** The phone's media store: the videos that a test inserts, newest first. */
    private static final class MediaStoreVideos extends ContentProvider {
        /**
         * Rows are kept in insertion order; query sorts a copy, so later inserts still append.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and sort order that callers pass are ignored; every query
            // returns these eight columns in this order.
            String[] columns = {MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<ContentValues> newest = new ArrayList<>(rows);
            // Sorts by DATE_MODIFIED (columns[7]) descending. The album test inserts values 4, 3,
            // 2, 1, 5, so rows come back as 5, 4, 3, 2, 1.
            newest.sort((a, b) -> Long.compare(b.getAsLong(columns[7]), a.getAsLong(columns[7])));
            for (ContentValues row : newest) {
                Object[] values = new Object[columns.length];
                // Values are copied by column name; a key that a row lacks becomes null in the
                // cursor.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned URI ends in the new row count, so the first insert gives …/1 and the
            // second gives …/2.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A video file of the given size and length, with the first frame that a real one has. */
    private static String video(String name, int size, long durationMs) throws Exception {
        // Files go into the app's cache dir, so each test run writes fresh paths.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        recorded(file.getPath(), size, String.valueOf(durationMs));
        // Every video built here reads as 1920 by 1080, whatever its size or length.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        firstFrame(file.getPath());
        return file.getPath();
    }

    /** A file of the given size whose length the metadata reads as given (as the camera leaves its recording). */
    private static void recorded(String path, int size, String durationMs) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes size zero bytes, so File.length() reports exactly the size passed in; a size
            // of 0 leaves an empty file.
            out.write(new byte[size]);
        }
        // The duration is stored as text and may be an empty string, as the camera cases use.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    private static void firstFrame(String path) {
        // Registers a 16 by 9 frame at time 1, which gives thumbnail code a bitmap to write.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
    }

    /** Waits for the processor's copy of the video and gives it its first frame. */
    private void processed(long size) throws Exception {
        // Polls up to 200 times, 20 ms apart, about 4 s in all. It accepts only one compress_ file
        // whose length already equals size, so a partly written copy is skipped. On timeout it
        // returns quietly, and the caller's assertions fail instead.
        for (int i = 0; i < 200; i++) {
            File[] out = new File(AppConfig.downloadPath).listFiles((dir, n) -> n.startsWith("compress_"));
            if (out != null && out.length == 1 && out[0].length() == size) {
                firstFrame(out[0].getPath());
                settle();
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Opens the screen on a video, with the extras that its starters pass, and lets its requests finish. */
    private <T extends Activity> T openOn(Class<T> screen, String path, int size, long duration) {
        // The extras carry video_path, video_size as an int and video_duration as a long; openOn
        // passes them in these types.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("video_path", path)
                .putExtra("video_size", size).putExtra("video_duration", duration));
    }

    @Test
    public void albumShowsPhoneVideosAndSendsEachByItsLength() throws Exception {
        MediaStoreVideos media = new MediaStoreVideos();
        // The provider is registered under the media authority, so the album's resolver queries
        // reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Each pair is {duration ms, id}. The id names the file and sets both date fields; the
        // entry with 0 ms must be dropped by the album.
        long[][] videos = {{20000, 4}, {90000, 3}, {2000, 2}, {6 * 60000, 1}, {0, 5}};
        for (long[] v : videos) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DURATION, v[0]);
            row.put(MediaStore.Video.Media.DATA, video("v" + v[1] + ".mp4", 1000, v[0]));
            // DATE_ADDED is stored as a string and DATE_MODIFIED as a long; the provider's sort
            // reads only DATE_MODIFIED.
            row.put(MediaStore.Video.Media.DATE_ADDED, String.valueOf(v[1]));
            row.put(MediaStore.Video.Media.DATE_MODIFIED, v[1]);
            row.put(MediaStore.Video.Media.DISPLAY_NAME, "v" + v[1]);
            row.put(MediaStore.Video.Media.SIZE, 1000);
            row.put(MediaStore.Video.Media.WIDTH, 1920);
            row.put(MediaStore.Video.Media.HEIGHT, 1080);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        VideoAlbumActivity album = open(VideoAlbumActivity.class, null);
        // The video of no length is left out.
        assertEquals(4, album.recyclerView.getChildCount());
        assertTrue(texts(album.recyclerView).startsWith("00:20\n01:30\n00:02\n06:00"));

        // Child 2 is 2000 ms, under the 3 s minimum, and child 3 is 360000 ms, over 5 minutes.
        // Both only toast, as the null nextStarted confirms.
        album.recyclerView.getChildAt(2).performClick();
        assertEquals("选择的视频不能短于3秒", ShadowToast.getTextOfLatestToast());
        album.recyclerView.getChildAt(3).performClick();
        assertEquals("选择的视频不能超过5分钟", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(album));
        // The 90 s video is too long to use whole but within the limit, so it goes to the trimmer;
        // the 20 s one goes straight to compression with its path and duration.
        album.recyclerView.getChildAt(1).performClick();
        assertEquals(VideoTrimmerActivity.class.getName(), started(album));
        album.recyclerView.getChildAt(0).performClick();
        Intent compress = nextStarted(album);
        assertEquals(VideoCompressActivity.class.getName(), compress.getComponent().getClassName());
        assertTrue(compress.getStringExtra("video_path").endsWith("v4.mp4"));
        assertEquals(20000L, compress.getLongExtra("video_duration", 0));

        // Feeding the compress result back must make the album pass the same video_url on as
        // RESULT_OK and finish.
        shadowOf(album).receiveResult(compress, Activity.RESULT_OK,
                new Intent().putExtra("video_url", "/sdcard/v4.mp4").putExtra("image_url", "/sdcard/v4.jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals("/sdcard/v4.mp4", shadowOf(album).getResultIntent().getStringExtra("video_url"));
        assertTrue(album.isFinishing());
    }

    @Test
    public void cameraRecordingGoesThroughTheLengthRules() throws Exception {
        forgetFileProviderFolders();
        VideoCameraActivity camera = open(VideoCameraActivity.class, null);
        Intent capture = nextStarted(camera);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture output must be a content URI, not a file URI.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The recording is written to the camera's videoPath before the capture result arrives, as
        // a camera would leave it.
        recorded(camera.videoPath, 3000, "15000");
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Intent compress = nextStarted(camera);
        assertEquals(VideoCompressActivity.class.getName(), compress.getComponent().getClassName());
        // Size and duration come from the recorded file and its metadata: 3000 bytes and 15000 ms.
        assertEquals(3000, compress.getIntExtra("video_size", 0));
        assertEquals(15000L, compress.getLongExtra("video_duration", 0));
        shadowOf(camera).receiveResult(compress, Activity.RESULT_OK, new Intent().putExtra("video_url", camera.videoPath));
        assertEquals(camera.videoPath, shadowOf(camera).getResultIntent().getStringExtra("video_url"));
        assertTrue(camera.isFinishing());

        // Each case is {size, duration, toast}. An empty file means nothing was recorded, 2000 ms
        // is under 3 s, and 400000 ms (6 min 40 s) is over 5 minutes. Each case uses a fresh
        // camera screen, which must finish.
        String[][] cases = {{"0", "", "没有拍到视频"}, {"10", "2000", "拍摄的视频不能短于3秒"}, {"10", "400000", "拍摄的视频不能超过5分钟"}};
        for (String[] c : cases) {
            VideoCameraActivity again = open(VideoCameraActivity.class, null);
            Intent request = nextStarted(again);
            recorded(again.videoPath, Integer.parseInt(c[0]), c[1]);
            shadowOf(again).receiveResult(request, Activity.RESULT_OK, null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(again.isFinishing());
        }

        // With activity checking on, Robolectric only starts intents that resolve. The capture
        // intent then has no handler, and the screen must toast and finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        VideoCameraActivity noCamera = open(VideoCameraActivity.class, null);
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
        assertTrue(noCamera.isFinishing());
    }

    @Test
    public void compressKeepsALightVideoAndCopiesAHeavyOne() throws Exception {
        // 2000 bytes over 20000 ms is 0.1 bytes per ms, so the video is kept as is. The result
        // points to the original file, plus a non-empty thumbnail.
        String light = video("light.mp4", 2000, 20000);
        VideoCompressActivity keep = openOn(VideoCompressActivity.class, light, 2000, 20000);
        keep.btn_sure.performClick();
        Intent result = shadowOf(keep).getResultIntent();
        assertEquals(light, result.getStringExtra("video_url"));
        assertTrue(new File(result.getStringExtra("image_url")).length() > 0);

        // Over 200 bytes a millisecond the video goes through the processor.
        String heavy = video("heavy.mp4", 5000, 20);
        VideoCompressActivity compress = openOn(VideoCompressActivity.class, heavy, 5000, 20);
        compress.btn_sure.performClick();
        // Waits for a 5000-byte compress_ copy; here the output is expected to keep the input's
        // length.
        processed(5000);
        String out = shadowOf(compress).getResultIntent().getStringExtra("video_url");
        assertTrue(out, out.startsWith(AppConfig.downloadPath + "/compress_"));
        assertEquals(5000, new File(out).length());
        assertTrue(compress.isFinishing());
    }

    @Test
    public void compressHandsOnToTheTrimmerAndBackItsResult() throws Exception {
        String path = video("cut.mp4", 2000, 30000);
        VideoCompressActivity compress = openOn(VideoCompressActivity.class, path, 2000, 30000);
        // The cut button starts the trimmer on the same path instead of compressing.
        compress.btn_cut.performClick();
        Intent trim = nextStarted(compress);
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(path, trim.getStringExtra("video_path"));
        // The trimmer's video_url must pass through unchanged as the compress screen's own result.
        shadowOf(compress).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("video_url", "/sdcard/cut.mp4"));
        assertEquals("/sdcard/cut.mp4", shadowOf(compress).getResultIntent().getStringExtra("video_url"));
        assertTrue(compress.isFinishing());
    }

    @Test
    public void trimmerKeepsTheChosenPart() throws Exception {
        String path = video("long.mp4", 9000, 90000);
        VideoTrimmerActivity trimmer = openOn(VideoTrimmerActivity.class, path, 9000, 90000);
        // A 90 s video starts with the first 60 s selected.
        assertTrue(texts(trimmer.trimmerView).contains("00:00 - 01:00  共60秒"));
        SeekBar start = trimmer.trimmerView.startSeek;
        // Moving the start bar to progress 450 puts the start at 00:45, leaving 45 s to 60 s,
        // which is 15 s.
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 450, true);
        assertTrue(texts(trimmer.trimmerView).contains("00:45 - 01:00  共15秒"));
        trimmer.findViewById(R.id.tv_finish).performClick();
        // Trimming writes through the processor, so the 9000-byte compress_ copy must appear
        // before the result is read.
        processed(9000);
        Intent result = shadowOf(trimmer).getResultIntent();
        assertTrue(result.getStringExtra("video_url").contains("/compress_"));
        assertTrue(new File(result.getStringExtra("image_url")).exists());

        // A video whose length can't be read has no part to keep; cancel leaves without a result.
        File unknown = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unknown.mp4");
        // An empty file has no registered metadata, so its length can't be read.
        unknown.createNewFile();
        // The 90000 ms extra is passed, yet finish still gives the too-short toast.
        VideoTrimmerActivity other = openOn(VideoTrimmerActivity.class, unknown.getPath(), 0, 90000);
        other.findViewById(R.id.tv_finish).performClick();
        assertEquals("选择的视频不能短于3秒", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.tv_cancel).performClick();
        assertTrue(other.isFinishing());
        // Cancel finishes with RESULT_CANCELED and no result data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void playerPlaysTheUrlAndOpensItAsPageOnError() {
        String url = "http://static.imagecdn.example/forum/video/1.mp4";
        VideoPlayerActivity player = open(VideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_path", url));
        assertEquals(url, player.videoPath);
        // Without is_download the download button stays hidden.
        assertEquals(View.GONE, player.downloadView.getVisibility());
        assertFalse(player.isFinishing());
        // A playback error must start the web page on the same URL and close the player.
        player.errorListener.onError(-2, null);
        Intent web = nextStarted(player);
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("web_url"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadAskedForEndsAtTheAbsentVideoHost() {
        bindDownloadService();
        VideoPlayerActivity player = open(VideoPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_path", "http://static.imagecdn.example/forum/video/2.mp4").putExtra("is_download", true));
        // is_download set to true shows the download button.
        assertEquals(View.VISIBLE, player.downloadView.getVisibility());
        player.downloadView.performClick();
        // Waits until a toast appears, since the download runs asynchronously.
        settleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The error's empty toast; a finished download would have opened the file.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // Nothing is opened and the player stays open after the failed download.
        assertNull(nextStarted(player));
        assertFalse(player.isFinishing());
    }
}
