/*
 * Builds chat list rows for a ListView from a list of Message objects, choosing among regular
 * bubbles, system notices, date headers and a row for unknown types by mapping each message's type
 * in getItemViewType. getView inflates the chosen layout and fills it: a regular bubble picks a
 * left or right layout by comparing the sender's id with the stored user id, turns links in its
 * text into clickable links, passes long presses to ChatAdapterCallBack and can show the chat
 * room's picture beside the last-seen message. setChatRoom, setLastSeenMessageId and setServerTime
 * supply that picture, that message id and the time used for headers, and affect rows bound after
 * they are called. Regular rows slide in through runEnterAnimation only while
 * setAnimationsLocked(false) is in effect.
 */
package com.dalvenia.android.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    /**
     * Row types from getItemViewType; ListView needs every value in the range 0 to VIEW_TYPES - 1
     * because it files recycled views by type.
     */
    public static final int VIEW_TYPE_REGULAR = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_SYSTEM = 2;
    public static final int VIEW_TYPE_UNKNOWN = 3;
    /**
     * Returned by getViewTypeCount; covers the four row types above.
     */
    public static final int VIEW_TYPES = 4;
    public static final float INFO_PIC_SIZE = 50;

    private ArrayList<Message> data;
    private Context context;
    private Resources res;
    private LayoutInflater mInflater;
    /**
     * Current user's id, read from preferences once in the constructor; getView compares each
     * sender against it to pick the bubble side.
     */
    private long myUserID = -1;
    private String serverTime = null;
    /**
     * Highest position that has already run the enter animation; -1 means none, so position 0 can
     * still animate.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Starts true, so no row animates until setAnimationsLocked(false); runEnterAnimation sets it
     * back to true whenever an animation ends.
     */
    private boolean animationsLocked = true;
    private boolean delayEnterAnimation = false;
    private ChatRoom chatRoom = null;
    private Media chatRoomMedia = null;
    /**
     * Message id next to which the chat room picture is drawn; -2 until a real id is set.
     */
    private long lastSeenMessageId = -2;
    private boolean supportLastSeen = true;

    private ChatAdapterCallBack chatAdapterCallBack;

    public interface ChatAdapterCallBack {
        void onMessageLongClick(Context context, Message message, int position);
    }

    public ChatAdapter(Context context, ArrayList<Message> data, ChatAdapterCallBack chatAdapterCallBack, boolean supportLastSeen) {
        this.context = context;
        this.data = data;
        this.chatAdapterCallBack = chatAdapterCallBack;
        this.supportLastSeen = supportLastSeen;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myUserID = MySharedPreferences.getUserId(context);
        res = context.getResources();
    }

    /**
     * A null room is ignored and keeps the earlier room and media.
     */
    public void setChatRoom(ChatRoom chatRoom) {
        if (chatRoom != null) {
            this.chatRoom = chatRoom;

            // Use an empty media when the chat room has none
            Media m = chatRoom.getMedia();
            // Ensures chatRoomMedia is not null once a room has been set, so the last-seen picture
            // request has a Media to resolve.
            if (m == null) m = new Media();

            this.chatRoomMedia = m;
        }
    }

    public void setLastSeenMessageId(long lastSeenMessageId) {
        // -1 is stored as -2, the initial value, so a message whose id is -1 is never marked as
        // last seen.
        if (lastSeenMessageId == -1) {
            this.lastSeenMessageId = -2;
        } else {
            this.lastSeenMessageId = lastSeenMessageId;
        }
        Utilities.logCat("lastSeenMessageId: " + this.lastSeenMessageId);
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    ///////////////////////////////////////////////

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the message's own type codes onto the adapter's row types; any other code becomes
        // VIEW_TYPE_UNKNOWN.
        int type;
        Message message = getItem(position);
        type = message.getType();

        switch (type) {
            case Message.TYPE_REGULAR:
                type = VIEW_TYPE_REGULAR;
                break;
            case Message.TYPE_HEADER:
                type = VIEW_TYPE_HEADER;
                break;
            case Message.TYPE_SYSTEM:
                type = VIEW_TYPE_SYSTEM;
                break;
            default:
                type = VIEW_TYPE_UNKNOWN;
        }

        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        ViewHolderMessageRegular viewHolderMessageRegular = null;
        ViewHolderMessageSystem viewHolderMessageSystem = null;
        ViewHolderMessageHeader viewHolderMessageHeader = null;

        final Message message = getItem(position);
        // A null item is replaced by an empty Message, and a missing sender by an empty MiniUser,
        // so the binding below can call their getters.
        final Message messageLocal = message != null ? message : new Message();

        final MiniUser miniUser = messageLocal.getMiniUser();
        final MiniUser user = miniUser != null ? miniUser : new MiniUser();

        boolean isMine = false;

        // If reading the sender id throws, isMine stays false and the row is drawn as another
        // user's message.
        try {
            isMine = user.getId() == myUserID;
        } catch (Exception e) {
        }

        int type = getItemViewType(position);

        // Each branch inflates its own layout, so the returned view always matches the current
        // message's type and, for regular rows, its sender side.
        switch (type) {

            case VIEW_TYPE_UNKNOWN: {
                v = mInflater.inflate(R.layout.list_row_vertical_unknown, parent, false);
                break;
            }
            case VIEW_TYPE_REGULAR: {

                viewHolderMessageRegular = new ViewHolderMessageRegular();

                // The user's own messages use the left layout and everyone else's the right one.
                if (isMine) {
                    v = mInflater.inflate(R.layout.chat_message_left_layout, parent, false);
                } else {
                    v = mInflater.inflate(R.layout.chat_message_right_layout, parent, false);
                }

                //region LinearLayout
                viewHolderMessageRegular.layout = v.findViewById(R.id.layout);

                // Long presses on the bubble and on its text both report the message and its
                // position; returning false leaves the event unconsumed, so other long-press
                // handling can still run.
                viewHolderMessageRegular.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (chatAdapterCallBack != null) {
                            chatAdapterCallBack.onMessageLongClick(context, messageLocal, position);
                        }

                        return false;
                    }
                });
                //endregion

                //region TextView
                viewHolderMessageRegular.message = v.findViewById(R.id.message);
                v.setTag(viewHolderMessageRegular);

                //region setOnLongClickListener
                viewHolderMessageRegular.message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (chatAdapterCallBack != null) {
                            chatAdapterCallBack.onMessageLongClick(context, messageLocal, position);
                        }

                        return false;
                    }
                });
                //endregion

                //region If message
                if (Utilities.isNotEmpty(messageLocal.getText())) {
                    viewHolderMessageRegular.message.setText(messageLocal.getText());
                    // Linkify.ALL turns web addresses, email addresses, phone numbers and map
                    // addresses in the text into links; they are white on the user's own bubbles
                    // and the primary colour on others.
                    Linkify.addLinks(viewHolderMessageRegular.message, Linkify.ALL);
                    viewHolderMessageRegular.message.setLinkTextColor(isMine ? res.getColor(R.color.white) : res.getColor(R.color.color_primary));
                } else {
                    viewHolderMessageRegular.message.setText("");
                }
                //endregion
                //endregion

                //region RelativeLayout
                viewHolderMessageRegular.circlePictureLayout = v.findViewById(R.id.circlePictureLayout);
                // INVISIBLE rather than GONE keeps the picture's space, so bubbles line up whether
                // or not they show the last-seen picture.
                viewHolderMessageRegular.circlePictureLayout.setVisibility(View.INVISIBLE);

                if (supportLastSeen) {
                    // Only the row whose message id equals lastSeenMessageId shows the chat room
                    // picture, and only when the adapter was built with supportLastSeen true.
                    if (messageLocal.getId() == lastSeenMessageId) {
                        viewHolderMessageRegular.circlePictureLayout.setVisibility(View.VISIBLE);
                        viewHolderMessageRegular.circlePicture = v.findViewById(R.id.circlePicture);

                        ImageCache img = ImageUtilities.getMediaUrl(context, chatRoomMedia);
                        RequestCreator rc = Dalvenia.picasso.load(img.getUrl())
                                .fit()
                                .centerCrop()
                                .placeholder(R.drawable.place_holder_user)
                                .error(R.drawable.place_holder_user_error);

                        // Images not marked as from cache skip Picasso's memory and disk caches
                        // and are loaded fresh.
                        if (!img.getFromCache()) {
                            rc = rc
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE);
                        }

                        rc.into(viewHolderMessageRegular.circlePicture);
                    }
                }
                //endregion

                runEnterAnimation(viewHolderMessageRegular.layout, position);
                break;
            }
            case VIEW_TYPE_SYSTEM: {

                viewHolderMessageSystem = new ViewHolderMessageSystem();

                //region Inflate
                v = mInflater.inflate(R.layout.chat_message_system_layout, parent, false);
                viewHolderMessageSystem.image = v.findViewById(R.id.image);
                viewHolderMessageSystem.text = v.findViewById(R.id.text);
                v.setTag(viewHolderMessageSystem);
                //endregion

                //region Media
                {
                    Media media = messageLocal.getMedia();

                    // A system message shows an image only when it carries media; otherwise the
                    // image is GONE and takes no space.
                    if (media != null) {
                        viewHolderMessageSystem.image.setVisibility(View.VISIBLE);
                        ImageCache img = ImageUtilities.getMediaUrl(context, media);
                        RequestCreator rc = Dalvenia.picasso.load(img.getUrl())
                                .fit()
                                .centerCrop();

                        if (!img.getFromCache()) {
                            rc = rc
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE);
                        }

                        rc.into(viewHolderMessageSystem.image);

                    } else {
                        viewHolderMessageSystem.image.setVisibility(View.GONE);
                    }
                }
                //endregion

                //region Message
                if (Utilities.isNotEmpty(messageLocal.getText())) {
                    viewHolderMessageSystem.text.setText(messageLocal.getText());
                } else {
                    viewHolderMessageSystem.text.setText("");
                }
                //endregion

                break;
            }
            case VIEW_TYPE_HEADER: {

                viewHolderMessageHeader = new ViewHolderMessageHeader();

                //region Inflate
                v = mInflater.inflate(R.layout.chat_message_header_layout, parent, false);
                viewHolderMessageHeader.header = v.findViewById(R.id.header);
                v.setTag(viewHolderMessageHeader);
                //endregion

                if (Utilities.isNotEmpty(messageLocal.getDate())) {
                    // Header text comes from ChatUtilities.getHeaderView with the message date and
                    // serverTime, which stays null until setServerTime is called.
                    viewHolderMessageHeader.header.setText(ChatUtilities.getHeaderView(context, messageLocal.getDate(), serverTime));
                } else {
                    viewHolderMessageHeader.header.setText("");
                }

                break;
            }
        }

        return v;
    }

    /**
     * Slides a bubble up from 100 px below and fades it in over 300 ms with a decelerating curve,
     * once per position: only positions above lastAnimatedPosition run, so after row 5 has
     * animated, rows 0 to 5 stay still when scrolled back into view. With delayEnterAnimation on,
     * each start waits 20 ms per position, for example 100 ms at position 5. When any of these
     * animations ends, animationsLocked turns true again, so later rows stay still until
     * setAnimationsLocked(false) is called again.
     */
    private void runEnterAnimation(View view, int position) {

        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? (20 * position) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    /**
     * Passing false lets runEnterAnimation run again; the lock sets itself back to true after an
     * animation ends.
     */
    public void setAnimationsLocked(boolean animationsLocked) {
        this.animationsLocked = animationsLocked;
    }

    ///////////////////////////////////////////////

    public static class ViewHolderMessageRegular {

        //region Layout
        private LinearLayout layout;
        //endregion

        //region TextViews
        private TextView message;
        //endregion

        //region RelativeLayout
        private RelativeLayout circlePictureLayout;
        //endregion

        //region CircleRectView
        private CircleRectView circlePicture;
        //endregion
    }

    public static class ViewHolderMessageSystem {

        //region ImageViews
        private ImageView image;
        //endregion

        //region TextViews
        private TextView text;
        //endregion
    }

    public static class ViewHolderMessageHeader {

        //region TextViews
        private TextView header;
        //endregion
    }
}
