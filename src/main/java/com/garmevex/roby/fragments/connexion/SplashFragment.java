/*
 * Shows the splash layout and passes the Lottie animation's lifecycle events on to an optional
 * AnimationListener given to the constructor. onCreateView inflates the layout and binds
 * animationView, onViewCreated attaches an animator listener to it, and onDestroyView releases the
 * binding. Each event is dropped when no listener was supplied.
 */
package com.garmevex.roby.fragments.connexion;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.garmevex.roby.R;

public class SplashFragment extends Fragment {

    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    /**
     * Stays null when the no-argument constructor is used; every callback below checks for that
     * and then does nothing.
     */
    private AnimationListener mAnimationListener = null;

    private Unbinder unbinder;

    public SplashFragment() {
    }

    public SplashFragment(AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // Binding fills animationView from the inflated view; the returned Unbinder is kept so
        // onDestroyView can clear the field again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so animationView is already bound when the listener is attached
        // here.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationCancelled();
            }

            // A repeat is passed on as onAnimationStarted, so the listener sees one start for each
            // loop of the animation.
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mAnimationListener != null)
                    mAnimationListener.onAnimationStarted();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears animationView; a second unbind on the same binding throws, because its target is
        // already null.
        unbinder.unbind();
    }

    public interface AnimationListener extends Parcelable {
        void onAnimationCancelled();

        void onAnimationFinished();

        void onAnimationStarted();
    }
}
