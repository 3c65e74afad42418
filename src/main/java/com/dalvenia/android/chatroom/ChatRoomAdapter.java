/*
 * Feeds a list widget with one row per ChatRoom from the public data list. getView reuses rows
 * through ViewHolderChatRoom and picks a circle or rounded-square picture from the room media's
 * shape. It loads that picture with Picasso and fills the time, last-message text, title, details
 * and unread badge. Times are formatted against serverTime, which is null until setServerTime is
 * called.
 */
package com.dalvenia.android.chatroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.Message;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.textview.FontTextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {

    public static final float CHAT_ROOM_PIC_SIZE = 50f;

    /**
     * getCount and getItem read this list directly without copying, so changes to it show only
     * after the adapter is told its data changed.
     */
    public ArrayList<ChatRoom> data;
    private Context context;
    private LayoutInflater mInflater;
    private String serverTime = null;
    /**
     * Built once in the constructor and shared by every square row: 8dp rounded corners, center
     * crop and a translucent black border.
     */
    private Transformation transformationFull = null;

    public static class ViewHolderChatRoom {
        public CircleRectView pictureCircle;
        public ImageView pictureSquare;
        public View pictureCircleStroke;
        public FontTextView title;
        public FontTextView text;
        public FontTextView details;
        public FontTextView timeAdded;
        public View badge;
    }

    public ChatRoomAdapter(Context context, ArrayList<ChatRoom> data) {
        this.context = context;
        this.data = data;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create Transformation object
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder()
                .cornerRadiusDp(8f)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(context.getResources().getColor(R.color.black_transparent_05))
                .borderWidth(2f);
        transformationFull = builder.build();
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatRoom getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get viewHolder as convertView and item as data view
        ViewHolderChatRoom viewHolderChatRoom;
        ChatRoom chatRoom = getItem(position);
        boolean isSquare = false;

        // A room without media gets an empty Media, whose shape then decides the layout and whose
        // URL is passed to Picasso.
        Media media = chatRoom.getMedia();
        if (media == null) {
            media = new Media();
        }

        // A new row inflates the layout matching the shape, while a recycled row keeps the layout
        // it was inflated with and takes isSquare only from the current media. So both layouts
        // must contain all three picture views that the visibility code below touches.
        if (convertView == null) {

            viewHolderChatRoom = new ViewHolderChatRoom();
            if (media.getShape() == Media.SHAPE_SQUARE) {
                // Square
                convertView = mInflater.inflate(R.layout.chat_room_list_square_item, parent, false);
                isSquare = true;

            } else {
                // Default Circle
                convertView = mInflater.inflate(R.layout.chat_room_list_item, parent, false);
            }

            // Set picture views
            viewHolderChatRoom.pictureCircle = (CircleRectView) convertView.findViewById(R.id.pictureCircle);
            viewHolderChatRoom.pictureSquare = (ImageView) convertView.findViewById(R.id.pictureSquare);
            viewHolderChatRoom.pictureCircleStroke = convertView.findViewById(R.id.pictureCircleStroke);

            // Set views
            viewHolderChatRoom.title = (com.dalvenia.android.textview.FontTextView) convertView.findViewById(R.id.title);
            viewHolderChatRoom.text = (com.dalvenia.android.textview.FontTextView) convertView.findViewById(R.id.text);
            viewHolderChatRoom.details = (com.dalvenia.android.textview.FontTextView) convertView.findViewById(R.id.details);
            viewHolderChatRoom.timeAdded = (com.dalvenia.android.textview.FontTextView) convertView.findViewById(R.id.timeAdded);
            viewHolderChatRoom.badge = convertView.findViewById(R.id.badge);

            // Set tag to reuse view
            convertView.setTag(viewHolderChatRoom);

        } else {

            viewHolderChatRoom = (ViewHolderChatRoom) convertView.getTag();

            if (media.getShape() == Media.SHAPE_SQUARE) {
                // Square
                isSquare = true;
            }
        }

        // INVISIBLE rather than GONE keeps the hidden picture's space in the row layout.
        if (!isSquare) {

            // Set picture views
            viewHolderChatRoom.pictureCircle.setVisibility(View.VISIBLE);
            viewHolderChatRoom.pictureCircleStroke.setVisibility(View.VISIBLE);
            viewHolderChatRoom.pictureSquare.setVisibility(View.INVISIBLE);

        } else {

            // Set picture views
            viewHolderChatRoom.pictureCircle.setVisibility(View.INVISIBLE);
            viewHolderChatRoom.pictureCircleStroke.setVisibility(View.INVISIBLE);
            viewHolderChatRoom.pictureSquare.setVisibility(View.VISIBLE);
        }

        // Create image caching object
        ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);

        // The placeholder and error drawables follow the shape: a user placeholder for circles, a
        // small product rectangle for squares.
        RequestCreator requestCreator = Dalvenia.picasso
                .load(imageCache.getUrl())
                .fit()
                .centerCrop()
                .placeholder(!isSquare ? R.drawable.place_holder_user : R.drawable.place_holder_product_rectangle_small)
                .error(!isSquare ? R.drawable.place_holder_user : R.drawable.place_holder_product_rectangle_small);

        // Transform to rounded square
        if (isSquare) {
            requestCreator = requestCreator.transform(transformationFull);

        }

        // When ImageCache reports the image must not come from cache, Picasso skips both its
        // memory cache and its disk cache, so the picture is loaded again from the network.
        if (!imageCache.getFromCache()) {

            // Cancel cache in picasso
            requestCreator = requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE);
        }

        // Set final target
        if (!isSquare) {
            requestCreator.into(viewHolderChatRoom.pictureCircle);

        } else {
            requestCreator.into(viewHolderChatRoom.pictureSquare);
        }

        Message lastMessage = chatRoom.getLastMessage();

        // A room whose last message is null gets an empty Message, whose null text and date leave
        // both fields blank.
        if (lastMessage == null) {
            lastMessage = new Message();
        }

        // Set time view
        if (!isSquare && Utilities.isNotEmpty(lastMessage.getDate())) {

            // Only circle rows show a time, and only when the last message has a date.
            String date = TimeUtilities.getTimeViewByDays(context, lastMessage.getDate(), serverTime);
            viewHolderChatRoom.timeAdded.setText(date);

        } else {
            // Every text view is set in both branches, because a recycled row would otherwise
            // still show the previous room's values.
            viewHolderChatRoom.timeAdded.setText("");
        }

        // Set text views
        if (Utilities.isNotEmpty(lastMessage.getText())) {
            viewHolderChatRoom.text.setText(lastMessage.getText());

        } else {
            viewHolderChatRoom.text.setText("");
        }

        // Check if title exist
        if (Utilities.isNotEmpty(chatRoom.getTitle())) {
            viewHolderChatRoom.title.setText(chatRoom.getTitle());

        } else {
            viewHolderChatRoom.title.setText("");
        }

        // Check if details exist
        if (Utilities.isNotEmpty(chatRoom.getDetails()) && chatRoom.getHideDetails() == 0) {
            // Details appear only when hideDetails is exactly 0; ChatRoom defaults it to 1.
            viewHolderChatRoom.details.setText(chatRoom.getDetails());

        } else {
            viewHolderChatRoom.details.setText("");
        }

        // Check if set unread messages
        if (chatRoom.getUnreadMessages() > 0) {

            // Set style new message
            viewHolderChatRoom.timeAdded.setTextColor(context.getResources().getColor(R.color.color_secondary));
            // An unread count above 0 colors the time and shows the badge. The else branch
            // restores both, since a recycled row may still carry the unread style.
            viewHolderChatRoom.badge.setVisibility(View.VISIBLE);

        } else {

            viewHolderChatRoom.timeAdded.setTextColor(context.getResources().getColor(R.color.light_gray));
            viewHolderChatRoom.badge.setVisibility(View.GONE);
        }

        return convertView;
    }
}
