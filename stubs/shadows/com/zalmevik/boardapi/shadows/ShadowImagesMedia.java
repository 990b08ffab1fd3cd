// Stands in for the native image decoder behind MediaStore.Images.Media.insertImage(ContentResolver,
// String, String, String), which Robolectric's legacy graphics cannot run for a file: the file is
// decoded with BitmapFactory and handed to the Bitmap form of insertImage, as the path form does.
package com.zalmevik.boardapi.shadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new FileNotFoundException(imagePath);
        }
        return MediaStore.Images.Media.insertImage(cr, bitmap, name, description);
    }
}
