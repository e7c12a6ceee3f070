/*
 * Stand-in for Facebook sign-in and photo upload, a sign-in service that is not rebuilt. It signs
 * this device's user in without a network and keeps each uploaded photo as a PNG file under the
 * app's files folder, in facebook/<photo id>.png.
 */
package com.facebook.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class Facebook {
    private final File photos;
    private boolean signedIn;

    public Facebook(final Context context) {
        photos = new File(context.getFilesDir(), "facebook");
    }

    public void signIn() {
        signedIn = true;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** Keeps the PNG bytes as a new photo and returns its id. */
    public String uploadPhoto(final byte[] png) throws IOException {
        photos.mkdirs();
        final String id = UUID.randomUUID().toString();
        try (FileOutputStream out = new FileOutputStream(new File(photos, id + ".png"))) {
            out.write(png);
        }
        return id;
    }
}
