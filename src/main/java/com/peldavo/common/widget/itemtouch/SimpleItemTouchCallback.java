/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView through ItemTouchHelper. Each
 * accepted move goes to a ValueListener as a pair of adapter positions, and each swipe as one
 * position. getMovementFlags picks the allowed directions from the layout manager. onChildDraw
 * paints a red strip with a white clear icon behind an item pulled left, and fades the item as it
 * slides. onSelectedChanged and clearView bracket each gesture by calling onStop, then onStart, on
 * view holders that implement ActionListener.
 */
package com.peldavo.common.widget.itemtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ActionListener;
import app.ui.listener.ValueListener;

import com.peldavo.nplayer.core.R;

public class SimpleItemTouchCallback extends ItemTouchHelper.Callback
{
    /**
     * Gets onValueConfirmed(from, to) after each accepted move and onValueChanged(position) after
     * each swipe.
     */
    public final ValueListener mAdapter;
    public Context context = null;
    public Drawable background;
    public Drawable xMark;
    public int xMarkMargin;
    /**
     * False until init runs; onChildDraw checks it so the drawables and margin are loaded once, on
     * the first leftward draw.
     */
    public boolean initiated;

    public SimpleItemTouchCallback(Context context, ValueListener adapter) {
        this.context = context;
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Opacity that the swipe fade starts from, and that clearView restores.
     */
    public static final float ALPHA_FULL = 1.0f;

    // Lazily creates the red swipe background and the white clear icon.
    private void init() {
        background = new ColorDrawable(Color.RED);
        xMark = ContextCompat.getDrawable(context, R.drawable.ic_clear_24dp);
        xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        xMarkMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
        // Set only after every resource has loaded, so if a line above throws, init runs again on
        // the next draw.
        initiated = true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        String msg = "dX : " + dX + " dY : " + dY + " isCurrentlyActive " + isCurrentlyActive;

        // -1 is RecyclerView.NO_POSITION: the holder has no adapter position, for example while it
        // is being removed, so nothing is drawn for it.
        int itemPosition = viewHolder.getAdapterPosition();
        if (itemPosition == -1) {
            return;
        }

        // Reduces to -(int)dX > 0, so the strip is painted only when the item has moved left by at
        // least one whole pixel; a rightward swipe shows no background.
        if (itemView.getRight() - (itemView.getRight() + (int)dX) > 0) {
            if (!initiated) {
                init();
            }
            // The strip runs from the moved right edge back to the original one, so it is |dX|
            // wide; right 1080 and dX -200 give left 880.
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = xMark.getIntrinsicWidth();
            int intrinsicHeight = xMark.getIntrinsicHeight();

            int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
            int xMarkRight = itemView.getRight() - xMarkMargin;
            // Centres the icon vertically: an item 120 high with a 48-high icon puts the icon top
            // 36 below the item top.
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

            xMark.draw(c);
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades in proportion to distance: width 400 and dX -100 give alpha 0.75, and a
            // full-width swipe gives 0.
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and other states use the default drawing, which translates the view itself.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        final int dragFlags;
        final int swipeFlags;
        // Grids reorder in all four directions and cannot be swiped; any other layout manager
        // reorders vertically and swipes toward either horizontal edge.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags,swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never trade places. Returning false tells ItemTouchHelper
        // that the move did not happen.
        if(source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Both positions are read before the listener runs, so they are the indices before the
        // move.
        mAdapter.onValueConfirmed(source.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onValueChanged(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than idle means a drag or swipe has just started on this holder.
        if (ItemTouchHelper.ACTION_STATE_IDLE != actionState) {
            if(viewHolder instanceof ActionListener) {
                ((ActionListener) viewHolder).onStop();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores full opacity after the swipe fade; alpha is a view property, so a reused view
        // would otherwise keep its faded value.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if(viewHolder instanceof ActionListener) {
            ((ActionListener) viewHolder).onStart();
        }
    }
}
