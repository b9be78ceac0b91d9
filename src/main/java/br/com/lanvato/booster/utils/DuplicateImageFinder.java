/*
 * Finds byte-identical images among the file paths the MediaStore lists for external images.
 * findDuplicateImages reads all paths, sorts them and compares every ordered pair of distinct
 * paths through streamsEqual, opening both files anew for each comparison. The result holds the
 * paths of matching files, each match recorded in both orders.
 */
package br.com.lanvato.booster.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DuplicateImageFinder {

    /**
     * The value InputStream.read returns at the end of a stream.
     */
    private static int eofMarker = -1;

    /**
     * Returns the file path (DATA column) of every external image the MediaStore lists, in the
     * provider's default order.
     */
    public static ArrayList<String> getGalleryImagePaths(Activity activity){
        ArrayList<String> imagens = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor cursor = activity.getContentResolver().query( uri, projection, null,
                null, null);

        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(column_index_data);
            imagens.add(absolutePathOfImage);
        }
        cursor.close();

        return imagens;
    }

    /**
     * Wraps unbuffered streams so the single-byte reads are served from a buffer, then compares
     * byte by byte and is true only if both end at the same position; e.g. A = 1,2 and B = 1,2,3
     * match twice, then A reads -1 and B reads 3, so false. Neither stream is closed here.
     */
    public static boolean streamsEqual(InputStream streamA, InputStream streamB) throws IOException {
        if (!(streamA instanceof BufferedInputStream)) {
            streamA = new BufferedInputStream(streamA);
        }
        if (!(streamB instanceof BufferedInputStream)) {
            streamB = new BufferedInputStream(streamB);
        }
        while (true) {
            int bA = streamA.read();
            if (eofMarker == bA) {
                return streamB.read() == eofMarker;
            } else {
                int bB = streamB.read();
                if (bA != bB) {
                    return false;
                }
            }
        }
    }

    public static ArrayList<String> findDuplicateImages(Activity context){
        ArrayList<String> paths = getGalleryImagePaths(context);
        // Sorting fixes the comparison order, and with it the order of the result, to path order.
        Collections.sort(paths);

        FileInputStream i1;
        FileInputStream i2;

        ArrayList<String> found = new ArrayList<>();

        // Every ordered pair is compared, so n paths cost n*(n-1) full comparisons and each
        // matching pair is found twice: identical a.jpg and b.jpg give [b.jpg, a.jpg, a.jpg,
        // b.jpg].
        for(int i = 0; i < paths.size(); i++){
            Log.d("I", i + " ITEM");

            Log.d("PATH", paths.get(i));

            for(int r = 0; r < paths.size(); r++){

                if(!paths.get(i).equals(paths.get(r))){
                    // A stream is consumed by a comparison, so both files are opened anew each time
                    try{
                        i1 = new FileInputStream(paths.get(i));
                    } catch (Exception e){
                        e.printStackTrace();
                        i1 = null;
                    }

                    try{
                        i2 = new FileInputStream(paths.get(r));
                    } catch (Exception e){
                        e.printStackTrace();
                        i2 = null;
                    }

                    // A file that could not be opened leaves its stream null; streamsEqual then
                    // throws, the catch absorbs it and that pair is skipped.
                    try{
                        if(streamsEqual(i1, i2)){
                            found.add(paths.get(r));
                            found.add(paths.get(i));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        try{
                            if(i1 != null) i1.close();
                            if(i2 != null) i2.close();
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                    }

                }
            }

        }

        return found;
    }


}
