// Stand-in for libpag's PAGComposition (the PAG renderer is native): a sized group of layers whose
// length is the end of its last layer.
package org.libpag;

import java.util.ArrayList;
import java.util.List;

public class PAGComposition extends PAGLayer {
    private final int width;
    private final int height;
    private final List<PAGLayer> layers = new ArrayList<>();

    PAGComposition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static PAGComposition Make(int width, int height) {
        return new PAGComposition(width, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void addLayer(PAGLayer layer) {
        layers.add(layer);
        duration = Math.max(duration, layer.startTime + layer.duration);
    }
}
