// Stand-in for the QuickImagePick library's result callback (see QiPick.java). type is the
// request code of the pick.
package com.aviadmini.quickimagepick;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

public interface PickCallback {
    void onImagePicked(@NonNull PickSource source, int type, @NonNull Uri imageUri);

    void onMultipleImagesPicked(int type, @NonNull List<Uri> imageUris);

    void onError(@NonNull PickSource source, int type, @NonNull String message);

    void onCancel(@NonNull PickSource source, int type);
}
