// Stand-in for the QuickImagePick library's image sources (see QiPick.java).
package com.aviadmini.quickimagepick;

public enum PickSource {
    CAMERA,
    DOCUMENTS
}
