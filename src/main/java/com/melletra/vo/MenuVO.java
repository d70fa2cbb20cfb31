/*
 * Holds one menu entry's id, label, icon resource and flag, all set by the constructor, plus an
 * unread count that only its setter changes; the accessors read and write the fields with no
 * checks, so null names or flags pass through unchanged.
 */
package com.melletra.vo;

/**
 * One menu row; unreadCount feeds the badge and stays 0 until set.
 */
public class MenuVO {
    private int menuId;// 菜单序号
    private String menuName;// 菜单名称
    private int imageId;// 图标资源
    private String flag;// 标记
    private int unreadCount;// 未读数

    public MenuVO(int menuId, String menuName, int imageId, String flag) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.imageId = imageId;
        this.flag = flag;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Accepts any int, including negatives; nothing here clamps the value.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
