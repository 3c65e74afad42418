/*
 * Holds the data for one row of an expandable list: a title, optional secondary text, a color
 * resource id, an integer code, a title size in sp, and clickable and selected flags. Each shorter
 * constructor delegates to the five-argument one, filling in null text, textColor -1 and clickable
 * true where they are left out.
 */
package com.dalvenia.android.lists;

public class ExpandObject {
    private String title = null;
    private String text = null;
    /**
     * A color resource id, not a color value; -1 means the row uses the default color.
     */
    private int textColor = -1;
    /**
     * A caller-chosen identifier; a value of 0 also makes the adapter draw a wrap-content,
     * multi-line row.
     */
    private int code = -1;
    /**
     * Title size in sp; -1 keeps the size that goes with the row type.
     */
    private int titleSizeSp = -1;
    private boolean clickable = true;
    private boolean selected = false;

    public ExpandObject(String title,int code){
        this(title,code,null,-1,true);
    }

    public ExpandObject(String title,int code,String text){
        this(title,code,text,-1,true);
    }

    public ExpandObject(String title,int code,int textColor){
        this(title,code,null,textColor,true);
    }

    public ExpandObject(String title,int code,boolean clickable){
        this(title,code,null,-1,clickable);
    }

    public ExpandObject(String title,int code,int textColor,boolean clickable){
        this(title,code,null,textColor,clickable);
    }

    public ExpandObject(String title,int code,String text,boolean clickable){
        this(title,code,text,-1,clickable);
    }

    public ExpandObject(String title,int code,String text,int textColor){
        this(title,code,text,textColor,true);
    }

    public ExpandObject(String title,int code,String text,int textColor,boolean clickable){
        this.title = title;
        this.code = code;
        this.text = text;
        this.textColor = textColor;
        this.clickable = clickable;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }

    public void setTextColor(int textColor){
        this.textColor = textColor;
    }

    public int getTextColor(){
        return textColor;
    }

    public void setCode(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public void setClickable(boolean clickable){
        this.clickable = clickable;
    }

    public boolean getClickable(){
        return clickable;
    }

    /**
     * Returns this so it can be chained after a constructor, e.g. new ExpandObject(t,
     * 3).setSelected(true).
     */
    public ExpandObject setSelected(boolean selected){
        this.selected = selected;
        return this;
    }

    public boolean getSelected(){
        return selected;
    }

    public int getTitleSizeSp() {
        return titleSizeSp;
    }

    public ExpandObject setTitleSizeSp(int titleSizeSp) {
        this.titleSizeSp = titleSizeSp;
        return this;
    }
}
