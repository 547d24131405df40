package com.gardavex.oxeplayer.bean;

/**
 * Key names for widget settings; these strings must match the keys in the data being read, so
 * renaming a constant is safe but changing a value is not.
 */
public class YJContans {
    /** 控件 */
    public static final String widget = "widget";
    /** 控件的类型 */
    public static final String type = "type";
    /** 底层的H5协议 */
    public static final String http = "http";
    /** 控件的组件 */
    public static final String component = "component";
    /** --图文-- 文本内容 */
    public static final String text = "text";
    /** --图文-- 图片路径 */
    public static final String path = "path";
    /** --投票-- 问题 */
    public static final String title = "title";
    /** --投票-- 选项 */
    public static final String texts = "texts";
    /** --答题-- 题目内容 */
    public static final String code = "code";
    /** --答题-- 答案内容 */
    public static final String content = "content";
    /** --按钮/文本-- 按钮/文本的内容 */
    public static final String input = "input";
    /** --投票-- 图片 */
    public static final String pics = "pics";
    /** 控件的高 */
    public static final String h = "h";
    /** 控件的宽 */
    public static final String w = "w";
    /** 控件的X坐标 */
    public static final String x = "x";
    /** 控件的Y坐标 */
    public static final String y = "y";
    /** 文字的颜色 */
    public static final String textColor = "textColor";
    /** --文本输入-- 背景色 */
    public static final String backgroundColor = "backgroundColor";
    /** 透明度 */
    public static final String alpha = "alpha";
    /** 字体大小 */
    public static final String textSize = "textSize";
    /** 对齐方式 */
    public static final String alignment = "alignment";
    /** 圆角的半径 */
    public static final String radius = "radius";
    /** 线条的颜色 */
    public static final String borderColor = "borderColor";
    /** 是否有边框 */
    public static final String border = "border";
}
