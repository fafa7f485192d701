/*
 * Shows a row of star images for a score and lets the user set the score by tapping or dragging,
 * using profile star images without recoloring. The constructors read layout attributes, then
 * build one evenly weighted ImageView per star and paint the row from the score. This layout takes
 * every touch: down and move events turn the x position into a score, enlarge the matching star,
 * repaint the row and notify the callback on a change, and lifting the finger shrinks the star
 * back. setScore snaps values to halves or whole stars before repainting.
 */
package com.garmevex.roby.gui.rating;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.garmevex.roby.R;

public class CustomRatingBarProfile extends LinearLayout {

    private int mMaxStars = 5;
    private float mCurrentScore = 2.5f;

    private int mStarOnResource = R.drawable.star_profile_filled;
    private int mStarOffResource = R.drawable.star_profile_empty;
    /**
     * By default the half star and the full star use the same image, so a half score looks full
     * unless a layout attribute sets another image.
     */
    private int mStarHalfResource = R.drawable.star_profile_filled;
    private boolean mHalfStars = true;
    private boolean mOnlyForDisplay;
    private double mLastX;

    /**
     * Index of the star that is enlarged by the current press, or -1 after the finger lifts.
     */
    private int mLastStarId;
    private float mStarPadding;

    private ImageView[] mStarsViews;

    private IRatingBarCallbacks onScoreChanged;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }

    public CustomRatingBarProfile(Context context) {
        super(context);
        init();
    }

    public CustomRatingBarProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes come first because init sizes the star array from mMaxStars, and createStar
        // reads the padding and the off-star image.
        initializeAttributes(attrs, context);
        init();
    }

    public CustomRatingBarProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeAttributes(attrs, context);
        init();
    }

    public float getScore() {
        return mCurrentScore;
    }

    public void setScore(float score) {
        // Rounds to the nearest half: 3.3 becomes 3.5, or 4 when half stars are off.
        score = Math.round(score * 2) / 2f;
        mCurrentScore = mHalfStars ? score : Math.round(score);
        refreshStars();
    }

    public void setScrollToSelect(boolean isEnabled) {
        mOnlyForDisplay = !isEnabled;
    }

    private void initializeAttributes(AttributeSet attrs, Context context) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);

        // Indices into the CustomRatingBar styleable
        int N = styledAttrs.getIndexCount();
        // Only the attributes set in the layout are visited; every other attribute keeps its field
        // default.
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
            // Three slices per star, scaled back to stars and snapped to 0.5. With width 500, five
            // stars and x 230, this gives a score of 2.5. Touches past either edge are clamped
            // to the range 0 to max stars.
            float innerPosition = x / ((getWidth() / (mMaxStars * 3f)));
            return Math.max(0f, Math.min(mMaxStars, (Math.round(innerPosition / 3f * 2) / 2f)));

        } else {
            //NO HALF STARS
            float innerPosition = Math.round(x / (getWidth() / (float) mMaxStars));
            // For whole stars, the position is rounded to a star count. With width 500, five stars
            // and x 260, this gives 3. A negative result becomes 1.
            return innerPosition<0 ? 1 : innerPosition;
        }

    }

    private int getImageForScore(float score)
    {
        // Scores of zero or less map to -1, so getImageView returns null and no star animates.
        if ( score > 0 )
        {
            return Math.round(score)-1;
        } else
        {
            return -1;
        }

    }

    private void refreshStars() {

        // Half stars are drawn only for a nonzero score that is a multiple of 0.5. A score of 2.5
        // fills stars 1 and 2 and draws star 3 as half. A score of 2.3 from the layout fills stars
        // 1 and 2 and leaves the rest empty.
        boolean shouldShowHalf = (mCurrentScore != 0) && (mCurrentScore % 0.5 == 0) && mHalfStars;
        for(int i=1; i <= mMaxStars; i++) {
            if(i <= mCurrentScore) {
                //Throw a full star
                mStarsViews[i-1].setImageResource(mStarOnResource);

            } else if(shouldShowHalf && i-0.5 <= mCurrentScore) {
                //Throw a half star
                mStarsViews[i-1].setImageResource(mStarHalfResource);
            } else {
                //Throw an empty star
                mStarsViews[i-1].setImageResource(mStarOffResource);
            }
        }

    }

    private ImageView createStar(){
        ImageView imgStar = new ImageView(getContext());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights make every star the same width, as the touch-to-score arithmetic assumes.
        params.weight = 1;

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
            // An index out of range, such as -1, throws and is caught, so callers get null and
            // skip the animation.
            return mStarsViews[index];
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch comes to onTouchEvent rather than the child star views.
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are consumed even when the bar is display-only, but the score stays unchanged.
        if(mOnlyForDisplay) { return true; }

        switch(ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                float previousScore = mCurrentScore;
                mCurrentScore = getScoreForPosition(ev.getX());

                animateStarPressed(getImageView(getImageForScore(mCurrentScore)));

                mLastStarId = getImageForScore(mCurrentScore);
                // The repaint and callback happen only if the tap moved the score.
                if(previousScore != mCurrentScore) {
                    refreshStars();
                    if (onScoreChanged != null) onScoreChanged.scoreChanged(mCurrentScore);
                }

            break;

            case MotionEvent.ACTION_MOVE:

                // Once the finger is more than 50 pixels from where it went down, parents are
                // asked not to intercept, so the drag stays with the bar.
                if (Math.abs(ev.getX() - mLastX) > 50) {
                    requestDisallowInterceptTouchEvent(true);
                }

                float tempScore = getScoreForPosition(ev.getX());

                if (mCurrentScore != tempScore) {

                    mCurrentScore = tempScore;

                    // The previously pressed star shrinks before the new star grows.
                    animateStarRelease(getImageView(mLastStarId));

                    animateStarPressed(getImageView(getImageForScore(mCurrentScore)));

                    mLastStarId = getImageForScore(mCurrentScore);

                    refreshStars();

                    if (onScoreChanged != null) onScoreChanged.scoreChanged(mCurrentScore);
                }

            break;

            case MotionEvent.ACTION_UP:

                // Lifting the finger shrinks the pressed star and clears the index.
                animateStarRelease(getImageView(mLastStarId));

                mLastStarId = -1;
                break;
        }
        return true;
    }

    private void animateStarPressed(ImageView star) {
        if(star != null) {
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
        // Only stored; it applies to the next score computed from a touch or from setScore.
        mHalfStars = halfStars;
    }

    /**
     * Called only when a touch changes the score, never by setScore.
     */
    public interface IRatingBarCallbacks{
        void scoreChanged(float score);
    }
}
