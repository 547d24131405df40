/*
 * Holds a user's display name and avatar address; both are set once in the constructor and are
 * only read back through the two getters.
 */
package com.ox.player.exo.player;

/**
 * 用户: 名称和头像地址
 */
public class User {
    private String name;
    private String avatar;

    public User(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
