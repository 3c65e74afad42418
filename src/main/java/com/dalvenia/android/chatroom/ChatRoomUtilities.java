package com.dalvenia.android.chatroom;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;

import java.util.ArrayList;

/**
 * Launcher of ChatRoomMulti; chat.ChatUtilities opens the single chat the same way.
 */
public class ChatRoomUtilities {

    /**
     * Opens the multi chat room in "extraChatRoom". No result is read back. From Lollipop on the
     * context must be an Activity, because the scene transition needs one.
     */
    public static void openChatRoomMulti(final Context context, final ChatRoom chatRoom) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ChatRoomMulti.class);
                    intent.putExtra("extraChatRoom", chatRoom);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openChatRoomMulti", e);
        }
    }

    /**
     * Removes the row of the room with chatRoom's id, wherever a refresh has moved it. Nothing is
     * removed if the room is no longer listed.
     */
    public static void removeChatRoom(ArrayList<ChatRoom> chatRooms, ChatRoom chatRoom) {
        for (int i = 0; i < chatRooms.size(); i++) {
            if (chatRooms.get(i).getId() == chatRoom.getId()) {
                chatRooms.remove(i);
                return;
            }
        }
    }
}
