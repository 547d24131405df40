/*
 * Holds one playback speed choice: the label to show and the rate it stands for, both fixed at
 * construction.
 */
package com.gardavex.oxeplayer.bean;

/**
 * 倍速选项
 */
public class SpeedBean {
    /** 显示的名称 */
    private String name;
    /** 倍速 */
    private float speed;

    public SpeedBean(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }
}
