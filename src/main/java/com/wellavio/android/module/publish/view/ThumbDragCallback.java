/*
 * Drives long-press drag reordering for PublishImageAdapter through ItemTouchHelper, with swiping
 * turned off. A drag may start only from a valid position whose item is at least half visible. The
 * drop target is chosen by a custom edge-distance score, and each accepted move is handed to
 * adapter.moveImage. The dragged item is highlighted when selected, then unhighlighted with its
 * alpha restored in clearView.
 */
package com.wellavio.android.module.publish.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.wellavio.android.module.publish.adapter.PublishImageAdapter;

import java.util.List;

public class ThumbDragCallback extends ItemTouchHelper.Callback {

	private PublishImageAdapter adapter;
	private float baseAlpha = 1.0f;


	public ThumbDragCallback(PublishImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (!adapter.isValidPosition(viewHolder.getAdapterPosition())) {
			return makeMovementFlags(0, 0);
		}
		Rect mRect = new Rect();
		viewHolder.itemView.getLocalVisibleRect(mRect);
		int visibleHeight = mRect.bottom - mRect.top;
		// An item clipped to less than half its height on screen cannot start a drag. For example,
		// a 200 px item showing only 90 px gets no movement flags.
		if (visibleHeight < viewHolder.itemView.getMeasuredHeight() / 2.0d) {
			return makeMovementFlags(0, 0);
		}
		return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// A move goes through only between items of the same view type and only onto a valid
		// target position.
		if (viewHolder.getItemViewType() != target.getItemViewType()) {
			return false;
		}

		if (!this.adapter.isValidPosition(target.getAdapterPosition())) {
			return false;
		}

		adapter.moveImage(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		// Returns false even after moving, so ItemTouchHelper does not call onMoved; moveImage
		// does the reordering.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

			// Fade out the view as it is swiped out of the parent's bounds
			float alpha = baseAlpha - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
			// For example, dX equal to half the item width gives an alpha of 0.5.
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
							actionState, isCurrentlyActive);
		}
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// A null holder (selection cleared) still reaches super. For a holder at an invalid
		// position, neither the highlight nor super runs.
		if (viewHolder == null || this.adapter.isValidPosition(viewHolder.getAdapterPosition())) {
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
				if (viewHolder instanceof PublishImageAdapter.ImageViewHolder) {
					((PublishImageAdapter.ImageViewHolder)viewHolder).highlight();
				}
			}
			super.onSelectedChanged(viewHolder, actionState);
		}
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		viewHolder.itemView.setAlpha(baseAlpha);
		if (viewHolder instanceof PublishImageAdapter.ImageViewHolder) {
			((PublishImageAdapter.ImageViewHolder) viewHolder).unhighlight();
		}
	}

	@Override
	public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
		// Half the item's size must be crossed before the drag counts as a move.
		return 0.5f;
	}

	@Override
	public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
													List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
		// The dragged item's right and bottom edges at its current drag position. diffX and diffY
		// give the drag direction relative to its laid-out position.
		int right = curX + selected.itemView.getWidth();
		int bottom = curY + selected.itemView.getHeight();
		int diffX = curX - selected.itemView.getLeft();
		int diffY = curY - selected.itemView.getTop();
		RecyclerView.ViewHolder winner = null;
		int winnerScore = -1;

		final int dropTargetSize = dropTargets.size();

		for (int i = 0; i < dropTargetSize; i++) {
			final RecyclerView.ViewHolder target = dropTargets.get(i);
			// Dragging right: a candidate must lie further right than the dragged item, with its
			// right edge less than the new right edge plus 100 px. The largest gap wins, which is
			// the nearest such target. For example, with a new right edge of 350, a target with
			// right 300 scores 150 and beats one with right 400, which scores 50.
			if (diffX > 0) {
				int diff = target.itemView.getRight() - right - 100;
				if (diff < 0 && target.itemView.getRight() > selected.itemView.getRight()) {
					final int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}
			// The left, up and down checks mirror the right one and share winnerScore, so on a
			// diagonal drag the candidate with the largest score in any direction wins. The result
			// is null if no target qualifies.
			if (diffX < 0) {
				final int diff = target.itemView.getLeft() - curX + 100;
				if (diff > 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
					final int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}
			if (diffY < 0) {
				final int diff = target.itemView.getTop() - curY + 100;
				if (diff > 0 && target.itemView.getTop() < selected.itemView.getTop()) {
					final int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}
			if (diffY > 0) {
				final int diff = target.itemView.getBottom() - bottom - 100;
				if (diff < 0 && target.itemView.getBottom() > selected.itemView.getBottom()) {
					final int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}
		}
		return winner;
	}
}
