// Stand-in for the BubbleShowCase library's listener (see BubbleShowCase.java): which part of the
// showcase was tapped.
package com.nmssalman.bubbleshowcasenew;

public interface BubbleShowCaseListener {
    void onTargetClick(BubbleShowCase bubbleShowCase);

    void onCloseActionImageClick(BubbleShowCase bubbleShowCase);

    void onBubbleClick(BubbleShowCase bubbleShowCase);

    void onBackgroundDimClick(BubbleShowCase bubbleShowCase);
}
