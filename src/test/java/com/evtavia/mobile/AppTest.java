package com.evtavia.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.util.JsonUtils;

import backend.Backend;

import com.evtavia.mobile.bean.UserInfo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in on a free port of this machine, the app pointed at
 * it through the app.api.host setting and the Qiniu SDK through the stand-in's upload settings, and
 * helpers that let the app's requests finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    private boolean downloadServiceBound;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend("stubs/backend/seed.json");
        System.setProperty("app.api.host", backend.start(0));
        backend.uploadSettings().forEach(System::setProperty);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("app.api.host");
        backend.uploadSettings().keySet().forEach(System::clearProperty);
    }

    /**
     * Binds FileDownloader's download service as Android binds it (Robolectric binds no service of its
     * own), so a download runs. The service and the app share this process here, and with it the one
     * message flow: its messages go to the app's side, as the app's first download sets them to.
     */
    protected void bindDownloadService() {
        downloadServiceBound = true;
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        FileDownloadService service = Robolectric.setupService(type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(new Intent()));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** FileDownloader keeps its connection in statics: a later test binds its own service again. */
    @After
    public void unbindDownloadService() {
        if (downloadServiceBound) {
            FileDownloader.getImpl().unBindService();
        }
    }

    /** FileProvider keeps the folders of the first app it served; each test's app has its own. */
    protected static void forgetFileProviderFolders() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper until the app's requests are answered and their callbacks have run: OkHttp
     * names a dispatcher thread after the URL while it runs a call and its callback.
     */
    protected void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = backend.inFlight.get() == 0 && !callRunning() ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app work until the condition holds: downloads and uploads run on threads of their own. */
    protected void settleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            settle();
        }
    }

    /** A finger's pull down from the top (a reload) or up at the end (the next page); the requests finish. */
    protected void pull(PullToRefreshBase<?> view, boolean fromEnd) {
        view.getRefreshableView().scrollTo(0, fromEnd ? 100000 : 0);
        float to = fromEnd ? 0 : 800;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
        settle();
    }

    /** Types into the text dialog shown last and presses its OK. */
    protected static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.flat_dialog_ok_btn).performClick();
    }

    /**
     * Sends a withdraw form (et_account, et_name, btn_withdraw): an empty account and then an empty
     * name are refused with their words, the filled form is sent and its success shown.
     */
    protected void withdrawWith(Activity form, String account, String name) {
        EditText accountInput = form.findViewById(R.id.et_account), nameInput = form.findViewById(R.id.et_name);
        accountInput.setText("");
        form.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请输入支付宝账号", toast());
        accountInput.setText(account);
        nameInput.setText("");
        form.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请输入支付宝账号姓名", toast());
        nameInput.setText(name);
        form.findViewById(R.id.btn_withdraw).performClick();
        settle();
        assertEquals("提交成功，所填写金额会在1~2个工作日内打入指定账户", toast());
    }

    /** The text on the clipboard. */
    protected static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text of the latest toast, or null. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the row of an adapter view at the position, with the row view as its adapter draws it. */
    protected static void clickRow(View list, int position) {
        ((AdapterView<?>) list).performItemClick(row(list, position), position, position);
    }

    /** The row view of an adapter view at the position, as the list draws it. */
    protected static View row(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        return view.getAdapter().getView(position, null, view);
    }

    private static boolean callRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Stores a seeded user and a session of the stand-in, as an earlier login leaves them. */
    protected String loginAs(int uid) {
        YMApplication.getInstance().setUserInfo(JsonUtils.parseObject(user(uid).toString(), new UserInfo()));
        String token = backend.login(uid);
        YMApplication.getInstance().setToken(token);
        return token;
    }

    /** The stand-in's record of a user. */
    protected JsonObject user(int uid) {
        return row("users", "uid", String.valueOf(uid));
    }

    /** The row of a record set with these field values, or null. */
    protected JsonObject row(String table, String... fieldsAndValues) {
        for (JsonObject row : backend.table(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= row.has(fieldsAndValues[i]) && row.get(fieldsAndValues[i]).getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (match) return row;
        }
        return null;
    }

    /** Starts a screen as its starter does (intent may be null) and lets its requests finish. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Picks a new image file as the image selector (PhotoPicker) hands it back: with the camera and
     * storage permissions granted, clicks the control and answers the activity it started with the
     * file's path in "result". Returns the file.
     */
    protected File pickImage(Activity activity, View control) throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        control.performClick();
        ArrayList<String> result = new ArrayList<>();
        result.add(file.getPath());
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", result));
        settle();
        return file;
    }

    /** The class name (or the action) of the activity that the given one started last, or null. */
    protected static String started(Activity activity) {
        Intent next = nextStarted(activity);
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text shown in the view tree, for assertions on what a screen shows. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
