/*
 * Keeps an ordered list of media items plus an optional shuffled copy, and walks through them with
 * next and previous. playList picks the active order: shuffledList while shuffle is on, the
 * original list otherwise. indexOfItem, itemAtIndex and itemFromURL all search that active order.
 * firstItem and lastItem cache the two ends of the active order and are refreshed when items are
 * added or removed, when shuffle changes, and when the list is read from a Parcel. mRepeatMode and
 * mediaListRepeat are kept in step by their setters, which post changes through
 * NotificationCenter, and the Parcel constructor reads both lists, the flags and the repeat mode
 * in the order writeToParcel writes them.
 */
package com.peldavo.nplayer.media;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.peldavo.nplayer.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.Random;

public class MediaPlayerPlayList implements Parcelable {
    public MediaPlayerItem firstItem;
    public MediaPlayerItem lastItem;
    public MediaPlayerItem currentItem;
    public ArrayList<MediaPlayerItem> mediaPlayerItemList;
    public ArrayList<MediaPlayerItem> shuffledList;
    public boolean shuffle = false;
    public boolean mediaListRepeat = false;
    /**
     * Set by setCurrentItem from the original list, but by next and previous from the active
     * order, so the two can differ while shuffled.
     */
    public int currentItemIndex;
    /**
     * REPEAT_MODE_ALL pairs with mediaListRepeat true and the other modes with false; both repeat
     * setters update the pair together.
     */
    public REPEAT_MODE mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;
    public static final String ON_SHUFFLE_CHANGED_NOTIFIACATON = "onShuffleChanged";
    public static final String ON_REPEAT_CHANGED_NOTIFIACATON = "onRepeatChanged";
    public static final String ON_REPEAT_MODE_CHANGED_NOTIFIACATON = "onRepeatModeChanged";

    public enum REPEAT_MODE {
        REPEAT_MODE_NONE,
        REPEAT_MODE_ONE,
        REPEAT_MODE_ALL
    }

    public MediaPlayerPlayList() {
        this.mediaPlayerItemList = new ArrayList<MediaPlayerItem>();
    }

    public int getCurrentIndex() {
        return indexOfItem(currentItem);
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isMediaListRepeat() {
        return mediaListRepeat;
    }

    public void setShuffle(boolean shuffle, MediaPlayerItem item) {
        setShuffle(shuffle, item, true);
    }

    /**
     * Rebuilds or drops the shuffled order, then re-reads firstItem and lastItem from whichever
     * order is now active; both branches read index 0, so the resulting list must not be empty.
     */
    public void setShuffle(boolean shuffle, MediaPlayerItem item, boolean notifyObserver) {
        this.shuffle = shuffle;

        if (shuffle == true) {
            shuffledList = new ArrayList<MediaPlayerItem>(mediaPlayerItemList);
            if (item!=null) {
                // The given item is kept out of the swaps and put back at the front afterwards; if
                // it is not in the list, nothing is removed but it is still added, making the
                // shuffled order one longer.
                shuffledList.remove(item);
            }
            // shuffle
            Random rand = new Random();
            int size = shuffledList.size();
            // Each position i is swapped with a random position j anywhere in the list, and j may
            // equal i.
            for (int i=0; i<size; i++) {
                int j = rand.nextInt(size);

                MediaPlayerItem tempI = shuffledList.get(i);
                MediaPlayerItem tempJ = shuffledList.get(j);

                shuffledList.set(i, tempJ);
                shuffledList.set(j, tempI);
            }
            if (item!= null) {
                // Example: list [A, B, C] with item B; the swaps act on [A, C], say giving [C, A],
                // and inserting B gives [B, C, A], so firstItem is B and lastItem is A.
                shuffledList.add(0, item);
            }
            firstItem = shuffledList.get(0);
            lastItem = shuffledList.get(shuffledList.size()-1);
        } else {
            shuffledList = null;
            firstItem = mediaPlayerItemList.get(0);
            lastItem = mediaPlayerItemList.get(mediaPlayerItemList.size()-1);
        }

        if (notifyObserver) {
            NotificationCenter.defaultCenter().postNotification(ON_SHUFFLE_CHANGED_NOTIFIACATON, shuffle);
        }
    }

    public void setMediaListRepeat(boolean mediaListRepeat) {
        setMediaListRepeat(mediaListRepeat, true);
    }

    public void setMediaListRepeat(boolean mediaListRepeat, boolean notifyObserver) {
        this.mediaListRepeat = mediaListRepeat;

        // Posted whether or not notifyObserver is set; only the repeat-mode notification below is
        // gated by it.
        NotificationCenter.defaultCenter().postNotification(ON_REPEAT_CHANGED_NOTIFIACATON, this, mediaListRepeat);

        if (mediaListRepeat) {
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ALL;
        } else {
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;
        }

        if (notifyObserver) {
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_MODE_CHANGED_NOTIFIACATON, this, mRepeatMode);
        }
    }

    public void setRepeatMode(REPEAT_MODE mode) {
        setRepeatMode(mode, true);
    }

    public void setRepeatMode(REPEAT_MODE mode, boolean notifyObserver) {
        mRepeatMode = mode;

        if (mode == REPEAT_MODE.REPEAT_MODE_ALL) {
            this.mediaListRepeat = true;
        } else {
            this.mediaListRepeat = false;
        }

        if (notifyObserver) {
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_CHANGED_NOTIFIACATON, this, mediaListRepeat);
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_MODE_CHANGED_NOTIFIACATON, this, mRepeatMode);
        }
    }

    public REPEAT_MODE getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * Appends to the original list and, while shuffled, to the end of the shuffled order.
     * first/last come from the active order.
     */
    public void addItem(MediaPlayerItem item) {
        this.mediaPlayerItemList.add(item);
        ArrayList<MediaPlayerItem> active = mediaPlayerItemList;
        if (shuffle && shuffledList != null) {
            shuffledList.add(item);
            active = shuffledList;
        }
        this.firstItem = active.get(0);
        this.lastItem = active.get(active.size()-1);
    }

    private ArrayList<MediaPlayerItem> playList() {
        if (this.shuffle) {
            return shuffledList;
        } else {
            return this.mediaPlayerItemList;
        }
    }

    public MediaPlayerItem getCurrentItem() {
        return this.currentItem;
    }

    public void setCurrentItem(MediaPlayerItem item) {
        currentItem = item;
        // The stored index is a position in the original list even while shuffled, or -1 if the
        // item is not there.
        currentItemIndex = mediaPlayerItemList.indexOf(currentItem);
    }

    public MediaPlayerItem getFirstItem() {
        return this.firstItem;
    }

    public MediaPlayerItem getLastItem() {
        return lastItem;
    }

    /**
     * Steps back one place in the active order. From position 0, itemAtIndex(-1) yields null and
     * the step wraps to lastItem, so order [A, B, C] with current A gives C. A current item no
     * longer in the order also falls back to lastItem, whatever the repeat mode.
     */
    public MediaPlayerItem previous() {
        if (currentItem == null) {
            currentItem = firstItem;
            currentItemIndex = 0;
            return currentItem;
        }

        int index = indexOfItem(currentItem);

        if (index != -1) {
            MediaPlayerItem nextItem = itemAtIndex(index-1);
            currentItem = nextItem;

            if (currentItem != null) {
                currentItemIndex = index - 1;
                return currentItem;
            }
        }

        currentItem = lastItem;
        currentItemIndex = indexOfItem(currentItem);
        return currentItem;
    }

    /**
     * Steps forward one place in the active order. With order [A, B, C] and current C, index is 2
     * and itemAtIndex(3) is null, so it wraps to A with index 0; a current item not found in the
     * order also restarts at firstItem, whatever the repeat mode.
     */
    public MediaPlayerItem next() {
        if (currentItem == null) {
            currentItem = firstItem;
            currentItemIndex = 0;
            return currentItem;
        }

        int index = indexOfItem(currentItem);

        if (index != -1) {
            MediaPlayerItem nextItem = itemAtIndex(index+1);
            currentItem = nextItem;

            if (currentItem != null) {
                currentItemIndex = index + 1;
                return currentItem;
            }
        }

        currentItem = firstItem;
        currentItemIndex = indexOfItem(currentItem);
        return currentItem;
    }

    /**
     * Compares references, not positions; a null currentItem counts as having a next item while
     * lastItem is set.
     */
    public boolean hasNext() {
        return currentItem != lastItem;
    }

    public boolean hasPrevious() {
        return currentItem != firstItem;
    }

    public MediaPlayerItem itemFromURL(String url) {
        ArrayList<MediaPlayerItem> playList = playList();
        int playListSize = playList.size();

        for (int i=0; i < playListSize; i++) {
            MediaPlayerItem item = playList.get(i);
            if (item.getUrl().equalsIgnoreCase(url)) {
                return item;
            }
        }

        return null;
    }

    public MediaPlayerItem itemAtIndex(int index) {
        // out-of-range indices yield null
        MediaPlayerItem nextItem = null;
        try {
            nextItem = playList().get(index);
        } catch (IndexOutOfBoundsException exception) {
            nextItem = null;
        }

        return nextItem;
    }

    public int indexOfItem(MediaPlayerItem item) {
        ArrayList<MediaPlayerItem> playList = playList();
        int playListSize = playList.size();

        for (int i = 0; i < playListSize; ++i) {
            if (playList.get(i).equals(item)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes the first equal entry from each list and re-reads the ends of the active order.
     * currentItem is not touched; if it was the removed item, next() no longer finds it and
     * restarts at firstItem.
     */
    public void removeItem(MediaPlayerItem item) {
        if(shuffledList != null) {
            shuffledList.remove(item);
        }

        if (mediaPlayerItemList != null) {
            mediaPlayerItemList.remove(item);
        }

        if (isShuffle()) {
            firstItem = shuffledList.get(0);
            lastItem = shuffledList.get(shuffledList.size()-1);
        } else {
            shuffledList = null;
            firstItem = mediaPlayerItemList.get(0);
            lastItem = mediaPlayerItemList.get(mediaPlayerItemList.size()-1);
        }
    }

    public int getCount() {
        return this.mediaPlayerItemList.size();
    }

    /**
     * Returns the playlist's own list object; adding or removing through it skips the firstItem,
     * lastItem and shuffledList updates.
     */
    public final ArrayList<MediaPlayerItem> getOriginalMediaPlayerItemList() {
        return mediaPlayerItemList;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 when currentItem is not found in the original list; the Parcel constructor
        // then restores no current item.
        dest.writeInt(mediaPlayerItemList != null ? mediaPlayerItemList.indexOf(currentItem) : -1);
        dest.writeInt(shuffle ? 1 : 0);
        dest.writeInt(mediaListRepeat ? 1 : 0);

        // Each list is written as a count, followed by its array only when the count is positive,
        // and the reader checks the same count before reading an array.
        if (mediaPlayerItemList != null) {
            int size = mediaPlayerItemList.size();
            dest.writeInt(size);
            if (size > 0) {
                dest.writeParcelableArray(mediaPlayerItemList.toArray(new MediaPlayerItem[size]), flags);
            }
        } else {
            dest.writeInt(0);
        }

        if (shuffledList != null) {
            int size = shuffledList.size();
            dest.writeInt(size);
            if (size > 0) {
                dest.writeParcelableArray(shuffledList.toArray(new MediaPlayerItem[size]), flags);
            }
        } else {
            dest.writeInt(0);
        }

        if (mRepeatMode == REPEAT_MODE.REPEAT_MODE_NONE) {
            dest.writeInt(0);
        } else if (mRepeatMode == REPEAT_MODE.REPEAT_MODE_ONE) {
            dest.writeInt(1);
        } else if (mRepeatMode == REPEAT_MODE.REPEAT_MODE_ALL) {
            dest.writeInt(2);
        }
    }

    public static final Creator<MediaPlayerPlayList> CREATOR = new Creator<MediaPlayerPlayList>() {
        public MediaPlayerPlayList createFromParcel(Parcel source) {
            return new MediaPlayerPlayList(source);
        }

        public MediaPlayerPlayList[] newArray(int size) {
            return new MediaPlayerPlayList[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. A zero count leaves that list null.
     * currentItemIndex is the current item's position in the restored original list; if it is out
     * of range, no current item is restored. firstItem and lastItem follow the active order.
     */
    public MediaPlayerPlayList(Parcel in) {
        currentItemIndex = in.readInt();
        shuffle = (in.readInt() == 1) ? true : false;
        mediaListRepeat = (in.readInt() == 1) ? true : false;

        mediaPlayerItemList = new ArrayList<MediaPlayerItem>();
        if (in.readInt() > 0) {
            Parcelable[] parcelableArray = in.readParcelableArray(MediaPlayerItem.class.getClassLoader());
            for (Parcelable parcelable:parcelableArray) {
                mediaPlayerItemList.add((MediaPlayerItem)parcelable);
            }
        }

        if (in.readInt() > 0) {
            shuffledList = new ArrayList<MediaPlayerItem>();
            // A working copy of the restored originals, consumed as matches are found so each
            // original instance is used at most once.
            ArrayList<MediaPlayerItem> originals = new ArrayList<MediaPlayerItem>(mediaPlayerItemList);

            Parcelable[] parcelableArray = in.readParcelableArray(MediaPlayerItem.class.getClassLoader());
            for (Parcelable parcelable:parcelableArray) {
                // Shuffled entries are replaced by the matching original instances, so both lists
                // share objects and the reference checks in hasNext and hasPrevious agree across
                // them.
                shuffledList.add(takeMatchingItem(originals, (MediaPlayerItem)parcelable));
            }
        }

        // Any other number leaves the default REPEAT_MODE_NONE; mediaListRepeat was read on its
        // own above and is not derived from this value.
        int repeatMode = in.readInt();
        if (repeatMode == 0) {
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;
        } else if (repeatMode == 1) {
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ONE;
        } else if (repeatMode == 2) {
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ALL;
        }

        ArrayList<MediaPlayerItem> active = playList();
        if (active != null && !active.isEmpty()) {
            firstItem = active.get(0);
            lastItem = active.get(active.size()-1);
        }

        if (currentItemIndex >= 0 && currentItemIndex < mediaPlayerItemList.size()) {
            currentItem = mediaPlayerItemList.get(currentItemIndex);
        }
    }

    /**
     * Removes and returns the first pool item whose URL equals the copy's, with two null URLs
     * counting as equal; with no match the parcelled copy itself is used. Example: pool [A(u1),
     * B(u2)] and a copy with u2 returns B and leaves [A].
     */
    private static MediaPlayerItem takeMatchingItem(ArrayList<MediaPlayerItem> pool, MediaPlayerItem copy) {
        for (int i = 0; i < pool.size(); i++) {
            if (TextUtils.equals(pool.get(i).getUrl(), copy.getUrl())) {
                return pool.remove(i);
            }
        }
        return copy;
    }
}
