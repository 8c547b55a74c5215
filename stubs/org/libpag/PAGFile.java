// Stand-in for libpag's PAGFile (the PAG renderer is native and its files can't be decoded here):
// an animation asset that exists in the app's assets, shown as a square clip of one second.
package org.libpag;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class PAGFile extends PAGComposition {
    private static final int SIZE = 300;

    private PAGFile() {
        super(SIZE, SIZE);
    }

    /** The file at [path] of the assets, or null when there is none. */
    public static PAGFile Load(AssetManager assets, String path) {
        if (assets == null) return null;
        try (InputStream ignored = assets.open(path)) {
            return new PAGFile();
        } catch (IOException e) {
            return null;
        }
    }
}
