/*
 * Lets the user pick a room layout from three wheels for living rooms, bedrooms and balconies,
 * each offering counts 0 through 5, and reports the combined label string. The constructor's order
 * matters: lists are filled, then views are looked up, then the wheels get their data, styling and
 * selection listeners. Each wheel's listener writes its position into an index field, and confirm
 * reads the three indices to build the result. Back and outside touches are disabled, so only the
 * two buttons close the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evtavia.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtil;

public class RoomDialog extends Dialog {
    public Button okButton, cancelButton;
    public WheelPicker livingRoomWheel, bedroomWheel, balconyWheel;// 客厅、 卧室、阳台
    public List<String> livingRooms = new ArrayList<>();
    public List<String> bedrooms = new ArrayList<>();
    public List<String> balconies = new ArrayList<>();
    /**
     * These start at 0, matching setSelectedItemPosition(0) on every wheel, so confirming without
     * scrolling picks the first label of each list.
     */
    public int livingRoomIndex,bedroomIndex,balconyIndex;
    public View contentView;
    public Context context;
    public RoomListener listener;
    public RoomDialog(Context context, RoomListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_room_layout, null);
        // Disables the back key and outside touches, leaving the two buttons as the only exits.
        setDismissible(false);
        // Must run before bindWheelListeners, which hands these lists to the wheels.
        populateItems();
        initViews();
        bindWheelListeners();
    }

    private void initViews() {
        okButton=  contentView.findViewById(R.id.flat_dialog_ok_btn);
        cancelButton=  contentView.findViewById(R.id.flat_dialog_cancel_btn);
        livingRoomWheel= contentView.findViewById(R.id.wheel_1);
        bedroomWheel= contentView.findViewById(R.id.wheel_2);
        balconyWheel= contentView.findViewById(R.id.wheel_3);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Concatenates the labels in living-room, bedroom, balcony order. Example: indices
                // 2, 3 and 1 give "2厅3室1阳台". The listener is called without a null check.
                listener.onConfirm(livingRooms.get(livingRoomIndex)+bedrooms.get(bedroomIndex)+ balconies.get(balconyIndex));
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    private void bindWheelListeners(){
        livingRoomWheel.setData(livingRooms);
        bedroomWheel.setData(bedrooms);
        balconyWheel.setData(balconies);
        setupWheel(livingRoomWheel);
        setupWheel(bedroomWheel);
        setupWheel(balconyWheel);
        livingRoomWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
             // Only a settled selection updates the index; the scroll callbacks are intentionally
             // empty.
             livingRoomIndex=i;
            }
        });
        bedroomWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                bedroomIndex=i;
            }
        });

        balconyWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                balconyIndex=i;
            }
        });
    }

    public void setDismissible(boolean dismissible) {
        setCanceledOnTouchOutside(dismissible);
        setCancelable(dismissible);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
    /**
     * Adds six labels per list, for i from 0 to 5, so every wheel position is a valid index for
     * the get calls in confirm.
     */
    private void populateItems() {
        for (int i = 0; i < 6; i++) {
            livingRooms.add(i+"厅");
            bedrooms.add(i+"室");
            balconies.add(i+"阳台");
        }
    }
    private void setupWheel(WheelPicker wheel) {
        wheel.setAtmospheric(true);
        // Shows the first item as selected, agreeing with the zero-initialized index fields.
        wheel.setSelectedItemPosition(0);
        wheel.setItemTextColor(context.getResources().getColor(R.color.font));
        wheel.setSelectedItemTextColor(context.getResources().getColor(R.color.main));
        // The text size is passed in pixels, obtained by converting 14 through DensityUtil.dip2px.
        wheel.setItemTextSize(DensityUtil.dip2px(context,14.0F));
    }
    public interface  RoomListener{
        void onConfirm(String roomNumber);
        void onCancel();
    }
}
