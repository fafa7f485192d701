/*
 * Draws a horizontal row of star images that shows a score and lets the user pick one by tapping
 * or dragging. The constructors read layout attributes first, then build one evenly weighted
 * ImageView per star and paint the row from the current score. This layout takes every touch: each
 * down or move turns the x position into a score, enlarges the matching star, repaints the row and
 * tells the registered callback when the score changed. Scores set in code go through setScore,
 * which snaps them to halves or whole stars before repainting. Each repaint recolors the filled
 * stars with the tint color, with white for a driver user, or with black.
 */
package com.garmevex.roby.gui.rating;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;

public class CustomRatingBar extends LinearLayout {

    private int mMaxStars = 5;
    private float mCurrentScore = 2.5f;

    private int mStarOnResource = R.drawable.ic_star_selected;
    private int mStarOffResource = R.drawable.ic_star_deselect;
    private int mStarHalfResource = R.drawable.star_filled;
    private boolean mHalfStars = true;
    private boolean mOnlyForDisplay;
    /**
     * X of the last down event; a later move that strays more than 50 pixels from it stops parents
     * from intercepting the drag.
     */
    private double mLastX;
    private boolean mBlackStars = false;

    /**
     * Index of the star that is scaled up by a press, or -1 after release; the next move or
     * release shrinks this star back.
     */
    private int mLastStarId;
    private float mStarPadding;
    private boolean mShouldTint = false;
    private int mTintColor;

    /**
     * One view per star, left to right. init sizes this array from mMaxStars, and refreshStars
     * indexes it up to mMaxStars.
     */
    private ImageView[] mStarsViews;

    private IRatingBarCallbacks onScoreChanged;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }

    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because init sizes the star array from mMaxStars, and
        // createStar uses the padding and the off-star image.
        initializeAttributes(attrs, context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeAttributes(attrs, context);
        init();
    }

    public float getScore() {
        return mCurrentScore;
    }

    public void setColor(int color) {
        // The color is only stored here and applies at the next refreshStars; there it wins over
        // the white and black filters.
        mShouldTint = true;
        mTintColor = color;
    }

    public void setScore(float score) {
        // Snaps to the nearest half. For example, 3.3 becomes 6.6, rounds to 7 and gives 3.5;
        // without half stars, 3.5 then rounds to 4.
        score = Math.round(score * 2) / 2f;
        mCurrentScore = mHalfStars ? score : Math.round(score);
        refreshStars();
    }

    public void setScrollToSelect(boolean isEnabled) {
        // When disabled, onTouchEvent still consumes every touch but leaves the score unchanged.
        mOnlyForDisplay = !isEnabled;
    }

    private void initializeAttributes(AttributeSet attrs, Context context) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);

        // Indices into the CustomRatingBar styleable
        int N = styledAttrs.getIndexCount();
        // getIndexCount covers only the attributes set in the layout, so any attribute that is
        // left unset keeps its field default.
        for(int i = 0; i < N; ++i){
            int attr = styledAttrs.getIndex(i);
            if(attr == 1) {
                mMaxStars = styledAttrs.getInt(attr, 5);
            } else if(attr == 7) {
                mCurrentScore = styledAttrs.getFloat(attr,2.5f);
            } else if(attr == 3) {
                mStarHalfResource = styledAttrs.getResourceId(attr, android.R.drawable.star_on);
            } else if(attr == 5) {
                mStarOnResource = styledAttrs.getResourceId(attr, android.R.drawable.star_on);
            } else if(attr == 4) {
                mStarOffResource = styledAttrs.getResourceId(attr, android.R.drawable.star_off);
            } else if(attr == 6) {
                mStarPadding = styledAttrs.getDimension(attr, 0);
            } else if (attr == 2) {
                mOnlyForDisplay = styledAttrs.getBoolean(attr, false);
            } else if (attr == 0) {
                mHalfStars = styledAttrs.getBoolean(attr, true);
            }

        }
        styledAttrs.recycle();


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event here routes all touches to onTouchEvent instead of the child star
        // views.
        return true;
    }

    void init(){
        //Load star view sources
        mStarsViews = new ImageView[mMaxStars];

        for(int i=0; i < mMaxStars; i++){
            ImageView img = createStar();
            addView(img);
            mStarsViews[i] = img;

        }
        refreshStars();
    }

    private float getScoreForPosition(float x) {

        if(mHalfStars) {
            // The width is cut into three slices per star, and dividing by three gives stars from
            // the left edge. Doubling, rounding and halving then snaps to 0.5. With width 500,
            // five stars and x 230, this gives 6.9 slices, 2.3 stars and a score of 2.5. The
            // score is clamped, so touches past either edge give 0 or mMaxStars.
            float innerPosition = x / ((getWidth() / (mMaxStars * 3f)));
            return Math.max(0f, Math.min((float) mMaxStars, Math.round(innerPosition / 3f * 2) / 2f));

        } else {
            //NO HALF STARS
            float innerPosition = Math.round(x / (getWidth() / (float) mMaxStars));
            // For whole stars, x is divided by one star's width and rounded. With width 500, five
            // stars and x 260, this gives 2.6 and then 3. A negative result becomes 1.
            return innerPosition<0 ? 1 : innerPosition;
        }

    }

    private int getImageForScore(float score)
    {
        // Maps a score to the index of the star to animate. A score of 2.5 rounds to 3 and gives
        // index 2, the third star; a score of 0 gives -1, which getImageView turns into null.
        return Math.round(score)-1;
    }

    private void refreshStars() {

        boolean shouldShowHalf = mHalfStars;
        for(int i=1; i <= mMaxStars; i++) {
            // Star i is full when i is at most the score. With a score of 2.5, stars 1 and 2 are
            // full, star 3 is half because 2.5 ≤ 2.5, and stars 4 and 5 are off.
            if(i <= mCurrentScore) {
                Drawable drawable = getContext().getDrawable(mStarOnResource);
                // Precedence for filled stars: the tint from setColor comes first, then white for
                // a driver user unless black stars were requested, then black.
                if (mShouldTint) {
                    drawable.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP);
                } else if (drawable != null && Services.session().getCurrentUser().isDriver && !mBlackStars) {
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
                mStarsViews[i-1].setImageDrawable(drawable);
            } else if(shouldShowHalf && i-0.5 <= mCurrentScore) {
                //Throw a half star
                mStarsViews[i - 1].setImageResource(mStarHalfResource);
            } else {
                //Throw an empty star
                mStarsViews[i - 1].setImageResource(mStarOffResource);
            }
        }

    }

    private ImageView createStar(){
        ImageView imgStar = new ImageView(getContext());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights split the width evenly, which the slice arithmetic in getScoreForPosition
        // relies on.
        params.weight = 1;

        // The padding dimension is truncated to whole pixels.
        imgStar.setPadding((int)mStarPadding, (int)mStarPadding, (int)mStarPadding, (int)mStarPadding);
        imgStar.setAdjustViewBounds(true);
        imgStar.setScaleType(ImageView.ScaleType.FIT_XY);
        imgStar.setLayoutParams(params);
        imgStar.setImageResource(mStarOffResource);

        return imgStar;
    }

    private ImageView getImageView(int index)
    {
        try
        {
            // An index out of range, such as the -1 produced for a score of 0, throws, is caught,
            // and yields null, so the animate helpers do nothing.
            return mStarsViews[index];
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch is consumed even in display-only mode, so it never reaches parents as
        // unhandled.
        if(mOnlyForDisplay) { return true; }

        switch(ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                float previousScore = mCurrentScore;
                mCurrentScore = getScoreForPosition(ev.getX());

                // The press animation runs before mLastStarId is updated, so the next move or
                // release shrinks this same star.
                animateStarPressed(getImageView(getImageForScore(mCurrentScore)));

                mLastStarId = getImageForScore(mCurrentScore);
                // The repaint and callback happen only when the score actually changed; tapping
                // the current score only animates.
                if(previousScore != mCurrentScore) {
                    refreshStars();
                    if (onScoreChanged != null) onScoreChanged.scoreChanged(mCurrentScore);
                }

            break;

            case MotionEvent.ACTION_MOVE:

                if (Math.abs(ev.getX() - mLastX) > 50) {
                    requestDisallowInterceptTouchEvent(true);
                }

                float tempScore = getScoreForPosition(ev.getX());

                if (mCurrentScore != tempScore) {

                    mCurrentScore = tempScore;

                    // The old star shrinks before the new one grows, so at most one star stays
                    // enlarged.
                    animateStarRelease(getImageView(mLastStarId));

                    animateStarPressed(getImageView(getImageForScore(mCurrentScore)));

                    mLastStarId = getImageForScore(mCurrentScore);

                    refreshStars();

                    if (onScoreChanged != null) onScoreChanged.scoreChanged(mCurrentScore);
                }

            break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is treated like lift: the pressed star shrinks and no star is marked as
            // pressed.
            case MotionEvent.ACTION_UP:

                animateStarRelease(getImageView(mLastStarId));

                mLastStarId = -1;
                break;
        }
        return true;
    }

    private void animateStarPressed(ImageView star) {
        if(star != null) {
            // Scales to 120% over 100 ms; animateStarRelease returns the star to 100%.
            ViewCompat.animate(star).scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
        }
    }

    private void animateStarRelease(ImageView star) {
        if(star != null) {
            ViewCompat.animate(star).scaleX(1f).scaleY(1f).setDuration(100).start();
        }
    }

    public boolean isHalfStars() {
        return mHalfStars;
    }

    public void setHalfStars(boolean halfStars) {
        // Only stored; it affects the next touch, setScore call or repaint.
        mHalfStars = halfStars;
    }

    public void shouldShowBlackStars(boolean should)
    {
        // Only consulted when no tint is set: it keeps filled stars black even for a driver user,
        // from the next repaint on.
        mBlackStars = should;
    }

    /**
     * Called only from onTouchEvent when a touch changes the score; setScore does not call it.
     */
    public interface IRatingBarCallbacks{
        void scoreChanged(float score);
    }
}
