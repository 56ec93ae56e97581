/*
 * Shows a strip of seven video thumbnails with a square selection frame that the user drags, or
 * taps the strip, to pick a cover position. ThumbAdapter fills the RecyclerView with bitmaps for
 * seven evenly spaced timestamps and calls onCoverGenerated once all seven have arrived. onMeasure
 * sizes the frame to one seventh of the width. Each frame move clamps its x to the range from 0 to
 * six frame widths, repositions the two masks around the frame, and reports the position to the
 * CoverTouchListener as a fraction of that range. Frame drags and recycler taps share the touch
 * origin (downX, frameStartX), so a tap moves the frame relative to the last frame release.
 */
package com.wellavio.android.module.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.common.utility.k;
import com.wellavio.android.module.publish.R;
import com.ss.android.vesdk.VEFrameAvailableListener;
import com.ss.android.vesdk.i;

import java.nio.ByteBuffer;

public class ChooseVideoCoverView  extends FrameLayout implements View.OnTouchListener {

	private RecyclerView recyclerView;

	private FrameLayout.LayoutParams leftMaskParams;
	private FrameLayout.LayoutParams rightMaskParams;

	/**
	 * Raw screen x at the last frame press or release. positionFromEvent and moveFrame add the
	 * pointer's travel since that x to frameStartX.
	 */
	private float downX;
	/**
	 * The frame's x at that same press or release.
	 */
	private float frameStartX;
	CoverTouchListener listener;
	private Context context;
	private View leftMask;
	private View rightMask;
	private CoverFrameView frameView;


	public ChooseVideoCoverView(Context context) {
		this(context, null);
	}

	public ChooseVideoCoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChooseVideoCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews(){
		recyclerView = new RecyclerView(context);
		recyclerView.setTag("tag_RecyclerView");
		// onTouch consumes the list's touches, so the list does not get to handle them itself. The
		// tag chooses the branch in onTouch.
		recyclerView.setOnTouchListener(this);
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Children are added in this order: list, frame, then the two masks. The masks are
		// therefore drawn above the list.
		addView(recyclerView, params);

		frameView = new CoverFrameView(context);
		frameView.setColor(context.getResources().getColor(R.color.life_common_green));
		frameView.setTag("tag_VideoCoverFrameView");
		frameView.setOnTouchListener(this);
		addView(frameView);

		leftMask = new View(context);
		// Masks start at full size. onMeasure sets their height and updateMasks sets their width.
		leftMaskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		leftMaskParams.gravity = Gravity.CENTER_VERTICAL;
		leftMask.setBackgroundResource(R.drawable.bg_choose_cover_list_back);
		addView(leftMask);

		rightMask = new View(context);
		rightMaskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightMaskParams.gravity = Gravity.CENTER_VERTICAL;
		rightMask.setBackgroundResource(R.drawable.bg_choose_cover_list_back);
		addView(rightMask);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// One seventh of the width, matching the seven thumbnails. For example, a 1080 px wide
		// view gives a 154 px square frame and a drag range of 6 × 154 = 924 px.
		int tmp = (int)(width / 7);
		frameView.setFrameSize(tmp, tmp);
		if (leftMaskParams != null) {
			leftMaskParams.height = tmp;
			leftMask.setLayoutParams(leftMaskParams);
		}

		if (rightMaskParams != null) {
			rightMaskParams.height = tmp;
			rightMask.setLayoutParams(leftMaskParams);
		}
		if (frameView.getLayoutParams() != null) {
			LayoutParams frameViewParams = (LayoutParams)frameView.getLayoutParams();
			frameViewParams.gravity = Gravity.CENTER_VERTICAL;
			frameView.setLayoutParams(frameViewParams);
		}
		// Reapplies the mask widths for the current frame position after every measure, so the
		// masks follow width changes.
		updateMasks(frameView.getX());
	}


	public void setLayoutManager(RecyclerView.LayoutManager manager) {
		recyclerView.setLayoutManager(manager);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Branches on the tag set in initViews. A view without a tag is not handled here.
		String tag = (String)(v.getTag());
		if (tag == null) {
			return false;
		}
		if (tag.equals("tag_VideoCoverFrameView")) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press records the origin that later moves are measured from.
					downX = event.getRawX();
					if (tag.equals("tag_VideoCoverFrameView")) {
						frameStartX = frameView.getX();
					}
					notifyTouchDown(positionFromEvent(event));
					break;
				case MotionEvent.ACTION_UP:
					notifyTouchUp(positionFromEvent(event));
					// A release resets the origin to the release point, so a later tap on the list
					// moves the frame by its distance from this point.
					downX = event.getRawX();
					frameStartX = frameView.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					moveFrame(event);
					break;
			}
			return true;
		} else if (tag.equals("tag_RecyclerView")) {
			// A tap on the list acts only on release and uses the origin left by the last frame
			// release (both values are 0 before any frame touch). For example, if the frame was
			// released at raw x 300 with frame x 250, a tap at raw x 500 moves the frame to 450,
			// within the clamp.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (listener != null) {
					listener.onClickRecycler();
				}
				moveFrame(event);
				notifyTouchUp(positionFromEvent(event));
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}


	// Maps the frame's x offset to a fraction of the scrollable range (six frame widths).
	private float toFraction(float offsetX) {
		// For example, with a 154 px frame, x 462 gives 462 / 924 = 0.5. Callers clamp x first, so
		// the result runs from 0 to 1.
		return (offsetX / (frameView.getWidth() * 6));
	}

	private void notifyTouchDown(float offsetX) {
		if (listener != null) {
			listener.onTouchDown(toFraction(offsetX));
		}
	}

	private void notifyTouchUp(float offsetX) {
		if (listener != null) {
			listener.onTouchUp(toFraction(offsetX));
		}
	}

	private void notifyScroll(float offsetX) {
		if (listener != null) {
			listener.onScroll(toFraction(offsetX));
		}
	}

	/**
	 * Computes the same clamped position as moveFrame but does not move the frame, so press and
	 * release report where the pointer would place it.
	 */
	private float positionFromEvent(MotionEvent event) {
		float offset = event.getRawX() - downX;
		float newX = frameStartX + offset;
		if (newX > frameView.getWidth() * 6) {
			newX = frameView.getWidth() * 6;
		}

		if (newX < 0) {
			newX = 0;
		}
		return newX;
	}


	private void moveFrame(MotionEvent event) {
		float offset = event.getRawX() - downX;
		float newX = frameStartX + offset;
		if (newX > frameView.getWidth() * 6) {
			newX = frameView.getWidth() * 6;
		}

		if (newX < 0) {
			newX = 0;
		}
		// A zero-duration animation applies the new x at once; y is passed through unchanged.
		frameView.animate().x(newX).y(frameView.getY()).setDuration(0).start();
		updateMasks(newX);
		notifyScroll(newX);
	}

	/**
	 * The left mask spans from the view's left edge to the frame's left edge, and the right mask
	 * starts at the frame's right edge. For example, with frame x 300, frame width 154 and a 1080
	 * px view, the left width is 300, the right mask sits at x 454 and its width is 1080 - 300 +
	 * 154 = 934.
	 */
	private void updateMasks(float x) {
		float left = 0;
		float right = x;
		leftMaskParams.width = (int)(right - left);
		leftMask.setLayoutParams(leftMaskParams);
		rightMaskParams.width = (int)(getMeasuredWidth() - x + frameView.getWidth());
		rightMask.setX(x + frameView.getWidth());
		rightMask.setLayoutParams(rightMaskParams);
	}

	public float getOneThumbWidth() {
		// Integer division happens before the conversion to float, so a width of 1080 gives 154.0,
		// the same size as the frame.
		return (getMeasuredWidth() / 7);
	}

	public float getOneThumbHeight() {
		// Frame height minus dpToPx(2) at both top and bottom. CoverFrameView also uses this value
		// as its stroke width, so a thumbnail fits inside the border.
		return frameView.getHeight() - dpToPx(2) * 2;
	}

	private float dpToPx(float value) {
		return k.b(getContext(), value);
	}

	/**
	 * The notify methods skip a null listener. ThumbAdapter's constructor takes its own listener
	 * and calls it without a null check.
	 */
	public void setOnScrollListener(CoverTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * onTouchDown, onTouchUp and onScroll receive the frame position as a fraction from 0 to 1.
	 * onCoverGenerated fires once, when ThumbAdapter has all seven bitmaps. onClickRecycler fires
	 * on each release over the list, before the frame moves.
	 */
	public interface CoverTouchListener {
		void onCoverGenerated();
		void onTouchDown(float progress);
		void onTouchUp(float progress);
		void onScroll(float x);
		void onClickRecycler();
	}


	public static class ThumbAdapter extends RecyclerView.Adapter {

		/**
		 * Filled in the order the frame callbacks arrive. Each slot stays null until its bitmap
		 * comes in.
		 */
		private Bitmap[] thumbs = new Bitmap[7];
		private int thumbWidth, thumbHeight;

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindThumb((ThumbViewHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createThumbHolder(parent, viewType);
		}

		public ThumbAdapter(int width, int height, final String localPath, int duration, final CoverTouchListener listener) {
			thumbHeight = height;
			thumbWidth = width;
			// Seven timestamps that start at 0 and are spaced duration / 7 apart.
			int [] timestamps = this.computeTimestamps(duration, 7);
			i.a(localPath, timestamps, new VEFrameAvailableListener() {
				int frameCount = 0;
				@Override
				public boolean a(ByteBuffer buffer, int width, int height, int stride) {
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					// Wraps the buffer's backing array and copies it as width × height ARGB_8888
					// pixels. The stride argument is not used.
					bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer.array()));
					thumbs[frameCount++] = bitmap;
					// The listener call and the list refresh happen once, after the seventh
					// bitmap. Until then, bound items show whatever is in their slot.
					if (frameCount == 7) {
						listener.onCoverGenerated();
						notifyDataSetChanged();
					}
					return true;
				}
			});
		}

		private int[] computeTimestamps(int duration, int extractFrames) {
			// Uses integer division. A duration of 7000 gives 0, 1000, …, 6000, and any duration
			// below extractFrames gives all zeros.
			int subDuration = duration / extractFrames;
			int [] ret = new int[extractFrames];
			for (int i = 0;i < extractFrames;++i) {
				int timeStamp = subDuration * i;
				ret[i] = timeStamp;
			}
			return ret;
		}

		public ThumbViewHolder createThumbHolder(ViewGroup parent, int viewType) {
			ImageView v = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_item, parent, false);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// Forces every item to the width and height passed to the constructor, overriding the
			// inflated layout's values.
			params.height = thumbHeight;
			params.width = thumbWidth;
			v.setLayoutParams(params);
			ThumbViewHolder vh = new ThumbViewHolder(v);
			return vh;
		}

		public class ThumbViewHolder extends RecyclerView.ViewHolder {
			ImageView thumbImage;

			public ThumbViewHolder(View v) {
				super(v);
				thumbImage = (ImageView)v.findViewById(R.id.iv_thumb);
			}
		}

		public void bindThumb(ThumbViewHolder holder, int position) {
			if (thumbs.length > position) {
				// Sets the stored bitmap, which is null if its frame has not arrived yet.
				holder.thumbImage.setImageBitmap(thumbs[position]);
			}
			if (position == 0) {
				holder.thumbImage.setPadding(0,0,0,0);
			} else if (position == 6) {
				holder.thumbImage.setPadding(0,0,0, 0);
			} else {
				holder.thumbImage.setPadding(0,0,0,0);
			}
		}

		@Override
		public int getItemCount() {
			return 7;
		}
	}
}
