package com.gardavex.oxeplayer.edit;

/**
 * 默认样式UI的资料配置
 */
public class DefaultUiConfig {

    /** 左侧退出的字符串 */
    private String leftText = "取消";
    /** 中间的标题 */
    private String title = "";
    /** 右侧的提交按钮 */
    private String rightText = "发送";
    /** 提示或默认内容 */
    private String hint = "";

    /**
     * 内部的构造
     */
    DefaultUiConfig() {
    }

    /**
     * 默认模板-配置相关参数
     *
     * @param backText       左侧退出按钮的文字
     * @param title          标题
     * @param submitText     提交按钮
     * @param hintOrDefaultText 提示或默认内容
     */
    public DefaultUiConfig(String backText, String title, String submitText, String hintOrDefaultText) {
        // Any null argument keeps its default text instead of clearing it, so a null never reaches
        // the dialog.
        if (backText != null) {
            this.leftText = backText;
        }
        if (title != null) {
            this.title = title;
        }
        if (submitText != null) {
            this.rightText = submitText;
        }
        // One value serves both as the hint in the input box and as its default content.
        if (hintOrDefaultText != null) {
            this.hint = hintOrDefaultText;
        }
    }

    /**
     * 获取默认内容
     * @return 默认字符串
     */
    String getHint() {
        return hint;
    }

    /**
     * 获取左边的标题
     */
    String getLeftText() {
        return leftText;
    }

    /**
     * 获取右边的标题
     */
    String getRightText() {
        return rightText;
    }

    /**
     * 获取中间的标题
     */
    String getTitle() {
        return title;
    }
}
