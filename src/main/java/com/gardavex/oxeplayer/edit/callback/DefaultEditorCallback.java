package com.gardavex.oxeplayer.edit.callback;

/**
 * 默认样式输入框的回调
 */
public interface DefaultEditorCallback {
    /** 点击发送 */
    void onSubmit(String msg);

    /** 取消输入 */
    void onCancel();
}
