/*
 * Turns a ListView into a drag-to-reorder list. In edit mode, a touch down that the
 * OnWillSelectItemListener approves snapshots the row into a hover bitmap, hides the row and
 * records its neighbours' ids. Each move shifts the bitmap, swaps the row with a neighbour once
 * the bitmap's top passes that neighbour's top, rewriting dataList and notifying the adapter, and
 * scrolls at the edges. Lifting animates the bitmap back onto the row's current slot, while a
 * cancel clears everything at once; both restore hidden views and notify listeners.
 */
package com.peldavo.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.common.widget.support.DynamicAdapter;

import java.util.ArrayList;

/**
 * ListView whose items can be reordered by dragging them.
 */
public class DynamicListView<T> extends ListView{

	/**
	 * Asked on touch down with the touched row and coordinates; a true return starts the drag, and
	 * without a listener no drag ever starts.
	 */
	@SuppressWarnings("ALL")
    public
    interface OnWillSelectItemListener{
        public boolean onWillSelect(View v, int x, int y);
    }
    /**
     * onItemSwapped receives the two adapter positions before dataList is changed; onDragEnded
     * fires when stopDrag or cancelDrag clears the hover bitmap.
     */
    @SuppressWarnings("ALL")
    public interface OnItemSwapListener{
        public void onItemSwapped(int startPos, int endPos);
        public void onDragEnded();
    }

    /**
     * This class calls only onEnd, at the same points as onDragEnded.
     */
    @SuppressWarnings("ALL")
    public interface OnEditListener{
        public void onEditStart();
        public void onEnd();
    }

    public OnWillSelectItemListener mOnWillSelectItemListener;
    public OnItemSwapListener mOnItemSwapListener;

    public OnEditListener m_editListener;

    public void setOnWillSelectItemListener(OnWillSelectItemListener newListener) {
        mOnWillSelectItemListener = newListener;
    }
    public void setOnItemSwapListener(OnItemSwapListener newListener) {
        mOnItemSwapListener = newListener;
    }
    public void setmOnEditListener(OnEditListener newListener) {
        m_editListener = newListener;
    }

	/**
	 * The hover bitmap sits lastTouchY - downY + offset pixels from the row's original top. After
	 * each swap, downY is moved to lastTouchY and that amount is folded into offset, so the bitmap
	 * does not jump.
	 */
	public int lastTouchY = -1;
	public int downY = -1;
    public int downX = -1;
	public int offset = 0;
	public boolean dragging = false;
	/**
	 * True while the bitmap is at an edge and the list can still scroll that way; while it stays
	 * true, the scroll listener repeats autoScroll on each idle state.
	 */
	public boolean autoScrolling = false;
	public int autoScrollSpeed = 0;

	/**
	 * Item ids of the dragged row and its two neighbours, -1 when no drag is active; resetItemIds
	 * rereads them after every swap and every change of the visible range.
	 */
	public long aboveItemId = -1;
	public long mobileItemId = -1;
	public long belowItemId = -1;

	/**
	 * Pointer that started the gesture; moves are read at its index, and only its own pointer-up
	 * ends the drag.
	 */
	public int activePointerId = -1;
	/**
	 * Set when the finger lifts while the list is still scrolling; once scrolling goes idle, the
	 * scroll listener calls stopDrag again.
	 */
	public boolean pendingCancel = false;

    public int scrollState = 0;
	public boolean editMode = false;

	/**
	 * Snapshot of the dragged row; while it is non-null, touch down cannot start another drag.
	 */
	public BitmapDrawable hoverDrawable;
    public ObjectAnimator hoverAnimator = null;
    /**
     * itemBounds is the row's rectangle when the drag began and stays fixed; hoverBounds is the
     * moving copy given to hoverDrawable.
     */
    public Rect hoverBounds;
    public Rect itemBounds;
	public DynamicListView(Context c) {
		super(c);
		init(c);
	}

	public DynamicListView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	public DynamicListView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init(c);
	}

	/**
	 * Scans only the attached children, mapping child index i to adapter position firstVisible +
	 * i, so it returns null for any item scrolled out of view.
	 */
	public View getViewForId(long itemId) {
        int firstVisiblePosition = getFirstVisiblePosition();
        DynamicAdapter adapter = (DynamicAdapter) getAdapter();
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int position = firstVisiblePosition + i;
            if(adapter.getItemId(position) == itemId) {
                	return v;

            }
        }
        return null;
    }

    /**
     * autoScrollSpeed is 30 / density pixels, cut to an int: 15 at density 2 and 10 at density 3.
     */
    public void init(Context c) {
		setOnScrollListener(scrollListener);
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        autoScrollSpeed = (int)(30/metrics.density);
	}

    /**
     * Interpolates each edge linearly for the return animation; at fraction 0.5, a top going from
     * 100 to 300 becomes 200. The int cast cuts results toward zero.
     */
    public static final TypeEvaluator<Rect> RECT_EVALUATOR = new TypeEvaluator<Rect>() {
        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {

            return new Rect(
                    interpolate(startValue.left, endValue.left, fraction),
                    interpolate(startValue.top, endValue.top, fraction),
                    interpolate(startValue.right, endValue.right, fraction),
                    interpolate(startValue.bottom, endValue.bottom, fraction)
            );
        }

        @SuppressWarnings("SameParameterValue")
		public int interpolate(int start, int end, float fraction) {
            return (int)(start + fraction * (end - start));
        }
    };

    /**
     * swapWithNeighbour swaps elements here by the positions it reads from the list views, then
     * calls notifyDataSetChanged, so indices in this list have to match adapter positions.
     */
    public ArrayList<T> dataList;

    public void setDataList(ArrayList<T> list) {
        dataList = list;
    }
    /**
     * Drags can only start while this is true; turning it off does not end a drag already running.
     */
    public void setEditMode(boolean set) {
        editMode = set;
    }

	// Swaps the dragged item again when the visible range changes while dragging.
	public OnScrollListener scrollListener = new OnScrollListener() {
        // The previous values start at -1, so the first onScroll call compares against itself and
        // never counts as a change.
        int visibleItemCount = 0;
        int firstVisibleItem = 0;
        int lastScrollState = 0;
        int prevVisibleItemCount = -1;
        int prevFirstVisibleItem = -1;

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;


            // Either check fires when rows move under a still finger. The first compares the first
            // visible item; the second compares the index just past the last visible one, e.g.
            // first 5 and count 8 give 13, against a previous 4 and 8 giving 12. Either change
            // refreshes the neighbour ids and tries a swap at the current touch.
            if (firstVisibleItem != (prevFirstVisibleItem == -1 ? firstVisibleItem : prevFirstVisibleItem)) {

				if(dragging && mobileItemId != -1) {
					resetItemIds(mobileItemId);
					swapWithNeighbour();
				}
			}
			if((firstVisibleItem + visibleItemCount) != ((prevFirstVisibleItem == -1 ? firstVisibleItem : prevFirstVisibleItem) + (prevVisibleItemCount == -1 ? visibleItemCount : prevVisibleItemCount))) {

				if(dragging && mobileItemId != -1) {
					resetItemIds(mobileItemId);
					swapWithNeighbour();
				}
			}
            prevFirstVisibleItem = firstVisibleItem;
            prevVisibleItemCount = visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            lastScrollState = scrollState;
            DynamicListView.this.scrollState = scrollState;
			// Acts only once scrolling is idle. It keeps auto-scrolling step by step while the
			// bitmap is still at an edge, or it finishes a stopDrag that was deferred because the
			// list was moving.
			if(visibleItemCount > 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if(dragging && autoScrolling) {
					autoScroll();
				} else if(pendingCancel) {
					stopDrag();
				}

			}
		}
	};

	/**
	 * Draws the row into an ARGB_8888 bitmap of its size and strokes a 10-pixel black border on
	 * it; the stroke is centred on the bitmap edge, so about half of it shows. itemBounds takes
	 * the row's left and top plus its width and height, e.g. a 400x80 row at left 0, top 160 gives
	 * (0, 160, 400, 240).
	 */
	public final BitmapDrawable createHoverDrawable(View view) {
        final int start = view.getWidth();
        final int baseTop = view.getHeight();
        final int versusStart = view.getTop();
        final int versusBottom = view.getLeft();

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);


        Canvas drawCanvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);
        drawCanvas.drawBitmap(bitmap, 0, 0, null);
        drawCanvas.drawRect(rect, paint);

        BitmapDrawable bitdrawable;

        bitdrawable = new BitmapDrawable(getResources(), bitmap);
        itemBounds = new Rect(versusBottom, versusStart, versusBottom + start, versusStart + baseTop);

        hoverBounds = new Rect(itemBounds);
        bitdrawable.setBounds(hoverBounds);

        return bitdrawable;
    }

    /**
     * Scrolls up by autoScrollSpeed when the bitmap's top reaches 0 and the list is not at its
     * start. It scrolls down when the bitmap's bottom reaches the view height and offset + extent
     * is still below range. Otherwise it clears autoScrolling.
     */
    public final void autoScroll() {
        Rect r = this.hoverBounds;
        // This local offset is the list's scroll offset, not the drag offset field.
        int offset = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = r.top;
        int hoverHeight = r.height();

        if(hoverViewTop <= 0 && offset > 0) {
            smoothScrollBy(-autoScrollSpeed, 0);
            autoScrolling = true;
        } else if(hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
            smoothScrollBy(autoScrollSpeed, 0);
            autoScrolling = true;
        } else {
            autoScrolling = false;
        }
    }

    /**
     * Reads the ids at the positions just above and below the row holding itemId; when that row is
     * off screen its position is -1, so the lookups use -2 and 0.
     */
    public final void resetItemIds(long itemId) {
        View v = getViewForId(itemId);
        int position = v == null ? -1 : getPositionForView(v);
        DynamicAdapter adapter = (DynamicAdapter) getAdapter();
        aboveItemId = adapter.getItemId(position - 1);
        belowItemId = adapter.getItemId(position + 1);
    }

    public final void swapWithNeighbour() { //Swap the dragged item with its neighbour.
        int delta = lastTouchY - downY; //Distance moved since the last touch down
        int hoverViewTop = itemBounds.top + offset + delta; //The uppermost pixel of the hovering view.
        View bview = getViewForId(belowItemId); //View below the dragged item.
        View mview = getViewForId(mobileItemId); //View of the dragged item
        View aview = getViewForId(aboveItemId); //View above the dragged item.
        boolean isBelowAvailable = bview != null;
        boolean isAboveAvailable = aview != null;
        // Worked case: itemBounds.top 100, offset 0, downY 200 and lastTouchY 260 give a top of
        // 160; if the row below starts at 150, the swap goes downward.
        boolean isBelow = isBelowAvailable && hoverViewTop > bview.getTop();
        boolean isAbove = isAboveAvailable && hoverViewTop < aview.getTop();

        if(isBelow || isAbove)
        {
            long switchId = isBelow ? belowItemId : aboveItemId;
            View switchView = isBelow ? bview : aview;

            final int originalPos = getPositionForView(mview);
            int switchPos = switchView != null ? getPositionForView(switchView) : -1;
            if(switchView == null) {
                resetItemIds(mobileItemId);
                return;
            }

            ArrayList<T> adapter = dataList;
            // The listener hears the positions before the elements are exchanged.
            if(mOnItemSwapListener != null) {
                mOnItemSwapListener.onItemSwapped(originalPos, switchPos);
            }
            // Exchanges the two entries in dataList by position; notifyDataSetChanged then rebinds
            // the rows.
            T dragged = adapter.get(originalPos);
            T switched = adapter.get(switchPos);
            adapter.set(originalPos, adapter.get(switchPos));
            adapter.set(switchPos, dragged);

            BaseAdapter a = (BaseAdapter) getAdapter();

            a.notifyDataSetChanged();

            // Resetting downY here, together with offset += delta in the pre-draw step, keeps the
            // hover top unchanged. Continuing the example, downY becomes 260 and offset becomes
            // 60, so a move to 270 puts the top at 100 + 10 + 60 = 170.
            downY = lastTouchY;

            // Read before the relayout, so the animation can start the swapped row from where it
            // was last drawn.
            int switchViewStartTop = switchView.getTop();

            // Which row becomes invisible depends on the platform level; hiddenView remembers it
            // so stopDrag and cancelDrag can show it again.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            	mview.setVisibility(View.VISIBLE);
				switchView.setVisibility(View.INVISIBLE);
            	hiddenView = switchView;

			} else {
				mview.setVisibility(View.INVISIBLE);
            	switchView.setVisibility(View.VISIBLE);
            	hiddenView = mview;
			}

            resetItemIds(mobileItemId);
            final long switchItemID = switchId; //Needed as a final value inside the pre draw listener.

            final ViewTreeObserver observer = getViewTreeObserver(); //Animate the swapped view on the next layout pass.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    observer.removeOnPreDrawListener(this); //Run only once.
                    View switchView2 = getViewForId(switchItemID);
                    if(switchView2 == null) return true; //View is removed from the hierarchy so forget it.
                    // offset is only advanced when the swapped row is still on screen at this
                    // pass.
                    offset += delta;

                    int switchViewNewTop = switchView2.getTop();

                    switchView2.setTranslationY(switchViewStartTop - switchViewNewTop); //Start from the old place and slide into the new one.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(switchView2, View.TRANSLATION_Y, 0);
                    animator.setDuration(100);
                    animator.start();

                    return true;
                }
            });



        }
    }


    public View hiddenView = null;
    /**
     * Ends a drag at once, with no return animation, and does nothing while the stopDrag animation
     * runs. The dragged row's view is looked up before the ids are cleared, because the lookup
     * needs mobileItemId.
     */
    public final void cancelDrag() {
        if (hoverAnimator != null) {
            return;
        }

        View mview = getViewForId(mobileItemId);
        if (dragging) {
            aboveItemId = -1;
            mobileItemId = -1;
            belowItemId = -1;


            mview.setVisibility(VISIBLE);

            if (hiddenView != null)
            {

                hiddenView.setVisibility(VISIBLE);
                hiddenView = null;
            }

            if(m_editListener != null)
                m_editListener.onEnd();

            if(mOnItemSwapListener != null)
                mOnItemSwapListener.onDragEnded();

            hoverDrawable = null;

            invalidate();
        }
        // These flags are cleared even when no drag was active.
        dragging = false;
        autoScrolling = false;
        activePointerId = -1;
    }

    /**
     * Lift handler. If the list is still scrolling, it only sets pendingCancel and waits for the
     * idle callback to call it again. Otherwise it animates the bitmap to the row's present top
     * and cleans up when the animation ends. With neither a drag nor a pending cancel, it falls
     * back to cancelDrag.
     */
    public final void stopDrag() {
        if (hoverAnimator != null) {
            return;
        }

        final View mview = getViewForId(mobileItemId);
        // dragging is cleared first, so a deferred call re-enters through pendingCancel alone.
        if (dragging ||pendingCancel) {
            dragging = false;
            pendingCancel = false;
            autoScrolling = false;
            activePointerId = -1;
            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                pendingCancel = true;
            } else {
                // The target keeps the original left but moves to the row's current top, which can
                // differ from itemBounds.top after swaps or scrolling.
                hoverBounds.offsetTo(itemBounds.left, mview.getTop());

                // Given a single value, the animator reads the drawable's current bounds as its
                // start, so the bitmap glides from where the finger left it.
                hoverAnimator = ObjectAnimator.ofObject(hoverDrawable, "bounds", RECT_EVALUATOR, hoverBounds);
                hoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        invalidate();
                    }
                });
                hoverAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        aboveItemId = -1;
                        mobileItemId = -1;
                        belowItemId = -1;
                        mview.setVisibility(VISIBLE);
                        if(hiddenView != null) {
                            hiddenView.setVisibility(VISIBLE);
                            hiddenView = null;
                        }

                        hoverDrawable = null;

                        if(m_editListener != null) {
                            m_editListener.onEnd();
                        }

                        if(mOnItemSwapListener != null){
                            mOnItemSwapListener.onDragEnded();
                        }

                        setEnabled(true);
                        invalidate();
                        // Cleared last; until then stopDrag and cancelDrag both return at once.
                        hoverAnimator = null;

                    }
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Disabling the list blocks a new drag during the animation, since touch
                        // down checks isEnabled.
                        setEnabled(false);
                    }
                });
                hoverAnimator.start();

            }
        } else {
            cancelDrag();
        }
    }

	/**
	 * Children draw first, so the hover bitmap appears above every row.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index, so multi-touch variants match these cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position gives the child index, e.g. position 12 with 10 first visible is child
                // 2.
                int pos = pointToPosition(downX, downY);
                int listpos = pos - getFirstVisiblePosition();
                String tmp = "onTouchEvent ACTION_DOWN : " + listpos;

                View v = getChildAt(listpos);
                if (v != null) {
                    if (mOnWillSelectItemListener != null) {

                        if (editMode && hoverDrawable == null && isEnabled()) {
                            if (mOnWillSelectItemListener.onWillSelect(v, downX, downY)) {

                                // A new drag starts with offset 0 and the row hidden behind its
                                // snapshot; hiddenView keeps the row so it reappears when the drag
                                // ends.
                                offset = 0;
                                mobileItemId = getAdapter().getItemId(pos);
                                hoverDrawable = createHoverDrawable(v);
                                v.setVisibility(View.INVISIBLE);
                                hiddenView = v;
                                dragging = true;

                                resetItemIds(mobileItemId);

                            }
                        }
                    }

                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // No pointer is tracked before a touch down or after a drag ends, so such moves go
                // straight to the list.
                if (activePointerId == -1) {
                    break;
                }
                int pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchY = (int) ev.getY(pointerIndex);
                int deltaY = lastTouchY - downY;
                if (dragging) {

                    hoverBounds.offsetTo(itemBounds.left, itemBounds.top + deltaY + offset);
                    hoverDrawable.setBounds(hoverBounds);
                    invalidate();
                    swapWithNeighbour();
                    autoScrolling = false;
                    autoScroll();
                    // Returning false without calling super keeps the ListView from scrolling or
                    // clicking on this move.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The pointer index sits in the second byte of the action, so action 0x0106 gives
                // index 1.
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    stopDrag();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                stopDrag();
                break;
            }
        }
        // Every other event, including the down that starts a drag, still reaches the ListView.
        return super.onTouchEvent(ev);
    }

}
