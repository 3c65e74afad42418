/*
 * Orders MiniUser objects by id and then by type, treating two profiles as equal only when both
 * match.
 */
package com.dalvenia.android.objects;

import java.util.Comparator;

public class MiniUserComparator implements Comparator<MiniUser> {

    @Override
    public int compare(MiniUser object1, MiniUser object2) {
        if(object1.getId() == object2.getId() && object1.getType() == object2.getType()){
            //equal only when both id and type match
            return 0;
        }else if(object1.getId() < object2.getId()){
            return -1;
        }else if(object1.getId() > object2.getId()){
            return 1;
        }else{
            // Reached only when ids match but types differ. Types compare as strings: for 1 versus
            // 2, "1".compareTo("2") is negative.
            return String.valueOf(object1.getType()).compareTo(String.valueOf(object2.getType()));
        }
    }
}
