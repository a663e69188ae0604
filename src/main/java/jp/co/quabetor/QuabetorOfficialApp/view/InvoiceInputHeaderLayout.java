/*
 * A header row for an invoice input form. The constructor inflates invoice_input_header into this
 * LinearLayout, reads the title and the change-button flag from styled attributes, and keeps the
 * child views. Callers set an InputStatus and an opened flag, and the row picks its background
 * drawable and description color from them. setOpened only stores the flag, so updateArrowImage or
 * setStatus must follow before the change shows. The description and title-addition texts are
 * resized to fit their widths, and the addition's original size is captured on the first layout
 * pass and restored before each refit.
 */
package jp.co.quabetor.QuabetorOfficialApp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.AttrResources;
import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.model.InputStatus;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.TextSizeUtil;

@SuppressLint("Recycle")
public class InvoiceInputHeaderLayout extends LinearLayout {

    private final LinearLayout rowBackgroundLayout;

    private final TextView titleText;
    private final TextView titleAdditionText;
    private final TextView descriptionText;
    private final ImageButton changeButton;
    /**
     * When true, setArrowImage shows the close drawable whatever the status is.
     */
    private boolean opened;
    private InputStatus status = InputStatus.DEFAULT;
    /**
     * Pixel text size of titleAdditionText captured in onLayout; 0 means it has not been captured
     * yet, and setTitleAddition then skips its resize step.
     */
    private float titleTextSize = 0f;

    public InvoiceInputHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View layout = LayoutInflater.from(context).inflate(R.layout.invoice_input_header, this);
        TypedArray array = context.obtainStyledAttributes(attrs, AttrResources.InvoiceStyleable.Ytc);
        rowBackgroundLayout = (LinearLayout) layout.findViewById(R.id.row_background_layout);
        titleText = (TextView) layout.findViewById(R.id.title_text);
        titleAdditionText = (TextView) layout.findViewById(R.id.title_addition_text);
        descriptionText = (TextView) layout.findViewById(R.id.description_text);
        // titleText must already be assigned here, and changeButton must be found before
        // setChangeButtonVisibility runs below.
        setTitle(array.getString(R.styleable.Ytc_ytcTitle));
        changeButton = (ImageButton) layout.findViewById(R.id.change_button);
        // The attribute defaults to false, so unless the layout sets it the button is GONE and the
        // dummy view is shown instead.
        boolean showChangeButton = array.getBoolean(R.styleable.Ytc_ytcShowChangeButton,false);
        if(showChangeButton){
            setChangeButtonVisibility(VISIBLE);
        }else {
            setChangeButtonVisibility(GONE);
        }
    }

    public final void updateArrowImage() {
        // 矢印を更新
        setArrowImage(status);
    }

    public final void setStatus(InputStatus status) {
        // The field is stored first because both update methods read it rather than taking a
        // parameter.
        this.status = status;
        updateArrowImage();
        updateDescriptionColor();
    }

    public final void setStatusWithDescription(InputStatus status, String description) {
        setStatus(status);
        // setDescription may then reset the stored status to DEFAULT, so the arrow and color drawn
        // by setStatus follow the passed status while getStatus may return DEFAULT.
        setDescription(description);
    }

    public final void updateDescriptionColor() {
        // 文言色を更新
        setDescriptionColor(status);
    }

    public InputStatus getStatus() {
        return status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 初回のみ、タイトルのTextSizeを保持しておく
        if (titleTextSize <= 0) {
            // Read in pixels, which matches the COMPLEX_UNIT_PX unit used when the size is
            // restored.
            titleTextSize = titleAdditionText.getTextSize();
        }

        if (changed) {
            // 横幅にあわせてTextSize自動調節
            TextSizeUtil.fitTextToViewWidth(descriptionText);
            // Resetting to the captured size first makes each fit start from the original size
            // rather than from a size already shrunk on an earlier pass.
            titleAdditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            TextSizeUtil.shrinkTextToWidth(titleAdditionText, titleAdditionText.getWidth());
        }
    }

    public void setArrowImage(InputStatus status) {
        boolean opened = this.opened;
        int resId = R.drawable.mark_list_default;
        // The opened state overrides status, so an open ERROR row still shows btn_list_close.
        if (opened) {
            resId = R.drawable.btn_list_close;
        } else {
            switch (status) {
                // Any other status value falls through to the DEFAULT drawable; INPUTTED uses that
                // same drawable too.
                default:
                case DEFAULT:
                    resId = R.drawable.mark_list_default;
                    break;
                case INPUTTED:
                    resId = R.drawable.mark_list_default;
                    break;
                case ERROR:
                    resId = R.drawable.mark_list_error;
                    break;
                case CHECKED:
                    resId = R.drawable.mark_list_check;
                    break;
            }
        }
        rowBackgroundLayout.setBackgroundResource(resId);
    }

    public void setChangeButtonOnClickListener(OnClickListener listener) {
        changeButton.setOnClickListener(listener);
    }

    public void setChangeButtonVisibility(int visibility) {
        // change_button_dummy is shown only while the button is GONE, so the row keeps its
        // spacing; any value other than the three constants changes nothing.
        if (visibility == VISIBLE) {
            changeButton.setVisibility(VISIBLE);
            findViewById(R.id.change_button_dummy).setVisibility(GONE);
        } else if (visibility == INVISIBLE) {
            changeButton.setVisibility(INVISIBLE);
            findViewById(R.id.change_button_dummy).setVisibility(GONE);
        } else if (visibility == GONE) {
            changeButton.setVisibility(GONE);
            findViewById(R.id.change_button_dummy).setVisibility(VISIBLE);
        }
    }

    public void setDescription(String text) {
        descriptionText.setText(text);
        // 文字列長にあわせてTextSize調整
        TextSizeUtil.fitTextToViewWidth(descriptionText);

        String str = getContext().getString(R.string.str_no_input);
        // For example, INPUTTED with the no-input text becomes DEFAULT. Neither the arrow nor the
        // color is redrawn here.
        if (descriptionText.getText().equals(str)) {
            // エラー・チェック済み以外は未入力扱いに戻す
            if (this.status != InputStatus.ERROR) {
                if (this.status != InputStatus.CHECKED) {
                    this.status = InputStatus.DEFAULT;
                }
            }
        }
    }

    public void setDescriptionColor(InputStatus status) {
        int colorId = R.color.black;
        switch (status) {
            case DEFAULT:
                colorId = R.color.black;
                break;
            case INPUTTED:
                colorId = R.color.comment;
                break;
            case ERROR:
                colorId = R.color.red;
                break;
            case CHECKED:
                colorId = R.color.comment;
                break;
            default:
                colorId = R.color.white;
                break;
        }
        descriptionText.setTextColor(getResources().getColor(colorId));
    }

    public void setDescriptionWithColor(String description) {
        setDescription(description);
        // The color is applied after setDescription, so it reflects a status that was just reset
        // to DEFAULT; the arrow image is not refreshed.
        updateDescriptionColor();
    }

    public void setOpened(boolean opened) {
        // Only stores the flag; call updateArrowImage to redraw the background.
        this.opened = opened;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleAddition(String title) {
        titleAdditionText.setText(title);
        // 必要なら修飾前のTextSizeに戻す
        if (titleTextSize > 0) {
            titleAdditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            // 横幅にあわせてTextSize自動調節
            TextSizeUtil.shrinkTextToWidth(titleAdditionText, titleAdditionText.getWidth());
        }

        // Every colon is stripped so that repeated calls do not stack suffixes. For example,
        // "Date:" becomes "Date:" again with a non-empty addition and "Date" with an empty one.
        String tmpTitle = titleText.getText().toString().replace(":", "");
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(tmpTitle + ":");
        } else {
            titleText.setText(tmpTitle);
        }
    }

}
