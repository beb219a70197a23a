/*
 * Drives the address list, the address form, the district picker and the city chooser by clicking
 * their views, then checks what each screen shows, the intents it returns and the rows left in the
 * backend. A child screen's result is handed back to its parent by hand with receiveResult,
 * because Robolectric does not deliver results between activities by itself. Tests log in as user
 * 1, and mine and indexOf turn an aid into its list position using the backend's stored order.
 * Positions in the inner ListView run one ahead of that index, so every row tap and long press
 * adds one.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.state.AppState;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.my.AddressListActivity;
import com.evtavia.mobile.activity.my.AddressUpdateActivity;
import com.evtavia.mobile.activity.my.ChooseDistrictActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses (list, pick, delete, add, edit), the district picker and the city chooser. */
public class AccountAddressTest extends AccountTestBase {

    /**
     * Calls the inner ListView's long-click listener directly at index + 1, matching the one-ahead
     * positions, with a null view and an id of 0.
     */
    private static void longPress(AddressListActivity list, int index) {
        ListView rows = list.listView.getRefreshableView();
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, index + 1, 0);
    }

    /** The aids of user 1's addresses in the records' order (other areas add rows of their own). */
    private List<Integer> mine() {
        List<Integer> mine = new ArrayList<>();
        // Keeps the table's stored order, and deleteAnAddressByLongPress expects the screen to
        // keep the same order element by element.
        for (JsonObject row : backend.table("addresses")) {
            if (row.get("uid").getAsInt() == 1) mine.add(row.get("aid").getAsInt());
        }
        return mine;
    }

    /**
     * Returns -1 for an aid that is not user 1's, which would make the taps below land on position
     * 0.
     */
    private int indexOf(int aid) {
        return mine().indexOf(aid);
    }

    @Test
    public void pickAnAddressOfMine() {
        loginAs(1);
        AddressListActivity list = open(AddressListActivity.class, null);
        String shown = texts(list.listView);
        // Each row reads the address line, then the contact name and phone; the third address text
        // must not appear in user 1's list.
        assertTrue(shown, shown.contains("上海市 松江区  九亭镇沪亭北路100号\n张明 13800000001") && shown.contains("西乡街道宝源路8号")
                && !shown.contains("科技园南路2号"));
        // A plain tap makes the address the default, sets RESULT_OK with the aid as an extra, and
        // finishes the list.
        list.listView.getRefreshableView().performItemClick(null, indexOf(2) + 1, 0);
        assertEquals(2, AppState.defaultAddress.getAid());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("aid", 0));
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteAnAddressByLongPress() {
        loginAs(1);
        AddressListActivity list = open(AddressListActivity.class, null);
        int index = indexOf(1);
        // The long press opens a dialog whose delete button sends the request; the outcome is then
        // checked three ways: the toast, the backend row being gone, and the in-memory list.
        longPress(list, index);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        settle();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertNull(row("addresses", "aid", "1"));
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list.addresses.size(); i++) shown.add(list.addresses.get(i).getAid());
        // The remaining addresses must match the backend's order, so the next address moves into
        // the deleted one's index; aid 2 follows aid 1 in the records, so index now holds aid 2.
        assertEquals(mine(), shown);
        assertEquals(2, list.addresses.get(index).getAid());
    }

    @Test
    public void addAnAddressThroughTheDistrictPicker() {
        loginAs(1);
        AddressListActivity list = open(AddressListActivity.class, null);
        list.addView.performClick();
        // The add button clears the default address, so the form opens in add mode, titled 添加地址.
        assertNull(AppState.defaultAddress);
        AddressUpdateActivity form = open(AddressUpdateActivity.class, nextStarted(list));
        assertEquals("添加地址", form.titleView.getText().toString());
        form.saveButton.performClick();
        // Saving an empty form is refused with a toast and leaves the form open for the steps
        // below.
        assertEquals("请填填写完整信息", ShadowToast.getTextOfLatestToast());

        form.cityLayout.performClick();
        Intent pick = nextStarted(form);
        ChooseDistrictActivity picker = open(ChooseDistrictActivity.class, pick);
        // Taps walk the levels: entry 1 at the top (广东省), then entry 0 (深圳市), then entry 1 (南山区),
        // with settle() before each next tap; the third tap finishes the picker.
        tap(picker, 1);
        settle();
        tap(picker, 0);
        settle();
        tap(picker, 1);
        settle();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The form joins the three names with a space after each, including the last.
        assertEquals("广东省 深圳市 南山区 ", form.cityView.getText().toString());
        form.detailLayout.performClick();
        typeInDialog("粤海街道1号");
        form.nameLayout.performClick();
        typeInDialog("王芳");
        form.telLayout.performClick();
        typeInDialog("13700000003");
        form.saveButton.performClick();
        settle();
        assertTrue(form.isFinishing());
        JsonObject saved = row("addresses", "uid", "1", "contact_name", "王芳");
        // The saved row keeps the picker's codes, district 440305 under city 440300, and the new
        // address becomes the default.
        assertEquals("440305", saved.get("district_code").getAsString());
        assertEquals("440300", saved.get("city_code").getAsString());
        assertEquals(saved.get("aid").getAsInt(), AppState.defaultAddress.getAid());

        // The list is resumed by hand, as happens when the form above it closes, and after
        // settle() it shows the new row.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        settle();
        assertTrue(texts(list.listView).contains("粤海街道1号"));
    }

    @Test
    public void editAnAddressKeepsItsCodes() {
        loginAs(1);
        // The count is taken first to show that saving aid 2 changes that row in place and adds
        // none.
        int count = backend.table("addresses").size();
        AddressListActivity list = open(AddressListActivity.class, null);
        longPress(list, indexOf(2));
        // The edit button sets the pressed row as the default address, and the form fills its
        // fields from it (name 张华).
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        assertEquals(2, AppState.defaultAddress.getAid());
        AddressUpdateActivity form = open(AddressUpdateActivity.class, nextStarted(list));
        assertEquals("张华", form.nameView.getText().toString());
        form.telLayout.performClick();
        typeInDialog("13900000009");
        form.saveButton.performClick();
        settle();
        JsonObject edited = row("addresses", "aid", "2");
        assertEquals("13900000009", edited.get("contact_tel").getAsString());
        // The picker was never opened, so district 440306 shows the form keeps the codes it
        // loaded.
        assertEquals("440306", edited.get("district_code").getAsString());
        assertEquals(count, backend.table("addresses").size());
    }

    @Test
    public void cityModeReturnsACityAtTheTopOrInsideAProvince() {
        loginAs(1);
        // With is_city the picker stops at cities: a top entry that is already a city (上海市 at 0)
        // returns at once, while a province (广东省 at 1) first lists its cities.
        ChooseDistrictActivity top = open(ChooseDistrictActivity.class, new Intent().putExtra("is_city", true));
        tap(top, 0);
        assertEquals("上海市", shadowOf(top).getResultIntent().getStringExtra("district_name"));
        assertEquals("310100", shadowOf(top).getResultIntent().getStringExtra("city_code"));

        ChooseDistrictActivity province = open(ChooseDistrictActivity.class, new Intent().putExtra("is_city", true));
        tap(province, 1);
        settle();
        assertEquals("深圳市\n广州市\n", texts(province.mPullRefreshListView.getRefreshableView()));
        tap(province, 1);
        assertEquals("广州市", shadowOf(province).getResultIntent().getStringExtra("district_name"));
        assertEquals("440100", shadowOf(province).getResultIntent().getStringExtra("city_code"));
    }

    @Test
    public void cityChooserOffersHotLocatedAndProvinceCities() {
        loginAs(1);
        // The 招聘 tab's city row starts the chooser from the MainActivity that hosts the tab.
        View jobs = open(MainActivity.class, null).pages[MainActivity.TAB_JOB].getView();
        jobs.findViewById(R.id.rl_select_city).performClick();
        Intent next = nextStarted((Activity) jobs.getContext());
        assertEquals(CityChooseActivity.class.getName(), next.getComponent().getClassName());
        CityChooseActivity chooser = open(CityChooseActivity.class, next);
        // Opened from that row the chooser asks for all_city=1; opened with an empty intent below
        // it sends no such parameter.
        assertEquals("1", backend.lastParams.get("all_city"));
        assertEquals("全国\n上海\n深圳\n", texts(chooser.hotGridView));
        assertEquals("上海\n", texts(chooser.locGridView));
        assertEquals("上海市\n广东省\n", texts(chooser.provinceListView));
        // Hot grid position 2 is 深圳, after 全国 and 上海.
        chooser.hotGridView.performItemClick(null, 2, 0);
        assertEquals("440300", shadowOf(chooser).getResultIntent().getStringExtra("city_code"));
        assertEquals("深圳", shadowOf(chooser).getResultIntent().getStringExtra("city_name"));

        CityChooseActivity again = open(CityChooseActivity.class, new Intent());
        assertNull(backend.lastParams.get("all_city"));
        again.provinceListView.performItemClick(null, 1, 0);
        Intent pick = nextStarted(again);
        // A province row (position 1, 广东省) starts the picker with parent_id 2, and the picker's
        // city comes back as the chooser's own result (深圳, 440300).
        assertEquals(2, pick.getIntExtra("parent_id", 0));
        ChooseDistrictActivity picker = open(ChooseDistrictActivity.class, pick);
        tap(picker, 0);
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("深圳", shadowOf(again).getResultIntent().getStringExtra("city_name"));
        assertEquals("440300", shadowOf(again).getResultIntent().getStringExtra("city_code"));
    }
}
