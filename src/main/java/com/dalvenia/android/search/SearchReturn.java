/*
 * Plain holder for one search state: the query text, its character count and the sequence index of
 * the edit that produced it.
 */
package com.dalvenia.android.search;

public class SearchReturn {

    private String text = "";
    private int numOfChar = 0;
    /**
     * Equals SearchListener's currentIndex when created; a higher value means a newer edit.
     */
    private int index = 0;

    public SearchReturn() {
    }

    public SearchReturn(String text, int numOfChar, int index) {
        this.text = text;
        this.numOfChar = numOfChar;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNumOfChar() {
        return numOfChar;
    }

    public void setNumOfChar(int numOfChar) {
        this.numOfChar = numOfChar;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
