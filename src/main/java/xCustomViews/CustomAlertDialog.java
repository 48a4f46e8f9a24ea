package xCustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cv.ProfitmartLms.R;

import utils.AppException;

/**
 * Dialog with a header, a body, an optional icon and one or two buttons. A touch outside does not
 * cancel it.
 */
public class CustomAlertDialog extends Dialog {

    private TextView headerTv, bodyTv;
    private ImageView centerIv;
    private Button positiveBtn, negativeBtn;
    private View.OnClickListener positiveListener;

    public CustomAlertDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        headerTv = findViewById(R.id.headerTv);
        bodyTv = findViewById(R.id.bodyTv);
        centerIv = findViewById(R.id.centerIv);
        positiveBtn = findViewById(R.id.positiveBtn);
        negativeBtn = findViewById(R.id.negativeBtn);

        // The positive button always dismisses first, then runs the listener if one is set. The
        // negative button only dismisses.
        positiveBtn.setOnClickListener(v -> {
            dismiss();
            if (positiveListener != null)
                positiveListener.onClick(v);
        });
        negativeBtn.setOnClickListener(v -> dismiss());
    }

    public void setHeader(String header) {
        headerTv.setText(header);
    }

    public void setBody(String body) {
        bodyTv.setText(body);
    }

    public void setCenterIcon(int drawable) {
        // The icon is made visible only when one is set here.
        centerIv.setImageResource(drawable);
        centerIv.setVisibility(View.VISIBLE);
    }

    public void setPositiveBtn(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setPositiveBtnBg(int drawable) {
        positiveBtn.setBackgroundResource(drawable);
    }

    public void showDialog(String positive, String negative) {
        try {
            positiveBtn.setText(positive);
            // A null or empty negative text hides the second button.
            if (TextUtils.isEmpty(negative)) {
                negativeBtn.setVisibility(View.GONE);
            } else {
                negativeBtn.setText(negative);
                negativeBtn.setVisibility(View.VISIBLE);
            }

            Context context = getContext();
            // Showing a dialog over a finishing activity would fail, so the dialog is simply
            // skipped.
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;

            show();
            // The width is applied after show(), making the dialog full width with its height
            // fitted to the content.
            Window window = getWindow();
            if (window != null)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }
}
