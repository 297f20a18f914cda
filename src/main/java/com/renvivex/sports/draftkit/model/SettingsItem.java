/*
 * Describes one row of a settings list: its row type, label text, optional value, icon resource
 * id, caller-supplied tag and a setting id. The constructor is private, so rows are built through
 * the static factories, which fix the type and fill the unused parts with null or 0. Setters allow
 * later edits to every part.
 */
package com.renvivex.sports.draftkit.model;

public class SettingsItem {

    /**
     * Row type codes stored in itemType. isHeader and isTwoLines test for HEADER and ITEM_2, and
     * no factory produces ITEM_1_LIGHT_TEXT_COLOR, so only setItemType can assign it.
     */
    public static final int HEADER = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_1_LIGHT_TEXT_COLOR = 2;
    public static final int ITEM_2 = 3;
    public static final float TEXT_LIGHT_SIZE = 12f;
    /**
     * Setting id given to headers, which have no setting of their own.
     */
    public static final int SETTING_ID_NONE = -1;
    int itemType;
    String text;
    String value;
    /**
     * Factories without an icon argument store 0 here.
     */
    int iconResId;
    /**
     * A caller-supplied object that this class only stores and returns.
     */
    Object tag;
    int settingId;

    public static SettingsItem createHeader(String text) {
        return new SettingsItem(SETTING_ID_NONE, HEADER, text, null, 0, null);
    }

    /**
     * All createItem overloads make ITEM_1 rows and differ only in which of tag, icon and value
     * they fill.
     */
    public static SettingsItem createItem(int settingId, String text, Object tag) {
        return new SettingsItem(settingId, ITEM_1, text, null, 0, tag);
    }
    public static SettingsItem createItem(int settingId, String text, int iconResId) {
        return new SettingsItem(settingId, ITEM_1, text, null, iconResId, null);
    }
    public static SettingsItem createItem(int settingId, String text) {
        return new SettingsItem(settingId, ITEM_1, text, null,0,null);
    }
    public static SettingsItem createItem(int settingId, String text, String value) {
        return new SettingsItem(settingId, ITEM_1, text, value, 0, null);
    }
    public static SettingsItem createItem(int settingId, String text, String value, Object tag){
        return new SettingsItem(settingId,ITEM_1,text, value, 0, tag);
    }
    /**
     * The only factory that produces ITEM_2, the row type isTwoLines reports.
     */
    public static SettingsItem createItemTwoLines(int settingId, String text, String value) {
        return new SettingsItem(settingId,ITEM_2,text,value,0,null);
    }

    public String getText() {
        return text;
    }

    public String getValue(){
        return value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public int getSettingId() {
        return settingId;
    }

    private SettingsItem(int settingId, int itemType, String text, String value, int iconResId, Object tag) {
        this.settingId = settingId;
        this.itemType = itemType;
        this.text = text;
        this.value = value;
        this.iconResId = iconResId;
        this.tag = tag;
    }

    public boolean isHeader() {
        return itemType == HEADER;
    }

    public boolean isTwoLines(){
        return itemType == ITEM_2;
    }

    @Override
    public String toString() {
        // Returns the label alone, which is null if the row was made with null text.
        return text;
    }
}
