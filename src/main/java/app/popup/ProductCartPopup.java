/*
 * Shows a purchase sheet for one product: price, cover image, optional colour and option grids, a
 * quantity stepper and, for type 2 products, a delivery interval picker. bindViews builds
 * everything from the product, lists and params given to the constructor, and the grid click
 * handlers record the chosen names and indexes in fields. On confirm, onClick checks those fields
 * and hands the count, option, interval and colour to CartListener before closing. Type 2 products
 * show the interval row, and type 3 products show and enforce a per-person purchase limit taken
 * from params.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.adapter.OptionAdapter;
import app.adapter.ProductOptionAdapter;
import app.ui.dialog.OptionDialog;
import app.util.ImageUrls;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ProductColor;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.ProductOption;
import com.evtavia.mobile.bean.ProductParam;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.price.MemberPricePopupView;

import java.util.List;

public class ProductCartPopup extends PopupWindow implements View.OnClickListener {

    public Context context;
    public RelativeLayout optionsLayout, periodLayout, colorsLayout;
    public CartListener listener;
    public ImageView coverImage, closeIcon, periodIcon;
    public Button reduceButton, addButton;
    public ProductInfo product;
    public ProductParam params;
    public List<ProductOption> options;
    public List<ProductColor> colors;
    public TextView optionsText, countText, chooseText, sureButton, periodDayText, bargainLimitText;
    public ProductOptionAdapter optionAdapter;
    public OptionAdapter colorAdapter;
    public View optionsDivider, periodDivider, colorsDivider;
    public ExpandGridView optionsGrid, colorsGrid;
    public MemberPricePopupView priceView;

    /**
     * Holds 11 interval labels, refilled each time the interval text is tapped.
     */
    public String[] periodDayOptions = new String[11];
    public String selectedOption, selectedColor, coverImageUrl;
    /**
     * selectedColorIndex stays -1 and selectedOptionIndex stays 0 until a grid item is tapped.
     * periodDay stays 0 unless the product is type 2. Confirm checks the selected names before it
     * reads these indexes.
     */
    public int selectedOptionIndex, selectedColorIndex = -1, periodDay;

    /**
     * Both lists are read for their size without a null check, so callers pass empty lists when
     * there are no options or colours.
     */
    public ProductCartPopup(Context context, ProductInfo product, List<ProductOption> options,
                            List<ProductColor> colors, ProductParam params, CartListener listener) {
        super(context);
        this.context = context;
        this.product = product;
        this.listener = listener;
        this.params = params;
        this.options = options;
        this.colors = colors;


        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.popup_product_cart, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        bindViews(view);
    }

    private void bindViews(View view) {

        coverImage = view.findViewById(R.id.iv_cover);
        closeIcon = view.findViewById(R.id.iv_close);
        periodIcon = view.findViewById(R.id.iv_period_comma);
        priceView = view.findViewById(R.id.mp_price);
        // Starts with the product's price and member price; tapping an option replaces them with
        // that option's prices.
        priceView.bindPrice(product.getPrice(), product.getPrice_member());
        optionsLayout = view.findViewById(R.id.rl_options);
        periodLayout = view.findViewById(R.id.rl_period);
        colorsLayout = view.findViewById(R.id.rl_colors);

        optionsText = view.findViewById(R.id.txt_options);
        chooseText = view.findViewById(R.id.txt_choose);
        periodDayText = view.findViewById(R.id.tv_period_day);
        sureButton = view.findViewById(R.id.btn_sure);
        countText = view.findViewById(R.id.tv_count);
        reduceButton = view.findViewById(R.id.btn_reduce);
        addButton = view.findViewById(R.id.btn_add);
        optionsDivider = view.findViewById(R.id.view_options);
        periodDivider = view.findViewById(R.id.view_period);
        colorsDivider = view.findViewById(R.id.view_colors);
        optionsGrid = view.findViewById(R.id.gv_options);
        colorsGrid = view.findViewById(R.id.gv_colors);
        bargainLimitText = view.findViewById(R.id.tv_bargain_limit);

        // The interval defaults to the value in params. The day text opens the picker, while the
        // icon next to it opens an explanation dialog.
        if (product.getType() == 2) {
            periodDay = params.getPeriod_day();
            periodLayout.setVisibility(View.VISIBLE);
            periodDivider.setVisibility(View.VISIBLE);
            periodDayText.setText(params.getPeriod_day() + "天");
            periodDayText.setOnClickListener(this);
            periodIcon.setOnClickListener(this);
        }

        if (product.getType() == 3) {
            bargainLimitText.setText("【每人限购" + params.getSale_limit() + "件】");
            bargainLimitText.setVisibility(View.VISIBLE);
        }

        // Column count: type 2 always gets 2; otherwise a longest colour name over 5 characters
        // gives 2, e.g. "Midnight" with 8 characters; shorter names keep the layout's default.
        if (product != null && colors.size() > 0) {
            colorsGrid.setVisibility(View.VISIBLE);
            colorsDivider.setVisibility(View.VISIBLE);
            colorsLayout.setVisibility(View.VISIBLE);
            colorAdapter = new OptionAdapter(context, colors);
            int maxColorNameLen = maxColorNameLength();
            if (product.getType() == 2) {
                colorsGrid.setNumColumns(2);
            } else if (maxColorNameLen > 5) {
                colorsGrid.setNumColumns(2);
            } else if (maxColorNameLen > 10) {
                colorsGrid.setNumColumns(1);
            }
            colorsGrid.setAdapter(colorAdapter);
            colorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped colour's name and index, highlights it by name, and swaps
                    // the cover to that colour's thumbnail while keeping the full image address
                    // for the large preview.
                    selectedColor = colors.get(position).getName();
                    selectedColorIndex = position;
                    colorAdapter.setSelectedName(selectedColor);
                    colorAdapter.notifyDataSetChanged();

                    Glide.with(context)
                            .load(ImageUrls.smallThumbUrl(colors.get(position).getCover_image()))
                            .into(coverImage);
                    coverImageUrl = colors.get(position).getCover_image();
                }
            });
        }

        if (product != null && options.size() > 0) {
            optionsLayout.setVisibility(View.VISIBLE);
            optionsDivider.setVisibility(View.VISIBLE);
            chooseText.setVisibility(View.VISIBLE);
            // The heading for the option grid depends on whether a colour grid is also shown.
            if (colors.size() == 0) {
                optionsText.setText("请选择");
            } else {
                optionsText.setText("规格");
            }

            optionAdapter = new ProductOptionAdapter(context, options);
            optionsGrid.setAdapter(optionAdapter);
            optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Options with zero stock are refused and the earlier selection is kept.
                    if (options.get(position).getStock() == 0) {
                        ToastUtil.show(context, "此规格商品已售完");
                        return;
                    }
                    selectedOptionIndex = position;
                    selectedOption = options.get(position).getName();
                    optionAdapter.setSelectedName(selectedOption);
                    optionAdapter.notifyDataSetChanged();

                    priceView.bindPrice(options.get(position).getPrice(), options.get(position).getPrice_member());

                    // The cover follows the option only when there are no colours; an option with
                    // an empty cover falls back to the product's cover. When colours exist, the
                    // cover changes only with colour taps.
                    if (colors.size() == 0) {
                        if (options.get(position).getCover_image().equals("")) {
                            Glide.with(context).load(ImageUrls.smallThumbUrl(product.getCover_image()))
                                    .into(coverImage);
                            coverImageUrl = product.getCover_image();
                        } else {
                            Glide.with(context)
                                    .load(ImageUrls.smallThumbUrl(options.get(position).getCover_image()))
                                    .into(coverImage);
                            coverImageUrl = options.get(position).getCover_image();
                        }
                    }
                }
            });

            // Uses the same column rule as the colour grid.
            int maxNameLen = maxOptionNameLength();
            if (product.getType() == 2) {
                optionsGrid.setNumColumns(2);
            } else if (maxNameLen > 5) {
                optionsGrid.setNumColumns(2);
            } else if (maxNameLen > 10) {
                optionsGrid.setNumColumns(1);
            }
        }

        closeIcon.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Loads a small thumbnail but keeps the full cover address, which the cover tap opens
        // large.
        Glide.with(context).load(ImageUrls.smallThumbUrl(product.getCover_image()))
                .into(coverImage);
        coverImageUrl = product.getCover_image();
        coverImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_period_comma:
                OptionDialog.showDescriptionDialog(context, "发货间隔说明", context.getResources().getString(R.string.product_period_day_des)).show();
                break;
            case R.id.btn_add:
                // Adds one to the number currently shown. Only type 3 has a cap: with a limit of
                // 2, going from 2 to 3 is refused and the count stays 2.
                int count = Integer.valueOf(countText.getText().toString()) + 1;
                if (product.getType() == 3) {
                    if (product.getType() == 3 && count > params.getSale_limit()) {
                        ToastUtil.show(context, "购买数量不得超过限购数量");
                        return;
                    }
                }
                countText.setText(count + "");
                break;
            case R.id.btn_reduce:
                // Lowering stops at 1, so the count never drops below one.
                int value = Integer.valueOf(countText.getText().toString());
                if (value > 1) {
                    value--;
                }
                countText.setText(value + "");
                break;
            case R.id.btn_sure:
                // An option is required whenever options exist. A colour is required whenever
                // colours exist.
                if (options.size() > 0 && (selectedOption == null || selectedOption.equals(""))) {
                    ToastUtil.show(context, "请选择规格");
                    return;
                }
                // Indexes are read only after the matching name check passes. null stands for an
                // absent option or colour, and periodDay is 0 for products that are not type 2.
                int number = Integer.valueOf(countText.getText().toString());
                if (options.size() > 0) {
                    if (colors.size() > 0 && StringUtils.isEmpty(selectedColor)) {
                        ToastUtil.show(context, "请选择颜色");
                        return;
                    }
                    if (colors.size() > 0) {
                        listener.onConfirm(number, options.get(selectedOptionIndex), periodDay, colors.get(selectedColorIndex));
                    } else {
                        listener.onConfirm(number, options.get(selectedOptionIndex), periodDay, null);
                    }
                } else {
                    if (colors.size() > 0 && StringUtils.isEmpty(selectedColor)) {
                        ToastUtil.show(context, "请选择颜色");
                        return;
                    }
                    listener.onConfirm(number, null, periodDay, colors.size() > 0 ? colors.get(selectedColorIndex) : null);
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_cover:
                OptionDialog.showBigImageDialog(context, coverImageUrl).show();
                break;
            case R.id.tv_period_day:
                // Builds 11 choices two days apart around the default: a default of 30 gives 20,
                // 22, … 40, with the default at position 5. The chosen value is recomputed from
                // the same formula rather than read back from the label.
                for (int i = 0; i < 11; i++) {
                    periodDayOptions[i] = (params.getPeriod_day() - 10 + i * 2) + "天";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setItems(periodDayOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        periodDayText.setText(periodDayOptions[which]);
                        periodDay = params.getPeriod_day() - 10 + which * 2;
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the first name's length and compares each following name against the running
     * maximum, e.g. "Red" and "Silver" give 6. It reads element 0 directly, and its only call is
     * inside the non-empty colour branch.
     */
    private int maxColorNameLength() {
        int maxLen = colors.get(0).getName().length();
        for (int i = 0; i < colors.size(); i++) {
            if (i + 1 < colors.size() && maxLen < colors.get(i + 1).getName().length()) {
                maxLen = colors.get(i + 1).getName().length();
            }
        }
        return maxLen;
    }

    /**
     * Same scan over option names; its only call is inside the non-empty option branch.
     */
    private int maxOptionNameLength() {
        int maxLen = options.get(0).getName().length();
        for (int i = 0; i < options.size(); i++) {
            if (i + 1 < options.size() && maxLen < options.get(i + 1).getName().length()) {
                maxLen = options.get(i + 1).getName().length();
            }
        }
        return maxLen;
    }

    /**
     * count is at least 1; option and productColor are null when their list is empty; periodDay is
     * 0 unless the product is type 2.
     */
    public interface CartListener {
        void onConfirm(int count, ProductOption option, int periodDay, ProductColor productColor);
    }
}
