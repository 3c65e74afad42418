package com.dalvenia.android.general;

/**
 * One row of MultiAdapter. type picks the row kind (0 single object, 1 horizontal scroll list,
 * 2 horizontal grid list), dataType the payload class (-1 Album, 0 MiniUser, 1 Product, 2 Header,
 * 3 Place, 4 Filter, 5 User, 6 stories, 7 Comment, 8 Hashtag) and dataStyle its presentation.
 * A new row has type -1, which MultiAdapter draws as the placeholder row. The setters that build a
 * row return this so a row can be made in one chained expression.
 */
public class MultiObject {

    private int type = -1;

    private int dataType = -1;

    private int dataStyle = 0;

    /**
     * The first visible item of a horizontal row, kept so the row scrolls back there when rebound.
     */
    private int savedPosition = 0;

    //The payload, cast by the adapter according to type and dataType
    private Object object = null;

    //A second payload kept beside the first, e.g. the story previews of a stories row
    private Object localObject = null;

    public MultiObject() {
    }

    public int getType() {
        return type;
    }

    public MultiObject setType(int type) {
        this.type = type;
        return this;
    }

    public int getDataType() {
        return dataType;
    }

    public MultiObject setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public int getDataStyle() {
        return dataStyle;
    }

    public MultiObject setDataStyle(int dataStyle) {
        this.dataStyle = dataStyle;
        return this;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    public Object getObject() {
        return object;
    }

    public MultiObject setObject(Object object) {
        this.object = object;
        return this;
    }

    public Object getLocalObject() {
        return localObject;
    }

    public void setLocalObject(Object localObject) {
        this.localObject = localObject;
    }
}
