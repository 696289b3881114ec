/*
 * Dialog that shows a message with confirm and cancel buttons and forwards each click to an
 * optional OnClickBottomListener. Subclasses pass their own text through the protected
 * constructor. The dialog never dismisses itself on a click, so closing it and stopping any sound
 * is left to the listener. The listener is read only when a button is tapped, so it can be set
 * before or after show.
 */
package com.milavex.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavex.baby.R;

/**
 * 体温预警提示框：确定关闭提醒音，取消仅关闭提示框
 */
public class SelfDialog extends Dialog {
    private final String message;
    private OnClickBottomListener onClickBottomListener;

    public SelfDialog(Context context) {
        this(context, "宝宝体温异常，请及时处理");
    }

    protected SelfDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfdialog);
        // Touching outside leaves it open, so the warning needs a button press.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.selfdialog_title)).setText("提醒");
        ((TextView) findViewById(R.id.selfdialog_message)).setText(message);
        Button yes = findViewById(R.id.selfdialog_yes);
        Button no = findViewById(R.id.selfdialog_no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) onClickBottomListener.onPositiveClick();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) onClickBottomListener.onNegtiveClick();
            }
        });
    }

    /**
     * Returns this so the listener can be chained onto the constructor call.
     */
    public SelfDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        /** 点击确定：关闭提醒 */
        void onPositiveClick();

        /** 点击取消 */
        void onNegtiveClick();
    }
}
