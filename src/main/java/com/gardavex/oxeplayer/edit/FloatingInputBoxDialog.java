/*
 * Shows a bottom-anchored, full-width input dialog built either from a caller-supplied view or
 * from a built-in layout with cancel and send buttons. The static openers build an instance and
 * call show. show creates the Dialog and, in default mode, fills the built-in layout from a
 * DefaultUiConfig and the preset text, then sizes the window and displays it. In default mode the
 * send button dismisses the dialog and hands the typed text to DefaultEditorCallback.onSubmit. The
 * cancel button, the back key or a tap outside cancels the dialog and triggers onCancel.
 */
package com.gardavex.oxeplayer.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.edit.callback.DefaultEditorCallback;

/**
 * 弹出的输入框
 */
public class FloatingInputBoxDialog {

    /** 输出日志 */
    private void log(Object tag) {
        // Logs at verbose level under a fixed tag; the argument must not be null since toString is
        // called on it.
        Log.v("弹窗", tag.toString());
    }

    /**
     * True only for the default-layout constructor; show uses it to pick between the built-in
     * layout and mView.
     */
    private final boolean isDefault;
    /** 当前的上下文 */
    private final Context mContext;
    /** 弹窗 */
    private Dialog mDialog;
    /** 输入框的样式 */
    private View mView;
    /** 默认样式的那些配置 */
    private DefaultUiConfig defaultUiConfig;
    /** 默认样式出现的内容 */
    private String editMsg;
    /** 默认样式的回调 */
    private DefaultEditorCallback defaultEditorCallback;

    /**
     * 构建 - 自定义模板
     */
    FloatingInputBoxDialog(Context context, View view) {
        this.mContext = context;
        this.isDefault = false;
        // No callback is set on this path, so the cancel listener in show reports nothing for
        // custom views.
        this.mView = view;
    }

    /**
     * 创造 - 默认模板
     */
    FloatingInputBoxDialog(Context context, DefaultUiConfig defaultUiConfig, String editMsg, DefaultEditorCallback defaultEditorCallback) {
        this.mContext = context;
        this.isDefault = true;
        this.defaultUiConfig = defaultUiConfig;
        this.editMsg = editMsg;
        this.defaultEditorCallback = defaultEditorCallback;
    }

    /**
     * 内部的一个显示操作
     */
    private void show() {
        // 创建弹窗
        mDialog = new Dialog(mContext, R.style.dialogstyle);
        log(isDefault);
        if (isDefault) {//如果是默认的界面
            mDialog.setContentView(R.layout.default_input_box);
            final EditText editText = mDialog.findViewById(R.id.et_write);
            editText.setHint(defaultUiConfig.getHint());
            editText.setText(editMsg);
            ((TextView) mDialog.findViewById(R.id.tv_title)).setText(defaultUiConfig.getTitle());
            TextView tvCancel = mDialog.findViewById(R.id.tv_cancel);
            tvCancel.setText(defaultUiConfig.getLeftText());
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取消按钮同返回键，触发 onCancel
                    mDialog.cancel();
                }
            });
            TextView tvSend = mDialog.findViewById(R.id.tv_send);
            tvSend.setText(defaultUiConfig.getRightText());
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss, unlike cancel, does not fire the OnCancelListener, so a submit
                    // never also reports a cancel.
                    mDialog.dismiss();
                    if (defaultEditorCallback != null) {
                        defaultEditorCallback.onSubmit(editText.getText().toString());
                    }
                }
            });
        } else {//如果不是默认的输入框
            // With a null view the dialog is shown without any content set.
            if (mView != null) {
                mDialog.setContentView(mView);
            }
        }
        // 空白处是否消失
        mDialog.setCanceledOnTouchOutside(true);
        // 是否可以取消
        mDialog.setCancelable(true);
        // 获取窗口
        final Window window = mDialog.getWindow();
        // 获取窗口参数
        WindowManager.LayoutParams params = window.getAttributes();
        // 让输入框向下在显示
        params.gravity = Gravity.BOTTOM;
        // Matching the parent width and wrapping the height, together with zero decor padding,
        // makes the box span the screen edge to edge at the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 去出View的边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 让弹框参数覆盖原本的弹框
        window.setAttributes(params);
        // 让弹框显示出来
        mDialog.show();
        // 添加取消的监听
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Registered after show, but still in place before any user action can cancel the
            // dialog.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (defaultEditorCallback != null) {
                    defaultEditorCallback.onCancel();
                }
            }
        });
    }

    /**
     * 隐藏输入法
     */
    void HideSoftKeyBoardDialog(Activity activity) {
        try {
            // Needs show to have created mDialog; any exception, including a null dialog or
            // window, is caught and ignored.
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard of this dialog's window; an already hidden keyboard stays hidden.
            imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * 显示输入框-自定义界面
     */
    public static void openInputBox(Context context, View view) {
        new FloatingInputBoxDialog(context, view).show();
    }

    /**
     * 显示输入框-默认界面
     */
    public static void openDefaultInputBox(Context context, DefaultEditorCallback defaultEditorCallback) {
        openDefaultInputBox(context, new DefaultUiConfig(), "", defaultEditorCallback);
    }

    /**
     * 显示输入框-默认界面
     */
    public static void openDefaultInputBox(Context context, String editMsg, DefaultEditorCallback defaultEditorCallback) {
        openDefaultInputBox(context, new DefaultUiConfig(), editMsg, defaultEditorCallback);
    }

    /**
     * 显示输入框-默认界面
     */
    public static void openDefaultInputBox(Context context, DefaultUiConfig defaultUiConfig, DefaultEditorCallback defaultEditorCallback) {
        openDefaultInputBox(context, defaultUiConfig, "", defaultEditorCallback);
    }

    /**
     * 显示输入框-默认界面
     */
    public static void openDefaultInputBox(Context context, DefaultUiConfig defaultUiConfig, String editMsg, DefaultEditorCallback defaultEditorCallback) {
        // A null config falls back to the defaults of the package-private constructor; the other
        // overloads land here with a new default config and an empty preset text.
        if (defaultUiConfig == null) {
            defaultUiConfig = new DefaultUiConfig();
        }
        new FloatingInputBoxDialog(context, defaultUiConfig, editMsg, defaultEditorCallback).show();
    }
}
