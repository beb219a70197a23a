/*
 * Shows a city picker dialog with three city entries and a close icon. The constructor stores
 * context and listener, inflates the layout and then binds the click handlers. onCreate attaches
 * that view when the dialog is first created. The Shanghai entry and the close icon close the
 * dialog. The other two entries only show a toast.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.ToastUtil;

import com.evtavia.mobile.R;

public class CityFilterDialog extends Dialog {

    public Context context;
    public View contentView;
    public CityListener listener;
    public TextView shanghaiText, beijingText, shenzhenText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    /**
     * Reads from contentView, so it must run after inflation; the constructor keeps that order.
     */
    private void bindViews() {
        shanghaiText = (TextView) contentView.findViewById(R.id.tv_shanghai);
        beijingText = (TextView) contentView.findViewById(R.id.tv_beijing);
        shenzhenText = (TextView) contentView.findViewById(R.id.tv_shenzhen);

        // Tapping Shanghai only closes the dialog.
        shanghaiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Beijing and Shenzhen each show a not-yet-open toast and leave the dialog showing.
        beijingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(context, "北京站即将开通");
            }
        });

        shenzhenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show(context, "深圳站即将开通");
            }
        });

        // The close icon is looked up in place and not kept in a field.
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Carries a numeric city id together with its display name.
     */
    public interface CityListener {
        void onCitySelected(int cityId, String cityName);
    }

    public CityFilterDialog(Context context, CityListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_city_filter, null);

        bindViews();
    }
}
